/*
 * Wires the Bugly crash reporter into the SDK's module system. init reads a config switch, builds
 * a CrashReport strategy and registers a callback that, during a crash, logs it and attaches the
 * SDK version plus game-supplied text and bytes. The extra text and bytes come from the listener
 * set through setBuglyListener when there is one, and otherwise from the native
 * BuglyNativeListener bridge. init also binds the reporter's user id to each login notification
 * and stores the SDK version in a shared-preferences file from a worker runnable. setBuglyListener
 * may be called before or after init, because the listener field is read only while a crash is
 * being handled.
 */
package com.tencent.ysdk.shell.module.bugly.impl;

import android.content.SharedPreferences;

import com.tencent.bugly.opengame.crashreport.CrashReport;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.bugly.BuglyInterface;
import com.tencent.ysdk.shell.module.bugly.BuglyNativeListener;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

import java.util.HashMap;
import java.util.Map;

public class BuglyModule extends Module implements BuglyInterface {

    /**
     * Game-supplied source of crash extras; while it is null, the native bridge is asked instead.
     */
    private BuglyListener mBuglyListener = null;

    public BuglyModule() {
        this.name = "bugly";
    }

    /**
     * Returns the extra crash text from the registered listener if one is set, otherwise from the
     * native bridge; if the native method is not linked, the UnsatisfiedLinkError is caught and
     * the empty start value is returned.
     */
    private String getCrashExtMessage() {
        Logger.d("YSDK_DOCTOR", "OK-OnCrashExtMessageNotify");
        String extmessage = "";
        if (mBuglyListener != null) {
            Logger.d("YSDK_BUGLY", "mBuglyListener.OnCrashExtMessageNotify");
            extmessage = mBuglyListener.OnCrashExtMessageNotify();
        } else {
            try {
                Logger.d("YSDK_BUGLY", "BuglyNativeListener.OnCrashExtMessageNotify");
                extmessage = BuglyNativeListener.OnCrashExtMessageNotify();
            } catch (UnsatisfiedLinkError e) {
                Logger.w("YSDK_DOCTOR", "ERROR-BuglyListener not set");
            }
        }
        return extmessage;
    }

    /**
     * Writes a crash to the warning log; crashType 0 to 3 map to labels (for example 2 becomes
     * JAVA_NATIVE), any other value keeps "unknown", and the raw number is logged beside the
     * label.
     */
    private void logCrash(int crashType, String crashTypeName, String message, String stackTrace) {
        String crashTyeStr = "unknown";
        switch (crashType) {
            case 0:
                crashTyeStr = "JAVA_CRASH";
                break;
            case 1:
                crashTyeStr = "JAVA_CATCH";
                break;
            case 2:
                crashTyeStr = "JAVA_NATIVE";
                break;
            case 3:
                crashTyeStr = "JAVA_U3D";
                break;

            default:
                break;
        }
        Logger.w("YSDK_BUGLY", "Crash Happen " + "Type:" + crashType + " TypeName:" + crashTyeStr);
        Logger.w("YSDK_BUGLY", "errorType:" + crashTypeName);
        Logger.w("YSDK_BUGLY", "errorMessage:" + message);
        Logger.w("YSDK_BUGLY", "errorStack:" + stackTrace);
    }

    /**
     * Returns extra crash bytes, asking the listener first and then the native bridge; a missing
     * native link yields a zero-length array instead of the null start value.
     */
    private byte[] onCrashExtDataNotify() {
        Logger.d("YSDK_DOCTOR", "OK-OnCrashExtDataNotify");
        byte[] buffer = null;
        if (mBuglyListener != null) {
            Logger.d("YSDK_BUGLY", "mBuglyListener.OnCrashExtDataNotify");
            buffer = mBuglyListener.OnCrashExtDataNotify();
        } else {
            try {
                Logger.d("YSDK_BUGLY", "BuglyNativeListener.OnCrashExtDataNotify");
                buffer = BuglyNativeListener.OnCrashExtDataNotify();
            } catch (UnsatisfiedLinkError e) {
                buffer = "".getBytes();
                Logger.w("YSDK_DOCTOR", "ERROR-BuglyListener not set");
            }
        }
        return buffer;
    }

    @Override
    public void init() {
        super.init();
        // The switch defaults to enabled, so Bugly starts unless the config turns it off; when it
        // is off, no reporter, callback or login hook is installed.
        if (!Config.isSwitchEnabled("YSDK_BUGLY_SWITCH", true)) {
            Logger.w("YSDK_BUGLY", "bugly module is closed!");
            return;
        }

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(YSDKSystem.getInstance().getApplicationContext());
        strategy.setAppPackageName("com.tencent.ysdk"); // App的包名
        strategy.setAppVersion(YSDKSystem.getInstance().getVersion()); // App的SDK版本
        strategy.setAppChannel(YSDKSystem.getInstance().getChannelId());
        // Report delay of 5000 milliseconds handed to the library.
        strategy.setAppReportDelay(5000L);
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            // Both hooks are synchronized on the callback object, so crashes handled on several
            // threads at once run them one at a time.
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                                       String errorMessage, String errorStack) {
                logCrash(crashType, errorType, errorMessage, errorStack);
                // The library's base map is extended; a null base is replaced with a fresh map so
                // that ysdkver and extmsg are always added.
                Map<String, String> record = super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
                if (record == null) {
                    record = new HashMap<>();
                }
                record.put("ysdkver", YSDKSystem.getInstance().getVersion());
                record.put("extmsg", getCrashExtMessage());
                return record;
            }

            @Override
            public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
                                                                        String errorMessage, String errorStack) {
                logCrash(crashType, errorType, errorMessage, errorStack);
                // Supplies the binary extras attached to the crash report.
                return onCrashExtDataNotify();
            }
        });
        String userOpenId = YSDKSystem.getInstance().getQQAppId();
        // The third argument is the library's debug flag, off here; the app id passed is the value
        // from getQQAppId.
        CrashReport.initCrashReport(YSDKSystem.getInstance().getApplicationContext(), userOpenId, false, strategy);
        UserApi.setUserInnerLoginListener(new UserInnerLoginListener() {
            @Override
            public void OnLoginNotify(UserLoginRet ret) {
                // Runs on every login notification, whatever its result, and tags later crash
                // reports with that login's open_id.
                CrashReport.setUserId(ret.open_id);
            }
        });
        // 将YSDK版本写入Bugly的SDK信息记录
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                // Mode 0 opens the file privately; commit blocks until the data is written, which
                // is why this runs inside the Runnable handed to YSDKThreadManager instead of
                // inline in init.
                SharedPreferences times = YSDKSystem.getInstance().getApplicationContext()
                        .getSharedPreferences("BuglySdkInfos", 0);
                SharedPreferences.Editor editor = times.edit();
                editor.putString("900016566", YSDKSystem.getInstance().getVersion());
                editor.commit();
            }
        });
    }

    @Override
    public void setBuglyListener(BuglyListener listener) {
        Logger.d("YSDK_DOCTOR", "OK-setBuglyListener");
        // Replaces any earlier listener; passing null brings back the native-bridge fallback.
        mBuglyListener = listener;
    }

}
