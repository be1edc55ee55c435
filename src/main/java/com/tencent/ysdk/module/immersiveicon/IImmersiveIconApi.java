package com.tencent.ysdk.module.immersiveicon;

import java.util.HashMap;

/**
 * 沉浸式悬浮球接口：游戏用自己的入口打开 YSDK 的功能页，通过 YSDKApi.getImmersiveIconApiInstance() 获取
 */
public interface IImmersiveIconApi {

    String getIconVersion();

    /**
     * Opens the feature whose desc equals tag.
     */
    void performFeature(String tag);

    /**
     * Same as performFeature(tag), with extra values handed to the feature's page.
     */
    void performFeature(String tag, HashMap<String, String> msgMap);

    void regOnStateChangeListener(OnStateChangeListener listener);
}
