/*
 * Builds the verification URL for a QQ login and hands the result to an optional handler as a
 * QQUserCheckResponse. The constructor captures the login type and the login result, whose tokens
 * and open id go into the query. It also reads the anti-addiction switch from Config at that
 * point. setVisitorSwitch must run before getUrl to change the visitor value. getUrl joins the
 * base URL, the query built here and the base params. The success and failure callbacks each
 * create a fresh response and pass it on.
 */
package com.tencent.ysdk.shell.module.user.impl.qq.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserLoginRet;

public class QQUserCheckRequest extends HttpRequest {
    private static final String PATH = "/auth/qq_verify_login";
    private static final String PARAM_CHANNEL = "channel";
    public static final String PARAM_PLATFORM_PF = "platform";
    private static final String PARAM_OFFERID = "offerid";
    private static final String PARAM_ACCESSTOKEN = "atk";
    private static final String PARAM_PAYTOKEN = "ptk";
    private static final String PARAM_ACCESSTOKEN_CHECK = "isCheckATK";
    private static final String PARAM_PAYTOKEN_CHECK = "isCheckPTK";
    private static final String PARAM_REG_CHANNEL = "regChannel";
    private static final String PARAM_HOPE_SWITCH = "client_hope_switch";
    private static final String PARAM_VISITOR_SWITCH = "visitor_switch";
    private HttpResponseHandler<QQUserCheckResponse> mResponseHandler;
    private QQUserLoginRet mQQUserLoginRet;
    /**
     * The constructor always overwrites this -1. It is appended as a raw int without URL encoding.
     */
    private int mLoginType = -1;
    private static final String PARAM_LOGIN_TYPE = "loginType";
    private int mHopeSwitch;
    /**
     * Stays -1 unless setVisitorSwitch is called first, in which case the URL carries
     * visitor_switch=-1.
     */
    private int mVisitorSwitch = -1;

    public QQUserCheckRequest(int loginType, QQUserLoginRet qQUserLoginRet, HttpResponseHandler<QQUserCheckResponse> responseHandler) {
        super(PATH);
        mQQUserLoginRet = qQUserLoginRet;
        mResponseHandler = responseHandler;
        this.reportIMEI = true;
        mLoginType = loginType;
        // Read once here, so a later config change does not affect this request's URL. It is sent
        // as 1 when the switch is enabled and 0 otherwise.
        mHopeSwitch = Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false) ? 1 : 0;
    }

    @Override
    protected String getUrl() {
        YSDKSystem ysdkSystem = YSDKSystem.getInstance();
        StringBuilder builder = new StringBuilder();
        // The builder opens with "?" and goes straight after getBaseUrl(), so these parameters
        // lead the query string and the base params follow them.
        builder.append("?");
        builder.append(PARAM_CHANNEL);
        builder.append("=");
        builder.append(YSDKURLUtils
                .getUrlEncodeValue(ysdkSystem.getChannelId()));
        builder.append("&");
        builder.append(PARAM_OFFERID);
        builder.append("=");
        builder.append(YSDKURLUtils
                .getUrlEncodeValue(ysdkSystem.getOfferId()));
        builder.append("&");
        builder.append(PARAM_ACCESSTOKEN);
        builder.append("=");
        builder.append(YSDKURLUtils
                .getUrlEncodeValue(mQQUserLoginRet.access_token));
        builder.append("&");
        builder.append(PARAM_PAYTOKEN);
        builder.append("=");
        builder.append(YSDKURLUtils
                .getUrlEncodeValue(mQQUserLoginRet.pay_token));
        builder.append("&");
        builder.append(PARAM_REG_CHANNEL);
        builder.append("=");
        builder.append(YSDKURLUtils
                .getUrlEncodeValue(mQQUserLoginRet.getRegChannel()));
        builder.append("&");
        builder.append(PARAM_ACCESSTOKEN_CHECK);
        builder.append("=");
        // Both the access-token check and the pay-token check are always requested with the fixed
        // value 1.
        builder.append("1");
        builder.append("&");
        builder.append(PARAM_PAYTOKEN_CHECK);
        builder.append("=");
        builder.append("1");
        builder.append("&");
        builder.append(PARAM_LOGIN_TYPE);
        builder.append("=");
        builder.append(mLoginType);

        // Joins the start platform's pf string and QQ's platform string with an underscore. For
        // example, "a" and "b" give "a_b", which is then URL-encoded.
        String fullPlatform = UserApi.getInstance().getStartPlatform().pfStr() + "_" + ePlatform.QQ.platformStr();
        Logger.d("final platform:" + fullPlatform);
        builder.append("&");
        builder.append(PARAM_PLATFORM_PF);
        builder.append("=");
        builder.append(YSDKURLUtils.getUrlEncodeValue(fullPlatform));

        builder.append("&");
        builder.append(PARAM_HOPE_SWITCH);
        builder.append("=");
        builder.append(YSDKURLUtils.getUrlEncodeValue(String.valueOf
                (mHopeSwitch)));

        builder.append("&");
        builder.append(PARAM_VISITOR_SWITCH);
        builder.append("=");
        builder.append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(
                mVisitorSwitch
        )));

        // Base params are keyed by the login's open id. If getBaseParams throws, everything built
        // above is discarded and "" is returned rather than a URL without them.
        String baseParams = "";
        try {
            baseParams = getBaseParams(ePlatform.QQ, mQQUserLoginRet.open_id);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }

        // Base params are appended after visitor_switch, so they always end the query string.
        return getBaseUrl() + builder.append(baseParams).toString();
    }

    @Override
    protected void onRequestFailure(int arg0, String arg1) {
        // A failure response never reaches the JSON parsing here, so first stays 0 and the string
        // fields keep their empty defaults.
        HttpResponse response = new QQUserCheckResponse();
        response.parseFailureResponse(arg0, arg1);

        if (mResponseHandler != null)
            ((HttpResponseHandler) mResponseHandler).onResponse(response);
    }

    @Override
    protected void onRequestSuccess(int arg0, SafeJSONObject arg1) {
        HttpResponse response = new QQUserCheckResponse();
        response.parseSuccessResponse(arg0, arg1);

        if (mResponseHandler != null)
            ((HttpResponseHandler) mResponseHandler).onResponse(response);

    }

    /**
     * getUrl reads this value only when the URL is built, so a call after that has no effect on
     * the sent request.
     */
    public void setVisitorSwitch(int visitorSwitch) {
        mVisitorSwitch = visitorSwitch;
    }

}
