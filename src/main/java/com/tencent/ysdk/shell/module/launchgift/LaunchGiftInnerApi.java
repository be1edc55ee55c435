/*
 * Gives other SDK code static access to the launch gift module's uid, guid, intent handling and
 * gift notification, sharing the module reference cached by LaunchGiftApiImpl.
 */
package com.tencent.ysdk.shell.module.launchgift;

import android.content.Intent;

import com.tencent.ysdk.shell.module.launchgift.impl.LaunchGiftDataEntity;

/**
 * Every method here loads the module through LaunchGiftApiImpl first, and falls back to "" or does
 * nothing only when there is no module.
 */
public class LaunchGiftInnerApi {

    public static String getGameUID() {
        if (LaunchGiftApiImpl.getInstance().getOrLoadLaunchGiftInterface() == null) {
            return "";
        }
        // The field is read directly because a non-null result from getOrLoadLaunchGiftInterface
        // is that same field.
        return LaunchGiftApiImpl.getInstance().launchGiftInterface.getGameUID();
    }

    public static String getYYB_GUID() {
        if (LaunchGiftApiImpl.getInstance().getOrLoadLaunchGiftInterface() == null) {
            return "";
        }
        return LaunchGiftApiImpl.getInstance().launchGiftInterface.getYYB_GUID();
    }

    public static void handleIntent(Intent intent) {
        if (LaunchGiftApiImpl.getInstance().getOrLoadLaunchGiftInterface() == null) {
            return;
        }
        // Passing the intent on lets the module update its launch flag and guid from the intent
        // extras.
        LaunchGiftApiImpl.getInstance().launchGiftInterface.handleIntent(intent);
    }

    public static void notifyLaunchGift(LaunchGiftDataEntity launchGiftData) {
        if (LaunchGiftApiImpl.getInstance().getOrLoadLaunchGiftInterface() == null) {
            return;
        }
        LaunchGiftApiImpl.getInstance().launchGiftInterface.notifyLaunchGift(launchGiftData);
    }
}
