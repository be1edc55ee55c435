package com.tencent.ysdk.shell.module.user.impl.wx.qrcode;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserScanForLoginCodeRequest;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserScanForloginResponse;

import java.security.SecureRandom;

/**
 * Fetches the signed parameters of a WeChat QR-code login from the YSDK backend
 * (/auth/wx_scan_code_login). The backend signs with the app secret, so the client only sends the
 * app id, the scope and a fresh nonce. Results are handed back on the UI thread.
 */
public class QRCodeModel {

    private static final String LOG_TAG = "QRCode";
    // 扫码登录只需要获取用户信息
    private static final String QR_LOGIN_SCOPE = "snsapi_userinfo";
    // 参数不完整时的错误码
    private static final int ERROR_CODE_PARAM = -1001;

    private final QRCodePresenter mPresenter;

    public QRCodeModel(QRCodePresenter presenter) {
        mPresenter = presenter;
    }

    public void requestForAuthParam(final AuthParamCallBack callBack) {
        String appId = YSDKSystem.getInstance().getWXAppId();
        // noncestr goes into the URL unencoded, so it is kept to hex digits.
        String nonceStr = randomHex(16);
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        Logger.d(LOG_TAG, "requestForAuthParam nonce " + nonceStr);

        WXUserScanForLoginCodeRequest request = new WXUserScanForLoginCodeRequest(appId, appId,
                QR_LOGIN_SCOPE, nonceStr, timeStamp,
                new HttpResponseHandler<WXUserScanForloginResponse>() {
                    @Override
                    public void onResponse(final WXUserScanForloginResponse resp) {
                        Logger.d(LOG_TAG, "requestForAuthParam resp " + resp);
                        YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                handleResponse(resp, callBack);
                            }
                        });
                    }
                });
        YSDKServer.getInstance().doRequest(request);
    }

    /**
     * The signature is parsed last, so a non-null one means every field arrived.
     */
    private void handleResponse(WXUserScanForloginResponse resp, AuthParamCallBack callBack) {
        // The QR page may have been closed while the request ran.
        if (callBack == null || mPresenter.getActivity().isFinishing()) {
            return;
        }
        if (resp == null) {
            callBack.onError(ERROR_CODE_PARAM, "empty response");
        } else if ((resp.ret == 0 || resp.flag == 1200) && resp.signature != null) {
            callBack.onSuccess(resp.appid, resp.scope, resp.noncestr, resp.timestamp, resp.signature);
        } else if (resp.ret == 0) {
            callBack.onError(ERROR_CODE_PARAM, "incomplete auth params");
        } else {
            callBack.onError(resp.flag, resp.msg);
        }
    }

    private static String randomHex(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(Character.forDigit(random.nextInt(16), 16));
        }
        return sb.toString();
    }

    public interface AuthParamCallBack {
        void onSuccess(String appId, String scope, String nonceStr, String timeStamp, String signature);

        void onError(int errCode, String msg);
    }
}
