/*
 * Declares the launch-gift calls: checking for and showing the gift, holding the game UID, reading
 * the YYB guid from the launch intent, and handing gift data to a registered game listener.
 */
package com.tencent.ysdk.shell.module.launchgift;

import android.content.Intent;

import com.tencent.ysdk.module.launchgift.OnLaunchGiftListener;
import com.tencent.ysdk.shell.module.launchgift.impl.LaunchGiftDataEntity;

/**
 * 启动礼包模块接口，由 LaunchGiftModule 实现
 */
public interface LaunchGiftInterface {

    boolean checkLaunchGift();

    String getGameUID();

    String getYYB_GUID();

    /**
     * 读取启动 intent 中的“由应用宝拉起”标记与 yyb guid
     */
    void handleIntent(Intent intent);

    void notifyLaunchGift(LaunchGiftDataEntity launchGiftData);

    void regOnLaunchGiftListener(OnLaunchGiftListener listener);

    void setGameUID(String uid);

    void showLaunchGiftView();
}
