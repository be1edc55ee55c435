/*
 * Builds the HTTP request for the guest verify-login path and hands the server's answer to a
 * caller-supplied handler as a GuestUserLoginResponse. getUrl assembles the query from system-wide
 * values (channel, offer id, device id, MAC, anti-addiction switch), then the per-request open id,
 * registration channel and visitor switch, then the shared base parameters. The success and
 * failure callbacks both build a response object and pass it to the same handler, so the caller
 * tells them apart by that object's fields. setVisitorSwitch must be called before the URL is
 * built for its value to be sent.
 */
package com.tencent.ysdk.shell.module.user.impl.guest.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.stat.StatApi;
import com.tencent.ysdk.shell.module.user.UserApi;

public class GuestUserLoginRequest extends HttpRequest {

    private final static String PATH = "/auth/guest_verify_login";

    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_IMEI = "deviceid";
    private static final String PARAM_OPENID = "openid";
    public static final String PARAM_PLATFORM_PF = "platform";

    private static final String PARAM_REG_CHANNEL = "regChannel";
    /**
     * 支付标识
     */
    private static final String PARAM_OFFERID = "offerid";

    /* MAC地址 */
    private static final String PARAM_MAC = "mac";

    //防沉迷开关
    private static final String PARAM_HOPE_SWITCH = "client_hope_switch";
    private static final String PARAM_VISITOR_SWITCH = "visitor_switch";

    private String mOpenId = "";
    private String mRegChannel = "";
    private HttpResponseHandler<GuestUserLoginResponse> mResponseHandler = null;
    /**
     * Sent as -1 unless setVisitorSwitch supplies another value before getUrl runs.
     */
    private int mVisitorSwitch = -1;

    public GuestUserLoginRequest(String openId,
                                 String regChannel,
                                 HttpResponseHandler<GuestUserLoginResponse> responseHandler) {
        super(PATH);

        mOpenId = openId;
        mRegChannel = regChannel;
        mResponseHandler = responseHandler;

        reportIMEI = true;
    }

    @Override
    protected String getUrl() {
        YSDKSystem ysdkSystem = YSDKSystem.getInstance();
        StringBuilder url = new StringBuilder();
        // The query starts with "?", and each value is URL-encoded as it is appended; the base URL
        // from getBaseUrl is prefixed only in the final return.
        url.append("?");

        // 渠道号
        url.append(PARAM_CHANNEL)
                .append("=")
                .append(YSDKURLUtils.getUrlEncodeValue(ysdkSystem.getChannelId()));

        // offerId
        url.append("&")
                .append(PARAM_OFFERID)
                .append("=")
                .append(YSDKURLUtils.getUrlEncodeValue(ysdkSystem.getOfferId()));

        // IMEI
        url.append("&")
                .append(PARAM_IMEI)
                .append("=")
                .append(YSDKURLUtils.getUrlEncodeValue(StatApi.getInstance().getIMEI()));

        // regchannel
        url.append("&")
                .append(PARAM_REG_CHANNEL)
                .append("=")
                .append(YSDKURLUtils.getUrlEncodeValue(mRegChannel));

        // openid
        if (!YSDKTextUtils.ckIsEmpty(mOpenId)) {
            // When mOpenId is empty the openid parameter is left out entirely rather than sent
            // blank.
            url.append("&")
                    .append(PARAM_OPENID)
                    .append("=")
                    .append(YSDKURLUtils.getUrlEncodeValue(mOpenId));
        }

        //mac地址
        String mac = DeviceUtils.getLocalMacAddress(YSDKSystem.getInstance().getApplicationContext());
        // An empty MAC is turned into "", so the mac parameter is always present, possibly with no
        // value.
        mac = YSDKTextUtils.ckIsEmpty(mac) ? "" : mac;

        url.append("&")
                .append(PARAM_MAC)
                .append("=")
                .append(YSDKURLUtils.getUrlEncodeValue(mac));

        //平台标记：启动平台_游客平台
        String finalPlatform = UserApi.getInstance().getStartPlatform().pfStr() + "_" + ePlatform.Guest.pfStr();
        Logger.d("final platform:" + finalPlatform);
        url.append("&")
                .append(PARAM_PLATFORM_PF)
                .append("=")
                .append(YSDKURLUtils.getUrlEncodeValue(finalPlatform));

        // 防沉迷开关状态 0是关，1是开
        String antiStrValue = "0";
        // The switch is off by default when the config has no entry, which sends "0".
        if (Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false)){
            antiStrValue = "1";
        }

        url.append("&")
                .append(PARAM_HOPE_SWITCH)
                .append("=")
                .append(YSDKURLUtils.getUrlEncodeValue(antiStrValue));

        // 游客屏蔽
        url.append("&")
                .append(PARAM_VISITOR_SWITCH)
                .append("=")
                .append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(mVisitorSwitch)));

        // 添加通用参数
        String baseParam;
        // If the base parameters cannot be built, the whole URL comes back as an empty string
        // instead of a partial one.
        try {
            baseParam = getBaseParams(ePlatform.Guest, mOpenId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }

        Logger.d(url.toString());
        return getBaseUrl() + url.append(baseParam).toString();
    }

    @Override
    protected void onRequestFailure(int errorCode, String msg) {
        GuestUserLoginResponse response = new GuestUserLoginResponse();
        response.parseFailureResponse(errorCode, msg);

        // With a null handler the parsed failure is built and then dropped.
        if (this.mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestSuccess(int responseCode, SafeJSONObject body) {
        GuestUserLoginResponse response = new GuestUserLoginResponse();
        response.parseSuccessResponse(responseCode, body);

        // Success here only means an HTTP reply arrived; whether the login succeeded is decided by
        // the response's ret, which parseSuccessResponse fills.
        if (this.mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    public void setVisitorSwitch(int visitorSwitch) {
        mVisitorSwitch = visitorSwitch;
    }

}
