/*
 * Sends a caller's pay info string to the PayInfoEncode command. The string is Base64-encoded and
 * put in a JSON body with the device id, open id, app id and current time, plus an MD5 signature
 * over those values. The body is stored as UTF-8 bytes in data. Failures and replies both reach
 * the handler as a PayInfoEncodeResponse.
 */
package com.tencent.ysdk.shell.module.sandbox.business;

import android.util.Base64;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.encrypt.MD5;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.freelogin.request.CloudGameRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PayInfoEncodeRequest extends HttpRequest {
    private static final String TAG = "sandbox_pay";
    private HttpResponseHandler<PayInfoEncodeResponse> mHandler;
    private static final String CMD_ENCODE = "PayInfoEncode" ;
    public PayInfoEncodeRequest(String req, HttpResponseHandler<PayInfoEncodeResponse> handle) {
        // Unlike GetMidasOfferIdRequest, the raw pay info string itself is given to the base class
        // constructor.
        super(req);
        JSONObject req_data = new JSONObject();
        String imei = DeviceUtils.getQImei();
        String openid = UserApi.getInstance().getLoginRecord().open_id;
        String appid = YSDKSystem.getInstance().getQQAppId();
        // Read only once, so the body and the signature carry the same millisecond value.
        long timestamp = System.currentTimeMillis();
        try {
            req_data.put("imei",imei);
            req_data.put("openid",openid);
            req_data.put("appid",appid);
            req_data.put("timestamp",timestamp);
            // req.getBytes uses the platform default charset, and Base64.DEFAULT breaks lines
            // every 76 characters and adds a final newline; the signature covers exactly these
            // characters.
            String payinfo = Base64.encodeToString(req.getBytes(), Base64.DEFAULT);
            req_data.put("payInfo",payinfo);
            // md5 = md5(imei + openid + appid + payinfo + timestamp)
            String sign = imei + openid + appid + payinfo + timestamp;
            String sign_md5 = MD5.toMD5(sign);
            req_data.put("md5", sign_md5);
            Logger.d(TAG,"PayInfoEncodeRequest: " + req_data.toString());
        } catch (JSONException e) {
            Logger.e(TAG,"encode request is failed, "+ e.getMessage());
            Logger.e(TAG,e);
            Logger.e(TAG,"encode request is failed, "+ e.getMessage());
            Logger.e(TAG,e);
        }
        this.data = YSDKTextUtils.getBytesUTF8(req_data.toString());
        mHandler = handle;
    }

    @Override
    protected String getUrl() {
        return CloudGameRequestHelper.genReqUrl(CMD_ENCODE);
    }

    @Override
    protected void onRequestFailure(int errCode, String errMsg) {
        // 失败步骤1，网络失败回调
        PayInfoEncodeResponse encodeResponse = new PayInfoEncodeResponse();
        encodeResponse.parseFailureResponse(errCode, errMsg);
        if(mHandler != null) {
            mHandler.onResponse(encodeResponse);
        }
    }

    @Override
    protected void onRequestSuccess(int responseCode, SafeJSONObject res) {
        // 成功步骤1，回调parseJson
        PayInfoEncodeResponse encodeResponse = new PayInfoEncodeResponse();
        encodeResponse.parseJson(res);
        if(mHandler != null) {
            mHandler.onResponse(encodeResponse);
        }
    }
}
