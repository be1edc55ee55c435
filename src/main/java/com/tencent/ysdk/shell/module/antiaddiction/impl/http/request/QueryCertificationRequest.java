/*
 * Builds and sends the certification query for one login and hands the parsed outcome to a
 * handler. The login type, platform, open id and access token are fixed at construction. getUrl
 * combines the URL-encoded token and the login type with the shared base parameters, and each
 * callback wraps the result in a new QueryCertificationResponse for the handler.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.http.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.response.QueryCertificationResponse;

public class QueryCertificationRequest extends HttpRequest {
    private static final String PATH = "/hope/queryCertification";
    private static final String PARAM_ACCESS_TOKEN = "atk";
    private static final String PARAM_LOGIN_TYPE = "loginType";

    private int mLoginType;
    /**
     * Platform as an integer code; getUrl converts it with ePlatform.getEnum only when building
     * the base parameters.
     */
    private int mLoginPlatform;
    private String mOpenId;
    private String mAccessToken;
    private HttpResponseHandler<QueryCertificationResponse> mResponseHandler;

    public QueryCertificationRequest(int loginType, int platform, String openId, String accessToken, HttpResponseHandler<QueryCertificationResponse> handler) {
        super(PATH);
        this.mLoginType = loginType;
        this.mLoginPlatform = platform;
        this.mOpenId = openId;
        this.mAccessToken = accessToken;
        this.mResponseHandler = handler;
    }

    @Override
    protected String getUrl() {
        StringBuilder params = new StringBuilder();
        // The login type is appended as a plain integer, while the token goes through URL
        // encoding.
        params.append("&")
                .append(PARAM_ACCESS_TOKEN)
                .append("=")
                .append(YSDKURLUtils.getUrlEncodeValue(mAccessToken))
                .append("&")
                .append(PARAM_LOGIN_TYPE)
                .append("=")
                .append(mLoginType);

        if (YSDKSystem.getInstance().isDebug()) {
            // the access token is masked in the log
            Logger.d("&" + PARAM_ACCESS_TOKEN + "=***&" + PARAM_LOGIN_TYPE + "=" + mLoginType);
        }

        try {
            // Base parameters come from the platform and open id; on any exception the method logs
            // an error and returns an empty URL.
            params.append(getBaseParams(ePlatform.getEnum(mLoginPlatform), mOpenId));
        } catch (Exception e) {
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }

        return getBaseUrl() + "?" + params.toString();
    }

    @Override
    protected void onRequestFailure(int ret, String msg) {
        QueryCertificationResponse queryCertifiResponse = new QueryCertificationResponse();
        queryCertifiResponse.parseFailureResponse(ret, msg);
        // With a null handler the response object is built and then discarded; the success path
        // does the same.
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(queryCertifiResponse);
        }
    }

    @Override
    protected void onRequestSuccess(int ret, SafeJSONObject obj) {
        QueryCertificationResponse queryCertifiResponse = new QueryCertificationResponse();
        queryCertifiResponse.parseSuccessResponse(ret, obj);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(queryCertifiResponse);
        }
    }
}
