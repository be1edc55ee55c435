/*
 * Builds a GET request for the message push list and turns its result into a GetMsgListResponse
 * for the caller's handler. getUrl writes the query from the constructor's arguments, the scene,
 * the visitor state and global ids, then appends the base parameters from HttpRequest. Both
 * success and failure reach the handler as a response object. setPayErrorCode has to be called
 * before the URL is built for pay_errcode to carry a value.
 */
package com.tencent.ysdk.shell.module.msgbox.impl.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.user.UserApi;

public class GetMsgListRequest extends HttpRequest {

    /**
     * The constant's name() is sent verbatim as the scene parameter, for example afterpayFailed →
     * "afterpayFailed".
     */
    public enum SCENE {
        login,
        afterpay, // 支付成功
        afterpayFailed // 支付失败
    }
    private static final String PATH = "/msg/msg_push";
    private static final String PARAM_ACCESSTOKEN = "access_token";
    private static final String PARAM_MSG_LIST = "msg_list";
    private static final String PARAM_APPID_QQ = "openappid";
    private static final String PARAM_OFFERID = "offerid";
    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_SCENE = "scene";
    private static final String PARAM_PAY_ERRORCODE = "pay_errcode";
    private static final String PARAM_REG_CHANNEL = "regChannel";
    private static final String PARAM_IS_VISITOR = "is_visitor";

    private String mAccessToken;
    private String mOpenId;
    private ePlatform mPlatform;
    private HttpResponseHandler<GetMsgListResponse> mResponseHandler;
    private String mMsgList;
    private String mScene;
    /**
     * Captured once at construction, so a later change in visitor state does not reach an already
     * built request.
     */
    private boolean mIsVisitor;

    /**
     * Null unless setPayErrorCode was called; it is passed to the encoder as is.
     */
    private String mPayErrorCode;

    public GetMsgListRequest(SCENE scene, ePlatform platform, String openId, String accessToken, String list,
                             HttpResponseHandler<GetMsgListResponse> responseHandler) {
        super(PATH);
        mMsgList = list;
        mPlatform = platform;
        mOpenId = openId;
        mAccessToken = accessToken;
        mResponseHandler = responseHandler;
        // A null scene throws NullPointerException here.
        mScene = scene.name();
        mIsVisitor = AntiAddictionApi.getInstance().isVisitorState();
    }

    @Override
    protected String getUrl() {
        // Each pair ends with "&" except pay_errcode; the output of getBaseParams is appended
        // directly after it.
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(PARAM_ACCESSTOKEN).append("=").append(YSDKURLUtils.getUrlEncodeValue(mAccessToken)).append("&");
        sBuilder.append(PARAM_MSG_LIST).append("=").append(YSDKURLUtils.getUrlEncodeValue(mMsgList)).append("&");
        // The app id is appended without URL encoding, unlike the other values.
        sBuilder.append(PARAM_APPID_QQ).append("=").append(YSDKSystem.getInstance().getQQAppId()).append("&");
        sBuilder.append(PARAM_REG_CHANNEL).append("=").append(YSDKURLUtils.getUrlEncodeValue(UserApi.getInstance().getRegisterChannelId())).append("&");
        sBuilder.append(PARAM_CHANNEL).append("=").append(YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getChannelId())).append("&");
        sBuilder.append(PARAM_OFFERID).append("=").append(YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getOfferId())).append("&");
        sBuilder.append(PARAM_OFFERID).append("=").append(YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getOfferId())).append("&");
        sBuilder.append(PARAM_SCENE).append("=").append(YSDKURLUtils.getUrlEncodeValue(mScene)).append("&");
        // The visitor state goes out as "1" or "0".
        sBuilder.append(PARAM_IS_VISITOR).append("=").append(YSDKURLUtils.getUrlEncodeValue(mIsVisitor ? "1" : "0")).append("&");
        sBuilder.append(PARAM_PAY_ERRORCODE).append("=").append(YSDKURLUtils.getUrlEncodeValue(mPayErrorCode));
        // Logged before the base parameters are added, so the log shows only the module-specific
        // part.
        Logger.d(sBuilder.toString());
        try {
            sBuilder.append(getBaseParams(mPlatform, mOpenId));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            // When the base parameters cannot be built, an empty URL is returned in place of a
            // partial one.
            return "";
        }
        // Final form: base URL, then "?", then the query built above.
        return getBaseUrl() + "?" + sBuilder.toString();
    }

    @Override
    protected void onRequestFailure(int errCode, String response) {
        // Failures are wrapped in the same response type, so callers handle both outcomes through
        // one callback.
        GetMsgListResponse oResponse = new GetMsgListResponse();
        oResponse.parseFailureResponse(errCode, response);
        // With no handler, the parsed result is simply dropped.
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(oResponse);
        }
    }

    @Override
    protected void onRequestSuccess(int errCode, SafeJSONObject jsonObj) {
        Logger.d("MSG_PUSH", jsonObj.toString());
        GetMsgListResponse oResponse = new GetMsgListResponse();
        oResponse.parseSuccessResponse(errCode, jsonObj);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(oResponse);
        }
    }

    public void setPayErrorCode(String errorCode) {
        mPayErrorCode = errorCode;
    }
}
