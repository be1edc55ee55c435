package com.tencent.ysdk.shell.module.launchgift;

import android.content.Intent;

import com.tencent.ysdk.shell.module.launchgift.impl.LaunchGiftDataEntity;

/**
 * Every method here falls back to "" or does nothing while LaunchGiftApiImpl has not yet resolved
 * the module, even if the module exists.
 */
public class LaunchGiftInnerApi {

    public static String getGameUID() {
        if (LaunchGiftApiImpl.getInstance().launchGiftInterface == null) {
            return "";
        }
        return LaunchGiftApiImpl.getInstance().launchGiftInterface.getGameUID();
    }

    public static String getYYB_GUID() {
        if (LaunchGiftApiImpl.getInstance().launchGiftInterface == null) {
            return "";
        }
        return LaunchGiftApiImpl.getInstance().launchGiftInterface.getYYB_GUID();
    }

    public static void handleIntent(Intent intent) {
        if (LaunchGiftApiImpl.getInstance().launchGiftInterface == null) {
            return;
        }
        LaunchGiftApiImpl.getInstance().launchGiftInterface.handleIntent(intent);
    }

    public static void notifyLaunchGift(LaunchGiftDataEntity launchGiftData) {
        if (LaunchGiftApiImpl.getInstance().launchGiftInterface == null) {
            return;
        }
        LaunchGiftApiImpl.getInstance().launchGiftInterface.notifyLaunchGift(launchGiftData);
    }
}
