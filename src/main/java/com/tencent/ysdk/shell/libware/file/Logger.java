/*
 * Every public method funnels into print, which asks allow whether the priority passes the current
 * level. print then appends the stack trace of any Throwable and writes through Log.println. The
 * level sits in a volatile static field that init replaces, so calls made before init use level 1
 * and any thread sees the latest init.
 */
package com.tencent.ysdk.shell.libware.file;

import android.content.Context;
import android.util.Log;

/**
 * SDK log output through android.util.Log.
 * Level (ysdkconf.ini YSDK_LOG_LEVEL, default 1): 0 silences everything, 1 prints all,
 * 2 drops debug lines, 3 prints errors only.
 */
public class Logger {
    private static final String DEFAULT_TAG = "YSDK";
    private static final int LEVEL_OFF = 0;
    private static final int LEVEL_WARN = 2;
    private static final int LEVEL_ERROR = 3;

    private static volatile int sLevel = 1;
    private static volatile String sAppId = "";

    private Logger() {
    }

    /**
     * 初始化日志级别; 非数字的级别按默认值 1 处理
     */
    public static void init(Context context, String qqAppId, String logLevel) {
        int level = 1;
        try {
            // A null level parses as "1" and whitespace is trimmed, e.g. " 3 " becomes 3. A number
            // outside 0 to 3 is stored as given.
            level = Integer.parseInt(logLevel == null ? "1" : logLevel.trim());
        } catch (NumberFormatException e) {
            level = 1;
        }
        sLevel = level;
        sAppId = qqAppId == null ? "" : qqAppId;
        String pkg = context == null ? "" : context.getPackageName();
        // This line itself passes through allow, so at level 0, 2 or 3 the init message is not
        // printed.
        d(DEFAULT_TAG, "Logger init, level=" + sLevel + ", appId=" + sAppId + ", pkg=" + pkg);
    }

    private static boolean allow(int priority) {
        if (sLevel <= LEVEL_OFF) {
            return false;
        }
        // Debug prints only below level 2, i.e. level 1. Warn prints below level 3. Error and any
        // other priority, such as INFO, print at every level above 0. For example, at level 2 d is
        // dropped while w and e print.
        if (priority == Log.DEBUG) {
            return sLevel < LEVEL_WARN;
        }
        if (priority == Log.WARN) {
            return sLevel < LEVEL_ERROR;
        }
        return true;
    }

    private static void print(int priority, String tag, Object msg, Throwable tr) {
        if (!allow(priority)) {
            return;
        }
        String text = String.valueOf(msg);
        if (tr != null) {
            text = text + "\n" + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, text);
    }

    public static void d(String msg) {
        print(Log.DEBUG, DEFAULT_TAG, msg, null);
    }

    public static void d(String tag, Object msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    /**
     * 调试信息, 与 d 同级输出
     */
    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void w(String msg) {
        print(Log.WARN, DEFAULT_TAG, msg, null);
    }

    public static void w(String tag, Object msg) {
        // When msg is a Throwable it is also the trace source, so both its text and its stack
        // trace are logged.
        print(Log.WARN, tag, msg, msg instanceof Throwable ? (Throwable) msg : null);
    }

    public static void e(String msg) {
        print(Log.ERROR, DEFAULT_TAG, msg, null);
    }

    public static void e(Throwable tr) {
        print(Log.ERROR, DEFAULT_TAG, tr, tr);
    }

    public static void e(String tag, Object msg) {
        print(Log.ERROR, tag, msg, msg instanceof Throwable ? (Throwable) msg : null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }
}
