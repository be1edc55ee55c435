/*
 * Checks an activity's manifest settings for module self-checks and reports each problem it finds.
 * The check helpers are static and read an ActivityInfo the caller has already fetched. Each
 * returns false after reporting a failure, so a subclass can both branch on the result and rely on
 * the message already being shown. Every report goes through printConfigErrorInfo, which logs an
 * error under LOG_TAG and by default also shows a long toast using YSDKSystem's application
 * context. queryIntentFilter instead resolves an Intent through PackageManager and only logs when
 * it fails.
 */
package com.tencent.ysdk.shell.module;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.util.List;

public abstract class BaseModuleSelfCheck {

    public static final String LOG_TAG = "YSDK_CHECK";

    public BaseModuleSelfCheck() {

    }

    /**
     * The theme resource id must equal the platform's translucent no-title theme exactly, so any
     * other theme id fails, even one whose parent is that theme.
     */
    protected static boolean checkActivityTheme(ActivityInfo activityInfo, String activityName) {
        if (activityInfo.theme != android.R.style.Theme_Translucent_NoTitleBar) {
            printConfigErrorInfo("AndroidMainfest: the theme of " + activityName + " must be Theme.Translucent.NoTitleBar");
            return false;
        }

        return true;
    }

    protected static boolean checkConfigChanges(ActivityInfo activityInfo, String activityName) {
        // The required bits depend on API level: below 13 they are orientation|keyboardHidden, and
        // from 13 on screenSize is added. Masking means extra declared flags are accepted.
        // Example: on API 21, an activity declaring only orientation|keyboardHidden lacks the
        // screenSize bit, so the masked value differs from expectedValue and the check fails.
        int expectedValue = Build.VERSION.SDK_INT < 13 ? ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_KEYBOARD_HIDDEN
                : ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE | ActivityInfo.CONFIG_KEYBOARD_HIDDEN;
        if ((activityInfo.configChanges & expectedValue) != expectedValue) {
            printConfigErrorInfo("AndroidMainfest: the configChanges of " + activityName + (Build.VERSION.SDK_INT < 13 ? " must be orientation|keyboardHidden" : " must be orientation|screenSize|keyboardHidden"));
            return false;
        }

        return true;
    }

    protected static boolean checkScreenOrientation(ActivityInfo activityInfo, String activityName) {
        return true;
    }

    public static void printConfigErrorInfo(String info) {
        printConfigErrorInfo(info, true);
    }

    public static void printConfigErrorInfo(String info, boolean showToast) {
        // Logging always happens, and only the toast depends on showToast; the one-argument
        // overload always passes true.
        Logger.e(LOG_TAG, "YSDK Error: " + info);
        if (showToast) {
            Toast.makeText(YSDKSystem.getInstance().getApplicationContext(), "YSDK配置自检发现配置错误,请结合日志进一步分析 \nYSDK Error: " + info, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 检查intent是否能解析到本应用中指定的Activity
     */
    public static boolean queryIntentFilter(Intent intent, String className) {
        // Resolution uses the application context's PackageManager, so the intent is matched
        // against all installed apps and not only this one.
        PackageManager pManager = YSDKSystem.getInstance().getApplicationContext().getPackageManager();
        if (pManager == null) {
            Logger.e(LOG_TAG, "PackageManager is null, check fail.");
            return false;
        }

        // MATCH_DEFAULT_ONLY keeps only activities whose intent filters include the DEFAULT
        // category.
        List<ResolveInfo> list = pManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean result = false;
        String myPackageName = YSDKSystem.getInstance().getApplicationContext().getPackageName();
        // A match needs both this app's package and the exact class name, so an activity with the
        // same name in another app does not count. The first match ends the loop.
        for (ResolveInfo activityInfo : list) {
            if (myPackageName.equals(activityInfo.activityInfo.packageName) && className.equals(activityInfo.activityInfo.name)) {
                result = true;
                break;
            }
        }

        if (!result) {
            // A failure here is only logged, with no toast, unlike the other checks in this class.
            Logger.e(LOG_TAG, "the intent-filter of " + className + " has not be configured correctly");
        }

        return result;
    }


}
