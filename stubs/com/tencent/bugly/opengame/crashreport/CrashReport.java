// Stand-in for the crash reporter: records its init and the user id, and on an uncaught exception
// asks the app's callback for its extra data, logs the report and hands the exception on.
package com.tencent.bugly.opengame.crashreport;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class CrashReport {
    private static final String TAG = "CrashReport";

    private static volatile String sAppId;
    private static volatile String sUserId;
    private static volatile UserStrategy sStrategy;

    public static synchronized void initCrashReport(Context context, String appId, boolean debug,
                                                    UserStrategy strategy) {
        sAppId = appId;
        sStrategy = strategy;
        Log.i(TAG, "init appId=" + appId + " debug=" + debug
                + (strategy == null ? "" : " package=" + strategy.appPackageName
                + " version=" + strategy.appVersion + " channel=" + strategy.appChannel));
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof Handler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Handler(previous));
    }

    public static void setUserId(String userId) {
        sUserId = userId;
        Log.i(TAG, "userId=" + userId);
    }

    public static String getAppId() {
        return sAppId;
    }

    public static String getUserId() {
        return sUserId;
    }

    /**
     * Builds the crash record of a Java crash (type 0) through the app's callback: its extra map
     * and extra data. Returns null before init or without a callback.
     */
    public static Map<String, String> handleCrash(Throwable e) {
        UserStrategy strategy = sStrategy;
        if (strategy == null || strategy.callback == null || e == null) {
            return null;
        }
        StringWriter stack = new StringWriter();
        e.printStackTrace(new PrintWriter(stack));
        String type = e.getClass().getName();
        Map<String, String> record = strategy.callback.onCrashHandleStart(0, type, e.getMessage(), stack.toString());
        byte[] extra = strategy.callback.onCrashHandleStart2GetExtraDatas(0, type, e.getMessage(), stack.toString());
        Log.e(TAG, "crash userId=" + sUserId + " type=" + type + " record=" + record
                + " extraBytes=" + (extra == null ? 0 : extra.length));
        return record;
    }

    private static class Handler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler mPrevious;

        Handler(Thread.UncaughtExceptionHandler previous) {
            mPrevious = previous;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            try {
                handleCrash(e);
            } catch (Throwable ignored) {
                // the report must never hide the crash itself
            }
            if (mPrevious != null) {
                mPrevious.uncaughtException(t, e);
            }
        }
    }

    public static class UserStrategy {
        String appPackageName;
        String appVersion;
        String appChannel;
        long appReportDelay;
        CrashHandleCallback callback;

        public UserStrategy(Context context) {
        }

        public void setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public void setAppReportDelay(long appReportDelay) {
            this.appReportDelay = appReportDelay;
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            this.callback = callback;
        }
    }

    public static class CrashHandleCallback {
        /**
         * @return extra key-values to add to the crash record
         */
        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage,
                                                      String errorStack) {
            return new HashMap<String, String>();
        }

        /**
         * @return extra binary data to attach to the crash record
         */
        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage,
                                                       String errorStack) {
            return null;
        }
    }
}
