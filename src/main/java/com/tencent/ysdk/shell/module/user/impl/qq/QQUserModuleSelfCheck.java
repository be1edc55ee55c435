/*
 * Checks at runtime that the app manifest declares the QQ login activities as the QQ SDK expects,
 * and logs an error plus a shared help message for each mismatch. checkSDKConfig inspects
 * com.tencent.tauth.AuthActivity for launch mode and the no-history flag, then checks
 * com.tencent.connect.common.AssistActivity through the base class's config-change and theme
 * checks. It then confirms that AuthActivity's intent filter accepts the tencent<QQ AppID>://
 * scheme. Problems are only logged, never thrown; the two activity blocks have separate try
 * blocks, so a missing AuthActivity does not stop the AssistActivity checks.
 */
package com.tencent.ysdk.shell.module.user.impl.qq;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.BaseModuleSelfCheck;

public class QQUserModuleSelfCheck extends BaseModuleSelfCheck {

    protected static void checkSDKConfig() {
        // YSDKSystem must already hold an application context, otherwise this line fails before
        // any check runs.
        Context applicationContext = YSDKSystem.getInstance().getApplicationContext();
        String packageName = applicationContext.getPackageName();

        try {
            //QQ接入,也就是SDK中的AuthActivity
            ComponentName authActivityComponentName = new ComponentName(packageName, "com.tencent.tauth.AuthActivity");
            ActivityInfo authActivityInfo = applicationContext.getPackageManager().getActivityInfo(authActivityComponentName, PackageManager.GET_META_DATA);
            //判断singleTask
            int launchMode = authActivityInfo.launchMode;
            // The value 2 is ActivityInfo.LAUNCH_SINGLE_TASK; any other mode is reported together
            // with its actual value.
            if (launchMode != 2) //singleTask
            {
                printQQConfigError("AndroidMainfest: the launchMode of com.tencent.tauth.AuthActivity should be singleTask, now is:" + launchMode);
            }
            //判断noHistory
            int flags = authActivityInfo.flags;
            // 0x80 is ActivityInfo.FLAG_NO_HISTORY, and the masked test fails unless that bit is
            // set.
            int noHistoryFlag = 0x00000080;
            if ((flags & noHistoryFlag) != noHistoryFlag)//no history
            {
                printQQConfigError("AndroidMainfest: the noHistory of com.tencent.tauth.AuthActivity must be true");
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            printQQConfigError("AndroidMainfest: activity: com.tencent.tauth.AuthActivity" +
                    "has not been declared in AndroidMainfest.xml !");
        }

        //检查com.tencent.connect.common.AssistActivity activity
        try {
            ComponentName assistActivityComponentName = new ComponentName(packageName, "com.tencent.connect.common.AssistActivity");
            ActivityInfo assistActivityInfo = applicationContext.getPackageManager().getActivityInfo(assistActivityComponentName, PackageManager.GET_META_DATA);
            // When either base-class check returns false, only the shared tips are logged at this
            // point.
            if (!checkConfigChanges(assistActivityInfo, "com.tencent.connect.common.AssistActivity")) showQQConfigTips();
            if (!checkActivityTheme(assistActivityInfo, "com.tencent.connect.common.AssistActivity")) showQQConfigTips();

            Intent testI = new Intent();
            Uri uri = Uri.parse("tencent" + YSDKSystem.getInstance().getQQAppId() + "://");
            testI.setData(uri);
            // This first query carries only the data URI, so it tests whether the filter's scheme
            // matches the configured AppID.
            if (!queryIntentFilter(testI, "com.tencent.tauth.AuthActivity")) {
                printQQConfigError("AndroidMainfest: QQ AppID in ysdkconf.ini  must be the same as configed in AndroidMainfest.xml");
            }
            // The same intent is extended, so the second query fails if the filter lacks VIEW,
            // DEFAULT or BROWSABLE, even when the scheme matched.
            testI.setAction(Intent.ACTION_VIEW);
            testI.addCategory(Intent.CATEGORY_DEFAULT);
            testI.addCategory(Intent.CATEGORY_BROWSABLE);
            if (!queryIntentFilter(testI, "com.tencent.tauth.AuthActivity")) {
                printQQConfigError("AndroidMainfest: AuthActivity Category Error");
            }

        } catch (PackageManager.NameNotFoundException e) {
            // Because the scheme checks share this try block, a missing AssistActivity also skips
            // them.
            e.printStackTrace();
            printQQConfigError("AndroidMainfest: activity: com.tencent.connect.common.AssistActivity"
                    + "has not been declared in AndroidMainfest.xml !");

        }
    }

    private static void printQQConfigError(String error) {
        // Every specific error is followed by the common tips, so one bad entry can print the tips
        // more than once.
        BaseModuleSelfCheck.printConfigErrorInfo(error);
        showQQConfigTips();
    }

    private static void showQQConfigTips() {
        Logger.e("YSDK_CHECK", "* 注意：YSDK配置检测模块检测到您QQ接入相关配置错误,请通过下面的链接检查确认：");
        Logger.e("YSDK_CHECK", "* http://wiki.open.qq.com/wiki/%E5%BE%AE%E4%"
                + "BF%A1%E4%B8%8E%E6%89%8BQ%E6%8E%A5%E5%85%A5#3.1_.E6."
                + "89.8BQ.E6.8E.A5.E5.85.A5AndroidMainfest."
                + "E4.BF.AE.E6.94.B9");
    }
}
