/*
 * Stand-in for the WeChat open SDK: callbacks of the QR-code sign-in, on the main thread.
 */
package com.tencent.mm.opensdk.diffdev;

public interface OAuthListener {

    /** The QR image to show: a file path and the image bytes (PNG). */
    void onAuthGotQrcode(String qrcodeImgPath, byte[] imgBuf);

    void onQrcodeScanned();

    /** authCode is set only with WechatAuth_Err_OK. */
    void onAuthFinish(OAuthErrCode errCode, String authCode);
}
