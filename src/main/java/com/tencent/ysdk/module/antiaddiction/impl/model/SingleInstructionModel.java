/*
 * Parses one anti-addiction instruction from a JSON object, requiring only type and reading the
 * rest leniently; AntiAddictRet copies these fields for the game.
 */
package com.tencent.ysdk.module.antiaddiction.impl.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台下发的一条防沉迷指令，如 {"type":1,"title":"..","msg":"..","modal":0,"ruleFamily":"..","url":".."}
 */
public class SingleInstructionModel {
    /**
     * 指令类型：1 温馨提示，2 强制下线，3 打开网页
     */
    public static final int TYPE_TIPS = 1;
    public static final int TYPE_LOGOUT = 2;
    public static final int TYPE_OPEN_URL = 3;

    /**
     * JSON keys read by the constructor; type is the only one that must be present.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_TITLE = "title";
    private static final String KEY_MSG = "msg";
    private static final String KEY_MODAL = "modal";
    private static final String KEY_RULE_FAMILY = "ruleFamily";
    private static final String KEY_URL = "url";

    public int type;
    public String title;
    public String msg;
    /**
     * 1 表示模态：确认之前不可关闭
     */
    public int modal;
    public String ruleFamily;
    public String url;

    /**
     * @throws JSONException 缺少 type 或 type 不是数字时
     */
    public SingleInstructionModel(JSONObject json) throws JSONException {
        // This is the one strict read, so a JSON without type fails the whole instruction.
        type = json.getInt(KEY_TYPE);
        // The opt reads never throw: a missing string becomes an empty string, and a missing modal
        // becomes 0, which is not modal.
        title = json.optString(KEY_TITLE);
        msg = json.optString(KEY_MSG);
        modal = json.optInt(KEY_MODAL);
        ruleFamily = json.optString(KEY_RULE_FAMILY);
        url = json.optString(KEY_URL);
    }

    @Override
    public String toString() {
        return "SingleInstructionModel{type=" + type + ", title=" + title + ", msg=" + msg + ", modal=" + modal
                + ", ruleFamily=" + ruleFamily + ", url=" + url + "}";
    }
}
