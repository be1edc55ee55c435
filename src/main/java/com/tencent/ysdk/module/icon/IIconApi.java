package com.tencent.ysdk.module.icon;

import com.tencent.ysdk.module.msgbox.MsgItem;

/**
 * 悬浮球接口，通过 YSDKApi.getIconApiInstance() 获取
 */
public interface IIconApi {

    /**
     * 隐藏并移除悬浮球
     */
    void hideIcon();

    /**
     * 拉取悬浮球配置并显示悬浮球
     */
    void loadIcon();

    /**
     * 在悬浮球上显示消息气泡
     */
    void showIconBubble(MsgItem msgItem);
}
