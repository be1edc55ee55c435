package com.tencent.ysdk.module.user.impl.wx.qrcode;

/**
 * What QRActivity asks of the WeChat QR-code login presenter.
 */
public interface IQRCodePresenter {

    /** Fetches the auth parameters and shows the QR code. */
    void auth();

    /** Stops a running auth; called when the page goes away. */
    void endAuth();

    /** The user closed the page: reports a cancelled login and finishes the page. */
    void responseAuthCancel();
}
