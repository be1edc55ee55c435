/*
 * Builds the ad-info HTTP request and passes each outcome to the handler given at construction,
 * always as a GetADinfoResponse. The query string starts with the QQ app id and then takes the
 * framework's shared base parameters, and it is appended to the base URL. The failure and success
 * callbacks each wrap their result in a new response object, so one handler serves both paths.
 */
package com.tencent.ysdk.shell.module.ad.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

public class GetADInfoRequest extends HttpRequest {

    private static final String PATH = "/ad/getadinfo";
    private static final String PARAM_OPEN_APPID = "openappid";

    private HttpResponseHandler<GetADinfoResponse> mResponseHandler;

    public GetADInfoRequest(HttpResponseHandler<GetADinfoResponse> responseHandler) {
        super(PATH);
        mResponseHandler = responseHandler;
        // Set after super() so this request turns on the inherited IMEI-reporting flag.
        reportIMEI = true;
    }

    @Override
    protected String getUrl() {
        StringBuilder stringBuilder = new StringBuilder();

        String openAppId = YSDKSystem.getInstance().getQQAppId();
        stringBuilder.append(PARAM_OPEN_APPID).append("=").append(openAppId);

        try {
            // If building the shared parameters throws, an empty URL is returned rather than one
            // with only the app id.
            stringBuilder.append(getBaseParams(ePlatform.None, "Null"));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        return getBaseUrl() + "?" + stringBuilder.toString();
    }

    @Override
    protected void onRequestFailure(int statusCode, String errMsg) {

        GetADinfoResponse response = new GetADinfoResponse();
        response.parseFailureResponse(statusCode, errMsg);
        // With a null handler the response is still parsed but then dropped.
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestSuccess(int statusCode, SafeJSONObject json) {
        GetADinfoResponse response = new GetADinfoResponse();
        response.parseSuccessResponse(statusCode, json);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

}
