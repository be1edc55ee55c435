package com.tencent.ysdk.shell.libware.apk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

/**
 * 权限检查工具类。
 */
public class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * Check if the calling context has a set of permissions.
     *
     * @param context     the calling context.
     * @param permissions One or more permissions.
     * @return Return true if the calling context has been granted all of the
     * given permissions. Return false if the calling context does not
     * have at least one of the permissions.
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        // An empty list gives false rather than a vacuous true.
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        for (String permission : permissions) {
            // A single empty entry fails the whole check.
            if (TextUtils.isEmpty(permission)) {
                return false;
            }
            // Granted if either the calling process or this process holds the permission.
            final int result = context.checkCallingOrSelfPermission(permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasAccessNetworkStatePermission(Context context) {
        if (context == null) {
            return false;
        }
        return checkPermissions(context, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    public static boolean hasReadPhoneStatePermission(Context context) {
        return checkPermissions(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * 是否存在读写外部存储的权限。
     */
    public static boolean hasReadWriteExternalPermission(Context context) {
        if (context == null) {
            return false;
        }
        // 仅在API 16到28之间检查读写外部存储的权限，其余版本直接返回true
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // Below API 16, READ_EXTERNAL_STORAGE is not enforced.
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        // Both permissions must be granted.
        return checkPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
