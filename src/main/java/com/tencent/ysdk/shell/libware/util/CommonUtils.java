/*
 * Small stateless helpers: lenient number parsing with a default, a fixed message for calls into
 * an unloaded module, a Bundle flattened to "key=value" strings, a local-calendar "is today" test
 * and a dotted version comparison. compareVersion relies on leadingDigits and parseInt, so a
 * malformed segment never throws and counts as 0.
 */
package com.tencent.ysdk.shell.libware.util;

import android.os.Bundle;

import java.util.Calendar;
import java.util.Vector;

/**
 * 通用小工具: 数字解析、版本比较、日期判断等
 */
public class CommonUtils {
    private CommonUtils() {
    }

    /**
     * 解析失败(空串、非数字)时返回 defaultValue
     */
    public static int parseInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Surrounding blanks are trimmed, so " 12 " gives 12, while "", "abc" or a value
            // beyond the int range such as "99999999999" all fall back to defaultValue.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLong(String value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 内部模块未加载时调用某接口的统一提示
     */
    public static String getCommonNotifyMsg(String methodName) {
        return "YSDK: " + methodName + " failed, the module is not loaded, please check init and ysdkconf.ini";
    }

    /**
     * Bundle 的每一项转成 "key=value" 字符串
     */
    public static Vector<String> bundleToVector(Bundle bundle) {
        Vector<String> result = new Vector<String>();
        if (bundle == null) {
            return result;
        }
        for (String key : bundle.keySet()) {
            // Bundle.get returns the raw value, so a null value shows as "key=null".
            result.add(key + "=" + bundle.get(key));
        }
        return result;
    }

    /**
     * 时间戳(毫秒)是否落在本地时区的今天
     */
    public static boolean isToday(long timeMillis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        // Both year and day-of-year must match, because day-of-year alone would also match the
        // same date in another year.
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 按 "." 分段逐段数值比较: v1 大于 v2 返回正数, 相等 0, 小于负数; 非数字段按 0 处理.
     * 例: compareVersion("3.10.0", "3.5") > 0
     */
    public static int compareVersion(String v1, String v2) {
        // A null version counts as having no segments, so compareVersion(null, "0") returns 0.
        String[] a = v1 == null ? new String[0] : v1.trim().split("\\.");
        String[] b = v2 == null ? new String[0] : v2.trim().split("\\.");
        int n = java.lang.Math.max(a.length, b.length);
        for (int i = 0; i < n; i++) {
            // Missing segments count as 0, which makes "3.5" equal "3.5.0"; a segment such as
            // "10beta" reads as 10, and "beta" gives "", which parseInt turns into 0.
            int x = i < a.length ? parseInt(leadingDigits(a[i]), 0) : 0;
            int y = i < b.length ? parseInt(leadingDigits(b[i]), 0) : 0;
            if (x != y) {
                // Only the sign is returned, never the difference; tracing "3.10.0" against "3.5":
                // segment 0 is 3 == 3, segment 1 is 10 > 5, so the result is 1.
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * Stops at the first non-digit, so "7rc1" gives "7" and a segment starting with a letter gives
     * "".
     */
    private static String leadingDigits(String s) {
        int i = 0;
        while (i < s.length() && Character.isDigit(s.charAt(i))) {
            i++;
        }
        return s.substring(0, i);
    }
}
