/*
 * Drives SDK startup, foreground and background handling and launch reporting from the host app's
 * activity lifecycle. register installs one instance of these callbacks and reads the main
 * activity class name from manifest meta-data. The first onActivityCreated then initializes the
 * system and queues a cold-launch report. onActivityStarted and onActivityStopped count started
 * activities, and when that count leaves or reaches zero they call doForeground or doBackground.
 * All state is static, so it is shared by every instance and lasts for the whole process.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.module.stat.DelayReport;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.BaseModuleSelfCheck;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.launchgift.LaunchGiftInnerApi;
import com.tencent.ysdk.shell.module.stat.StatCommonParam;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.stat.delayreport.DelayReportManager;
import com.tencent.ysdk.shell.module.user.impl.UserDurationTask;

import java.util.HashMap;
import java.util.UUID;

public class YSDKLifeCycle implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "YSDK_INIT";

    /** 启动类型-冷 */
    private static final String LAUNCH_TYPE_COLD = "cold";

    /** 启动类型-暖 */
    private static final String LAUNCH_TYPE_WARM = "warm";

    private static final String APP_LAUNCH = "app launch";

    private static final String MAIN_ACTIVITY_TAG = "MAIN_ACTIVITY";
    // 将冷启动锁在单个应用生命周期内
    private static boolean mIsOpen = false;
    // 判断应用处于前台还是后台
    private static boolean mIsForeground = false;
    // 应用切换进前台-后台计算间隔时间
    private static long mForegroundTime;
    /**
     * Starts at 0, so the first foreground after SDK init always finds a gap far larger than
     * TIME_INTERVAL.
     */
    private static long mBackgroundTime;
    /**
     * 60,000 ms is the shortest time in the background that counts as a warm launch.
     */
    private static final long TIME_INTERVAL = 60 * 1000L;
    /**
     * Number of activities that are started but not yet stopped; zero means the app is in the
     * background.
     */
    private static int mActivityCount = 0;

    private static boolean mHasInit = false; // 是否做过首次初始化

    private static String mLastSessionId = "";
    /**
     * Both ids stay empty until the first warm launch, because only doForeground assigns them.
     */
    private static String mSessionId = "";

    private static boolean mHasRegister = false; // 是否做过注册

    String getActivityName(Activity activity) {
        if (null != activity) {
            return activity.getClass().getName();
        }
        return null;
    }

    public static String getLastSessionId() {
        return mLastSessionId;
    }

    public static String getSessionId() {
        return mSessionId;
    }

    public static String getSessionStartTime() {
        return String.valueOf(mForegroundTime);
    }

    public static boolean isForeground() {
        return mIsForeground;
    }

    /**
     * 注册回调
     *
     * @param application 游戏Application
     */
    public static void register(Application application) {
        Logger.d(TAG, "YSDK register");

        if (!mHasRegister) {
            // The mHasRegister guard keeps repeated register calls from adding duplicate
            // callbacks.
            application.registerActivityLifecycleCallbacks(new YSDKLifeCycle());
            mHasRegister = true;
            try {
                // metaData is null when the manifest has no meta-data, and then getString throws;
                // the catch below also skips setupApplicationContext and setMainActivity.
                Bundle bundle = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;

                String mainActivityClzName = bundle.getString(MAIN_ACTIVITY_TAG);
                YSDKSystem.getInstance().setupApplicationContext(application);

                YSDKSystem.getInstance().setMainActivity(mainActivityClzName);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void doBackground() {

        // Before SDK init, transitions are ignored entirely, so mBackgroundTime keeps its old
        // value.
        if (!YSDKSystem.getInstance().isInit()) {

            return;
        }

        mBackgroundTime = System.currentTimeMillis();

        AntiAddictionApi.getInstance().setGameBackground();

        // Stops the duration task while in the background; doForeground adds a new one.
        TaskManager.getInstance().removeTask("YSDKDuration");

        Logger.debug(TAG, "应用进入后台");
    }

    void doForeground() {

        if (!YSDKSystem.getInstance().isInit()) {

            return;
        }

        AntiAddictionApi.getInstance().resetGameStartFromBackground();

        long currentTime = System.currentTimeMillis();

        // 后台超过60s，算热启动
        if (currentTime - mBackgroundTime >= TIME_INTERVAL) {
            // ysdk_system_launch
            final StatConstants.EventType type = StatConstants.EventType.Media;

            HashMap<String, String> params = new HashMap<>();

            // The first long gap only marks the app open and sends no warm report, because the
            // cold report is queued from onActivityCreated. Example: background at t=100,000 and
            // foreground at t=170,000 gives 70,000 ≥ 60,000, so a warm report and a new session;
            // foreground at t=130,000 gives 30,000, so the session is kept.
            if (!mIsOpen) {
                mIsOpen = true;
            } else {
                params.put("launchType", LAUNCH_TYPE_WARM);
                // The sequence is reset before the warm report so that the report starts a fresh
                // numbering.
                StatCommonParam.resetSequenceId();
                StatHelper.reportEventData(
                        "YSDK_System_Launch", 0,
                        APP_LAUNCH, params,
                        currentTime,
                        true, type, "");

                mLastSessionId = mSessionId;
                // A new 32-character hex session id; the previous one is kept as the last session
                // id.
                mSessionId = UUID.randomUUID().toString().replace("-", "");

                mForegroundTime = currentTime;
            }
        }

        // A duration task is added on every foreground, even after a short gap that keeps the
        // session.
        TaskManager.getInstance().addTask(new UserDurationTask());

        Logger.debug(TAG, "应用回到前台");
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

        // Only the first activity created in the process triggers init and intent handling.
        if (!mHasInit) {
            mHasInit = true;

            YSDKSystem.getInstance().onCreate(activity);

            Intent intent = activity.getIntent();

            YSDKSystem.getInstance().handleIntent(intent);

            // 首次启动上报 ysdk_system_launch
            final StatConstants.EventType type = StatConstants.EventType.Media;
            // The cold report is deferred through DelayReportManager; mIsOpen becomes true only
            // when the runnable runs.
            DelayReportManager.getInstance().addDelayReport(new DelayReport(new Runnable() {
                @Override
                public void run() {
                    long currentTime = System.currentTimeMillis();

                    HashMap<String, String> params = new HashMap<>();

                    params.put("launchType", LAUNCH_TYPE_COLD);

                    mIsOpen = true;

                    StatHelper.reportEventData(
                            "YSDK_System_Launch", 0,
                            APP_LAUNCH, params,
                            currentTime,
                            true, type, "");

                    YSDKInitProvider.reportStatList();
                }
            }));
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Only activities that pass the floating-view check are forwarded to the system.
        if (YSDKSystem.getInstance().checkCanShowFloatingViewInThisActivity(activity)) {

            YSDKSystem.getInstance().onDestroy(activity);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (YSDKSystem.getInstance().checkCanShowFloatingViewInThisActivity(activity)) {

            YSDKSystem.getInstance().onPause(activity);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

        // The main activity configuration is checked on every resume, but it only prints errors;
        // onResume below still runs.
        if (TextUtils.isEmpty(YSDKSystem.getInstance().getMainActivityClzName())) {

            BaseModuleSelfCheck.printConfigErrorInfo("1、请检查AndroidManifest.xml文件中是否配置了MAIN_ACTIVITY属性");

            BaseModuleSelfCheck.printConfigErrorInfo(
                    "2、如果AndroidManifest.xml配置无效，可手动在Application的onCreate()中调用YSDKApi.setMainActivity()接口设置游戏的MainActivity"
            );

            Logger.e(TAG, "请检查AndroidManifest.xml文件中是否配置了MAIN_ACTIVITY属性,MAIN_ACTIVITY的值应为");
        } else {
            if (!YSDKSystem.getInstance().checkIsMainActivityValid()) {

                BaseModuleSelfCheck.printConfigErrorInfo(
                        "请检查设置的MAIN_ACTIVITY:" +
                                YSDKSystem.getInstance().getMainActivityClzName() +
                                " 是否是项目中的activity"
                );
            }
        }

        YSDKSystem.getInstance().onResume(activity);

        // The floating window is resumed only after init and only for activities allowed to show
        // it.
        if (YSDKSystem.getInstance().isInit() &&
                YSDKSystem.getInstance().checkCanShowFloatingViewInThisActivity(activity)) {
            Logger.d("FloatingWindowManager", "onActivityResumed " + activity.toString());

            YSDKSystem.getInstance().checkFreeLoginActivity();

            FloatingWindowManager.getInstance().onResume(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // The count is raised before the check, so doForeground runs only on the change from
        // background to foreground.
        mActivityCount++;
        Intent intent = activity.getIntent();
        LaunchGiftInnerApi.handleIntent(intent);

        if (mActivityCount > 0) {
            if (!mIsForeground) {
                doForeground();
            }
            mIsForeground = true;
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        mActivityCount--;
        // With the usual Android ordering, the next activity starts before the previous one stops,
        // so switching activities does not bring the count to zero.
        if (mActivityCount == 0) {
            mIsForeground = false;
            doBackground();
        }
    }
}
