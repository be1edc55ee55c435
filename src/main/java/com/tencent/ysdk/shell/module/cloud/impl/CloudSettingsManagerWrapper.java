package com.tencent.ysdk.shell.module.cloud.impl;

import android.content.pm.PackageInfo;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.apk.APKListUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.cloud.tasks.wakeup.LastWakeUpInfo;
import com.tencent.ysdk.shell.module.cloud.tasks.wakeup.WakeUpManager;
import com.tencent.ysdk.shell.module.cloud.tasks.wakeup.WakeUpTaskParameter;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

public class CloudSettingsManagerWrapper {

    private static final String TAG = "YSDK Settings Wrapper";

    private static volatile CloudSettingsManagerWrapper instance = null;

    private CloudSettingsManager cloudSettingsManager;

    private CloudSettingsManagerWrapper() {
        cloudSettingsManager = CloudSettingsManager.getInstance();
        UserApi.setUserInnerLoginListener(new UserInnerLoginListenerImp());
    }

    public static CloudSettingsManagerWrapper getInstance() {
        if (instance == null) {
            synchronized (CloudSettingsManagerWrapper.class) {
                if (instance == null) {
                    instance = new CloudSettingsManagerWrapper();
                }
            }
        }
        return instance;
    }

    private void pullCloudSettingsAfterLogin() {
        Logger.d(TAG, "pullCloudSettingsAfterLogin");
    }

    private void pullCloudSettingsAfterStart() {
        Logger.d(TAG, "pullCloudSettingsAfterStart");

        boolean isWakeUpEnabled = (Config.readConfig("YSDK_WAKE_SWITCH", 0) == 1);
        int mWakeUpTimesDaily = Config.readConfig("YSDK_WAKE_TIMES", 3);
        int mWakeUpRetryTimesDaily = Config.readConfig("YSDK_WAKE_RETRY_TIMES", 3);
        long mWakeUpYybMinVer = CommonUtils.parseLong(Config.readConfig("YSDK_WAKE_YYB_MIN_VER", Long.toString(Long.MAX_VALUE)), Long.MAX_VALUE);

        long mLastWakeUpTime = (Long) AppSharePreferenceMgr.get("KEY_LAST_WAKE_TIME_STAMP", 0L);
        int mLastRetryCount = (Integer) AppSharePreferenceMgr.get("KEY_LAST_WAKE_COUNT", 0);

        // package info of the installed YYB (应用宝) app, if any
        PackageInfo packageInfo = APKListUtils.checkAppInstalled(YSDKSystem.getInstance().getApplicationContext(), "com.tencent.android.qqdownloader");

        LastWakeUpInfo lastWakeUpInfo = new LastWakeUpInfo(mLastWakeUpTime, mLastRetryCount);
        WakeUpTaskParameter wakeUpTaskParameter = new WakeUpTaskParameter(isWakeUpEnabled, mWakeUpTimesDaily, mWakeUpRetryTimesDaily,
                mWakeUpYybMinVer, packageInfo, lastWakeUpInfo);

        WakeUpManager.getInstance().wakeUp(wakeUpTaskParameter);
    }

    public String getSoMd5() {
        return cloudSettingsManager.getSoMd5();
    }

    /**
     * @param trigger 0: after start, 1: after login
     */
    public void pullCloudSettings(int trigger) {
        Logger.d(TAG, "pullCloudSettings：" + trigger);
        switch (trigger) {
            case 0:
                cloudSettingsManager.pullCloudSettings(0);
                pullCloudSettingsAfterStart();
                break;
            case 1:
                pullCloudSettingsAfterLogin();
                break;
        }
    }

    private class UserInnerLoginListenerImp implements UserInnerLoginListener {
        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            if (ret.ret == 0 && ret.flag == 0) {
                pullCloudSettings(1);
            }
        }
    }
}
