/*
 * Parses the reply to the QQ login verification. It reads the first flag, registration channel,
 * pf, pfKey and nick name, plus two optional nested JSON objects. The success fields are parsed
 * when ret is zero. They are also parsed when ret is non-zero but flag is 1200, which is logged as
 * User_NotRegisterRealName instead of the full reply.
 */
package com.tencent.ysdk.shell.module.user.impl.qq.request;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONObject;

public class QQUserCheckResponse extends HttpResponse {
    private static final String PARAM_FIRST = "first";
    private static final String PARAM_REG_CHANNEL = "regChannel";
    private static final String PARAM_PF = "pf";
    private static final String PARAM_PFKEY = "pfKey";
    private static final String PARAM_NICK_NAME = "nick_name";
    private static final String PARAM_JUDGE_LOGIN_DATA = "judgeLoginData";
    private static final String PARAM_VISITOR_LOGIN_DATA = "visitorLoginData";

    public int first;
    /**
     * With empty-string defaults, a reply that is never parsed shows empty values rather than null
     * in toString.
     */
    public String regChannel = "";
    public String pf = "";
    public String pfKey = "";
    public String nick_name = "";
    /**
     * Both objects stay null unless their key is present and its string is neither empty nor
     * "null" in any case.
     */
    public JSONObject judgeLoginData;
    public JSONObject visitorLoginData;

    /**
     * Fields are read in order, and any Throwable, including malformed nested JSON, skips
     * everything after it. For example, if reading pf throws, first, regChannel and pfKey are
     * already set while pf, nick_name and both objects keep their defaults.
     */
    private void parseQQUserCheckSuccRespones(SafeJSONObject jsonData) {
        try {
            first = jsonData.getInt(PARAM_FIRST);
            regChannel = jsonData.getString(PARAM_REG_CHANNEL);
            pfKey = jsonData.getString(PARAM_PFKEY);
            pf = jsonData.getString(PARAM_PF);
            nick_name = jsonData.getString(PARAM_NICK_NAME);

            if (jsonData.has(PARAM_JUDGE_LOGIN_DATA)) {
                String judgeLoginDataStr = jsonData
                        .getString(PARAM_JUDGE_LOGIN_DATA);
                if (!TextUtils.isEmpty(judgeLoginDataStr)
                        && !"null".equalsIgnoreCase(judgeLoginDataStr))
                    judgeLoginData = new JSONObject(judgeLoginDataStr);
            }
            if (jsonData.has(PARAM_VISITOR_LOGIN_DATA)) {
                String visitorLoginDataStr = jsonData.optString(PARAM_VISITOR_LOGIN_DATA);
                if (!TextUtils.isEmpty(visitorLoginDataStr)
                        && !"null".equalsIgnoreCase(visitorLoginDataStr)) {
                    visitorLoginData = new JSONObject(visitorLoginDataStr);
                }
            }
            // The whole reply is logged only in debug mode.
            if (YSDKSystem.getInstance().isDebug()) {
                Logger.d("YSDK_RSP", "parseQQUserCheckSuccRespones: " + jsonData
                        .toString());
            }
        } catch (Throwable e) {
            Logger.e("QQUserCheckResponse parse json error");
        }
    }

    public void parseJson(SafeJSONObject json) {
        super.parseBaseJson(json);
        if (ret == 0) {
            parseQQUserCheckSuccRespones(json);
        } else {
            String info;
            // With flag 1200 the fields are still parsed, so the caller gets pf and the other
            // values despite the non-zero ret.
            if (1200 == flag) {
                parseQQUserCheckSuccRespones(json);
                info = "User_NotRegisterRealName";
            } else {
                info = json.toString();
            }
            Logger.w("YSDK_USER_QQ", info);
        }
    }

    /**
     * Lists only the scalar fields; judgeLoginData and visitorLoginData are left out.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("&");
        builder.append("first");
        builder.append("=");
        builder.append(first);
        builder.append("&");
        builder.append("regChannel");
        builder.append("=");
        builder.append(regChannel);
        builder.append("&");
        builder.append("pf");
        builder.append("=");
        builder.append(pf);
        builder.append("&");
        builder.append("pfKey");
        builder.append("=");
        builder.append(pfKey);
        builder.append("&");
        builder.append("nick_name");
        builder.append("=");
        builder.append(nick_name);

        return super.toString() + builder.toString();
    }
}
