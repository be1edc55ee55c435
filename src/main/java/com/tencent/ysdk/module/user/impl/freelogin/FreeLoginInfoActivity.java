/*
 * A relay page that reads the login-info string from the launching intent, gives it to the
 * free-login API, and closes. On first creation it also starts the game's main activity, but only
 * when this page opened the task. On a re-delivered intent it only hands the info over and
 * finishes, since the game is already running beneath it.
 */
package com.tencent.ysdk.module.user.impl.freelogin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * 免登录信息接收页: 宿主(云游戏)通过 "tencentysdk<包名>://" 拉起, 登录信息放在 extra
 * "loginInfo" 或链接参数 "loginInfo" 中。信息交给免登录模块后, 若本页是任务的第一个页面则拉起游戏主页面,
 * 然后结束。游戏随后调用 autoLogin/login 即走免登录。
 */
public class FreeLoginInfoActivity extends Activity {
    private static final String TAG = "YSDK_FREE_LOGIN";
    public static final String KEY_LOGIN_INFO = "loginInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The info is stored before the game is started, so a login the game begins as it starts
        // up can already find it.
        handleLoginInfo(getIntent());
        startMainActivityIfNeeded();
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reached when the page is launched again while an instance exists; no main activity is
        // started on this path.
        super.onNewIntent(intent);
        handleLoginInfo(intent);
        finish();
    }

    private void handleLoginInfo(Intent intent) {
        String loginInfo = readLoginInfo(intent);
        // When the info is missing or empty, the free-login API is not called at all, so whatever
        // it held before is left untouched.
        if (TextUtils.isEmpty(loginInfo)) {
            Logger.w(TAG, "FreeLoginInfoActivity: no login info in intent");
            return;
        }
        IFreeLoginUserApi api = YSDKApi.getFreeLoginUserApiInstance();
        // When no free-login API instance is available, the info is dropped without a log line.
        if (api != null) {
            api.setLoginInfo(loginInfo);
            Logger.d(TAG, "FreeLoginInfoActivity: login info set");
        }
    }

    private String readLoginInfo(Intent intent) {
        if (intent == null) {
            return null;
        }
        String loginInfo = intent.getStringExtra(KEY_LOGIN_INFO);
        Uri data = intent.getData();
        // The extra takes priority, and the query parameter is read only when the extra is empty.
        // The URI must also be hierarchical, because Uri.getQueryParameter throws on opaque URIs.
        if (TextUtils.isEmpty(loginInfo) && data != null && data.isHierarchical()) {
            loginInfo = data.getQueryParameter(KEY_LOGIN_INFO);
        }
        return loginInfo;
    }

    /**
     * When this page opened the task, the game is not running under it, so its main activity is
     * started; otherwise finishing returns to the running game.
     */
    private void startMainActivityIfNeeded() {
        if (!isTaskRoot()) {
            return;
        }
        // A configured main activity class is preferred. Otherwise the package's launcher intent
        // is used, which is null when the package declares no launcher activity.
        String mainActivity = YSDKSystem.getInstance().getMainActivityClzName();
        Intent launch = null;
        if (!TextUtils.isEmpty(mainActivity)) {
            launch = new Intent();
            launch.setClassName(this, mainActivity);
        } else {
            launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        }
        if (launch == null) {
            Logger.w(TAG, "FreeLoginInfoActivity: no main activity to start");
            return;
        }
        // A failed launch is only logged, so the page still reaches finish() in onCreate.
        try {
            startActivity(launch);
        } catch (Exception e) {
            Logger.e(TAG, "FreeLoginInfoActivity: start main activity failed " + e.getMessage());
        }
    }
}
