/*
 * Builds the GET request to /auth/wx_verify_code, which exchanges a WeChat authorization code for
 * a login. The query is assembled in getUrl from channel, code, offer id, login type, platform and
 * the anti-addiction switch, followed by the shared base parameters with an empty openid. Success
 * and failure are both parsed into a WXUserLoginResponse for the optional handler.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.user.UserApi;

public class WXUserFirstLoginRequest extends HttpRequest {

    private static final String PATH = "/auth/wx_verify_code";

    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_WX_CODE = "code";
    private static final String PARAM_OFFERID = "offerid";
    private static final String PARAM_LOGIN_TYPE = "loginType";
    private static final String PARAM_HOPE_SWITCH = "client_hope_switch";
    private static final String PARAM_VISITOR_SWITCH = "visitor_switch";

    public static final String PARAM_PLATFORM_PF = "platform";

    private String mGrantType = "";
    private String mWXCode = "";
    private int mLoginType = -1;
    private HttpResponseHandler<WXUserLoginResponse> mResponseHandler;
    private int mHopeSwitch;

    public WXUserFirstLoginRequest(String grantType, String wxCode, int loginType, HttpResponseHandler<WXUserLoginResponse> handler) {
        super(PATH);
        mGrantType = grantType;
        mWXCode = wxCode;
        mResponseHandler = handler;
        this.reportIMEI = true;
        mLoginType = loginType;

        // Read once at construction and sent as 1 or 0, so later Config changes do not reach this
        // request.
        mHopeSwitch = Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false) ? 1 : 0;
    }

    @Override
    protected String getUrl() {
        YSDKSystem ysdk = YSDKSystem.getInstance();
        StringBuilder params = new StringBuilder();
        params.append("?");
        params.append(PARAM_CHANNEL);
        params.append("=");
        // Channel, code and offer id are appended as-is, without getUrlEncodeValue, unlike
        // platform and the switch below.
        params.append(ysdk.getChannelId());
        params.append("&");
        params.append(PARAM_WX_CODE);
        params.append("=");
        params.append(mWXCode);
        params.append("&");
        params.append(PARAM_OFFERID);
        params.append("=");
        params.append(YSDKSystem.getInstance().getOfferId());
        params.append("&");
        params.append(PARAM_LOGIN_TYPE);
        params.append("=");
        params.append(mLoginType);

        // Joins the start platform's pfStr and WX's platformStr with "_".
        String platform = UserApi.getInstance().getStartPlatform().pfStr() + "_" + ePlatform.WX.platformStr();
        Logger.d("final platform:" + platform);
        params.append("&");
        params.append(PARAM_PLATFORM_PF);
        params.append("=");
        params.append(YSDKURLUtils.getUrlEncodeValue(platform));

        // 上传健康系统开关实时状态
        params.append("&");
        params.append(PARAM_HOPE_SWITCH);
        params.append("=");
        params.append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(mHopeSwitch)));

        try {
            // An empty openid is passed here, unlike the auto-login request, which passes the
            // stored one.
            String baseParams = getBaseParams(ePlatform.WX, "");
            params.append(baseParams);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            // Returns an empty URL rather than a partial one when the base parameters fail.
            return "";
        }
        return getBaseUrl() + params.toString();
    }

    @Override
    protected void onRequestFailure(int statusCode, String response) {
        // With no handler set, the parsed response is discarded.
        WXUserLoginResponse result = new WXUserLoginResponse();
        result.parseFailureResponse(statusCode, response);
        if (mResponseHandler != null)
            mResponseHandler.onResponse(result);
    }

    @Override
    protected void onRequestSuccess(int statusCode, SafeJSONObject json) {
        WXUserLoginResponse result = new WXUserLoginResponse();
        result.parseSuccessResponse(statusCode, json);
        if (mResponseHandler != null)
            mResponseHandler.onResponse(result);
    }

}
