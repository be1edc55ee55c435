package com.tencent.ysdk.shell.module.share;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

/**
 * 分享模块接口，由 ShareModule 实现，ShareApiImpl 转发调用。
 */
public interface ShareInterface {

    void regShareCallBack(ShareCallBack callBack);

    void setScreenCapturer(IScreenImageCapturer capturer);

    void captureScreen();

    void share(Bitmap bitmap, String title, String desc, String extInfo);

    void shareToQQFriend(Bitmap bitmap, String title, String desc, String extInfo);

    void shareToQZone(Bitmap bitmap, String title, String desc, String extInfo);

    void shareToWXFriend(Bitmap bitmap, String title, String desc, String extInfo);

    void shareToWXTimeline(Bitmap bitmap, String title, String desc, String extInfo);

    void shareToBBS(Bitmap bitmap, String title, String desc, String extInfo);

    void shareURLToQQFriend(String thumbUrl, String url, String title, String desc, String extInfo);

    void shareURLToQZone(String thumbUrl, String url, String title, String desc, String extInfo);

    void shareURLToWXFriend(String thumbUrl, String url, String title, String desc, String extInfo);

    void shareURLToWXTimeline(String thumbUrl, String url, String title, String desc, String extInfo);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean checkWXCallBack(Intent intent);
}
