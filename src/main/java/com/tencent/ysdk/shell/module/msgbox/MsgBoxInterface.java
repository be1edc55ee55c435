package com.tencent.ysdk.shell.module.msgbox;

import com.tencent.ysdk.module.msgbox.MsgItem;

/**
 * What the "msgBox" module (MsgBoxModule) offers to MsgBoxApiImpl.
 */
public interface MsgBoxInterface {

    /** Parses one message from JSON (server keys) and shows it on the UI thread. */
    void showJsonMsg(String jsonData);

    /** Shows a message built by the caller. */
    void showObjMsg(MsgItem data);
}
