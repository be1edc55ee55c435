/*
 * Parses the WX user-info reply into a UserInnerPersonInfo and stores it through
 * WXUserTableModel.savePersonInfo. parseJson first lets the base class read the common result
 * fields. It then fills userInfo only when ret is 0, and otherwise just logs the body. toString
 * appends the parsed profile to the base text for logging.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.user.impl.UserInnerPersonInfo;
import com.tencent.ysdk.shell.module.user.impl.wx.db.WXUserTableModel;

import org.json.JSONException;

public class WXUserInfoResponse extends HttpResponse
{
    // 用户微信信息
    public UserInnerPersonInfo userInfo = new UserInnerPersonInfo();

    private static final String PARAM_OPENID = "openid";
    private static final String PARAM_USERID = "unionid";
    private static final String PARAM_NICKNAME = "nickname";
    private static final String PARAM_GENDER = "sex";
    private static final String PARAM_PICTURE = "picture";
    private static final String PARAM_PROVINCE = "province";
    private static final String PARAM_CITY = "city";
    private static final String PARAM_COUNTRY = "country";

    /**
     * Reads the keys one after another into the shared userInfo. If any read throws JSONException,
     * the fields set before it stay, the later ones keep their prior values, and savePersonInfo is
     * skipped.
     */
    private void parseWXUserInfoResponse(SafeJSONObject json)
    {
        Logger.w("YSDK_USER_WX", "parseWXUserInfoResponse");
        try
        {
            userInfo.nickName = json.getString(PARAM_NICKNAME);
            userInfo.openId = json.getString(PARAM_OPENID);
            // Only the exact string "2" maps to the female label; "1", "0" or any other value maps
            // to the male label.
            final String female = "2";
            if (female.equals(json.getString(PARAM_GENDER)))
            {
                userInfo.gender = "女";
            }
            else
            {
                userInfo.gender = "男";

            }

            String picUrls = json.getString(PARAM_PICTURE);
            userInfo.setPicURLs(ePlatform.WX, picUrls);

            // Only unionid and country are checked with has. The other keys are read
            // unconditionally, so a missing one ends parsing through the catch.
            if (json.has(PARAM_USERID))
            {
                userInfo.userId = json.getString(PARAM_USERID);
            }
            userInfo.province = json.getString(PARAM_PROVINCE);
            userInfo.city = json.getString(PARAM_CITY);
            // Set to empty first so that a reply without the key saves an empty country rather
            // than whatever userInfo held before.
            userInfo.country = "";

            if (json.has(PARAM_COUNTRY))
            {
                userInfo.country = json.getString(PARAM_COUNTRY);
            }
            Logger.d("YSDK_USER_WX", userInfo.toString());
            // 保存信息
            WXUserTableModel.savePersonInfo(userInfo);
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
        // ret is an inherited field and is checked only after parseBaseJson has run.
        super.parseBaseJson(json);

        if (ret == 0)
        {
            parseWXUserInfoResponse(json);
        }
        else
        {
            Logger.w("YSDK_USER_WX", json.toString());

        }
    }

    @Override
    public String toString()
    {
        String userInfoStr = "&userInfo=" + userInfo.toString();

        return super.toString() + "WXUserInfoResponse json: " + userInfoStr;
    }
}
