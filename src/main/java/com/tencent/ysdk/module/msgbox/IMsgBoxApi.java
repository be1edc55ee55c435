package com.tencent.ysdk.module.msgbox;

/**
 * 消息盒子接口，通过 YSDKApi.getMsgBoxApiInstance() 获取
 */
public interface IMsgBoxApi {

    String getMsgBoxVersion();

    /**
     * Shows a message built by the caller.
     */
    void showMsgBoxObj(MsgItem item);

    /**
     * Shows a message given as JSON with the server's keys (message_id, message_type, title,
     * text, ...).
     */
    void showMsgBoxObj(String jsonStr);
}
