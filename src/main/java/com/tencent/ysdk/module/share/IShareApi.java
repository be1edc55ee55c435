/*
 * Declares the calls a game uses to share. The game registers a ShareCallBack and can supply a
 * screen capturer. It then shares a bitmap or a link, either through the share panel or straight
 * to a QQ or WeChat target. The outcome reaches the game later through the callback. For that, the
 * host must forward QQ results through onActivityResult and pass incoming WeChat intents to
 * checkWXCallBack.
 */
package com.tencent.ysdk.module.share;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

/**
 * 分享对外接口（YSDKApi.getShareApiInstance()）。图片分享参数为 (图片, 标题, 描述, 透传字段)，
 * URL 分享为 (缩略图 URL, 链接, 标题, 描述, 透传字段)。
 */
public interface IShareApi {

    void regShareCallBack(ShareCallBack callBack);

    /**
     * The capturer set here provides the image that captureScreen shares, so it needs to be set
     * before captureScreen is called.
     */
    void setScreenCapturer(IScreenImageCapturer capturer);

    /** 截屏后打开分享面板 */
    void captureScreen();

    /** 打开分享面板 */
    void share(Bitmap bitmap, String title, String desc, String extInfo);

    void shareToQQFriend(Bitmap bitmap, String title, String desc, String extInfo);

    void shareToQZone(Bitmap bitmap, String title, String desc, String extInfo);

    void shareToWXFriend(Bitmap bitmap, String title, String desc, String extInfo);

    void shareToWXTimeline(Bitmap bitmap, String title, String desc, String extInfo);

    /**
     * The URL variants take the thumbnail as an image address instead of a Bitmap, and also take
     * the link itself.
     */
    void shareURLToQQFriend(String thumbUrl, String url, String title, String desc, String extInfo);

    void shareURLToQZone(String thumbUrl, String url, String title, String desc, String extInfo);

    void shareURLToWXFriend(String thumbUrl, String url, String title, String desc, String extInfo);

    void shareURLToWXTimeline(String thumbUrl, String url, String title, String desc, String extInfo);

    /** QQ 分享结果经 Activity.onActivityResult 回来 */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /** 微信分享结果；是本模块发起的分享返回 true */
    boolean checkWXCallBack(Intent intent);
}
