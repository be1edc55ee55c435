/*
 * Adds page-callable bridge methods on top of BaseJsBridgeProxy, each answering through the
 * inherited mJsBridge with the request's seqid, method name and callback. Device queries call
 * YYBJsBridgeHelper and answer at once. The four URL share methods first check ShareJSBManager's
 * isConfigEnable and then hand the bridge to that manager. The BBS flow uses shared state:
 * regShareManagerBBS must run before getBBSShareInfo and bbsShareResult, and bbsShareResult clears
 * it, so any later BBS call answers -2. showFullScreenPic parses its query, checks the start index
 * and opens the picture overlay on the current activity.
 */
package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.browser.extention.fullscreenpic.FullScreenPic;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.share.impl.ShareJSBManager;
import com.tencent.ysdk.shell.module.share.impl.ShareManagerBBS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用宝页面的 JSBridge: BaseJsBridgeProxy 的方法, 加上本机信息 (应用列表/网络/存储),
 * H5 分享, 论坛(BBS)分享和全屏看图. Every bridge method is public with the
 * (Uri, int seqid, String method, String callback) signature that invoke looks up by name.
 */
public class YYBJsBridgeProxy extends BaseJsBridgeProxy {

    private static final String TAG = "YYBJsBridgeProxy";

    /**
     * Set by regShareManagerBBS and cleared by bbsShareResult; while it is null, both BBS methods
     * answer -2.
     */
    private ShareManagerBBS mShareManagerBBS;

    public YYBJsBridgeProxy(WebView webView, Context context, int type) {
        super(webView, context, type);
    }

    /** The BBS share that the page loaded in this browser is going to post. */
    public void regShareManagerBBS(ShareManagerBBS shareManager) {
        // A later registration replaces an earlier one that has not yet received a result.
        mShareManagerBBS = shareManager;
    }

    // 已安装应用列表: [{packageName, versionCode, versionName}]
    public void getAppList(Uri url, int seqid, String host, String callback) {
        // The helper's JSON is sent as the string value of data, so the page must parse data a
        // second time.
        mJsBridge.response(callback, seqid, host, YYBJsBridgeHelper.getApkListInfo(mContext).toString());
    }

    // 网络信息: {apn, isWap, groupNetType, networkOperator, networkType, wifiBssid, qimei, qimei36}
    public void getNetInfo(Uri url, int seqid, String host, String callback) {
        mJsBridge.response(callback, seqid, host, YYBJsBridgeHelper.getNetInfo(mContext).toString());
    }

    // 存储信息: internal/external available and total bytes
    public void getStorageInfo(Uri url, int seqid, String host, String callback) {
        mJsBridge.response(callback, seqid, host, YYBJsBridgeHelper.getStorageInfo().toString());
    }

    // H5 分享: thumbURL, pageURL, title, description, extInfo; the share result answers later.
    public void shareURLToQQFriend(Uri url, int seqid, String host, String callback) {
        // When sharing is off, checkShareEnabled has already answered -2, so nothing more is sent
        // here.
        if (checkShareEnabled(seqid, host, callback)) {
            ShareJSBManager.getInstance().shareURLToQQFriend(mJsBridge, url, seqid, host, callback);
        }
    }

    /**
     * Same gate and hand-off as shareURLToQQFriend, for the QZone method of the manager.
     */
    public void shareURLToQZone(Uri url, int seqid, String host, String callback) {
        if (checkShareEnabled(seqid, host, callback)) {
            ShareJSBManager.getInstance().shareURLToQZone(mJsBridge, url, seqid, host, callback);
        }
    }

    public void shareURLToWXFriend(Uri url, int seqid, String host, String callback) {
        if (checkShareEnabled(seqid, host, callback)) {
            ShareJSBManager.getInstance().shareURLToWXFriend(mJsBridge, url, seqid, host, callback);
        }
    }

    public void shareURLToWXTimeline(Uri url, int seqid, String host, String callback) {
        if (checkShareEnabled(seqid, host, callback)) {
            ShareJSBManager.getInstance().shareURLToWXTimeline(mJsBridge, url, seqid, host, callback);
        }
    }

    /**
     * Returns true when ShareJSBManager's isConfigEnable flag is set. Otherwise it answers the
     * page with -2 and returns false, so callers only need to skip the share.
     */
    private boolean checkShareEnabled(int seqid, String host, String callback) {
        if (ShareJSBManager.getInstance().isConfigEnable) {
            return true;
        }
        mJsBridge.responseFail(callback, seqid, host, -2);
        return false;
    }

    // 论坛分享内容: {title, description, image: data URL of the screenshot}
    public void getBBSShareInfo(Uri url, int seqid, String host, String callback) {
        ShareManagerBBS manager = mShareManagerBBS;
        // Answers -2 when no share is registered or its screenshot file is absent on disk, because
        // the answer is built around that image.
        if (manager == null || manager.getmFile() == null || !manager.getmFile().exists()) {
            mJsBridge.responseFail(callback, seqid, host, -2);
            return;
        }
        // Any failure below, whether from building the JSON or reading the file, becomes a single
        // -3 answer.
        try {
            JSONObject info = new JSONObject();
            info.put("title", manager.getTitle() == null ? "" : manager.getTitle());
            info.put("description", manager.getDescription() == null ? "" : manager.getDescription());
            // The whole file is read into memory before encoding. Base64 makes it a third larger:
            // a 300,000-byte screenshot becomes 400,000 characters.
            byte[] image = readFile(manager.getmFile());
            // Produces a value such as data:image/png;base64,... that the page can use directly as
            // an image source.
            info.put("image", "data:" + imageMime(image) + ";base64,"
                    + Base64.encodeToString(image, Base64.NO_WRAP));
            mJsBridge.response(callback, seqid, host, info.toString());
        } catch (Exception e) {
            Logger.e(TAG, "getBBSShareInfo failed: " + e.getMessage());
            mJsBridge.responseFail(callback, seqid, host, -3);
        }
    }

    /**
     * 论坛分享结果: code=0 success, code=-1 cancelled by the user, any other code a failure
     * with msg. Answers the game's share listener through the BBS share callback.
     */
    public void bbsShareResult(Uri url, int seqid, String host, String callback) {
        // Read into a local, so the null check and the callback calls below all use the same
        // instance.
        ShareManagerBBS manager = mShareManagerBBS;
        if (manager == null || manager.getShareCallBack() == null) {
            mJsBridge.responseFail(callback, seqid, host, -2);
            return;
        }
        // A missing code parameter is null. It matches neither branch and is passed to onFail as a
        // null code.
        String code = url.getQueryParameter("code");
        String msg = url.getQueryParameter("msg");
        if ("0".equals(code)) {
            manager.getShareCallBack().onSuccess();
        } else if ("-1".equals(code)) {
            manager.getShareCallBack().onCancel();
        } else {
            manager.getShareCallBack().onFail(code, msg);
        }
        // Cleared after one result, so a repeated call answers -2 instead of notifying the share
        // callback twice.
        mShareManagerBBS = null;
        // The page gets success with empty data whatever the share outcome was; the outcome goes
        // only to the share callback.
        mJsBridge.response(callback, seqid, host, "");
    }

    /**
     * 全屏看图: urls = JSON array of picture URLs, index = the one shown first (default 0).
     */
    public void showFullScreenPic(Uri url, int seqid, String host, String callback) {
        ArrayList<String> urls = new ArrayList<String>();
        int index = 0;
        try {
            String urlsParam = url.getQueryParameter("urls");
            // A missing urls parameter parses as an empty array, which the range check below
            // answers with -3.
            JSONArray array = new JSONArray(urlsParam == null ? "[]" : urlsParam);
            for (int i = 0; i < array.length(); i++) {
                urls.add(array.getString(i));
            }
            String indexStr = url.getQueryParameter("index");
            if (indexStr != null && indexStr.length() > 0) {
                // A non-numeric index throws NumberFormatException and is answered -3, as bad JSON
                // is. A missing or empty index keeps 0.
                index = Integer.parseInt(indexStr);
            }
        } catch (JSONException | NumberFormatException e) {
            Logger.e(TAG, "showFullScreenPic bad params: " + e.getMessage());
            mJsBridge.responseFail(callback, seqid, host, -3);
            return;
        }
        Activity activity = YSDKSystem.getInstance().getActivity();
        // Rejects an out-of-range start, e.g. index 3 with three urls (valid 0 to 2), as well as
        // an empty list or no current activity.
        if (activity == null || urls.isEmpty() || index < 0 || index >= urls.size()) {
            mJsBridge.responseFail(callback, seqid, host, -3);
            return;
        }
        // FullScreenPic.show reposts itself to the main thread when called from another thread, so
        // the answer below can go out before the overlay appears.
        FullScreenPic.show(activity, urls, index);
        mJsBridge.response(callback, seqid, host, "");
    }

    /** By the bytes: the downloaded share picture is named by its URL's MD5, without an extension. */
    private static String imageMime(byte[] image) {
        // Needs at least four bytes and compares them with the PNG file signature. Anything else,
        // including an empty file, is labeled JPEG.
        if (image.length > 3 && (image[0] & 0xff) == 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G') {
            return "image/png";
        }
        return "image/jpeg";
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Appends 8192-byte chunks in order until read returns -1 at end of file.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closed in finally, so the stream is released even when a read throws; the exception
            // still reaches getBBSShareInfo, which answers -3.
            in.close();
        }
    }
}
