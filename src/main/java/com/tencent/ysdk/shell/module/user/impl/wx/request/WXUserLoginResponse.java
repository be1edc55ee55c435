/*
 * Holds the fields of a WX login reply: access and refresh tokens, expiry, open ID, channel and pf
 * values, nickname, a token-check flag and two optional nested JSON objects. parseJson lets the
 * base class read the common result and then fills these fields when ret is 0. It also fills them
 * when ret is non-zero but flag is 1200, so callers still get the tokens in that case. Callers
 * read the public fields directly after parsing, and toString joins them for logging.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.request;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONObject;

public class WXUserLoginResponse extends HttpResponse
{
    public static final String PARAM_ACCESS_TOKEN = "atk";
    public static final String PARAM_CHECK_TOKEN_FLAG = "checkTokenFlag";
    public static final String PARAM_EXPIRED = "atk_expire";
    public static final String PARAM_REFRESH_TOKEN = "rtk";
    public static final String PARAM_REG_CHANNEL = "regChannel";
    public static final String PARAM_OPEN_ID = "openid";
    public static final String PARAM_PK_KEY = "pfKey";
    public static final String PARAM_PF = "pf";
    public static final String PARAM_FIRST = "first";
    private static final String PARAM_NICK_NAME = "nick_name";
    private static final String PARAM_JUDGE_LOGIN_DATA = "judgeLoginData";
    private static final String PARAM_VISITOR_LOGIN_DATA = "visitorLoginData";
    /**
     * Defaults are empty strings, 0 for the ints and -1 for checkTokenFlag. Callers see these for
     * any field the parse did not reach.
     */
    public String accessToken = "";
    public String refreshToken = "";
    public String openid = "";
    public int expired;
    public int first;
    public String regChannel = "";
    public String pfKey = "";
    public String pf = "";

    public int checkTokenFlag = -1;
    /**
     * Both stay null unless the reply carries a non-empty nested object string under their keys.
     */
    public JSONObject judgeLoginData;
    public JSONObject visitorLoginData;
    public String nick_name = "";

    private void parseWXFirstLoginResponse(JSONObject json)
    {
        Logger.d("YSDK_USER_WX", "parseWXFirstLoginResponse");
        try
        {
            // The nine plain keys are read in order without has checks. If one read throws, that
            // field and every later one, including the optional ones below, keep their defaults.
            accessToken = json.getString(PARAM_ACCESS_TOKEN);
            expired = json.getInt(PARAM_EXPIRED);
            first = json.getInt(PARAM_FIRST);
            openid = json.getString(PARAM_OPEN_ID);
            refreshToken = json.getString(PARAM_REFRESH_TOKEN);
            regChannel = json.getString(PARAM_REG_CHANNEL);
            pfKey = json.getString(PARAM_PK_KEY);
            pf = json.getString(PARAM_PF);
            nick_name = json.getString(PARAM_NICK_NAME);

            if(json.has(PARAM_CHECK_TOKEN_FLAG)){
                checkTokenFlag = json.getInt(PARAM_CHECK_TOKEN_FLAG);
            }
            else{
                // Set explicitly instead of relying on the field default, so a reply without the
                // key always yields -1.
                checkTokenFlag = -1;
            }

            if(json.has(PARAM_JUDGE_LOGIN_DATA)){
                String judgeLoginDataStr = json.getString(PARAM_JUDGE_LOGIN_DATA);
                // The nested object arrives as a string. An empty string, or the text null that a
                // JSON null reads as, is skipped, so judgeLoginData stays null instead of failing
                // in new JSONObject.
                if(!TextUtils.isEmpty(judgeLoginDataStr) && !"null".equalsIgnoreCase(judgeLoginDataStr)){
                        judgeLoginData   = new JSONObject(judgeLoginDataStr);
                    }
            }

            if(json.has(PARAM_VISITOR_LOGIN_DATA)){
                // optString reads this key without throwing. The same empty and null-text checks
                // then guard the nested parse.
                String visitorLoginDataStr = json.optString(PARAM_VISITOR_LOGIN_DATA);

                if(!TextUtils.isEmpty(visitorLoginDataStr) && !"null".equalsIgnoreCase(visitorLoginDataStr)){
                    visitorLoginData = new JSONObject(visitorLoginDataStr);
                }
            }

            // The full reply, tokens included, is logged only when the SDK runs in debug mode.
            if(YSDKSystem.getInstance().isDebug()) {
                    Logger.d("YSDK_RSP", "parseQQUserCheckSuccRespones: " + json.toString());
                }

            Logger.d("YSDK_USER_WX", "checkTokenFlag : " + checkTokenFlag);

        }
        catch (Throwable e)
        {
            // the response carries access and refresh tokens, so only the error is logged
            Logger.e("YSDK_USER_WX",
                    "JSONException : " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void parseJson(SafeJSONObject json)
    {
        super.parseBaseJson(json);

        if (ret == 0)
        {
            parseWXFirstLoginResponse(json);
        }
        else
        {

            String logStr = json.toString();

            // 1200: user has not completed real-name registration
            if(1200 == flag){

                // Parsed despite the non-zero ret so the login fields are still filled. The log
                // line is then replaced by a fixed tag instead of the raw body.
                parseWXFirstLoginResponse(json);

                logStr = "User_NotRegisterRealName";
            }

            Logger.w("YSDK_USER_WX", logStr);
        }
    }

    @Override
    public String toString()
    {
        String accessTokenStr = "&accessToken=" + accessToken;
        String expiredStr = "&expired=" + expired;
        String refreshTokenStr = "&refreshToken=" + refreshToken;
        String openidStr = "&openid=" + openid;
        String firstStr = "&first=" + first;
        String regChannelStr = "&regChannel=" + regChannel;
        String pfKeyStr = "&pfKey=" + pfKey;
        String pfStr = "&pf=" + pf;
        String nickNameStr = "&nickname=" + nick_name;
        String checkTokenFlagStr = "&checkTokenFlag=" + checkTokenFlag;

        return super.toString() + "WXFirstLoginResponse json: "
                + accessTokenStr + expiredStr + refreshTokenStr + openidStr
                + firstStr + regChannelStr + pfKeyStr + pfStr + nickNameStr + checkTokenFlagStr;
    }
}
