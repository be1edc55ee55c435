/*
 * Holds the launch gift state: a flag for launches marked by an intent extra, a guid taken from
 * the intent, the game's uid and the game's listener. handleIntent sets the flag and
 * checkLaunchGift reports it. showLaunchGiftView opens the feature through the immersive icon
 * module and then clears the flag, so a check made after showing returns false until another
 * intent sets it again. notifyLaunchGift passes gift data to the listener the game registered.
 */
package com.tencent.ysdk.shell.module.launchgift.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.ysdk.module.launchgift.OnLaunchGiftListener;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.immersiveicon.ImmersiveIconApiImpl;
import com.tencent.ysdk.shell.module.launchgift.LaunchGiftInterface;

public class LaunchGiftModule extends Module implements LaunchGiftInterface {

    public static final String TAG = "YSDK_LAUNCH_GIFT";

    private static final String INTENT_LAUNCH_FROM_YYB = "INTENT_LAUNCH_FROM_YYB";
    private static final String INTENT_LAUNCH_FROM_YYB_PARAM = "INTENT_LAUNCH_FROM_YYB_PARAM";

    private static final String ICON_DEFAULT_VERSION = "YSDK_1";

    private String gameUid = "";
    private String yybGuid = "";
    private boolean isLaunchFromYYB = false;

    private OnLaunchGiftListener onLaunchGiftListener;


    public LaunchGiftModule() {
        super();
        // This name is the one LaunchGiftApiImpl looks up in ModuleManager.
        this.name = "launchGift";
    }

    @Override
    public boolean checkLaunchGift() {
        Logger.d(TAG, "checkLaunchGift isLaunchFromYYB:" + isLaunchFromYYB);
        return isLaunchFromYYB;
    }


    @Override
    public String getGameUID() {
        return gameUid;
    }

    @Override
    public String getYYB_GUID() {
        return yybGuid;
    }

    @Override
    public void handleIntent(Intent intent) {
        try {
            // The current flag is the default, so an intent without the extra keeps the earlier
            // value instead of resetting it.
            isLaunchFromYYB = intent.getBooleanExtra(INTENT_LAUNCH_FROM_YYB, isLaunchFromYYB);
            String param = intent.getStringExtra(INTENT_LAUNCH_FROM_YYB_PARAM);
            // A missing or empty guid leaves the previous one in place.
            if (!TextUtils.isEmpty(param)) {
                yybGuid = param;
            }
            Logger.d(TAG, "handleIntent isLaunchFromYYB:" + isLaunchFromYYB);
        } catch (Exception e) {
            // A null intent fails on the first read, so nothing changes and the error is only
            // logged.
            Logger.e(TAG, "handleIntent isLaunchFromYYB fail");
        }
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void notifyLaunchGift(LaunchGiftDataEntity launchGiftData) {

        try {
            // Nothing is sent until regOnLaunchGiftListener has stored a listener; calls made
            // before that are logged and lost.
            if (onLaunchGiftListener != null && launchGiftData != null) {
                Logger.d(TAG, "LaunchGift send to game success: onLaunchGiftListener is calling ");
                onLaunchGiftListener.notifyLaunchGift(launchGiftData.conf, launchGiftData.ts, launchGiftData.sig);
                Logger.d(TAG, "LaunchGift send to game success: onLaunchGiftListener is called ");
            } else {
                Logger.e(TAG, "LaunchGift send to game has Exception: onLaunchGiftListener is Null or launchGiftData is Null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "LaunchGift send to game has Exception:" + e.getMessage());
        }
    }

    @Override
    public void regOnLaunchGiftListener(OnLaunchGiftListener listener) {
        // A later call replaces the earlier listener, and null removes it.
        onLaunchGiftListener = listener;
        Logger.d(TAG, "regOnLaunchGiftListener success :" + listener);
    }

    @Override
    public void setGameUID(String uid) {
        gameUid = uid;
    }

    @Override
    public void showLaunchGiftView() {
        // An empty uid is only logged, and the feature still opens.
        if (TextUtils.isEmpty(getGameUID())) {
            Logger.e("YSDK_DOCTOR", "showLaunchGiftView send to sdk with extraData uid is null");
        } else {
            Logger.d(TAG, "showLaunchGiftView send to sdk with extraData uid:" + getGameUID());
        }
        // open the launch gift feature through the immersive icon
        ImmersiveIconApiImpl.getInstance().performFeature("launchGift");

        isLaunchFromYYB = false;
    }

}
