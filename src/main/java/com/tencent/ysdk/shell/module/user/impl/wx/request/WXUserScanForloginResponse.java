/*
 * Holds the six values a scan-code login reply returns: app ID, open app ID, scope, nonce,
 * timestamp and signature. parseJson lets the base class read the common result and then copies
 * these strings when ret is 0. It also copies them when ret is non-zero with flag 1200, and
 * otherwise only logs the body. toString lists the six fields without the base class text.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

public class WXUserScanForloginResponse extends HttpResponse
{
    private static final String PATH = "/auth/wx_scan_code_login";
    private static final String PARAM_WX_APPID = "appid";
    private static final String PARAM_OPEN_APPID = "openappid";
    private static final String PARAM_SCOPE = "scope";
    private static final String PARAM_NONCESTR = "noncestr";
    private static final String PARAM_TIME_STAMP = "timestamp";
    private static final String PARAM_SIGNATURE = "signature";

    /**
     * All six stay null until parsed, and any field the parse does not reach keeps null.
     */
    public String appid;
    public String openappid;
    public String scope;
    public String noncestr;
    public String timestamp;
    public String signature;

    /**
     * Keys are read in a fixed order with no has checks. If one throws JSONException, it and the
     * keys after it stay null and the whole body is logged.
     */
    private void parseWXScanLoginResponse(JSONObject json)
    {
        Logger.d("YSDK_USER_WX", "parseWXScanLoginResponse");
        try
        {

            appid   = json.getString(PARAM_WX_APPID);
            openappid = json.getString(PARAM_OPEN_APPID);
            scope  = json.getString(PARAM_SCOPE);
            noncestr  = json.getString(PARAM_NONCESTR);
            timestamp  = json.getString(PARAM_TIME_STAMP);
            signature  = json.getString(PARAM_SIGNATURE);
        }
        catch (JSONException e)
        {
            Logger.e("YSDK_USER_WX",
                    "JSONException : " + json.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void parseJson(SafeJSONObject json)
    {
        super.parseBaseJson(json);

        if (ret == 0)
        {
            parseWXScanLoginResponse(json);
        }
        else
        {

            String logStr = json.toString();

            // 1200: user has not completed real-name registration
            if(1200 == flag){

                parseWXScanLoginResponse(json);

                logStr = "User_NotRegisterRealName";
            }

            Logger.w("YSDK_USER_WX", logStr);
        }
    }

    @Override
    public String toString()
    {
        return "WXUserScanForloginResponse{" +
                "appid='" + appid + '\'' +
                ", openappid='" + openappid + '\'' +
                ", scope='" + scope + '\'' +
                ", noncestr='" + noncestr + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }
}
