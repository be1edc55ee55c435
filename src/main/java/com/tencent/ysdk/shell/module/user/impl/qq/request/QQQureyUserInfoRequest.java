/*
 * Builds the URL for the QQ user-info query and wraps each outcome in a new
 * QQQueryUserInfoResponse bound to the same open id. Both success and failure pass that response
 * to the handler, which may be null.
 */
package com.tencent.ysdk.shell.module.user.impl.qq.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;

public class QQQureyUserInfoRequest extends HttpRequest {
    private static final String PATH = "/relation/qq_userinfo";
    private static final String PARAM_ACCESSTOKEN = "openkey";

    private HttpResponseHandler<QQQueryUserInfoResponse> mResponseHandler;
    private String mOpenId;
    private String mAccessToken;

    public QQQureyUserInfoRequest(String openId, String accessToken, HttpResponseHandler<QQQueryUserInfoResponse> responseHandler) {
        super(PATH);
        mOpenId = openId;
        mAccessToken = accessToken;
        mResponseHandler = responseHandler;
    }

    /**
     * The URL is the base URL, then openkey carrying the URL-encoded access token, then the base
     * params appended as returned. If getBaseParams throws, an empty string is returned instead of
     * a partial URL.
     */
    protected String getUrl() {
        String baseParams = "";
        try {
            baseParams = getBaseParams(ePlatform.QQ, mOpenId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }

        return getBaseUrl() + "?" + PARAM_ACCESSTOKEN + "=" + YSDKURLUtils.getUrlEncodeValue(mAccessToken) + baseParams;
    }

    @Override
    protected void onRequestFailure(int arg0, String arg1) {
        // Even on failure the response's info carries the open id, so the handler can tell which
        // user the query was for.
        HttpResponse response = new QQQueryUserInfoResponse(mOpenId);
        response.parseFailureResponse(arg0, arg1);

        if(mResponseHandler != null)
            ((HttpResponseHandler) mResponseHandler).onResponse(response);
    }

    @Override
    protected void onRequestSuccess(int arg0, SafeJSONObject arg1) {
        HttpResponse response = new QQQueryUserInfoResponse(mOpenId);
        response.parseSuccessResponse(arg0, arg1);

        if(mResponseHandler != null)
            ((HttpResponseHandler) mResponseHandler).onResponse(response);

    }
}
