/*
 * Builds the GET request to /auth/wx_verify_login, which checks stored WeChat access and refresh
 * tokens for an openid. Every parameter, plus the shared base parameters, is packed into the query
 * string in getUrl. Both success and failure are parsed into a WXUserLoginResponse and passed to
 * the optional handler. The anti-addiction switch is read once at construction, while the visitor
 * switch must be set through setVisitorSwitch before the URL is built.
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

public class WXUserAutoLoginRequest extends HttpRequest {

    private static final String PATH = "/auth/wx_verify_login";

    private static final String PARAM_ACCESS_TOKEN = "atk";
    private static final String PARAM_REFRESH_TOKEN = "rtk";
    private static final String PARAM_REG_CHANNEL = "regChannel";
    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_OFFERID = "offerid";
    private static final String PARAM_CHECK_TOKEN = "isCheckATK";
    private static final String PARAM_LOGIN_TYPE = "loginType";
    private static final String PARAM_HOPE_SWITCH = "client_hope_switch";
    private static final String PARAM_VISITOR_SWITCH = "visitor_switch";

    public static final String PARAM_PLATFORM_PF = "platform";

    private String mAccessToken = "";
    private String mRefreshToken = "";
    private String mOpenId = "";
    private String mRegChannel = "";
    /**
     * These -1 defaults are always overwritten by the constructor.
     */
    private int mCheckTokenFlag = -1;
    private int mLoginType = -1;
    private HttpResponseHandler<WXUserLoginResponse> mResponseHandler;
    private int mHopeSwitch;
    private int mVisitorSwitch = -1; // 游客开关,默认-1

    public WXUserAutoLoginRequest(int loginType, String openId, String accessToken, String refreshToken, String regChannel, int checkTokenFlag,
                                  HttpResponseHandler<WXUserLoginResponse> handler) {
        super(PATH);
        mOpenId = openId;
        mAccessToken = accessToken;
        mRefreshToken = refreshToken;
        mResponseHandler = handler;
        mCheckTokenFlag = checkTokenFlag;
        mRegChannel = regChannel;
        reportIMEI = true;
        mLoginType = loginType;

        // The switch is captured when the request is built and sent as 1 or 0, so a later Config
        // change does not reach this request.
        mHopeSwitch = Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false) ? 1 : 0;
    }

    @Override
    protected String getUrl() {
        YSDKSystem ysdk = YSDKSystem.getInstance();
        StringBuilder params = new StringBuilder();
        params.append("?");
        params.append(PARAM_CHANNEL);
        params.append("=");
        params.append(YSDKURLUtils.getUrlEncodeValue(ysdk.getChannelId()));
        params.append("&");
        params.append(PARAM_ACCESS_TOKEN);
        params.append("=");
        params.append(YSDKURLUtils.getUrlEncodeValue(mAccessToken));
        params.append("&");
        params.append(PARAM_OFFERID);
        params.append("=");
        params.append(YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getOfferId()));

        params.append("&");
        params.append(PARAM_REFRESH_TOKEN);
        params.append("=");
        params.append(YSDKURLUtils.getUrlEncodeValue(mRefreshToken));

        params.append("&");
        params.append(PARAM_REG_CHANNEL);
        params.append("=");
        params.append(YSDKURLUtils.getUrlEncodeValue(mRegChannel));
        params.append("&");
        params.append(PARAM_CHECK_TOKEN);
        params.append("=");
        params.append(mCheckTokenFlag);
        params.append("&");
        params.append(PARAM_LOGIN_TYPE);
        params.append("=");
        params.append(mLoginType);

        // Joins the start platform's pfStr and WX's platformStr with "_", and the result is
        // URL-encoded below.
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

        // 游客开关
        params.append("&");
        params.append(PARAM_VISITOR_SWITCH);
        params.append("=");
        // Sends -1 unless setVisitorSwitch ran before this URL was built.
        params.append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(mVisitorSwitch)));

        try {
            String baseParams = getBaseParams(ePlatform.WX, mOpenId);
            params.append(baseParams);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            // If the base parameters cannot be built, an empty URL is returned instead of a
            // partial one.
            return "";
        }
        return getBaseUrl() + params.toString();
    }


    @Override
    protected void onRequestFailure(int statusCode, String response) {
        // A null handler means the parsed response is simply dropped; the success path behaves the
        // same way.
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

    /**
     * Only affects requests whose URL is built after this call.
     */
    public void setVisitorSwitch(int switchValue) {
        this.mVisitorSwitch = switchValue;
    }
}
