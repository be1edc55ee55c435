/*
 * Runs app-wide setup checks during ModuleManager's dev-only self-check: requested permissions,
 * the launcher activity's manifest settings, and the YSDK_URL value from ysdkconf.ini. Each
 * problem is reported through the inherited printConfigErrorInfo as a log line plus a toast.
 * Problems do not stop later checks, so one run can show several toasts. A missing package in the
 * launcher branch is only printed as a stack trace, and the URL check still runs.
 */
package com.tencent.ysdk.shell.module;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YSDKBasicSelfCheck extends BaseModuleSelfCheck {

    public static void checkBasicInfo() {
        // Permissions are checked before the global config.
        checkPermission();
        checkGlobalConfig();
    }

    private static void checkGlobalConfig() {
        PackageManager packageManager = YSDKSystem.getInstance().getApplicationContext().getPackageManager();
        String packageName = YSDKSystem.getInstance().getApplicationContext().getPackageName();
        // This is null when the app declares no launcher activity, which is reported and skips the
        // activity checks.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            printConfigErrorInfo("AndroidMainfest: no launcher activity is declared");
        } else try {
            // 应用的启动Activity
            String className = intent.getComponent().getClassName();
            // GET_META_DATA is requested, but only configChanges and launchMode are read below.
            ActivityInfo activityInfo = YSDKSystem.getInstance().getApplicationContext().getPackageManager().getActivityInfo(new ComponentName(packageName, className), PackageManager.GET_META_DATA);

            // 检查configchanges,主要确保横竖屏切换时，activity不重启
            if (!checkConfigChanges(activityInfo, className)) {
                printConfigErrorInfo("AndroidMainfest: the ScreenOrientation of " + className + " is bad");
            }

            // Only singleTop passes. Any other mode, such as standard with value 0, fails and its
            // numeric value is printed.
            if (activityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TOP) {
                printConfigErrorInfo("AndroidMainfest: the launchMode of " + className + " should be singleTop, now is:" + activityInfo.launchMode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // ysdkconf.ini检查
        String currentYSDKURL = Config.readConfig("YSDK_URL", "");
        {
            // Exactly two values are accepted, compared by String equality, so any other form of
            // the value, such as a trailing slash, fails.
            List<String> validateUrls = new ArrayList<String>() {
                {
                    add("https://ysdktest.qq.com");
                    add("https://ysdk.qq.com");
                }
            };

            if (!validateUrls.contains(currentYSDKURL)) {
                printConfigErrorInfo("ysdkconf.ini: the YSDK_URL config is bad, u are usring:" + currentYSDKURL);
            }
        }
    }

    /**
     * 检查AndroidMainfest.xml中权限声明是否正确
     */
    private static void checkPermission() {
        // YSDK需要声明的权限
        String[] permissions = new String[]{
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE};

        PackageManager packageManager = YSDKSystem.getInstance().getApplicationContext().getPackageManager();
        String packageName = YSDKSystem.getInstance().getApplicationContext().getPackageName();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the app requests none, and the empty list then
            // makes all five required permissions report as missing.
            List<String> perList = packageInfo.requestedPermissions == null
                    ? new ArrayList<String>() : Arrays.asList(packageInfo.requestedPermissions);
            // Each missing permission gets its own log line and toast.
            for (int i = 0; i < permissions.length; ++i) {
                if (!perList.contains(permissions[i])) {
                    printConfigErrorInfo("Missing Android Permission " + permissions[i]);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Unlike the launcher check, this failure is also reported through a toast.
            printConfigErrorInfo("Check Permission:PackageManager.NameNotFoundException");
        }
    }


}
