package com.tencent.ysdk.shell.module.stat;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.util.HashMap;

/**
 * 统计对外接口：游戏自定义事件、敏感权限开关和设备标识。
 */
public class StatApi {
    private static final String TAG = "YSDK_STAT";
    private static volatile StatApi instance;

    private StatApi() {
    }

    public static StatApi getInstance() {
        if (instance == null) {
            synchronized (StatApi.class) {
                if (instance == null) {
                    instance = new StatApi();
                }
            }
        }
        return instance;
    }

    /**
     * 游戏自定义事件，原样交给统计模块。
     */
    public void reportEvent(String eventName, HashMap<String, String> params, boolean realTime) {
        StatHelper.reportApiEventWithDeviceInfo(eventName, 0, "", params, System.currentTimeMillis(), realTime);
    }

    /**
     * 敏感权限开关：打开后统计事件才带设备标识。
     */
    public void switchBeaconStrategy(boolean isOpen) {
        StatInterface stat = StatHelper.getStatInterface();
        if (stat != null) {
            stat.switchBeaconStrategy(isOpen);
        } else {
            Logger.w(TAG, "switchBeaconStrategy: stat module not loaded");
        }
    }

    /**
     * 敏感权限开关关闭时返回空串。
     */
    public String getIMEI() {
        StatInterface stat = StatHelper.getStatInterface();
        if (stat == null || !stat.isBeaconStrategyOpen()) {
            return "";
        }
        String imei = DeviceUtils.getImei(YSDKSystem.getInstance().getApplicationContext());
        return imei == null ? "" : imei;
    }

    public static String getQImei() {
        return DeviceUtils.getQImei();
    }
}
