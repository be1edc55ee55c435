/*
 * Requests the parameters for a WX scan-code login. The constructor stores the values and the
 * handler, and getUrl builds the query when the inherited request machinery asks for it. The
 * success or failure callback wraps the outcome in a WXUserScanForloginResponse for the handler.
 * The base parameters are built with WX as the platform and an empty open ID.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import java.net.URLEncoder;

public class WXUserScanForLoginCodeRequest extends HttpRequest
{
    private static final String PATH = "/auth/wx_scan_code_login";

    private static final String PARAM_WX_APPID = "appid";
    private static final String PARAM_OPEN_APPID = "openappid";
    private static final String PARAM_SCOPE = "scope";
    private static final String PARAM_NONCESTR = "noncestr";
    private static final String PARAM_TIME_STAMP = "timestamp";


    String appid;
    String openappid;
    String scope;
    String noncestr;
    String timestamp;

    private HttpResponseHandler<WXUserScanForloginResponse> mResponseHandler;

    public WXUserScanForLoginCodeRequest(String appid , String openappid, String scope, String noncestr, String timestamp, HttpResponseHandler<WXUserScanForloginResponse> handler)
    {
        super(PATH);
        // initialization
        this.appid = appid;
        this.openappid = openappid;
        this.scope = scope;
        this.noncestr = noncestr;
        this.timestamp = timestamp;
        this.mResponseHandler = handler;
        // Enables the inherited reportIMEI flag for this request type.
        reportIMEI = true;
    }

    @Override
    protected String getUrl()
    {
        try
        {
            StringBuilder sb = new StringBuilder();

            sb.append("?").append(PARAM_OPEN_APPID).append("=").append(openappid);
            // Only scope is URL-encoded as UTF-8, so a scope such as "a b" goes out as a+b.
            // openappid and noncestr are appended exactly as given.
            sb.append("&").append(PARAM_SCOPE).append("=").append(URLEncoder.encode(scope, "UTF-8"));
            sb.append("&").append(PARAM_NONCESTR).append("=").append(noncestr);

            // Logs the query built so far, before the base parameters are added.
            Logger.d(sb.toString());

            // Base parameters come after the three own parameters, appended with no separator
            // added here.
            sb.append(getBaseParams(ePlatform.WX, ""));

            // 动态生成url

            return getBaseUrl() + sb.toString();

        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
        }

        // Reached only when building the URL throws, for example when getBaseParams fails. Callers
        // then get an empty URL.
        return "";
    }

    @Override
    protected void onRequestFailure(int flag, String msg)
    {
        WXUserScanForloginResponse response = new WXUserScanForloginResponse();
        response.parseFailureResponse(flag, msg);
        // Each callback makes a new response, and with a null handler the result is dropped.
        if (mResponseHandler != null)
        {
            mResponseHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestSuccess(int ret, SafeJSONObject json)
    {
        WXUserScanForloginResponse response = new WXUserScanForloginResponse();

        response.parseSuccessResponse(ret, json);
        if (mResponseHandler != null)
        {
            mResponseHandler.onResponse(response);
        }
    }
}
