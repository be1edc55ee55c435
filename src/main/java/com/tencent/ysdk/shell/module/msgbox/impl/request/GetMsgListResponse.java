/*
 * Parses the message push response. After the base fields are read, a zero ret fills msgList from
 * the "data" array and payMsg and isPayEnable from the "pay_data" object. Both sections go through
 * generateMsgItem, so one set of field keys and defaults applies to each. The raw JSON is always
 * kept in mSourceData, whatever ret is.
 */
package com.tencent.ysdk.shell.module.msgbox.impl.request;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMsgListResponse extends HttpResponse {

    private static final String PARAM_MESSAGE_ID = "message_id";
    private static final String PARAM_TEXT = "text";
    private static final String PARAM_PUSH_BUTTON_TEXT = "push_button_text";
    private static final String PARAM_MESSAGE_TYPE = "message_type";
    private static final String PARAM_BUSSINESS_ID = "bussiness_id";
    private static final String PARAM_BG_PIC_URL = "bg_pic_url";
    private static final String PARAM_SHOW_DELAY_SEC = "show_delay_sec";
    private static final String PARAM_H5_URL = "h5_url";
    private static final String PARAM_TITLE = "title";
    private static final String PARAM_PUSH_BUTTON_URL = "push_button_url";
    private static final String PARAM_SHOW_AFTER_SEC = "show_after_sec";
    private static final String PARAM_SHOW_FREQUENCY = "show_frequency";
    private static final String PARAM_END_TIME = "end_time";
    private static final String PARAM_SHOW_TYPE = "show_type";
    private static final String PARAM_DATA = "data";
    private static final String PARAM_PAY_ENABLE = "pay_enable";
    private static final String PARAM_PAY_DATA = "pay_data";
    private static final String PARAM_ACTION_AFTER_CLOSE = "action_after_close";
    private static final String PARAM_ACTION_TEXT = "text";
    private static final String PARAM_ACTION_TYPE = "type";
    /**
     * Keyed by message id. A later entry with the same id replaces an earlier one, and entries
     * without message_id all share the key "".
     */
    public HashMap<String, MsgItem> msgList = new HashMap<String, MsgItem>();
    /**
     * Stays true when pay_data is absent or cannot be parsed. When it parses, the flag is true
     * only if pay_enable reads as "1"; optString turns a numeric 1 into "1" as well.
     */
    public boolean isPayEnable = true;
    public MsgItem payMsg = null;
    /**
     * Set before ret is checked, so error responses are kept too.
     */
    private String mSourceData = "";

    public String getSourceData() {
        return mSourceData;
    }

    /**
     * Every field has a default, "" for strings and 0 for numbers, so a missing key never throws.
     * Duration is read from "duration_time".
     */
    private MsgItem generateMsgItem(JSONObject obj) {
        MsgItem item = new MsgItem();
        item.setBgPicUrl(obj.optString(PARAM_BG_PIC_URL, ""));
        item.setH5Url(obj.optString(PARAM_H5_URL, ""));
        item.setMessageId(obj.optString(PARAM_MESSAGE_ID, ""));
        item.setMessageType(obj.optInt(PARAM_MESSAGE_TYPE, 0));
        item.setPushButtonText(obj.optString(PARAM_PUSH_BUTTON_TEXT, ""));
        item.setPushButtonUrl(obj.optString(PARAM_PUSH_BUTTON_URL, ""));

        item.setShowDelaySec(obj.optInt(PARAM_SHOW_DELAY_SEC, 0));
        item.setShowAfterSec(obj.optLong(PARAM_SHOW_AFTER_SEC, 0));
        item.setShowFrequency(obj.optInt(PARAM_SHOW_FREQUENCY, 0));
        item.setEndTime(obj.optLong(PARAM_END_TIME, 0));
        item.setShowType(obj.optInt(PARAM_SHOW_TYPE, 0));
        item.setText(obj.optString(PARAM_TEXT, ""));
        item.setTitle(obj.optString(PARAM_TITLE, ""));
        item.setBussinessId(obj.optString(PARAM_BUSSINESS_ID, ""));
        item.setDuration(obj.optLong("duration_time", 0));

        // Both checks are needed: a key whose value is not a JSON object, such as a string, also
        // yields no action.
        if (!obj.has(PARAM_ACTION_AFTER_CLOSE)) {
            return item;
        }
        JSONObject actionAfterClose = obj.optJSONObject(PARAM_ACTION_AFTER_CLOSE);
        if (actionAfterClose == null) {
            return item;
        }
        MsgItem.MsgAction msgAction = new MsgItem.MsgAction();

        // Only the keys that are present are copied into the action; absent ones keep MsgAction's
        // own defaults.
        if (actionAfterClose.has(PARAM_ACTION_TYPE)) {
            msgAction.setActionType(actionAfterClose.optInt(PARAM_ACTION_TYPE));
        }

        if (actionAfterClose.has(PARAM_ACTION_TEXT)) {
            msgAction.setText(actionAfterClose.optString(PARAM_ACTION_TEXT));
        }
        item.setMsgAction(msgAction);
        return item;

    }

    private boolean parseDataFromJson(SafeJSONObject bodyJson) {
        if (bodyJson.has(PARAM_DATA)) {
            try {
                // The value is read as a string and parsed again. This accepts either a real JSON
                // array or a string holding one; anything else throws and returns false.
                final JSONArray dataArray = new JSONArray(bodyJson.optString(PARAM_DATA));
                final int size = dataArray.length();
                for (int i = 0; i < size; i++) {
                    // Array entries that are not objects are skipped.
                    final JSONObject jsonObject = dataArray.optJSONObject(i);
                    if (jsonObject != null) {
                        MsgItem item = generateMsgItem(jsonObject);
                        msgList.put(item.getMessageId(), item);
                    }
                }
                return true;
            } catch (Exception e) {
            }
            Logger.w("YSDK MSGBOX", "parseJsonArray false");
            return false;
        } else {
            Logger.w("YSDK MSGBOX", bodyJson.toString());
            return false;
        }

    }

    private void parseGetMenuResponseJson(SafeJSONObject jsonObj) {
        // Both return values are ignored, and pay data is parsed whether or not the message list
        // parsed.
        parseDataFromJson(jsonObj);
        parsePayDataFromJson(jsonObj);
    }

    private boolean parsePayDataFromJson(SafeJSONObject rootJson) {
        // A missing pay_data leaves isPayEnable true and payMsg null.
        if (rootJson.opt(PARAM_PAY_DATA) == null) {
            Logger.w("YSDK MSGBOX", rootJson.toString());
            return false;
        }

        try {
            // The same string-then-parse step as for data: it accepts an object or a string
            // holding one.
            JSONObject json = new JSONObject(rootJson.optString(PARAM_PAY_DATA, ""));
            this.isPayEnable = json.optString(PARAM_PAY_ENABLE, "0").equals("1");
            // The pay message is built from the same pay_data object that carries pay_enable.
            this.payMsg = generateMsgItem(json);
            return true;
        } catch (Exception e) {
            Logger.w("YSDK MSGBOX", rootJson.toString() + "Error:" + e.getMessage());
            return false;
        }
    }

    @Override
    public void parseJson(SafeJSONObject rootJson) {
        mSourceData = rootJson.toString();
        super.parseBaseJson(rootJson);
        // ret is set by parseBaseJson just above; only a value of 0 leads to parsing the message
        // and pay sections.
        if (ret == 0) {
            parseGetMenuResponseJson(rootJson);
        } else {
            Logger.w("YSDK MSGBOX", rootJson.toString());
        }
    }
}
