/*
 * Reads the name, label, version code and version name of the app itself or of a given package
 * from PackageManager, turning failures into "", 0 or false instead of exceptions. compareVersion
 * splits dotted version strings and passes each pair of parts to compare. compare strips leading
 * zeros with removeFrontZero, then orders parts by digit count and then digit by digit. The
 * calling context's package name is cached in a static field after the first lookup.
 */
package com.tencent.ysdk.shell.libware.apk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtils {
    /**
     * Cache for getPackageName; once set, it is returned for every later context.
     */
    private static String mPackageName = "";

    /**
     * Expects digit-only parts: after stripping zeros, the longer string is larger ("10" beats
     * "9"), and equal lengths compare character by character.
     */
    private static int compare(String str1, String str2) {
        String str1tmp = removeFrontZero(str1);
        String str2tmp = removeFrontZero(str2);
        if (str1tmp.length() > str2tmp.length()) {
            return 1;
        } else if (str1tmp.length() < str2tmp.length()) {
            return -1;
        }
        for (int n = 0; n < str1tmp.length(); n++) {
            int ch = str1tmp.charAt(n) - str2tmp.charAt(n);
            if (ch > 0)
                return 1;
            else if (ch < 0)
                return -1;
        }
        return 0;
    }

    /**
     * Returns 1, -1 or 0, and a null on either side counts as equal. Missing trailing parts are
     * taken as "0", so "1.2" equals "1.2.0" and "1.10" is greater than "1.9".
     */
    public static int compareVersion(String v1, String v2) {
        if (v1 == null || v2 == null)
            return 0;
        String[] par1 = v1.split("\\.");
        String[] par2 = v2.split("\\.");
        int i = 0, j = 0;
        // i and j advance together, and the loop runs until both arrays are used up.
        while (i < par1.length || j < par2.length) {
            String str1 = i < par1.length ? par1[i] : "0";
            String str2 = j < par2.length ? par2[j] : "0";
            int ret = compare(str1, str2);
            if (ret != 0) {
                return ret;
            }
            i++;
            j++;
        }
        return 0;
    }

    private static String removeFrontZero(String str) {
        // "007" becomes "7" and "000" becomes "", so all-zero parts compare equal to each other.
        int len = 0;
        for (int n = 0; n < str.length(); n++) {
            if (str.charAt(n) == '0')
                len++;
            else
                break;
        }
        str = str.substring(len);
        return str;
    }

    /**
     * 获取应用名称
     * 
     * @param context
     * @return
     */
    public static String getAppName(Context context) {
        String appname = "";
        try {

            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);

            // Any Throwable, including one from a null context, leaves the empty string.
            appname = packageInfo.applicationInfo.loadLabel(
                    context.getPackageManager()).toString();
        } catch (Throwable e) {
        }
        return appname;
    }

    /**
     * 得到应用versioncode
     *
     * @param context
     * @return
     */
    public static int getAppVersionCode(Context context) {
        return getAppVersionCode(context, context.getPackageName());
    }

    public static int getAppVersionCode(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = null;
            if (packageManager != null) {
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            }

            // Gives 0 when the manager is null; an unknown package throws NameNotFoundException,
            // which is caught and also gives 0.
            return packageInfo != null ? packageInfo.versionCode : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 得到应用versionname
     *
     * @param context
     * @return
     */
    public static String getAppVersionName(Context context) {
        return getAppVersionName(context, context.getPackageName());
    }

    public static String getAppVersionName(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = null;
            if (packageManager != null) {
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            }

            // Gives "" when the lookup fails; a package whose versionName is null returns that
            // null.
            return packageInfo != null ? packageInfo.versionName : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        // An empty cached value counts as unset, so the context is asked again.
        if (!TextUtils.isEmpty(mPackageName))
            return mPackageName;
        mPackageName = context.getPackageName();
        return mPackageName;
    }

    public static boolean isInstalledApp(Context context, String packagename) {
        boolean flag = false;
        try {
            // An unknown package throws NameNotFoundException, which is caught below so the result
            // stays false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    packagename, 0);
            if (packageInfo != null) {
                flag = true;
            }
        } catch (Exception e) {
        }
        return flag;
    }
}
