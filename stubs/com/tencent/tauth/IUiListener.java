/*
 * Stand-in for the QQ sign-in and share SDK: the listener that receives one answer per call.
 */
package com.tencent.tauth;

public interface IUiListener {

    /** Success; the object is an org.json.JSONObject. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
