/*
 * Builds parameter bundles for friend and zone shares, either of a local image or of a page link,
 * and passes them to the Tencent object on the UI thread with the callback supplied at
 * construction. Each method replaces the params field but captures the bundle in a final local, so
 * a posted task keeps its own bundle even if another call replaces the field first. Friend shares
 * add the app name read from the application context. Zone shares put the image as a one-element
 * list under "imageUrl".
 */
package com.tencent.ysdk.shell.module.share.impl;

import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.Tencent;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;

import java.util.ArrayList;

public class ShareManagerQQ {

    private static final String LOG_TAG = "YSDK_SHARE_QQ";
    private Tencent mTencent;
    private Bundle params;
    private ShareModule.QQShareCallBack mQQShareCallBack;

    public ShareManagerQQ(Tencent tencent, ShareModule.QQShareCallBack qqShareCallBack) {
        this.mTencent = tencent;
        this.mQQShareCallBack = qqShareCallBack;
    }

    /**
     * The same image path is used as both imageUrl and targetUrl.
     */
    public void shareToFriend(String imageFilePath, String title, String summary) {
        params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("imageUrl", imageFilePath);
        params.putString("targetUrl", imageFilePath);
        // The app name is resolved on the calling thread, before the task is posted.
        Context applicationContext = YSDKSystem.getInstance().getApplicationContext();
        String appName = PackageUtils.getAppName(applicationContext);
        params.putString("appName", appName);//应用名称
        final Bundle shareParams = params;
        // The activity is looked up when the task runs on the UI thread, not when it is posted.
        YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQQ(YSDKSystem.getInstance().getActivity(), shareParams, mQQShareCallBack);
            }
        });
    }

    /**
     * The path is both the target and the only entry in the image list.
     */
    public void shareToQZone(String File, String title, String summary) {
        params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", File);
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add(File);
        params.putStringArrayList("imageUrl", arrayList);
        final Bundle shareParams = params;
        YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQzone(YSDKSystem.getInstance().getActivity(), shareParams,
                        mQQShareCallBack);
            }
        });
    }

    /**
     * Unlike shareToFriend, the thumbnail goes to imageUrl and the page link to targetUrl.
     */
    public void shareURLToFriend(String thumbURL, String pageURL, String title,
            String summary) {
        params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("imageUrl", thumbURL);
        params.putString("targetUrl", pageURL);
        Context applicationContext = YSDKSystem.getInstance().getApplicationContext();
        String appName = PackageUtils.getAppName(applicationContext);
        params.putString("appName", appName);//应用名称
        final Bundle shareParams = params;
        YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQQ(YSDKSystem.getInstance().getActivity(), shareParams, mQQShareCallBack);
            }
        });
    }

    /**
     * Same split as shareURLToFriend, with the thumbnail wrapped in a one-element list as the zone
     * share expects, and no app name added.
     */
    public void shareURLToQZone(String thumbURL, String pageURL, String title, String summary) {
        params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", pageURL);
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add(thumbURL);
        params.putStringArrayList("imageUrl", arrayList);
        final Bundle shareParams = params;
        YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQzone(YSDKSystem.getInstance().getActivity(), shareParams,
                        mQQShareCallBack);
            }
        });
    }

}
