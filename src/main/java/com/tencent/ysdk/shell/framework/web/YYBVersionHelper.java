package com.tencent.ysdk.shell.framework.web;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * 应用宝版本: the version of the app store's interface as pages see it (its version code).
 */
public class YYBVersionHelper {

    private static final String YYB_PACKAGE_NAME = "com.tencent.android.qqdownloader";

    /**
     * @return the app store's version code, or "0" when it is not installed
     */
    public static String getYYBListVersion() {
        try {
            Context context = YSDKSystem.getInstance().getApplicationContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(YYB_PACKAGE_NAME, 0);
            return String.valueOf(info.versionCode);
        } catch (Exception e) {
            Logger.d("YYBVersionHelper", "yyb not installed: " + e.getMessage());
            return "0";
        }
    }
}
