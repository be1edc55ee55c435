/*
 * Checks at startup how the app's WeChat callback activity is configured. It first picks the
 * activity class, preferring the app's own wxapi.WXEntryActivity and falling back to the SDK's
 * entry activity. It then reads that activity's manifest entry through PackageManager. It reports
 * each mismatch in excludeFromRecents, exported, singleTop launch mode, the task affinity and the
 * intent filters for the WeChat app id scheme. Problems are reported only through
 * printWXConfigError; none is thrown.
 */
package com.tencent.ysdk.shell.module.user.impl.wx;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.module.BaseModuleSelfCheck;

public class WXUserModuleSelfCheck extends BaseModuleSelfCheck {

    protected static void checkSDKConfig() {
        /*
         * 检测微信entry activity
         */
        Context context = YSDKSystem.getInstance().getApplicationContext();
        String appPackageName = context.getPackageName();
        String wxApiEntryClazzName = appPackageName + ".wxapi.WXEntryActivity";
        try {
            // This lookup only decides which class name to validate, so its failure is expected
            // when the app relies on the fallback activity.
            Class.forName(wxApiEntryClazzName);
        } catch (ClassNotFoundException e) {
            wxApiEntryClazzName = "com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity";
        }

        try {
            // Fails only if the fallback class is also missing, which jumps to the
            // ClassNotFoundException branch.
            Class.forName(wxApiEntryClazzName);
            ComponentName wxComponentName = new ComponentName(appPackageName, wxApiEntryClazzName);
            PackageManager pm = context.getPackageManager();
            ActivityInfo activityInfo = pm.getActivityInfo(wxComponentName, PackageManager.GET_META_DATA);
            // Masking isolates the excludeFromRecents bit, so other manifest flags do not affect
            // the test.
            if ((activityInfo.flags & ActivityInfo.FLAG_EXCLUDE_FROM_RECENTS) != ActivityInfo.FLAG_EXCLUDE_FROM_RECENTS) {
                printWXConfigError("AndroidMainfest: the excludeFromRecents of WXEntryActivity must be true");
            }
            if (!activityInfo.exported) {
                printWXConfigError("AndroidMainfest: the exported of WXEntryActivity must be true");
            }
            if (activityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TOP) {
                printWXConfigError("AndroidMainfest: the launchMode of WXEntryActivity must be singleTop");
            }
            String activityTaskAffinity = appPackageName + ".diff";
            if (!activityInfo.taskAffinity.equals(activityTaskAffinity)) {
                printWXConfigError("AndroidMainfest: the taskAffinity of WXEntryActivity must be named as: "
                        + activityTaskAffinity);
            }

            Intent wxIntent = new Intent();
            // The first query uses only the data URI "<wx app id>://", so a scheme mismatch is
            // reported apart from action or category problems.
            wxIntent.setData(Uri.parse(YSDKSystem.getInstance().getWXAppId() + "://"));
            if (!queryIntentFilter(wxIntent, wxApiEntryClazzName)) {
                printWXConfigError("wx appid in ysdkconf.ini must be the same as configed in WXEntryActivity, data android:scheme");
            }

            // The same intent is reused, so this second query tests the scheme, the VIEW action
            // and the DEFAULT category together.
            wxIntent.setAction(Intent.ACTION_VIEW);
            wxIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if (!queryIntentFilter(wxIntent, wxApiEntryClazzName)) {
                printWXConfigError("AndroidMainfest: WXEntryActivity Category Error");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Reached when the class exists but the manifest declares no activity for it.
            e.printStackTrace();
            printWXConfigError("AndroidMainfest: Lack of activity: " + wxApiEntryClazzName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            printWXConfigError(" WXEntryActivity.java " + "must be put into package "
                    + context.getPackageName() + ".wxapi");
        }
    }

    /**
     * Passes the message to the inherited printConfigErrorInfo, then logs a notice pointing to the
     * WeChat integration guide.
     */
    private static void printWXConfigError(String errMsg) {
        printConfigErrorInfo(errMsg);
        Logger.e("YSDK_CHECK", "* 注意：YSDK配置检测模块检测到您微信接入相关配置错误,请通过下面的链接检查确认：");
        Logger.e("YSDK_CHECK", "* http://wiki.open.qq.com/wiki/%E5%BE%AE%E4%BF%A1%E4%B8%8E%E6%89%8BQ%E6%8E%A5%E5%85%A5#3.2_.E5.BE.AE.E4.BF.A1.E6.8E.A5.E5.85.A5AndroidMainfest.E4.BF.AE.E6.94.B9");
    }
}
