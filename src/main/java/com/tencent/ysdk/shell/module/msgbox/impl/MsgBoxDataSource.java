/*
 * Supplies message items to a listener from two sources: a server fetch after login, and JSON
 * strings handed in by callers. A successful login posts a delayed fetch to a background looper.
 * The fetch reads the user's stored message map and sends the IDs of unexpired items whose show
 * count is used up. On a good response it posts to the UI looper, where the server items update
 * the stored counts, reach the listener and are saved again. JSON input is parsed on the calling
 * thread and delivered from the UI looper. The startup source's maps are shared across those two
 * loopers, so its showMsg relies on loadMsgList having run first.
 */
package com.tencent.ysdk.shell.module.msgbox.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.msgbox.impl.request.GetMsgListRequest;
import com.tencent.ysdk.shell.module.msgbox.impl.request.GetMsgListResponse;
import com.tencent.ysdk.shell.module.pay.DataSourceAfterPay;
import com.tencent.ysdk.shell.module.pay.PayApi;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.stat.StatInterface;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgBoxDataSource {
    /**
     * Message codes shared by the two handlers: code 1 is handled only by the background handler,
     * and codes 2 and 3 only by the UI handler.
     */
    private static final int MSG_SHOW_MSG_START_UP = 2;
    private static final int MSG_GET_MSG_LIST_START_UP = 1;
    private static final int MSG_SHOW_MSG_JSON = 3;
    /**
     * Receives every item produced by either source; the constructor supplies it.
     */
    public OnNewDataListener mOnNewDataListener;
    private Handler mUiHandler = null;
    private Handler mBgHandler = null;
    private DataSourceStartUp mDataSourceStartUp;
    private DataSourceFromJson mDataSourceFromJson;
    private DataSourceAfterPay mDataSourceAfterPay;

    MsgBoxDataSource(OnNewDataListener listener) {
        this.mOnNewDataListener = listener;

        // The handlers are built before the sources because DataSourceStartUp registers for login
        // callbacks in its constructor, and those callbacks post to mBgHandler.
        Looper uiLooper = YSDKSystem.getInstance().getLooper(0);
        mUiHandler = new HandlerInUI(uiLooper);

        Looper bgLooper = YSDKSystem.getInstance().getLooper(1);
        mBgHandler = new HandlerInBG(bgLooper);

        mDataSourceStartUp = new DataSourceStartUp();
        mDataSourceFromJson = new DataSourceFromJson();
        mDataSourceAfterPay = new DataSourceAfterPay(this);
    }

    /**
     * A null object or missing key yields the caller's default. A key that is present but not a
     * number yields optInt's own fallback of 0 instead.
     */
    private int getIntFromJSONObject(JSONObject jsonMsgItem, String name, int defaultValue) {
        if (jsonMsgItem == null) {
            return defaultValue;
        }

        if (!jsonMsgItem.has(name)) {
            return defaultValue;
        }

        return jsonMsgItem.optInt(name);
    }

    private long getLongFromJSONObject(JSONObject jsonMsgItem, String name, long defaultValue) {
        if (jsonMsgItem == null) {
            return defaultValue;
        }

        if (!jsonMsgItem.has(name)) {
            return defaultValue;
        }

        return jsonMsgItem.optLong(name);
    }

    /**
     * Same rule as the int helper: the default applies only when the object is null or the key is
     * absent.
     */
    private String getStringFromJSONObject(JSONObject jsonMsgItem, String name, String defaultValue) {
        if (jsonMsgItem == null) {
            return defaultValue;
        }

        if (!jsonMsgItem.has(name)) {
            return defaultValue;
        }

        return jsonMsgItem.optString(name);
    }

    /**
     * Maps each snake_case key onto its setter, so a partial object still yields a full item.
     * Example: {"title":"Hi","show_frequency":2} gives title "Hi", frequency 2, end time 0 and
     * empty strings for the URLs and IDs.
     */
    MsgItem generateMsgItem(JSONObject jsonMsgItem) {
        MsgItem item = new MsgItem();
        item.setBgPicUrl(getStringFromJSONObject(jsonMsgItem, "bg_pic_url", ""));
        item.setH5Url(getStringFromJSONObject(jsonMsgItem, "h5_url", ""));
        item.setMessageId(getStringFromJSONObject(jsonMsgItem, "message_id", ""));
        item.setMessageType(getIntFromJSONObject(jsonMsgItem, "message_type", 0));
        item.setPushButtonText(getStringFromJSONObject(jsonMsgItem, "push_button_text", ""));
        item.setPushButtonUrl(getStringFromJSONObject(jsonMsgItem, "push_button_url", ""));
        item.setShowDelaySec(getIntFromJSONObject(jsonMsgItem, "show_delay_sec", 0));
        item.setShowFrequency(getIntFromJSONObject(jsonMsgItem, "show_frequency", 0));
        item.setEndTime(getLongFromJSONObject(jsonMsgItem, "end_time", 0));
        item.setShowType(getIntFromJSONObject(jsonMsgItem, "show_type", 0));
        item.setText(getStringFromJSONObject(jsonMsgItem, "text", ""));
        item.setTitle(getStringFromJSONObject(jsonMsgItem, "title", ""));
        item.setBussinessId(getStringFromJSONObject(jsonMsgItem, "bussiness_id", ""));
        return item;
    }

    /**
     * Malformed JSON is logged and dropped, so nothing is posted to the UI handler and no item
     * reaches the listener.
     */
    public void showJsonMsg(String data) {
        try {
            mDataSourceFromJson.showMsg(data);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e("MsgBox Data Source get Bad Json String");
        }
    }

    /**
     * Called on the UI looper with each item to be shown.
     */
    public interface OnNewDataListener {
        void onNewData(MsgItem data);
    }

    /**
     * 登录后向后台拉取消息列表，实现 UserInnerLoginListener 接口
     */
    class DataSourceStartUp implements UserInnerLoginListener {
        /**
         * mServerMsgs holds the last successful server list keyed by message ID. mLocalMsgs holds
         * the stored map for the logged-in open ID and is reloaded on each fetch.
         */
        private HashMap<String, MsgItem> mServerMsgs;
        private HashMap<String, MsgItem> mLocalMsgs;

        /**
         * Open ID of the last user a fetch was scheduled for; it stops repeated logins by the same
         * user from fetching again.
         */
        private String currentOpenID = null;

        /**
         * Registers this object with UserApi so OnLoginNotify is called on login.
         */
        public DataSourceStartUp() {
            UserApi.setUserInnerLoginListener(DataSourceStartUp.this);
        }

        private void reportMsgBoxRequest() {
            Map<String, String> params = new HashMap<String, String>();
            UserLoginRet ret = UserApi.getInstance().getLoginRecord();
            StatHelper.reportEventData("YSDK_MsgBox_Request",
                    ret.ret, "", ret.platform, ret.open_id,
                    params, System.currentTimeMillis(), true,
                    StatConstants.EventType.Default, "");
        }

        /**
         * A null response reports request_status -1 with error_code set to the null-response code.
         * Otherwise it reports request_status 0, error_code set to response.ret, and
         * MsgBox_Request set to the printed message map.
         */
        private void reportMsgBoxResponse(GetMsgListResponse response) {
            Map<String, String> params = new HashMap<String, String>();
            String reportKey = "error_code";
            String reportValue = "";
            if (response == null) {
                params.put("request_status", String.valueOf(-1));
                reportValue = String.valueOf(StatInterface.ErrorCode.MSGBOX_RESPONSE_NULL.getErrorCode());
            } else {
                params.put("request_status", String.valueOf(0));
                params.put(reportKey, String.valueOf(response.ret));
                reportKey = "MsgBox_Request";
                reportValue = MsgItem.printMsgItemMap(response.msgList);
            }
            params.put(reportKey, reportValue);

            UserLoginRet ret = UserApi.getInstance().getLoginRecord();
            StatHelper.reportEventData("YSDK_MsgBox_Request_Receive",
                    ret.ret, "", ret.platform, ret.open_id,
                    params, System.currentTimeMillis(), true,
                    StatConstants.EventType.Default, "");
        }

        /**
         * Sends the raw response text under msg_push_json.
         */
        private void reportMsgPushEvent(GetMsgListResponse response) {
            String msgPushJson = response.getSourceData();
            Map<String, String> params = new HashMap<String, String>();
            params.put("msg_push_json", msgPushJson);

            UserLoginRet ret = UserApi.getInstance().getLoginRecord();
            StatHelper.reportEventData("YSDK_MSG_PUSH_RESPONSE",
                    ret.ret, "", ret.platform, ret.open_id,
                    params, System.currentTimeMillis(), true,
                    StatConstants.EventType.Default, "");
        }

        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            // Only a login with ret and flag both 0, of login type 0 or 1, and for an open ID
            // different from the last one, schedules a fetch. The fetch runs 3000 ms later on the
            // background looper.
            if (ret != null) {
                //登录成功时，延迟拉取消息列表
                if (ret.ret == 0 && ret.flag == 0) {
                    //只处理登录类型 0 和 1
                    if ((ret.getLoginType() == 0) ||
                            (1 == ret.getLoginType())) {
                        //如果登陆用户和发送请求的用户不是用一个帐号
                        if (currentOpenID == null || !ret.open_id.equals(currentOpenID)) {
                            mBgHandler.sendEmptyMessageDelayed(MSG_GET_MSG_LIST_START_UP, 3000);
                            // The open ID is recorded when the fetch is scheduled, so another
                            // login by the same user does not queue a second fetch, whether it
                            // comes before or after the first one runs.
                            currentOpenID = ret.open_id;
                        }
                    }
                } else {
                    // A nonzero ret or flag only logs, and currentOpenID is left unchanged.
                    Logger.e(MsgBoxModule.TAG, "MsgBox login Fail");
                }
            }
        }

        /** 根据当前用户以及用户已有的消息列表情况，向后台请求数据，并进行离线缓存刷新 */
        public void loadMsgList() {
            // Runs on the background looper.
            UserLoginRet ret = UserApi.getInstance().getLoginRecord();

            // The storage key is TAG followed by the open ID, so each user has a separate map. If
            // nothing is stored, the result is null and is replaced by an empty map just below.
            Object temp = ObjectStorageHelper.read(MsgBoxModule.TAG + ret.open_id);
            mLocalMsgs = (HashMap<String, MsgItem>) temp;

            //组装本地已经存在的消息ID列表，以下划线分隔
            StringBuilder localMessageIds = new StringBuilder();
            if (mLocalMsgs == null) {
                mLocalMsgs = new HashMap<>();
            }
            Iterator<Entry<String, MsgItem>> iter = mLocalMsgs.entrySet().iterator();
            while (iter.hasNext()) {
                Entry<String, MsgItem> item = iter.next();
                MsgItem msg = item.getValue();
                // end_time is compared in seconds against the current time. Expired entries are
                // removed only in memory and stay in storage until showMsg saves the map.
                // Unexpired entries whose show count is zero or below are listed for the request.
                if (msg.getEndTime() > System.currentTimeMillis() / 1000) {
                    if (msg.getShowFrequency() <= 0) {
                        localMessageIds.append(msg.getMessageId());
                        localMessageIds.append("_");
                    }
                } else {
                    iter.remove();
                }
            }
            String strIds = localMessageIds.toString();
            // Drops the trailing separator, so IDs a and b become "a_b_" and then "a_b". An empty
            // map sends "".
            if (strIds.endsWith("_")) {
                localMessageIds.deleteCharAt(localMessageIds.lastIndexOf("_"));
            }

            // 平台 7 使用 pay token，其余使用 access token
            String accessToken;
            if (7 == ret.platform) {
                accessToken = ret.getPayToken();
            } else {
                accessToken = ret.getAccessToken();
            }
            GetMsgListRequest getMsglistRequest = new GetMsgListRequest(GetMsgListRequest.SCENE.login,
                    ePlatform.getEnum(ret.platform), ret.open_id, accessToken, localMessageIds.toString(),
                    new HttpResponseHandler<GetMsgListResponse>() {
                        @Override
                        public void onResponse(GetMsgListResponse rsp) {
                            // Only ret 0 stores the list and posts MSG_SHOW_MSG_START_UP. The pay
                            // state is touched only when the response disables pay, passing payMsg
                            // along.
                            if (rsp.ret == 0) {
                                mServerMsgs = rsp.msgList;
                                if (!rsp.isPayEnable) {
                                    PayApi.getInstance().getPayInterfaceImp()
                                            .setPayEnable(rsp.isPayEnable, rsp.payMsg);
                                }
                                mUiHandler.sendEmptyMessage(MSG_SHOW_MSG_START_UP);
                            } else {
                                Logger.w(MsgBoxModule.TAG, "get bad response");
                            }
                            // 无论返回结果是什么，都要上报
                            reportMsgPushEvent(rsp);
                            // 无论返回结果是什么，都要上报
                            reportMsgBoxResponse(rsp);
                        }
                    });
            YSDKServer.getInstance().doRequest(getMsglistRequest);

            reportMsgBoxRequest();
        }

        /** 在UI线程，将Server返回的数据更新到本地缓存，并通知上层显示 */
        public void showMsg() {

            // Runs on the UI looper after a successful response. For an ID already in mLocalMsgs,
            // the count continues down from the local value and the server's value is ignored; a
            // new ID starts from the server value, and in both cases one is subtracted. Example:
            // server frequency 3 for a new ID stores 2, and the next fetch stores 1 even if the
            // server sends 3 again. Every server item reaches the listener, whatever its count.
            Iterator<Entry<String, MsgItem>> iter = mServerMsgs.entrySet().iterator();
            while (iter.hasNext()) {
                Entry<String, MsgItem> item = iter.next();
                String id = item.getKey();
                MsgItem newMsg = item.getValue();

                int newCount;
                if (mLocalMsgs.containsKey(id)) {
                    MsgItem localMsg = mLocalMsgs.get(id);
                    newCount = localMsg.getShowFrequency();
                } else {
                    newCount = newMsg.getShowFrequency();
                }

                newCount -= 1;

                newMsg.setShowFrequency(newCount);
                mLocalMsgs.put(id, newMsg);

                mOnNewDataListener.onNewData(newMsg);
            }

            UserLoginRet ret = UserApi.getInstance().getLoginRecord();
            // Saving after the loop writes back both the decremented counts and the expired-entry
            // removals made in loadMsgList.
            ObjectStorageHelper.save(MsgBoxModule.TAG + ret.open_id, mLocalMsgs);

        }
    }

    class DataSourceFromJson {
        private static final String PARAM_BG_PIC_URL = "bg_pic_url";
        private static final String PARAM_H5_URL = "h5_url";
        private static final String PARAM_MESSAGE_ID = "message_id";
        private static final String PARAM_MESSAGE_TYPE = "message_type";
        private static final String PARAM_PUSH_BUTTON_TEXT = "push_button_text";
        private static final String PARAM_PUSH_BUTTON_URL = "push_button_url";
        private static final String PARAM_SHOW_DELAY_SEC = "show_delay_sec";
        private static final String PARAM_SHOW_FREQUENCY = "show_frequency";
        private static final String PARAM_END_TIME = "end_time";
        private static final String PARAM_SHOW_TYPE = "show_type";
        private static final String PARAM_TEXT = "text";
        private static final String PARAM_TITLE = "title";
        private static final String PARAM_BUSSINESS_ID = "bussiness_id";
        /**
         * Holds the parsed item between showMsg(String) on the caller's thread and showMsg() on
         * the UI looper, and is cleared after delivery. If two strings are parsed before the UI
         * handler runs, the first message delivers only the later item and the second message
         * finds null.
         */
        private MsgItem jsonMsgItem;

        public DataSourceFromJson() {
        }

        public void showMsg() {
            if (jsonMsgItem != null) {
                mOnNewDataListener.onNewData(jsonMsgItem);
            }
            jsonMsgItem = null;
        }

        public void showMsg(String data) throws JSONException {

            // A JSONException from parsing propagates to showJsonMsg before anything is stored or
            // posted.
            JSONObject jsonData = new JSONObject(data);
            jsonMsgItem = generateMsgItem(jsonData);
            mUiHandler.sendEmptyMessage(MSG_SHOW_MSG_JSON);
        }
    }

    private class HandlerInBG extends Handler {

        public HandlerInBG(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only MSG_GET_MSG_LIST_START_UP is handled here; any other code is ignored.
            switch (msg.what) {
                case MSG_GET_MSG_LIST_START_UP: {
                    mDataSourceStartUp.loadMsgList();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    private class HandlerInUI extends Handler {

        public HandlerInUI(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // Dispatches the two UI-side codes to the source that posted them; other codes are
            // ignored.
            switch (msg.what) {
                case MSG_SHOW_MSG_START_UP: {
                    mDataSourceStartUp.showMsg();
                    break;
                }
                case MSG_SHOW_MSG_JSON: {
                    mDataSourceFromJson.showMsg();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

}
