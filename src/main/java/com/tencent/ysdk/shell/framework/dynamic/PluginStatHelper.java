/*
 * Thin wrappers that turn plugin config and download milestones into StatHelper API events with
 * device info, each stamped with the current time and passing true as the last argument. Config
 * request, response and resolve events always carry code 0 and a fixed description.
 */
package com.tencent.ysdk.shell.framework.dynamic;

import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.Map;

public class PluginStatHelper {
    private static final String EVENT_PLUGIN_CONFIG_REQUEST = "YSDK_PLUGIN_CONFIG_REQUEST";
    private static final String EVENT_PLUGIN_CONFIG_RESPONSE = "TSDK_PLUGIN_CONFIG_RESPONSE";
    private static final String EVENT_PLUGIN_CONFIG_RESOLVE = "YSDK_PLUGIN_CONFIG_RESOLVE";
    private static final String EVENT_PLUGIN_DOWNLOAD = "YSDK_PLUGIN_DOWNLOAD";

    public static void reportConfigRequestEvent() {
        StatHelper.reportApiEventWithDeviceInfo(EVENT_PLUGIN_CONFIG_REQUEST, 0, "config request", null
                , System.currentTimeMillis(), true);
    }

    public static void reportConfigResolve(Map<String, String> params) {
        StatHelper.reportApiEventWithDeviceInfo(EVENT_PLUGIN_CONFIG_RESOLVE, 0, "config resolve", params
                , System.currentTimeMillis(), true);
    }

    public static void reportConfigResponse(Map<String, String> params) {
        StatHelper.reportApiEventWithDeviceInfo(EVENT_PLUGIN_CONFIG_RESPONSE, 0, "config response", params
                , System.currentTimeMillis(), true);
    }

    /**
     * The result maps to code 0 for true and -1 for false. The caller's event string becomes the
     * description, so start, success and failure all share the download event name.
     */
    public static void reportDownloadEvent(boolean result, String event, Map<String,String> eVal){
        long nowTime = System.currentTimeMillis();
        StatHelper.reportApiEventWithDeviceInfo(EVENT_PLUGIN_DOWNLOAD,result?0:-1,event,eVal,nowTime,true);
    }
}
