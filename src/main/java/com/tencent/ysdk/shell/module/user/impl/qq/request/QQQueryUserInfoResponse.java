/*
 * Turns a QQ user-info reply into a UserInnerPersonInfo that starts out holding the caller's open
 * id. When the base result code is zero, parseJson fills the info from the JSON and stores it
 * through QQUserTableModel. The request class builds a new response for every reply, so each one
 * carries its own info object. toString appends the parsed fields as key=value pairs after the
 * base class text.
 */
package com.tencent.ysdk.shell.module.user.impl.qq.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.user.impl.UserInnerPersonInfo;
import com.tencent.ysdk.shell.module.user.impl.qq.db.QQUserTableModel;

import org.json.JSONException;

public class QQQueryUserInfoResponse extends HttpResponse {
    private static final String PARAM_NICKNAME = "nickname";
    private static final String PARAM_GENDER = "gender";
    private static final String PARAM_PICTURE = "figureurl";
    private static final String PARAM_USERID = "user_id";
    private static final String PARAM_QQ_AVATAR = "qq_face_url";

    private static final String PARAM_COUNTRY = "country";
    private static final String PARAM_CITY = "city";
    private static final String PARAM_PROVINCE = "province";

    /**
     * Created in the constructor with only openId set; every other field keeps its default unless
     * parsing gets that far.
     */
    public UserInnerPersonInfo info;

    public QQQueryUserInfoResponse(String openId) {
        info = new UserInnerPersonInfo();
        info.openId = openId;
    }

    /**
     * Fields are read in order. A JSONException from any read jumps to the catch, so later fields
     * stay unset and savePersonInfo is skipped. The record is stored only when every read
     * succeeds; userId alone is guarded by has, so its absence does not abort.
     */
    private void parseQQQueryUserInfoRespones(SafeJSONObject jsonData) {

        try {
            info.nickName = jsonData.getString(PARAM_NICKNAME);
            info.gender = jsonData.getString(PARAM_GENDER);
            // qq_face_url wins when present, otherwise figureurl is used. For example, a reply
            // with both keys passes the qq_face_url value to setPicURLs.
            String pictureKey = PARAM_PICTURE;
            if (jsonData.has(PARAM_QQ_AVATAR)) {
                pictureKey = PARAM_QQ_AVATAR;
            }
            String url = jsonData.getString(pictureKey);
            info.setPicURLs(ePlatform.QQ, url);
            if (jsonData.has(PARAM_USERID)) {
                info.userId = jsonData.getString(PARAM_USERID);
            }

            info.country = jsonData.getString(PARAM_COUNTRY);
            info.city = jsonData.getString(PARAM_CITY);
            info.province = jsonData.getString(PARAM_PROVINCE);

            Logger.d("YSDK_USER_QQ", info.toString());
            QQUserTableModel.savePersonInfo(info);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * ret is checked right after parseBaseJson; a non-zero value skips both parsing and saving,
     * and only the raw JSON is logged as a warning.
     */
    public void parseJson(SafeJSONObject json) {
        super.parseBaseJson(json);
        if (ret == 0) {
            parseQQQueryUserInfoRespones(json);
        } else {
            Logger.w(json.toString());
        }
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();

        if (null != info) {
            builder.append("&nickName=" + info.nickName);
            builder.append("&gender=" + info.gender);
            builder.append("&pictureSmall=" + info.pictureSmall);
            builder.append("&pictureMiddle=" + info.pictureMiddle);
            builder.append("&pictureLarge=" + info.pictureLarge);
            builder.append("&province=" + info.province);
            builder.append("&country=" + info.country);
            builder.append("&city=" + info.city);
        }

        return super.toString() + builder.toString();
    }
}
