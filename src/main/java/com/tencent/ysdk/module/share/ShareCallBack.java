/*
 * Splits a share's outcome into success, error or cancel, and each of the three receives the
 * ShareRet for that share.
 */
package com.tencent.ysdk.module.share;

import com.tencent.ysdk.module.share.impl.ShareRet;

/**
 * 分享结果回调，由游戏通过 IShareApi.regShareCallBack 注册；每次分享回调其中一个方法。
 */
public interface ShareCallBack {
    void onSuccess(ShareRet ret);

    void onError(ShareRet ret);

    void onCancel(ShareRet ret);
}
