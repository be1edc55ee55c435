/*
 * Static helpers that send message box statistics events, each tagged with the message box version
 * under msg_version. reportMsgBoxShowEvent packs a push ID and an H5 URL and passes them to
 * reportMsgBoxBasicEvent. That method fills in platform and open ID from the current login record,
 * then calls reportMsgBoxEvent. Callers that already hold a platform and open ID can call
 * reportMsgBoxEvent directly.
 */
package com.tencent.ysdk.shell.module.msgbox.impl;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.msgbox.MsgBoxApiImpl;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于上报Module自有的数据
 */
public class MsgBoxModuleStat {

    public static final String EVENT_TOAST_SHOW = "YSDK_MsgBox_SHOW_TOAST";
    public static final String EVENT_TIPS_SHOW = "YSDK_MsgBox_SHOW_TIPS";
    public static final String EVENT_TIPS_CLICK = "YSDK_MsgBox_TIP_CLICK";
    public static final String EVENT_POP_SHOW = "YSDK_MsgBox_POP";
    public static final String EVENT_POP_CLICK = "YSDK_MsgBox_POP_CLICK";
    public static final String EVENT_H5_SHOW = "YSDK_MsgBox_SHOW_H5";

    public static final String PARA_FLOAT_ITEM_NAME = "iconName";
    public static final String PARA_FLOAT_ITEM_URL = "loadH5";
    public static final String PARA_POP_PUSH_ID = "pushId";
    public static final String PARA_POP_BUSINESS_ID = "businessId";

    /**
     * Reads platform and open ID from UserApi's login record at the moment of the call.
     */
    public static void reportMsgBoxBasicEvent(String eventName, int ret,
                                              String msg, Map<String, String> params) {
        UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
        reportMsgBoxEvent(eventName, ret, msg, userLoginRet.platform,
                userLoginRet.open_id, params);
    }

    public static void reportMsgBoxEvent(String eventName, int ret, String msg, int platform, String openId,
                                         Map<String, String> params) {

        // A null map is replaced with a new one. A caller's map is changed in place and gains the
        // msg_version entry.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("msg_version", MsgBoxApiImpl.getInstance().getMsgBoxVersion());
        StatHelper.reportApiEventWithDeviceInfo(eventName,
                ret, msg, platform, openId,
                params, System.currentTimeMillis(), true);
    }


    /**
     * pushId is sent under PARA_POP_PUSH_ID ("pushId") and h5UrlS under PARA_FLOAT_ITEM_URL
     * ("loadH5"), both in a new map, so there is no caller map to change.
     */
    public static void reportMsgBoxShowEvent(String eventName, int ret, String msg, String pushId, String h5UrlS) {
        HashMap<String, String> params = new HashMap<>();
        params.put(MsgBoxModuleStat.PARA_POP_PUSH_ID, pushId);
        params.put(MsgBoxModuleStat.PARA_FLOAT_ITEM_URL, h5UrlS);
        MsgBoxModuleStat.reportMsgBoxBasicEvent(eventName, ret,
                msg, params);
    }
}
