/*
 * Shares an image or a web link to QQ friends, QZone, WeChat friends, WeChat timeline or a BBS
 * channel, optionally starting from a screen capture shown in a share panel. captureScreen or
 * share opens the panel through innerShare, and each panel button calls a shareTo method. That
 * method stores a fresh ShareRet in lastStartedShareRet, then buildShareImageInner sends the image
 * down one of two paths: the QQ path uploads the bitmap and hands the returned image URL to
 * ShareManagerQQ, while the WeChat path (also used for BBS) uploads the bitmap, downloads the
 * returned image into the cache and hands that file to the WeChat or BBS manager. Results come
 * back through QQShareCallBack (via onActivityResult), checkWXCallBack or BBSShareCallBack; each
 * writes into lastStartedShareRet and calls mShareCallBackWrapper, which forwards to the game's
 * callback and sends statistics. Since only one record is kept, starting a new share replaces the
 * one that later callbacks and reports read.
 */
package com.tencent.ysdk.shell.module.share.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.encrypt.MD5;
import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.icon.impl.IconModuleStat;
import com.tencent.ysdk.shell.module.share.ShareInterface;
import com.tencent.ysdk.shell.module.share.request.GetSharePicRequest;
import com.tencent.ysdk.shell.module.share.request.GetSharePicResponse;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserApi;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 分享模块实现类
 *
 */

public class ShareModule extends Module implements ShareInterface {

    public static final String TAG = "YSDK_SHARE";

    /**
     * checkWXCallBack only accepts intents whose "wx_transaction" extra starts with this prefix,
     * so WeChat replies to requests that did not carry it are ignored.
     */
    public static final String WX_SHARE_PREFIX = "WXShare";

    /**
     * Created lazily on the first innerShare call and reused afterwards; its click listener is
     * replaced on every call.
     */
    private SharePanelView mSharePanelView;

    /**
     * The single in-flight share record. Every shareTo and shareURLTo method replaces it, and the
     * result callbacks, the statistics reports and the upload requests all read channel, extInfo
     * and capture flag from it, so it must be set before any of them runs.
     */
    ShareRet lastStartedShareRet;

    private IWXAPI mWXAPI;
    private Tencent mTencent;
    /**
     * Set to true by captureScreen just before the panel opens and to false by share(); each new
     * ShareRet copies it into isFromCap, and it is sent with every upload request. The QQ response
     * handler clears it whatever the outcome, while the WeChat handler clears it only after a
     * successful upload.
     */
    private boolean mIsFromScreenCapture = false;

    /**
     * The game's callback from regShareCallBack; it may be null, in which case the wrapper logs an
     * error and still sends its report.
     */
    private ShareCallBack mShareCallBack;

    /**
     * The same instance goes to ShareManagerQQ and to Tencent.onActivityResultData, so QQ results
     * come back through one listener.
     */
    private QQShareCallBack mQQCallBack;

    /**
     * Single exit point for share results: the QQ, WeChat and BBS result handlers in this class
     * all report through it rather than through mShareCallBack directly.
     */
    ShareCallBack mShareCallBackWrapper;

    /**
     * Stays null unless initShare ran, so setScreenCapturer and captureScreen treat null as a
     * closed module.
     */
    private ScreenCapture screenCapture;

    private ShareManagerQQ managerQQ;

    private ShareManagerWX managerWX;

    private ShareManagerBBS managerBBS;

    public ShareModule() {
        this.name = "share";
    }

    @Override
    public void init() {
        super.init();
        // Only with the "YSDK_SHARE_SWITCH" config switch on (default true) are the APIs,
        // managers, capturer and wrapper created; with it off every one of those fields stays
        // null.
        if (Config.isSwitchEnabled("YSDK_SHARE_SWITCH", true)) {
            initShare();
        } else {
            Logger.w(TAG, "Share Module is closed");
        }
    }

    private void initShare() {
        // Reuses the QQ and WeChat API objects held by the user modules instead of creating
        // separate ones.
        mTencent = QQUserApi.getInstance().getQQApi();
        mWXAPI = WXUserApi.getInstance().getWXApi();
        mQQCallBack = new QQShareCallBack();
        managerQQ = new ShareManagerQQ(mTencent, mQQCallBack);
        managerWX = new ShareManagerWX(mWXAPI);
        managerBBS = new ShareManagerBBS(new BBSShareCallBack());
        screenCapture = new ScreenCapture();

        // Each method first forwards to the game's callback, then reports. URL shares go to
        // ShareModuleStat with flag 0 for success and -1 for cancel or error; image shares go to
        // an icon event with channel, capture flag, extInfo and a result text. The try blocks
        // catch any exception thrown while building the report, so a failed report never
        // interrupts delivery.
        mShareCallBackWrapper = new ShareCallBack() {
            @Override
            public void onCancel(ShareRet ret) {
                if (null != mShareCallBack) {
                    mShareCallBack.onCancel(ret);
                } else {
                    Logger.e(TAG, "Share Call Back not reg!");
                }
                if (ShareModuleStat.isURLShareType(ret)) {
                    ShareModuleStat.reportH5URLshareEnd(-1, ret.url, ret.shareType, String.valueOf(ret.retCode), ret.retMsg);
                } else {
                    try {
                        HashMap<String, String> param = new HashMap<String, String>();
                        param.put("shareChannel", lastStartedShareRet.shareType.name());
                        param.put("isScreenCap", String.valueOf(lastStartedShareRet.isFromCap));
                        param.put("extInfo", lastStartedShareRet.extInfo);
                        param.put("shareResult", "CANCEL");
                        IconModuleStat.reportIconBasicEvent("YSDK_Icon_SHARE_PANEL_CALLBACK", 0, "click", param);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(ShareRet ret) {
                if (null != mShareCallBack) {
                    mShareCallBack.onError(ret);
                } else {
                    Logger.e(TAG, "Share Call Back not reg!");
                }
                if (ShareModuleStat.isURLShareType(ret)) {
                    ShareModuleStat.reportH5URLshareEnd(-1, ret.url, ret.shareType, String.valueOf(ret.retCode), ret.retMsg);
                } else {
                    try {
                        HashMap<String, String> param = new HashMap<String, String>();
                        param.put("shareChannel", lastStartedShareRet.shareType.name());
                        param.put("isScreenCap", String.valueOf(lastStartedShareRet.isFromCap));
                        param.put("extInfo", lastStartedShareRet.extInfo);
                        // The callers in this class pass lastStartedShareRet itself as ret, so
                        // reading the record here gives the same code and message as ret.
                        param.put("shareResult", "Error code:" + lastStartedShareRet.retCode + " Error msg:" + lastStartedShareRet.retMsg);
                        IconModuleStat.reportIconBasicEvent("YSDK_Icon_SHARE_PANEL_CALLBACK", 0, "click", param);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess(ShareRet ret) {
                Logger.d(TAG, ret.toString());
                if (null != mShareCallBack) {
                    mShareCallBack.onSuccess(ret);
                } else {
                    Logger.e(TAG, "Share Call Back not reg!");
                }
                if (ShareModuleStat.isURLShareType(ret)) {
                    ShareModuleStat.reportH5URLshareEnd(0, ret.url, ret.shareType, String.valueOf(ret.retCode), ret.retMsg);
                } else {
                    try {
                        HashMap<String, String> param = new HashMap<String, String>();
                        param.put("shareChannel", lastStartedShareRet.shareType.name());
                        param.put("shareResult", "SUCCESS");
                        param.put("isScreenCap", String.valueOf(lastStartedShareRet.isFromCap));
                        param.put("extInfo", lastStartedShareRet.extInfo);
                        IconModuleStat.reportIconBasicEvent("YSDK_Icon_SHARE_PANEL_CALLBACK", 0, "click", param);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the QQ and QZone share request codes are passed to the QQ SDK, which delivers the
        // outcome to mQQCallBack; every other request code is ignored here.
        if (requestCode == com.tencent.connect.common.Constants.REQUEST_QQ_SHARE ||
                requestCode == com.tencent.connect.common.Constants.REQUEST_QZONE_SHARE) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mQQCallBack);
        }
    }

    @Override
    public void setScreenCapturer(IScreenImageCapturer screenImageCapturer) {

        // Without initShare there is no ScreenCapture to hold the capturer, so the call only logs.
        if (screenCapture == null) {
            Logger.w(TAG, "Share Module is closed");
            return;
        }
        screenCapture.setScreenImageCapturer(screenImageCapturer);

    }


    @Override
    public void regShareCallBack(ShareCallBack callBack) {
        // Replaces any earlier callback; passing null turns forwarding off and the wrapper then
        // only logs.
        this.mShareCallBack = callBack;
    }

    @Override
    public void shareToQQFriend(Bitmap bitmap, String title, String description,
                                String extInfo) {
        // The record must be stored before buildShareImage and shareReport, because both read the
        // channel and flags from lastStartedShareRet instead of taking them as arguments.
        ShareRet ret = new ShareRet();
        lastStartedShareRet = ret;
        ret.extInfo = checkExtInfo(extInfo);
        ret.shareType = ShareRet.ShareType.QQFriend;
        ret.isFromCap = mIsFromScreenCapture;
        // Writes the bitmap to the cache and starts the upload; the share result arrives later
        // through one of the result callbacks.
        buildShareImage(bitmap, title, description, extInfo);
        shareReport();
    }


    @Override
    public void shareToQZone(Bitmap bitmap, String title, String description,
                             String extInfo) {
        String extInfoTmp = checkExtInfo(extInfo);
        ShareRet ret = new ShareRet();
        lastStartedShareRet = ret;
        ret.extInfo = extInfoTmp;
        ret.shareType = ShareRet.ShareType.QZone;
        ret.isFromCap = mIsFromScreenCapture;
        // Here the click report is sent before the image work starts; the other shareTo methods
        // send it afterwards.
        shareReport();
        buildShareImage(bitmap, title, description, extInfoTmp);
    }


    @Override
    public void shareToWXFriend(Bitmap bitmap, String title,
                                String description, String extInfo) {
        String extInfoTmp = checkExtInfo(extInfo);
        ShareRet ret = new ShareRet();
        lastStartedShareRet = ret;
        ret.extInfo = extInfoTmp;
        ret.shareType = ShareRet.ShareType.WXFriend;
        ret.isFromCap = mIsFromScreenCapture;
        buildShareImage(bitmap, title, description, extInfoTmp);
        shareReport();
    }


    @Override
    public void shareToWXTimeline(Bitmap bitmap, String title,
                                  String description, String extInfo) {
        String extInfoTmp = checkExtInfo(extInfo);

        ShareRet ret = new ShareRet();
        lastStartedShareRet = ret;
        ret.extInfo = extInfoTmp;
        ret.shareType = ShareRet.ShareType.WXTimeLine;
        ret.isFromCap = mIsFromScreenCapture;
        buildShareImage(bitmap, title, description, extInfoTmp);
        shareReport();
    }


    /**
     * BBS is neither QQFriend nor QZone, so buildShareImageInner sends it down the WeChat path:
     * upload, download, then managerBBS.
     */
    @Override
    public void shareToBBS(final Bitmap bitmap, final String title, final String description, String extInfo) {
        String extInfoTmp = checkExtInfo(extInfo);

        ShareRet ret = new ShareRet();
        lastStartedShareRet = ret;
        ret.extInfo = extInfoTmp;
        ret.shareType = ShareRet.ShareType.BBS;
        ret.isFromCap = mIsFromScreenCapture;
        buildShareImage(bitmap, title, description, extInfoTmp);
        shareReport();
    }


    @Override
    public void captureScreen() {
        if (screenCapture == null) {
            Logger.e(TAG, "未注册分享截屏功能，请参考Wiki以及YSDK Demo处理截屏&分享模块");
            return;
        }

        // The capture runs on a background thread; onPostExecute runs on the main thread, where
        // the panel is shown.
        new AsyncTask() {
            @Override
            protected Bitmap doInBackground(Object... params) {
                Bitmap bitmap = null;
                try {
                    bitmap = screenCapture.captureScreen();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "获取屏幕Bitmap异常");
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                // A null result means the capturer threw or returned nothing; then no panel opens
                // and only an error is logged.
                if (o != null && o instanceof Bitmap) {
                    IconModuleStat.reportIconBasicEvent("YSDK_Icon_CAPTURE_CLICK", 0, "click", null);
                    mIsFromScreenCapture = true;
                    // Opens the panel with the app name as title, a fixed description and extInfo
                    // "SDKcaptureImg"; that value is 13 word characters, so the later checkExtInfo
                    // in each shareTo method keeps it unchanged.
                    innerShare((Bitmap) o, PackageUtils.getAppName(YSDKSystem.getInstance().getApplicationContext()),
                            "游戏截图", mIsFromScreenCapture, "SDKcaptureImg");

                } else {
                    Logger.e(TAG, "截屏功能异常，未能截取屏幕图像，请参考Wiki以及YSDK Demo处理截屏&分享模块");
                }
            }
        }.execute();
    }

    /**
     * Any exception from the inner build is caught and reported under "build Image" with flag -1,
     * and null is returned; since the callbacks are never reached in that case, the game hears
     * nothing.
     */
    File buildShareImage(Bitmap bitmap, String title, String description,
                         String defaultTitle) {
        File imgFile = null;

        try {
            imgFile = buildShareImageInner(bitmap, title, description);
        } catch (Exception e) {
            e.printStackTrace();
            apiReport(-1, "-1", "Native Error", "build Image");
        }

        return imgFile;
    }


    private void buildShareWxImage(Bitmap bitmap, String title,
                                   String description, final ShareRet.ShareType shareType) {
        // The upload sends the PNG written here; the handler below schedules its deletion whether
        // the server answers well or not.
        final File tempFile = saveToSD(bitmap);

        HttpResponseHandler responseHandler = new HttpResponseHandler() {

            @Override
            public void onResponse(Object object) {
                // The response object is cast to GetSharePicResponse without a check; ret 0 means
                // the server returned a usable imgUrl.
                Logger.d(object.toString());
                GetSharePicResponse getSharePicResponse = (GetSharePicResponse) object;
                if (getSharePicResponse.ret == 0) {
                    // The server's image is downloaded on a background thread because
                    // saveToSD(String) performs blocking network I/O; the share itself is
                    // dispatched in onPostExecute on the main thread.
                    new AsyncTask() {

                        File imageFile;

                        @Override
                        protected Object doInBackground(Object... objects) {
                            try {
                                // The download is cached under the MD5 of the URL, so a URL
                                // already fetched earlier is reused without a new download.
                                imageFile = saveToSD(getSharePicResponse.imgUrl);
                                apiReport(0, "0", "", "requestWX_Download_Image");
                            } catch (IOException e) {
                                e.printStackTrace();
                                apiReport(-1, "-1", "downloadImageError", "requestWX_Download_Image");
                            }
                            // deleteOnExit only schedules deletion when the process ends, so the
                            // temporary PNG stays in the cache until then.
                            tempFile.deleteOnExit();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            super.onPostExecute(o);

                            // When the download failed, imageFile is null or missing and nothing
                            // is shared; no result callback is raised from this path.
                            if (imageFile == null || !imageFile.exists()) {
                                return;
                            }

                            if (shareType == ShareRet.ShareType.BBS) {
                                // BBS shares always carry the same fixed community page address in
                                // addition to the image file.
                                managerBBS.shareToBBS(imageFile, title, description, "http://qzs.qq.com/open/mobile/community/index.html#/edit?posttag=103&screenshot=1");
                            } else if (shareType == ShareRet.ShareType.WXFriend) {
                                managerWX.shareToFriend(imageFile, title, description);
                            } else if (shareType == ShareRet.ShareType.WXTimeLine) {
                                managerWX.shareToTimeLine(imageFile, title, description);
                            }

                        }
                    }.execute();

                    // Cleared as soon as the download is scheduled, before it finishes; the record
                    // already holds its own copy in isFromCap.
                    mIsFromScreenCapture = false;
                    apiReport(0, "0", "", "requestWX");

                } else {
                    Logger.w("share get bad response");
                    apiReport(-1, String.valueOf(getSharePicResponse.flag), getSharePicResponse.msg, "requestWX");
                }

                tempFile.deleteOnExit();
            }
        };

        // The request takes its channel from lastStartedShareRet rather than the shareType
        // parameter; buildShareImageInner reads both from the same record, so they agree.
        YSDKServer.getInstance().doRequest(new GetSharePicRequest(tempFile,
                lastStartedShareRet.shareType, mIsFromScreenCapture, responseHandler));

    }


    private void buildShareQQImage(Bitmap bitmap, String title,
                                   String description, final ShareRet.ShareType shareType) {
        final File tempFile = saveToSD(bitmap);
        HttpResponseHandler responseHandler = new HttpResponseHandler() {
            @Override
            public void onResponse(Object object) {
                Logger.d(object.toString());
                GetSharePicResponse getSharePicResponse = (GetSharePicResponse) object;
                // On success the remote image URL is passed directly to the QQ manager without
                // downloading it.
                if (getSharePicResponse.ret == 0) {
                    apiReport(0, "0", "", "request QQ success");
                    if (shareType == ShareRet.ShareType.QQFriend) {
                        managerQQ.shareToFriend(getSharePicResponse.imgUrl, title, description);
                    } else if (shareType == ShareRet.ShareType.QZone) {
                        managerQQ.shareToQZone(getSharePicResponse.imgUrl, title, description);
                    }

                    apiReport(0, "0", "", "requestQQ");

                } else {
                    Logger.w("share get bad response");
                    apiReport(-1, String.valueOf(getSharePicResponse.flag), getSharePicResponse.msg, "requestQQ");
                }

                tempFile.deleteOnExit();
                // Unlike the WeChat path, the capture flag is cleared on both success and failure.
                mIsFromScreenCapture = false;
            }
        };
        YSDKServer.getInstance().doRequest(new GetSharePicRequest(tempFile,
                lastStartedShareRet.shareType, mIsFromScreenCapture, responseHandler)

        );
    }


    private File buildShareImageInner(Bitmap bitmap, String title,
                                      String description)
            throws Exception {

        ShareRet.ShareType shareType = lastStartedShareRet.shareType;
        File imageFile;

        // Only QQFriend and QZone take the QQ path; WXFriend, WXTimeLine, BBS and any other type
        // take the WeChat path.
        if (shareType == ShareRet.ShareType.QQFriend
                || shareType == ShareRet.ShareType.QZone) {
            buildShareQQImage(bitmap, title, description, shareType);
        } else {
            buildShareWxImage(bitmap, title, description, shareType);
        }

        // saveToSD names files by the second, so a call in the same second as the one inside the
        // build methods targets the same path and overwrites that file with the same bitmap.
        imageFile = saveToSD(bitmap);

        apiReport(0, "0", "", "build Image");

        return imageFile;
    }

    /**
     * Thumbnail and link URLs go straight to the QQ manager; any type other than the two QQ URL
     * types is ignored.
     */
    private void buildShareQQUrl(String thumbURL, String url, String title, String desc, ShareRet.ShareType shareType) {

        if (shareType == ShareRet.ShareType.QQFriendURL) {
            managerQQ.shareURLToFriend(thumbURL, url, title, desc);
        } else if (shareType == ShareRet.ShareType.QZoneURL) {
            managerQQ.shareURLToQZone(thumbURL, url, title, desc);
        }
    }

    /**
     * WeChat link shares need the thumbnail as bytes, so it is downloaded first on a background
     * thread and the share is dispatched on the main thread.
     */
    private void buildShareWxUrl(final String thumbURL, final String url, final String title, final String desc, final ShareRet.ShareType shareType) {

        new AsyncTask() {

            byte[] thumbBitmapBytes;

            @Override
            protected File doInBackground(Object[] params) {
                try {
                    thumbBitmapBytes = urlToByteArray(thumbURL);
                    apiReport(0, "0", "", "requestWX_Download_Image");
                } catch (IOException e) {
                    e.printStackTrace();
                    apiReport(-1, "-1", "downloadImageError", "requestWX_Download_Image");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // A failed download leaves the bytes null, and the share is dropped after the
                // download-error report.
                if (thumbBitmapBytes == null) return;

                if (shareType == ShareRet.ShareType.WXFriendURL) {
                    managerWX.shareURLToFriend(thumbBitmapBytes, url, title, desc);
                } else if (shareType == ShareRet.ShareType.WXTimeLineURL) {
                    managerWX.shareURLToWXTimeline(thumbBitmapBytes, url, title, desc);
                }

            }
        }.execute();


    }

    /**
     * Types that are not one of the four URL types fall through both branches and nothing is
     * shared.
     */
    private void buildShareURL(String thumbURL, String url, String title, String desc) {
        ShareRet.ShareType shareType = lastStartedShareRet.shareType;
        if (shareType == ShareRet.ShareType.QQFriendURL || shareType == ShareRet.ShareType.QZoneURL) {
            buildShareQQUrl(thumbURL, url, title, desc, shareType);
        } else if (shareType == ShareRet.ShareType.WXFriendURL || shareType == ShareRet.ShareType.WXTimeLineURL) {
            buildShareWxUrl(thumbURL, url, title, desc, shareType);
        }
    }


    public File saveToSD(Bitmap bitmap) {
        File tempFile;

        // The pattern gives names like "game" followed by 14 digits and ".png"; two calls within
        // the same second map to the same file and the later one overwrites it.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        long times = System.currentTimeMillis();
        String date = formatter.format(new Date(times));
        String fileName = String.format("game%s.png", date);//截取时的文件名，暂时写死
        File cacheDir = YSDKSystem.getInstance().getApplicationContext().getCacheDir();
        tempFile = new File(cacheDir.toString(), fileName);
        if (!tempFile.exists()) {
            try {
                tempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //将Bitmap转换成文件图片
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tempFile);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Errors while creating or writing the file are only printed; the File is returned anyway
        // and may then be empty or missing.
        return tempFile;
    }

    /**
     * Reads the whole response into memory in 1024-byte chunks; any IOException reaches the
     * caller, which reports it as a download error, and the input stream is closed in the finally
     * block either way.
     */
    private byte[] urlToByteArray(String url) throws IOException {
        URL imageURL;
        InputStream inputStream;
        imageURL = new URL(url);
        URLConnection conn = imageURL.openConnection();
        inputStream = conn.getInputStream();
        try {
            byte[] temp = new byte[1024];
            int len;
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            while ((len = inputStream.read(temp)) != -1) {
                os.write(temp, 0, len);
            }
            byte[] result = os.toByteArray();
            os.close();
            return result;
        } finally {
            inputStream.close();
        }
    }

    private File saveToSD(String imageUrl) throws IOException {
        // Naming the file by the MD5 of the URL makes the cache key deterministic: an existing
        // file is returned at once without any network access.
        String fileName = MD5.toMD5(imageUrl);
        File cacheDir = YSDKSystem.getInstance().getApplicationContext().getCacheDir();

        File imageFile = new File(cacheDir.toString(), fileName);
        if (!imageFile.exists()) {
            imageFile.createNewFile();
            URL imageURL;
            InputStream inputStream = null;
            OutputStream os = null;
            // done becomes true only after the copy and the close both succeed; otherwise the
            // finally block deletes the partly written file, so a later call downloads again
            // instead of reusing a broken cache entry.
            boolean done = false;
            try {
                imageURL = new URL(imageUrl);
                URLConnection conn = imageURL.openConnection();
                inputStream = conn.getInputStream();
                byte[] temp = new byte[1024];
                int len;
                os = new FileOutputStream(imageFile);
                while ((len = inputStream.read(temp)) != -1) {
                    os.write(temp, 0, len);
                }
                // Closing inside the try makes a failed close count as a failed download; the
                // Closer calls in finally then cover the early-exit paths.
                os.close();
                done = true;
            } finally {
                Closer.closeStream(os);
                Closer.closeStream(inputStream);
                if (!done) {
                    imageFile.delete();
                }
            }
        }

        return imageFile;
    }


    @Override
    public boolean checkWXCallBack(Intent intent) {
        Logger.d(TAG, "onResp");

        // Returns false without touching any state for a null intent, a transaction lacking the
        // share prefix, or when no share has been started yet; true means the result was handled
        // here.
        if (intent == null) {
            return false;
        }

        String transaction = intent.getStringExtra("wx_transaction");
        if (TextUtils.isEmpty(transaction) || !transaction.startsWith(WX_SHARE_PREFIX)) { //检测是否自己发起分享，过滤其他SDK API的回调
            return false;
        }

        if (lastStartedShareRet == null) {
            return false;
        }

        // A missing error-code extra yields -1, which goes through the same mapping as a real
        // code.
        int errCode = intent.getIntExtra("wx_share_err_code", -1);
        handleShareResultByErrorCode(errCode);

        return true;
    }

    /**
     * Maps a WeChat error code to a ShareRet code and message on the current record: ERR_OK goes
     * to onSuccess, user cancel to onCancel, and every other code, including unlisted ones that
     * get ERR_WX_ERR_UNKNOWN, to onError.
     */
    private void handleShareResultByErrorCode(int errCode) { //可从SendMessageToWX.Resp的注释获取对应的ErrorCode

        // The wrapper exists only after initShare, so with the module switched off the WeChat
        // result is consumed and dropped.
        if (null == mShareCallBackWrapper) {
            return; //回调未注册
        }

        switch (errCode) {

            case BaseResp.ErrCode.ERR_OK:
                lastStartedShareRet.retCode = ShareRet.SUCCESS;
                lastStartedShareRet.retMsg = "分享成功";
                mShareCallBackWrapper.onSuccess(lastStartedShareRet);
                break;

            case BaseResp.ErrCode.ERR_COMM:
                lastStartedShareRet.retCode = ShareRet.ERR_WX_ERR_ERR_COMM;
                lastStartedShareRet.retMsg = "一般未知错误";
                mShareCallBackWrapper.onError(lastStartedShareRet);
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                lastStartedShareRet.retCode = ShareRet.ERR_WX_ERR_USER_CANCEL;
                lastStartedShareRet.retMsg = "用户取消";
                mShareCallBackWrapper.onCancel(lastStartedShareRet);
                break;

            case BaseResp.ErrCode.ERR_UNSUPPORT:
                lastStartedShareRet.retCode = ShareRet.ERR_WX_ERR_UNSUPPORT;
                lastStartedShareRet.retMsg = "微信不支持";
                mShareCallBackWrapper.onError(lastStartedShareRet);
                break;

            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                lastStartedShareRet.retCode = ShareRet.ERR_WX_ERR_AUTH_DENIED;
                lastStartedShareRet.retMsg = "认证失败";
                mShareCallBackWrapper.onError(lastStartedShareRet);
                break;

            case BaseResp.ErrCode.ERR_SENT_FAILED:
                lastStartedShareRet.retCode = ShareRet.ERR_WX_ERR_SENT_FAILED;
                lastStartedShareRet.retMsg = "发送失败";
                mShareCallBackWrapper.onError(lastStartedShareRet);
                break;

            default:
                lastStartedShareRet.retCode = ShareRet.ERR_WX_ERR_UNKNOWN;
                lastStartedShareRet.retMsg = "未知错误";
                mShareCallBackWrapper.onError(lastStartedShareRet);
                break;
        }

    }

    /**
     * Normalizes extInfo: null or empty gives ""; otherwise the value is trimmed, cut to its first
     * 20 characters, and kept only if every remaining character is a word character. For example "
     * my_tag-1 " trims to "my_tag-1" and is rejected because of '-', returning "", while a
     * 25-letter string keeps its first 20 letters.
     */
    private String checkExtInfo(String extInfo) {
        if (TextUtils.isEmpty(extInfo)) {
            return "";
        } else {
            extInfo = extInfo.trim();
        }

        if (extInfo.length() > 20) { //不能超过20个字符
            extInfo = extInfo.substring(0, 20);
        }

        if (extInfo.matches("\\w+")) { //只能匹配a到z A到Z 0到9 下划线_
            return extInfo;
        } else {
            return "";
        }
    }


    /**
     * Receives QQ share results through the QQ SDK; each handler writes its code and message into
     * the current record and forwards it through the wrapper when one exists.
     */
    class QQShareCallBack implements IUiListener {

        @Override
        public void onCancel() {
            Logger.d(TAG, "QQ分享回调Cancel");

            // Unlike onComplete, this handler does not check for a missing record before writing
            // to it.
            lastStartedShareRet.retCode = ShareRet.ERR_QQ_ERR_USER_CANCEL;
            lastStartedShareRet.retMsg = "用户取消";
            if (null != mShareCallBackWrapper) {
                mShareCallBackWrapper.onCancel(lastStartedShareRet);
            }
        }

        @Override
        public void onComplete(Object response) {
            Logger.d(TAG, "QQ分享回调OK " );

            if (lastStartedShareRet != null) {
                lastStartedShareRet.retCode = ShareRet.SUCCESS;
                lastStartedShareRet.retMsg = "分享成功";

                if (null != mShareCallBackWrapper) {
                    mShareCallBackWrapper.onSuccess(lastStartedShareRet);
                }
            }

        }

        @Override
        public void onError(UiError e) {
            Logger.d(TAG, "QQ分享回调Err");
            lastStartedShareRet.retCode = ShareRet.ERR_QQ_ERR_COMM;
            // The parts are joined with no separators; for message "x", code 1 and detail "y" the
            // text is "QQErrMsg:xQQErrCode:1QQErrCode:y".
            lastStartedShareRet.retMsg = "QQErrMsg:" + e.errorMessage + "QQErrCode:" + e.errorCode + "QQErrCode:" + e.errorDetail;

            if (null != mShareCallBackWrapper) {
                mShareCallBackWrapper.onError(lastStartedShareRet);
            }
        }

        @Override
        public void onWarning(int code) {
            // Warnings are only logged; they do not touch the record or raise any callback.
            Logger.d(TAG, "QQLoginCallback onWarning " + code);
        }

    }

    /**
     * Given to ShareManagerBBS in initShare; it maps BBS outcomes onto the current record and the
     * wrapper, in the same way as the QQ listener.
     */
    public class BBSShareCallBack {

        public void onSuccess() {
            lastStartedShareRet.retCode = ShareRet.SUCCESS;
            lastStartedShareRet.retMsg = "分享成功";
            if (null != mShareCallBackWrapper) {
                mShareCallBackWrapper.onSuccess(lastStartedShareRet);
            }
        }

        public void onFail(String errCode, String errMsg) {
            lastStartedShareRet.retCode = ShareRet.ERR_BBS_ERR_COMM;
            // The failure text combines the BBS message and code into one string, while the
            // numeric result code is always ERR_BBS_ERR_COMM.
            lastStartedShareRet.retMsg = "BBSErrMsg:" + errMsg + " QQErrCode:" + errCode;

            if (null != mShareCallBackWrapper) {
                mShareCallBackWrapper.onError(lastStartedShareRet);
            }
        }

        public void onCancel() {
            lastStartedShareRet.retCode = ShareRet.ERR_BBS_USER_CANCEL;
            lastStartedShareRet.retMsg = "用户取消";

            if (null != mShareCallBackWrapper) {
                mShareCallBackWrapper.onCancel(lastStartedShareRet);
            }

        }
    }


    /**
     * Reports that the panel opened, shows it with the given image, and registers a listener that
     * captures these arguments, so each button starts the matching shareTo method with the same
     * bitmap, title, description and extInfo. The extInfo passes through checkExtInfo again inside
     * shareTo, which leaves an already valid value unchanged.
     */
    public void innerShare(Bitmap bitmap, String title, String description, boolean isFromCapture, String extInfo) {

        Logger.d(TAG, "show share panel");

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("isScreenCap", String.valueOf(isFromCapture));
        param.put("extInfo", extInfo);
        IconModuleStat.reportIconBasicEvent("YSDK_Icon_SHARE_PANEL_OPEN", 0, "open", param);

        if (mSharePanelView == null)
            mSharePanelView = new SharePanelView(YSDKSystem.getInstance().getPluginContext());
        mSharePanelView.setIsScreenCap(isFromCapture);
        mSharePanelView.setScreenCap(bitmap);
        mSharePanelView.regShareClickListener(new SharePanelView.OnShareClickListener() {
            @Override
            public void onShareQQ() {
                shareToQQFriend(bitmap, title, description, extInfo);
            }

            @Override
            public void onShareWX() {
                shareToWXFriend(bitmap, title, description, extInfo);

            }

            @Override
            public void onShareQZone() {
                shareToQZone(bitmap, title, description, extInfo);
            }

            @Override
            public void onShareBBS() {
                shareToBBS(bitmap, title, description, extInfo);
            }

            @Override
            public void onShareWX_Timeline() {
                shareToWXTimeline(bitmap, title, description, extInfo);
            }
        });
        mSharePanelView.showSharePanel();

    }

    /**
     * Reads channel, capture flag and extInfo from lastStartedShareRet, so it must run after the
     * caller has stored the new record.
     */
    private void shareReport() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("shareChannel", lastStartedShareRet.shareType.name());
        param.put("isScreenCap", String.valueOf(lastStartedShareRet.isFromCap));
        param.put("extInfo", lastStartedShareRet.extInfo);
        IconModuleStat.reportIconBasicEvent("YSDK_Icon_SHARE_CLICK", 0, "click", param);
    }


    @Override
    public void share(Bitmap image, String title, String description, String extInfo) {
        // Clearing the flag makes shares started from this panel record isFromCap false, even
        // after an earlier capture set it.
        mIsFromScreenCapture = false;
        innerShare(image, title, description, false, checkExtInfo(extInfo));
    }

    /**
     * Link shares skip the upload entirely; the url kept on the record lets the wrapper recognise
     * a URL share and send the matching end report. The start report is sent after the share is
     * dispatched, with flag 0.
     */
    @Override
    public void shareURLToQQFriend(String thumbURL, String url, String title, String desc, String extInfo) {

        ShareRet ret = new ShareRet();
        lastStartedShareRet = ret;
        ret.extInfo = checkExtInfo(extInfo);
        ret.shareType = ShareRet.ShareType.QQFriendURL;
        ret.isFromCap = false;
        ret.url = url;
        buildShareURL(thumbURL, url, title, desc);
        ShareModuleStat.reportH5URLshareStart(0, url, lastStartedShareRet.shareType, "0", "");
    }


    @Override
    public void shareURLToQZone(String thumbURL, String url, String title, String desc, String extInfo) {

        String extInfoTmp = checkExtInfo(extInfo);
        ShareRet ret = new ShareRet();
        lastStartedShareRet = ret;
        ret.extInfo = extInfoTmp;
        ret.shareType = ShareRet.ShareType.QZoneURL;
        ret.isFromCap = false;
        ret.url = url;

        buildShareURL(thumbURL, url, title, desc);

        ShareModuleStat.reportH5URLshareStart(0, url, lastStartedShareRet.shareType, "0", "");
    }

    @Override
    public void shareURLToWXFriend(String thumbURL, String url, String title, String desc, String extInfo) {

        String extInfoTmp = checkExtInfo(extInfo);
        ShareRet ret = new ShareRet();
        lastStartedShareRet = ret;
        ret.extInfo = extInfoTmp;
        ret.shareType = ShareRet.ShareType.WXFriendURL;
        ret.isFromCap = false;
        ret.url = url;
        buildShareURL(thumbURL, url, title, desc);

        ShareModuleStat.reportH5URLshareStart(0, url, lastStartedShareRet.shareType, "0", "");
    }

    @Override
    public void shareURLToWXTimeline(String thumbURL, String url, String title, String desc, String extInfo) {

        String extInfoTmp = checkExtInfo(extInfo);
        ShareRet ret = new ShareRet();
        lastStartedShareRet = ret;
        ret.extInfo = extInfoTmp;
        ret.shareType = ShareRet.ShareType.WXTimeLineURL;
        ret.isFromCap = false;
        ret.url = url;
        buildShareURL(thumbURL, url, title, desc);
        ShareModuleStat.reportH5URLshareStart(0, url, lastStartedShareRet.shareType, "0", "");
    }


    /**
     * Sends an icon event with the given flag and action plus channel, capture flag and extInfo
     * from lastStartedShareRet; it is also called from background threads inside the download
     * tasks, and needs a started record to read.
     */
    protected void apiReport(int flag, String errCode, String errMsg, String action) {

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("shareChannel", lastStartedShareRet.shareType.name());
        param.put("isScreenCap", String.valueOf(lastStartedShareRet.isFromCap));
        param.put("extInfo", lastStartedShareRet.extInfo);
        param.put("errCode", errCode);
        param.put("errMsg", errMsg);
        IconModuleStat.reportIconBasicEvent("YSDK_Icon_SHARE_API", flag, action, param);
    }


}
