/*
 * Parses the guest verify-login reply into public fields plus two optional nested JSON objects.
 * parseJson reads the common result first and fills the guest fields only when ret is 0. Other
 * replies are only logged, which leaves every field at its default.
 */
package com.tencent.ysdk.shell.module.user.impl.guest.request;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONObject;

public class GuestUserLoginResponse extends HttpResponse {

    private static final String PARAM_FIRST = "first";

    private static final String PARAM_MSG = "msg";

    private static final String PARAM_OPEN_ID = "openid";

    private static final String PARAM_PAY_TOKEN = "openkey";

    private static final String PARAM_PF = "pf";

    private static final String PARAM_PF_KEY = "pfKey";

    private static final String PARAM_REG_CHANNEL = "regChannel";

    private static final String PARAM_JUDGE_LOGIN_DATA = "judgeLoginData";

    // 游客登录数据
    private static final String PARAM_VISITOR_LOGIN_DATA = "visitorLoginData";

    /**
     * 是否是第一次玩游戏
     */
    public int first;

    /**
     * 成功或失败后，返回的信息
     */
    public String msg = "";

    /**
     * openId
     */
    public String openid = "";

    /**
     * 支付令牌
     */
    public String pay_token = "";

    /**
     * 平台标记
     */
    public String pf = "";

    /**
     * 令牌key
     */
    public String pfKey = "";

    /**
     * 渠道
     */
    public String regChannel = "";

    // 判断登录数据
    private JSONObject mJudgeLoginData;

    // 游客登录数据
    private JSONObject mVisitorLoginData;

    /**
     * Fields are read in order inside one try, so if a read throws, that field and all later ones
     * keep their earlier values and the error is only printed.
     */
    private void parseGuestUserCheckSuccRespones(SafeJSONObject jsonObject) {
        try {
            first = jsonObject.getInt(PARAM_FIRST);
            msg = jsonObject.getString(PARAM_MSG);
            openid = jsonObject.getString(PARAM_OPEN_ID);
            pay_token = jsonObject.getString(PARAM_PAY_TOKEN);
            pf = jsonObject.getString(PARAM_PF);
            pfKey = jsonObject.getString(PARAM_PF_KEY);
            regChannel = jsonObject.getString(PARAM_REG_CHANNEL);

            if (jsonObject.has(PARAM_JUDGE_LOGIN_DATA)) {
                String jsonStr = jsonObject.getString(PARAM_JUDGE_LOGIN_DATA);
                // The nested data arrives as a string; an empty string or the literal "null"
                // leaves the object null instead of failing the parse.
                if (!TextUtils.isEmpty(jsonStr)
                        && !"null".equalsIgnoreCase(jsonStr)) {
                    mJudgeLoginData = new JSONObject(jsonStr);
                }
            }

            if (jsonObject.has(PARAM_VISITOR_LOGIN_DATA)) {
                String visitor_jsonStr = jsonObject.optString(PARAM_VISITOR_LOGIN_DATA);
                if (!TextUtils.isEmpty(visitor_jsonStr) && !"null".equalsIgnoreCase(visitor_jsonStr)) {
                    mVisitorLoginData = new JSONObject(visitor_jsonStr);
                }
            }
            // The full reply is logged only when the system runs in debug mode.
            if (YSDKSystem.getInstance().isDebug()) {
                Logger.d("YSDK_RSP", "parseQQUserCheckSuccRespones: " + jsonObject.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the reply carried no usable judgeLoginData or ret was not 0.
     */
    public JSONObject getJudgeLoginData() {
        return mJudgeLoginData;
    }

    /**
     * Returns null under the same conditions for visitorLoginData.
     */
    public JSONObject getVisitorLoginData() {
        return mVisitorLoginData;
    }

    @Override
    public void parseJson(SafeJSONObject body) {
        super.parseBaseJson(body);
        // ret is filled by parseBaseJson just above, so that call must come first.
        if (ret == 0) {
            parseGuestUserCheckSuccRespones(body);
        } else {  //非成功状态的JSON数据
            Logger.w("YSDK_USER_GUEST", body.toString());
        }
    }

}
