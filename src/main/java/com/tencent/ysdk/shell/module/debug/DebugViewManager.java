/*
 * Keeps one lazily created pair of debug overlay views and offers the actions they trigger. The
 * actions store the HTTP domain key as one of two hosts or remove it, copy text to the clipboard,
 * and build a multi-line info string from app, login and play-duration values. showDebugIconView
 * records the activity's WindowManager and shows the icon view 3000 ms later on the UI thread.
 * getWindowManager falls back to the current activity's window service when nothing has been
 * recorded yet. The views are built from the plugin context on the first getInstance call.
 */
package com.tencent.ysdk.shell.module.debug;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.WindowManager;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.debug.view.DebugConfigView;
import com.tencent.ysdk.shell.module.debug.view.DebugIconView;
import com.tencent.ysdk.shell.module.user.UserApi;

/**
 * 调试模式相关函数管理类
 */
public class DebugViewManager {

    private static DebugViewManager mInstance;
    private DebugIconView           mDebugIconView;
    private DebugConfigView         mDebugConfigView;
    /**
     * Static, so it is shared by every user of the manager and overwritten by each
     * showDebugIconView call; the config view reads it through getWindowManager.
     */
    private static WindowManager    mWindowManager;

    private DebugViewManager(Context context) {
        mDebugIconView = new DebugIconView(context);
        mDebugConfigView = new DebugConfigView(context);
    }

    /**
     * The first call builds both views from the plugin context, so that context must be available
     * before anything asks for the instance.
     */
    public static DebugViewManager getInstance() {
        if (mInstance == null) {
            synchronized (DebugViewManager.class) {
                if (mInstance == null) {
                    mInstance = new DebugViewManager(YSDKSystem.getInstance().getPluginContext());
                }
            }
        }
        return mInstance;
    }

    public void setClipBoard(String content) {
        ClipboardManager cmb = (ClipboardManager) YSDKSystem.getInstance().getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("Label", content));
    }

    public void showDebugIconView(final Activity activity) {
        // Stored before the delayed post so that getWindowManager returns this activity's manager
        // when the icon is shown 3000 ms later.
        mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        YSDKThreadManager.getInstance()
            .postDelayOnUIThread(new Runnable() {
                @Override
                public void run() {
                    mDebugIconView.showDebugIconView();
                }
            }, 3000);
    }

    public void closeDebugIconView() {
        mDebugIconView.closeDebugIconView();
    }

    public void showDebugConfigView() {
        mDebugConfigView.showDebugConfigView();
    }

    public void switchToTestDomain() {
        // Only the preference is written here; the config view's toasts tell the user that a
        // restart is needed before the new domain is used.
        AppSharePreferenceMgr.put("key_debug_http_domain", "https://ysdktest.qq.com");
    }

    public void switchToFormalDomain() {
        AppSharePreferenceMgr.put("key_debug_http_domain", "https://ysdk.qq.com");
    }

    public void clearConfig() {
        // Removing the key, rather than storing an empty value, leaves the domain to whatever is
        // used when no stored value exists.
        AppSharePreferenceMgr.remove("key_debug_http_domain");
    }

    public WindowManager getWindowManager() {
        if (mWindowManager == null) {
            // Fallback for when showDebugIconView has not run yet.
            mWindowManager = (WindowManager) YSDKSystem.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    public String getDomain() {
        return YSDKSystem.getInstance().getDomain();
    }

    public String getDebugInfo() {
        UserLoginRet userLoginRet = getLoginRecord();
        // Each entry is written as "label: value" and joined by \n. The copy action in the config
        // view turns those \n into commas before it fills the clipboard.
        return "pkgName: " + YSDKSystem.getInstance().getAppPkgName() + "\n"
               + "appid: " + YSDKSystem.getInstance().getQQAppId() + "\n"
               + "ysdk_version: " + YSDKSystem.getInstance().getVersion() + "\n"
               + "wx_appkey: " + YSDKSystem.getInstance().getWXAppId() + "\n"
               + "qimei: " + YSDKApi.getQImei() + "\n"
               + "qimei36: " + YSDKApi.getQImei36() + "\n"
               + "openid: " + userLoginRet.open_id + "\n"
               + "pf: " + userLoginRet.pf + "\n"
               + "pfkey: " + userLoginRet.pf_key + "\n"
               + "防沉迷时长(秒，每5分钟刷新一次)：" + AntiAddictionApi.getInstance().getGameDuration();
    }

    UserLoginRet getLoginRecord() {
        return UserApi.getInstance().getLoginRecord();
    }
}
