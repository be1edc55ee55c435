/*
 * Bridges web-page share requests to ShareApiImpl and answers the page through JsBridge. Each
 * share call reads thumbURL, pageURL, title, description and extInfo from the request Uri's query,
 * stores the bridge function, method and sequence id, registers an inner callback, then starts the
 * matching URL share. The first callback to arrive serializes the ShareRet to JSON, responds, and
 * clears the stored function, method and id. All of this depends on a config switch that is read
 * once, in the constructor.
 */
package com.tencent.ysdk.shell.module.share.impl;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.web.jsbridge.JsBridge;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.share.ShareApiImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareJSBManager {

    private static ShareJSBManager instance;
    private final static String TAG = "ShareJSBManager";
    private String thumbURL;
    private String pageURL;
    private String title;
    private String description;
    private String extInfo;
    private ShareJSBManagerShareCallBackImpl shareJSBManagerShareCallBack;
    private ShareApiImpl shareApiImpl;

    private String shareFunction;
    private String shareMethod;
    private int shareSeqid;
    private JsBridge jsBridge;
    /**
     * Fixed at construction. When false, shareApiImpl and the callback are never created.
     */
    public boolean isConfigEnable;


    public static synchronized ShareJSBManager getInstance() {
        if (null == instance) {
            instance = new ShareJSBManager();
        }
        return instance;
    }

    private ShareJSBManager() {
        // Read once, so a later change to the switch does not affect the existing singleton.
        isConfigEnable = Config.isSwitchEnabled("YSDK_H5SHARE_SWITCH", true);
        if (isConfigEnable) {
            Logger.w(TAG, "ShareJSBManager is enable");
            shareApiImpl = ShareApiImpl.getInstance();
            shareJSBManagerShareCallBack = new ShareJSBManagerShareCallBackImpl();
        } else {
            Logger.w(TAG, "ShareJSBManager is closed");
        }

    }

    /**
     * Overwrites the stored request on every call. A new request made before the previous callback
     * arrives replaces it, and the answer goes to the newer function, method and id. When
     * disabled, this returns early and leaves the old values.
     */
    private void initShareFunctionParames(String shareFunction, String method, int seqid, Uri uri,
            JsBridge jsBridge) {
        if (!isConfigEnable()) {
            return;
        }
        this.shareFunction = shareFunction;
        this.shareSeqid = seqid;
        this.shareMethod = method;
        this.jsBridge = jsBridge;
        // Absent query keys give null, which is passed on to the share call as null.
        this.thumbURL = uri.getQueryParameter("thumbURL");
        this.pageURL = uri.getQueryParameter("pageURL");
        this.title = uri.getQueryParameter("title");
        this.description = uri.getQueryParameter("description");
        this.extInfo = uri.getQueryParameter("extInfo");
        // The same callback object is registered again on each request.
        shareApiImpl.regShareCallBack(shareJSBManagerShareCallBack);
    }

    private boolean isConfigEnable() {
        if (!isConfigEnable) {
            Logger.e("ShareJSBManager is closed ,set Config Enable first.");
        }
        return isConfigEnable;
    }

    /**
     * Synchronized with the share methods, so a callback cannot respond while a request is half
     * stored. The guard answers only while a request is pending. For example, after onSuccess
     * clears the function and method, a later onError for the same share finds them empty and is
     * ignored.
     */
    private synchronized void shareCallBackToJSBridge(ShareRet shareRet) {
        if (null != jsBridge && !TextUtils.isEmpty(shareFunction) && !TextUtils
                .isEmpty(shareMethod)) {
            JSONObject jsonObject = new JSONObject();
            // If a put fails, the exception is printed and the partly filled object is still sent.
            try {
                jsonObject.put("shareType", shareRet.shareType.name());
                jsonObject.put("isFromCap", shareRet.isFromCap);
                jsonObject.put("retCode", shareRet.retCode);
                jsonObject.put("extInfo", shareRet.extInfo);
                jsonObject.put("retMsg", shareRet.retMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsBridge.response(shareFunction, shareSeqid, shareMethod, jsonObject.toString());
            // Clearing these marks that no request is pending.
            shareFunction = null;
            shareSeqid = 0;
            shareMethod = null;
        }
    }

    /**
     * Runs the whole sequence under the lock, so the fields read on the next line are the ones
     * just parsed from uri.
     */
    public synchronized void shareURLToQQFriend(JsBridge jsBridge, Uri uri, int seqid, String method,
            String shareFunction) {
        initShareFunctionParames(shareFunction, method, seqid, uri, jsBridge);
        shareApiImpl.shareURLToQQFriend(thumbURL, pageURL, title, description, extInfo);
    }

    public synchronized void shareURLToQZone(JsBridge jsBridge, Uri uri, int seqid, String method,
            String shareFunction) {
        initShareFunctionParames(shareFunction, method, seqid, uri, jsBridge);
        shareApiImpl.shareURLToQZone(thumbURL, pageURL, title, description, extInfo);
    }

    public synchronized void shareURLToWXFriend(JsBridge jsBridge, Uri uri, int seqid, String method,
            String shareFunction) {
        initShareFunctionParames(shareFunction, method, seqid, uri, jsBridge);
        shareApiImpl.shareURLToWXFriend(thumbURL, pageURL, title, description, extInfo);
    }

    public synchronized void shareURLToWXTimeline(JsBridge jsBridge, Uri uri, int seqid, String method,
            String shareFunction) {
        initShareFunctionParames(shareFunction, method, seqid, uri, jsBridge);
        shareApiImpl.shareURLToWXTimeline(thumbURL, pageURL, title, description, extInfo);
    }


    /**
     * All three outcomes take the same path; the page tells them apart by retCode and retMsg in
     * the JSON.
     */
    private class ShareJSBManagerShareCallBackImpl implements ShareCallBack {
        @Override
        public void onSuccess(ShareRet shareRet) {
            shareCallBackToJSBridge(shareRet);
        }

        @Override
        public void onError(ShareRet shareRet) {
            shareCallBackToJSBridge(shareRet);
        }

        @Override
        public void onCancel(ShareRet shareRet) {
            shareCallBackToJSBridge(shareRet);
        }
    }
}
