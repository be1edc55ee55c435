/*
 * Looks up the package named by YYB_PACKAGE_NAME through the application context's PackageManager
 * with no flags. It returns its PackageInfo, or null when that package is not installed or the SDK
 * has no context yet.
 */
package com.tencent.ysdk.shell.libware.apk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.ysdk.shell.framework.YSDKSystem;

/**
 * 应用宝(应用商店客户端)安装信息
 */
public class YYBUtils {
    public static final String YYB_PACKAGE_NAME = "com.tencent.android.qqdownloader";

    private YYBUtils() {
    }

    /**
     * 已安装时返回其 PackageInfo, 未安装或没有 Context 时返回 null
     */
    public static PackageInfo getInstalledYYBInfo() {
        Context context = YSDKSystem.getInstance().getApplicationContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(YYB_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
