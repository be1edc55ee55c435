/*
 * Turns each statistics event into one debug log line instead of sending it anywhere. reportEvent
 * merges the common parameters, the optional device identifiers and the event's own parameters
 * into one key-sorted map, then logs it with the event's fixed fields. switchBeaconStrategy sets a
 * flag that reportEvent reads on every call, so the identifiers are added only to events reported
 * after the switch is opened.
 */
package com.tencent.ysdk.shell.module.stat.impl;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.stat.StatCommonParam;
import com.tencent.ysdk.shell.module.stat.StatEvent;
import com.tencent.ysdk.shell.module.stat.StatInterface;

import java.util.Map;
import java.util.TreeMap;

/**
 * 统计模块。这里不连接统计服务，每条事件连同公共参数写成一行日志：
 * {@code event=<name> ret=<ret> msg=<msg> platform=.. openid=.. time=.. realtime=.. params={..}}
 */
public class StatModule extends Module implements StatInterface {
    private static final String TAG = "YSDK_STAT";

    /**
     * Volatile so that a switch made on one thread is seen by the next reportEvent on any other
     * thread.
     */
    private volatile boolean mBeaconStrategyOpen = false;

    public StatModule() {
        name = "stat";
    }

    @Override
    public void reportEvent(StatEvent event) {
        if (event == null) {
            return;
        }
        // The TreeMap keeps the params part of the line in key order, and later puts overwrite
        // earlier ones, so an event parameter wins over a common parameter or device identifier
        // with the same key.
        Map<String, String> all = new TreeMap<String, String>();
        try {
            all.putAll(StatCommonParam.getCommonParams());
        } catch (Exception e) {
            Logger.w(TAG, "common params unavailable: " + e);
        }
        if (mBeaconStrategyOpen) {
            all.put("qimei", DeviceUtils.getQImei());
            all.put("imei", DeviceUtils.getImei(YSDKSystem.getInstance().getApplicationContext()));
        }
        for (Map.Entry<String, String> entry : event.params.entrySet()) {
            // A TreeMap with natural ordering throws on a null key, so such entries are dropped
            // rather than failing the whole report.
            if (entry.getKey() != null) {
                all.put(entry.getKey(), entry.getValue());
            }
        }
        Logger.d(TAG, "event=" + event.name
                + " ret=" + event.ret
                + " msg=" + event.msg
                + " platform=" + event.platform
                + " openid=" + event.openId
                + " time=" + event.time
                + " realtime=" + event.realTime
                + " params=" + all);
    }

    @Override
    public void switchBeaconStrategy(boolean isOpen) {
        Logger.d(TAG, "switchBeaconStrategy: " + isOpen);
        mBeaconStrategyOpen = isOpen;
    }

    @Override
    public boolean isBeaconStrategyOpen() {
        return mBeaconStrategyOpen;
    }
}
