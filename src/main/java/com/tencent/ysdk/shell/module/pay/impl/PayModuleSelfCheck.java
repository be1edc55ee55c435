/*
 * Inspects the host app's own manifest at runtime and logs configuration problems for the payment
 * integration. checkPermission compares the app's requested permissions against a fixed list.
 * checkSDKConfig looks up four payment activities by component name and checks, as each one
 * requires, its config changes, theme, screen orientation, launch mode, exported flag, soft-input
 * mode and intent filters. A missing package or activity is caught and logged rather than thrown.
 * The per-attribute helpers and printConfigErrorInfo come from BaseModuleSelfCheck.
 */
package com.tencent.ysdk.shell.module.pay.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.WindowManager;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.BaseModuleSelfCheck;

import java.util.Arrays;
import java.util.List;

public class PayModuleSelfCheck extends BaseModuleSelfCheck {

    /**
     * 支付接口所要配置的权限
     */
    protected static void checkPermission() {

        // Every entry must appear among the manifest's requested permissions; this checks
        // declaration only, not whether a runtime permission has been granted.
        String permissionList[] = {
                // 接入支付需要的权限
                "android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_WIFI_STATE",
        };

        final PackageInfo packageInfo;
        PackageManager pm = YSDKSystem.getInstance().getApplicationContext().getPackageManager();
        String packageName = YSDKSystem.getInstance().getApplicationContext().getPackageName();
        try {
            // GET_PERMISSIONS is the flag that makes requestedPermissions get filled in.
            packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares none; the empty-array
            // fallback then reports every entry as missing instead of throwing.
            List<String> permissionNames = Arrays.asList(packageInfo.requestedPermissions != null
                    ? packageInfo.requestedPermissions : new String[0]);
            for (int i = 0, len = permissionList.length; i < len; i++) {
                // Each missing permission logs its own error followed by the tips, so three
                // missing permissions print the tips three times.
                if (!permissionNames.contains(permissionList[i])) {
                    printPayConfigError("Missing Android Permission " + permissionList[i]);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Reached only when the lookup of the app's own package name fails.
            printPayConfigError("Parse Android Permission error");
        }
    }


    /**
     * 支付接口所有要配置的自动化检测项
     */
    protected static void checkSDKConfig() {
        final Context context = YSDKSystem.getInstance().getApplicationContext();
        final String packageName = context.getPackageName();

        // AndroidMainfest配置检测
        checkMidasProxyActivity(context, packageName);
        // Each check catches its own NameNotFoundException, so an undeclared activity does not
        // stop the checks after it.
        checkMidasWXPayActivity(context, packageName);
        checkMidasQQWalletActivity(context, packageName);
        checkAPWebJSBridgeActivity(context, packageName);
    }


    private static void checkMidasProxyActivity(Context context, String packageName) {
        try {
            String activityName = "com.tencent.midas.proxyactivity.APMidasPayProxyActivity";
            ComponentName componentName = new ComponentName(packageName, activityName);
            PackageManager pm = context.getPackageManager();
            // getActivityInfo throws NameNotFoundException when the component is not declared,
            // which jumps to the catch and skips all attribute checks for this activity.
            ActivityInfo activityInfo = pm.getActivityInfo(componentName, PackageManager.GET_META_DATA);
            if (!checkConfigChanges(activityInfo, activityName)) {
                // A false result prints only the generic tips, with no message here naming the
                // attribute that failed.
                showPayConfigTips();
            }
            // Its return value is not checked, so nothing from here prints the tips.
            checkScreenOrientation(activityInfo, activityName);
            if (!checkActivityTheme(activityInfo, activityName)) {
                showPayConfigTips();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            printPayConfigError("AndroidMainfest: activity: " + "com.tencent.midas.proxyactivity.APMidasPayProxyActivity" + "has not been declared in AndroidMainfest.xml !");
        }
    }

    private static void checkMidasWXPayActivity(Context context, String packageName) {
        try {
            String activityName = "com.tencent.midas.wx.APMidasWXPayActivity";
            ComponentName componentName = new ComponentName(packageName, activityName);
            PackageManager pm = context.getPackageManager();
            ActivityInfo activityInfo = pm.getActivityInfo(componentName, PackageManager.GET_META_DATA);
            if (!checkActivityTheme(activityInfo, activityName)) {
                showPayConfigTips();
            }
            // exported must be true for this activity; false logs an error and the tips.
            if (!activityInfo.exported) {
                printPayConfigError("AndroidMainfest: the exported of " + activityName + " must be true");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            printPayConfigError("AndroidMainfest: activity: " + "com.tencent.midas.wx.APMidasWXPayActivity" + "has not been declared in AndroidMainfest.xml !");
        }
    }

    private static void checkMidasQQWalletActivity(Context context, String packageName) {
        try {
            String activityName = "com.tencent.midas.qq.APMidasQQWalletActivity";
            ComponentName componentName = new ComponentName(packageName, activityName);
            PackageManager pm = context.getPackageManager();
            ActivityInfo activityInfo = pm.getActivityInfo(componentName, PackageManager.GET_META_DATA);
            if (!checkConfigChanges(activityInfo, activityName)) {
                showPayConfigTips();
            }
            if (!checkActivityTheme(activityInfo, activityName)) {
                showPayConfigTips();
            }
            // Any launch mode other than LAUNCH_SINGLE_TOP fails, including standard, singleTask
            // and singleInstance.
            if (activityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TOP) {
                printPayConfigError("AndroidMainfest: the launchMode of " + activityName + " must be singleTop");
            }
            if (!activityInfo.exported) {
                printPayConfigError("AndroidMainfest: the exported of " + activityName + " must be true");
            }

            // 同一个Intent先检测scheme，再加上action和category检测
            Intent intent = new Intent();
            // The scheme is "qwallet" plus the QQ app id, and this first query matches on data only.
            intent.setData(Uri.parse("qwallet" + YSDKSystem.getInstance().getQQAppId() + "://"));
            // A false result is reported as a scheme mismatch against the expected
            // qwallet-plus-app-id value.
            if (!queryIntentFilter(intent, activityName)) {
                printPayConfigError("AndroidMainfest: android:scheme of " + activityName + "  must be the same as qwalletQQ_APP_ID");
            }
            // The intent built above is reused, so this second query carries the scheme plus the
            // VIEW action and both categories; a false result here is reported as a category error
            // even though the action is also part of the query.
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.addCategory("android.intent.category.BROWSABLE");
            if (!queryIntentFilter(intent, activityName)) {
                printPayConfigError("AndroidMainfest: " + activityName + " Category Error");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            printPayConfigError("AndroidMainfest: activity: " + "com.tencent.midas.qq.APMidasQQWalletActivity" + "has not been declared in AndroidMainfest.xml !");
        }
    }

    private static void checkAPWebJSBridgeActivity(Context context, String packageName) {
        try {
            String activityName = "com.tencent.midas.jsbridge.APWebJSBridgeActivity";
            ComponentName componentName = new ComponentName(packageName, activityName);
            PackageManager pm = context.getPackageManager();
            ActivityInfo activityInfo = pm.getActivityInfo(componentName, PackageManager.GET_META_DATA);
            if (!checkActivityTheme(activityInfo, activityName)) {
                showPayConfigTips();
            }
            // softInputMode holds the state and adjust bits together, so the exact comparison
            // fails when an adjust flag is combined: stateAlwaysHidden with adjustResize gives
            // 0x13, not 0x03.
            if (activityInfo.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN) {
                printPayConfigError("AndroidMainfest: the windowSoftInputMode of " + activityName + " must be :stateAlwaysHidden");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The activity name is repeated as a literal here because activityName is declared
            // inside the try block and is not in scope in the catch.
            printPayConfigError("AndroidMainfest: activity: " + "com.tencent.midas.jsbridge.APWebJSBridgeActivity" + "has not been declared in AndroidMainfest.xml !");
        }
    }

    /**
     * Every specific error is followed by the tips, so one check run can print the tips several
     * times.
     */
    private static void printPayConfigError(String errorInfo) {
        printConfigErrorInfo(errorInfo);
        showPayConfigTips();
    }

    /**
     * Writes two error lines under the YSDK_CHECK tag: a notice that the payment configuration is
     * wrong, then a line pointing to the setup documentation.
     */
    private static void showPayConfigTips() {
        Logger.e("YSDK_CHECK", "* 注意：YSDK配置检测模块检测到您支付接入相关配置错误,请通过下面的链接检查确认：");
        Logger.e("YSDK_CHECK", "* http://wiki.open.qq.com/wiki/%E6%94%AF%E4%BB%98%EF%BC%88Midas%EF%BC%89%E6%8E%A5%E5%85%A5#2.1_Midas.E6.8E.A5.E5.85.A5AndroidMainfest.E4.BF.AE.E6.94.B9");
    }
}
