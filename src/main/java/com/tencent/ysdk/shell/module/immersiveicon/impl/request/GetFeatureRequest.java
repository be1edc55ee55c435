/*
 * Builds the query URL that asks the server for this app's game menu, and turns the server's
 * answer into a GetFeatureResponse for the caller's handler. The constructor only stores the
 * platform, open id, token and handler. getUrl reads those, plus the app package name, the
 * immersive icon version and the QQ app id, at the moment the URL is built. The success and
 * failure callbacks both produce a GetFeatureResponse and hand it to the same handler, so the
 * handler tells them apart by the response's own fields.
 */
package com.tencent.ysdk.shell.module.immersiveicon.impl.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.immersiveicon.ImmersiveIconApiImpl;

/**
 * myapp_game_assist_menu
 */
public class GetFeatureRequest extends HttpRequest {

    private static final String PATH = "/icon/myapp_game_assist_menu";
    private static final String PARAM_ICON_VERSION = "icon_version";
    private static final String PARAM_CMD = "cmd";
    private static final String PARAM_CMD_VALUE = "get_game_menu";
    private static final String PARAM_PACKAGE_NAME = "pkg_name";
    private static final String PARAM_TEMP_PLATFORM = "pf";
    private static final String PARAM_ACCESSTOKEN = "access_token";
    private static final String PARAM_ICON_OPENAPPID = "openappid";

    private ePlatform mPlatform;
    private String mOpenId;
    private String mAccessToken;
    /**
     * May be null; the callbacks then still parse the response but deliver it nowhere.
     */
    private HttpResponseHandler<GetFeatureResponse> mResponseHandler;

    public GetFeatureRequest(ePlatform platform, String openId, String accessToken, HttpResponseHandler<GetFeatureResponse> handler) {
        super(PATH);
        this.mPlatform = platform;
        this.mOpenId = openId;
        this.mAccessToken = accessToken;
        this.mResponseHandler = handler;
    }

    @Override
    protected String getUrl() {

        // For example the query starts
        // cmd=get_game_menu&pkg_name=...&access_token=...&icon_version=...&openappid=...&pf=...,
        // and only the package name and token are URL-encoded; the other three values are appended
        // as they are.
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(PARAM_CMD).append("=").append(PARAM_CMD_VALUE);
        urlBuilder.append("&");
        urlBuilder.append(PARAM_PACKAGE_NAME).append("=").append(YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getApplicationContext().getPackageName()));
        urlBuilder.append("&");
        urlBuilder.append(PARAM_ACCESSTOKEN).append("=").append(YSDKURLUtils.getUrlEncodeValue(mAccessToken));
        urlBuilder.append("&");
        urlBuilder.append(PARAM_ICON_VERSION).append("=").append(ImmersiveIconApiImpl.getInstance().getIconVersion());
        //获取OPENAPPID
        urlBuilder.append("&");
        urlBuilder.append(PARAM_ICON_OPENAPPID).append("=").append(YSDKSystem.getInstance().getQQAppId());

        urlBuilder.append("&");
        urlBuilder.append(PARAM_TEMP_PLATFORM).append("=").append(mPlatform.val());

        try {
            // The base parameters are appended straight after the pf value, and no separator is
            // added here.
            urlBuilder.append(getBaseParams(mPlatform,mOpenId));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            // When the common parameters cannot be built, an empty string is returned instead of a
            // partial URL.
            return "";
        }
        return getBaseUrl() + "?" + urlBuilder.toString();
    }

    @Override
    protected void onRequestFailure(int code, String msg) {
        GetFeatureResponse ysdkRspShowIcon = new GetFeatureResponse();
        ysdkRspShowIcon.parseFailureResponse(code, msg);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(ysdkRspShowIcon);
        }
    }

    @Override
    protected void onRequestSuccess(int code, SafeJSONObject response) {
        GetFeatureResponse ysdkRspShowIcon = new GetFeatureResponse();
        ysdkRspShowIcon.parseSuccessResponse(code, response);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(ysdkRspShowIcon);
        }
    }

}
