/*
 * Holds the event names and parameter keys for ad statistics and sends events to StatHelper.
 * reportIconBasicEvent reads platform and open_id from UserApi's current login record and passes
 * them to reportADEvent, which adds the current time and forwards everything.
 */
package com.tencent.ysdk.shell.module.ad;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

public class ADManagerStat {
    /**
     * 广告模块 show_ad打点统计
     */
    public static final String EVENT_AD_SHOW = "YSDK_AD_SHOW_AD";
    // 记录广告倒计时结束后关闭
    public static final String EVENT_AD_JUMP = "YSDK_AD_JUMP_OVER_AD";
    // 记录广告缓存了，但没有展示
    public static final String EVENT_AD_CACHE = "YSDK_AD_CACHE_AD";
    // 记录广告展示之后被点击
    public static final String EVENT_AD_CLICK = "YSDK_AD_CLICK_AD";

    public static final String PARAM_AD_ACTION_URL = "ACTION_URL";
    public static final String PARAM_AD_IMAGE_URL = "IMAGE_URL";

    /**
     * A null paramMap becomes an empty map, so callers such as the click handler in ADView can
     * pass null.
     */
    public static void reportADEvent(String eventType, int errorCode, String errorMsg, int platform, String open_id, Map<String, String> paramMap) {
        if (paramMap == null) {
            paramMap = new HashMap<String, String>();
        }
        StatHelper.reportApiEventWithDeviceInfo(eventType, errorCode, errorMsg, platform, open_id, paramMap, System.currentTimeMillis(), true);
    }

    public static void reportIconBasicEvent(String eventType, int errorCode, String errorMsg, Map<String, String> paramMap) {
        // The login record is read on every call, so each event carries the identity current when
        // it is reported.
        UserLoginRet loginRecord = UserApi.getInstance().getLoginRecord();
        reportADEvent(eventType, errorCode, errorMsg, loginRecord.platform, loginRecord.open_id, paramMap);
    }
}
