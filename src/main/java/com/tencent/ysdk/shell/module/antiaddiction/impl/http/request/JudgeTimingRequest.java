/*
 * Builds and sends the timing-judgment call and turns its outcome into a JudgeTimingResponse.
 * getUrl puts the request-specific fields from JudgeTimingRequestParam into a query string and
 * appends the shared base parameters for the user's platform and open id. The success and failure
 * callbacks each wrap the result in a new response object and pass it to the handler given at
 * construction.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.http.request;

import androidx.annotation.NonNull;

import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam.JudgeTimingRequestParam;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.response.JudgeTimingResponse;

public class JudgeTimingRequest extends HttpRequest {
    private static final String PATH = "/hope/judgeTiming";
    private static final String PARAM_CONTEXT = "context";
    private static final String PARAM_FACT_TYPE = "factType";
    private static final String PARAM_DURATION = "duration";
    private static final String PARAM_VISITOR_SWITCH = "visitor_switch";

    private JudgeTimingRequestParam mRequestParam;
    private HttpResponseHandler<JudgeTimingResponse> mResponseHandler;

    public JudgeTimingRequest(@NonNull JudgeTimingRequestParam requestParam, HttpResponseHandler<JudgeTimingResponse> handler) {
        super(PATH);
        this.mRequestParam = requestParam;
        this.mResponseHandler = handler;
    }

    @Override
    protected String getUrl() {
        StringBuilder params = new StringBuilder();
        // Every value is URL-encoded as a string; with factType 12, duration 7 and visitor switch
        // 1 the query reads ?context=…&factType=12&duration=7&visitor_switch=1 before the base
        // parameters are added.
        params.append("?")
                .append(PARAM_CONTEXT)
                .append("=")
                .append(YSDKURLUtils.getUrlEncodeValue(mRequestParam.context))
                .append("&")
                .append(PARAM_FACT_TYPE)
                .append("=")
                .append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(mRequestParam.factType)))
                .append("&")
                .append(PARAM_DURATION)
                .append("=")
                .append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(mRequestParam.duration)))
                .append("&")
                .append(PARAM_VISITOR_SWITCH)
                .append("=")
                .append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(mRequestParam.visitorSwitch)));

        String baseParams;
        try {
            baseParams = getBaseParams(mRequestParam.platform, mRequestParam.openId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            // If the shared parameters cannot be built, the method returns an empty URL rather
            // than one without them.
            return "";
        }

        // This is logged before the base parameters are appended, so only the four
        // request-specific fields appear in the log.
        Logger.d(params.toString());
        return getBaseUrl() + params.append(baseParams).toString();
    }

    @Override
    protected void onRequestFailure(int ret, String msg) {
        JudgeTimingResponse response = new JudgeTimingResponse();
        response.parseFailureResponse(ret, msg);
        // Without a handler the parsed result is dropped with no other notice; the success path
        // below behaves the same way.
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestSuccess(int ret, SafeJSONObject obj) {
        JudgeTimingResponse response = new JudgeTimingResponse();
        response.parseSuccessResponse(ret, obj);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }
}
