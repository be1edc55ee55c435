/*
 * Reports one login-request event per call through StatHelper, with device information attached.
 * The event carries the login source, the platform number, the channel id and the offer id as
 * parameters, and its message is chosen from the error code.
 */
package com.tencent.ysdk.shell.module.user;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录请求上报: 每发起一次登录请求上报一条事件。
 */
public class LoginReportHelper {
    private static final String EVENT_LOGIN_REQUEST = "YSDK_User_Login_Request";

    /**
     * @param errCode 0 请求已发出, -1 请求未能发出
     * @param source  "1" 用户登录, "2" QQ 自动登录, "3" 微信自动登录, "4" QQ 拉起登录, "5" 扫码登录,
     *                "7"/"8" 由 SDK / 游戏发起的本地登录
     * @param platform 登录平台
     */
    public static void reportUserLoginRequest(int errCode, String source, ePlatform platform) {
        Map<String, String> params = new HashMap<String, String>();
        // A null platform is reported as platform 0.
        int pf = platform == null ? 0 : platform.val();
        // The puts run in order, so if reading the channel or offer id throws, loginSource and
        // loginPlatform are already in the map and the event is still reported without the rest.
        try {
            params.put("loginSource", source == null ? "" : source);
            params.put("loginPlatform", String.valueOf(pf));
            params.put("channel", YSDKSystem.getInstance().getChannelId());
            params.put("offerid", YSDKSystem.getInstance().getOfferId());
        } catch (Exception e) {
            Logger.e("YSDK_LOGIN", "reportUserLoginRequest params " + e.getMessage());
        }
        Logger.d("YSDK_LOGIN", "reportUserLoginRequest ec=" + errCode + ", source=" + source + ", pf=" + pf);
        // Only errCode 0 gives "login request sent"; any other value, not just -1, gives "login
        // request failed".
        StatHelper.reportApiEventWithDeviceInfo(EVENT_LOGIN_REQUEST, errCode,
                errCode == 0 ? "login request sent" : "login request failed", pf, "", params,
                System.currentTimeMillis(), true);
    }
}
