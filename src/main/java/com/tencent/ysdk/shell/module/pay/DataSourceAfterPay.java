/*
 * Listens for an in-process local broadcast sent after a payment, asks the server for messages
 * tied to that payment, and hands the returned messages to the message box's listener. The
 * constructor registers this receiver with LocalBroadcastManager under PUSH_ACTION. onReceive
 * builds a GetMsgListRequest from the current login record and the intent's PAY_SCENE and
 * PAY_ERRORCODE extras, then submits it through YSDKServer. The response callback reports the raw
 * payload as a stat event, stores the message map in mServerMsgs and posts MSG_SHOW_MSG_AFTER_PAY
 * to the UI handler, whose handleMessage runs showMsg to forward every stored item;
 * unRegisterInnerXGBroadcast removes the registration.
 */
package com.tencent.ysdk.shell.module.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.external.LocalBroadcastManager;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.msgbox.impl.MsgBoxDataSource;
import com.tencent.ysdk.shell.module.msgbox.impl.request.GetMsgListRequest;
import com.tencent.ysdk.shell.module.msgbox.impl.request.GetMsgListResponse;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

public class DataSourceAfterPay extends BroadcastReceiver {

    private static final String TAG = "DataSourceAfterPay";
    private static final int MSG_SHOW_MSG_AFTER_PAY = 4;

    public static final String PUSH_ACTION = "com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY";
    public static final String CONTENT_KEY = "MSG_LOCAL_BROADCAST_AFTER_PAY";
    public static final String PAY_ERRORCODE = "pay_errorcode";
    public static final String PAY_SCENE = "pay_scene";
    public static final String SCENE_AFTERPAY = "afterPay";
    public static final String SCENE_AFTERPAY_FAILED = "afterPayFailed";

    /**
     * Each successful response replaces the whole map rather than merging into it; starting empty
     * means a showMsg call before any response forwards nothing.
     */
    private HashMap<String, MsgItem> mServerMsgs = new HashMap<>();
    private Handler mUiHandler = null;
    private MsgBoxDataSource msgBoxDataSource;

    public DataSourceAfterPay(MsgBoxDataSource dataSource) {
        msgBoxDataSource = dataSource;
        Looper uiLooper = YSDKSystem.getInstance().getLooper(0);
        // Display is routed through this handler so showMsg runs on the looper returned by
        // getLooper(0), not on whichever thread calls onResponse.
        mUiHandler = new HandlerInUI(uiLooper);
        // Because registration happens in the constructor, every instance stays a live receiver
        // until unRegisterInnerXGBroadcast is called on it, and each registered instance sends its
        // own request per broadcast.
        registerInnerAfterPayBroadcast();
    }

    private class HandlerInUI extends Handler {

        public HandlerInUI(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored.
            if (msg.what == MSG_SHOW_MSG_AFTER_PAY) {
                showMsg();
            }
        }
    }

    /**
     * Sends the unparsed response body under the key msg_push_json, together with the login
     * record's ret, platform and open id, stamped with the current wall-clock time in
     * milliseconds.
     */
    private void reportMsgPushEvent(GetMsgListResponse response) {
        String eventCode = "YSDK_MSG_PUSH_RESPONSE";
        String rawData = response.getSourceData();
        Map<String, String> event_unzip_maps = new HashMap<>();
        event_unzip_maps.put("msg_push_json", rawData);
        UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
        StatHelper.reportEventData(
                eventCode,
                userLoginRet.ret,
                "",
                userLoginRet.platform,
                userLoginRet.open_id,
                event_unzip_maps,
                System.currentTimeMillis(),
                true,
                StatConstants.EventType.Default,
                "");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 获取内容, 构造新的请求
        UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
        // Platform value 7 takes the pay token; every other platform takes the access token.
        String token = 7 == userLoginRet.platform ? userLoginRet.getPayToken() : userLoginRet.getAccessToken();

        GetMsgListRequest.SCENE scene = GetMsgListRequest.SCENE.afterpay;

        //游戏内设置是否支付掉单,默认没有掉单
        String payScene = intent.getStringExtra(PAY_SCENE);
        // Only the exact string SCENE_AFTERPAY_FAILED switches to afterpayFailed; a missing, empty
        // or different value, SCENE_AFTERPAY included, keeps afterpay. The isEmpty test runs first
        // so equals is never called on null.
        scene = (!TextUtils.isEmpty(payScene) && payScene.equals(SCENE_AFTERPAY_FAILED)) ? GetMsgListRequest.SCENE.afterpayFailed : scene;

        // Null when the sender omitted the extra; it is passed to the request unchanged.
        String errorCode = intent.getStringExtra(PAY_ERRORCODE);
        GetMsgListRequest getMsgListRequest = new GetMsgListRequest(scene, ePlatform.getEnum(userLoginRet.platform), userLoginRet.open_id, token, "", new HttpResponseHandler<GetMsgListResponse>() {
            @Override
            public void onResponse(final GetMsgListResponse response) {
                // Runs before the ret check, so failed responses are reported as stats too.
                reportMsgPushEvent(response);
                if (response.ret == 0) { // 获取消息列表成功
                    mServerMsgs = response.msgList;
                    // The message is queued rather than calling showMsg here, which keeps listener
                    // calls on the UI looper.
                    mUiHandler.sendEmptyMessage(MSG_SHOW_MSG_AFTER_PAY);
                } else {
                    Logger.w("YSDK MSGBOX", "get bad response");
                }
            }
        });
        getMsgListRequest.setPayErrorCode(errorCode);
        YSDKServer.getInstance().doRequest(getMsgListRequest);
    }

    protected void registerInnerAfterPayBroadcast() {
        Logger.d(TAG, "registerInnerAfterPayBroadcast");
        IntentFilter intentFilter = new IntentFilter(PUSH_ACTION);
        LocalBroadcastManager.getInstance(YSDKSystem.getInstance().getApplicationContext())
                .registerReceiver(this, intentFilter);
    }

    public void showMsg() {
        // Keys are ignored and only the values are forwarded; mOnNewDataListener is read on each
        // iteration, so it must already be set on the message box when the handler fires.
        for (Map.Entry<String, MsgItem> entry : mServerMsgs.entrySet()) {
            MsgItem curMsg = entry.getValue();
            // 将消息展现给用户
            msgBoxDataSource.mOnNewDataListener.onNewData(curMsg);
        }
    }

    protected void unRegisterInnerXGBroadcast() {
        Logger.d(TAG, "unregisterInnerXGBroadcast");
        LocalBroadcastManager.getInstance(YSDKSystem.getInstance().getApplicationContext())
                .unregisterReceiver(this);
    }
}
