/*
 * Builds the GET URL for the WX user-info query from an open ID and access token. It also turns
 * the server's answer into a WXUserInfoResponse. The constructor stores the identifiers and the
 * handler, and getUrl reads them when the inherited request machinery asks for the address. One of
 * onRequestFailure or onRequestSuccess wraps the outcome and passes it to the handler.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;

public class WXUserInfoRequest extends HttpRequest
{
    private static final String PATH = "/relation/wx_userinfo";// 查询或拉取微信用户信息

    private static final String PARAM_ACCESS_TOKEN = "atk";

    private String mAccessToken = "";
    private String mOpenId = "";

    private HttpResponseHandler<WXUserInfoResponse> mResponseHandler;

    public WXUserInfoRequest(String openId, String accessToken,
            HttpResponseHandler<WXUserInfoResponse> handler)
    {
        super(PATH);
        mOpenId = openId;
        mAccessToken = accessToken;
        mResponseHandler = handler;
    }

    @Override
    protected String getUrl()
    {
        StringBuilder sb = new StringBuilder();

        try
        {
            // The open ID travels only inside the shared base parameters. If building them throws,
            // getUrl returns an empty string rather than a partial URL.
            sb.append(getBaseParams(ePlatform.WX, mOpenId));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }

        // The result is the base URL, then ?atk= and the URL-encoded token, then the base
        // parameters appended directly, with no separator added here.
        return getBaseUrl() + "?" + PARAM_ACCESS_TOKEN + "="
                + YSDKURLUtils.getUrlEncodeValue(mAccessToken) + sb.toString();
    }

    @Override
    protected void onRequestFailure(int flag, String msg)
    {
        WXUserInfoResponse response = new WXUserInfoResponse();
        response.parseFailureResponse(flag, msg);
        // A null handler is allowed, and the parsed response is then simply dropped.
        if (mResponseHandler != null)
        {
            mResponseHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestSuccess(int ret, SafeJSONObject json)
    {
        WXUserInfoResponse response = new WXUserInfoResponse();

        response.parseSuccessResponse(ret, json);
        if (mResponseHandler != null)
        {
            mResponseHandler.onResponse(response);
        }
    }

}
