package com.tencent.ysdk.innerapi;

import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.Map;

/**
 * What the plugin loader side may call in the SDK.
 */
public class DynamicInnerApi {

    /** Reports an event with the device info attached (see StatHelper). */
    public static void reportApiEventWithDeviceInfo(String eventName, int ret, String msg,
            Map<String, String> params) {
        StatHelper.reportApiEventWithDeviceInfo(eventName, ret, msg, params);
    }
}
