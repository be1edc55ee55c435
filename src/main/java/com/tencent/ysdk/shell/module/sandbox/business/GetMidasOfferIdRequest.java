/*
 * Builds the JSON body for the GetMidasOfferid command and stores it as UTF-8 bytes in data. The
 * body holds the device id, the app id, the open id of the logged-in user and, for guest or QQ
 * logins only, a login token. The URL comes from CloudGameRequestHelper. On a network failure and
 * on a reply alike, the outcome is wrapped in a new GetMidasOfferIdResponse and passed to the
 * handler given to the constructor, if that handler is not null.
 */
package com.tencent.ysdk.shell.module.sandbox.business;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserApiImpl;
import com.tencent.ysdk.shell.module.user.impl.freelogin.request.CloudGameRequestHelper;
import com.tencent.ysdk.shell.module.user.impl.guest.GuestUserApi;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMidasOfferIdRequest extends HttpRequest {
    private static final String TAG = "sandbox_pay";
    private HttpResponseHandler<GetMidasOfferIdResponse> mHandler;
    private static final String CMD_OFFER_ID = "GetMidasOfferid" ;
    public GetMidasOfferIdRequest(HttpResponseHandler<GetMidasOfferIdResponse> handle) {
        super("GetMidasOfferIdRequest");
        mHandler = handle;
        JSONObject req_data = new JSONObject();
        try {
            req_data.put("qimei", DeviceUtils.getQImei());
            req_data.put("appid", YSDKSystem.getInstance().getQQAppId());
            // The body is built once, at construction, so the login state read here is what gets
            // sent, even if the login changes before sending.
            req_data.put("openid",UserApi.getInstance().getLoginRecord().open_id);
            // Guest logins send their pay token and QQ logins send the free-login token; any other
            // platform sends no openkey field.
            if (UserApi.getInstance().getLoginPlatform() == ePlatform.Guest) {
                String openKey = GuestUserApi.getInstance().getLoginRecord().getPayToken();
                req_data.put("openkey", openKey);
            }
            else if(UserApi.getInstance().getLoginPlatform() == ePlatform.QQ) {
                String openKey = FreeLoginUserApiImpl.getInstance().getToken();
                req_data.put("openkey", openKey);
            }
        } catch (JSONException e) {
            Logger.e(TAG,e);
        }
        Logger.d(TAG,"GetMidasOfferIdRequest");
        this.data = YSDKTextUtils.getBytesUTF8(req_data.toString());
    }

    @Override
    protected String getUrl() {
        return CloudGameRequestHelper.genReqUrl(CMD_OFFER_ID);
    }

    @Override
    protected void onRequestFailure(int errCode, String errMsg) {
        // 失败步骤1，网络失败回调
        GetMidasOfferIdResponse getMidasOfferIdResponse = new GetMidasOfferIdResponse();
        // Failure and success both give the same handler a new response object, so the handler has
        // to tell the two apart from that response's own fields.
        getMidasOfferIdResponse.parseFailureResponse(errCode, errMsg);
        if(mHandler != null) {
            mHandler.onResponse(getMidasOfferIdResponse);
        }
    }

    @Override
    protected void onRequestSuccess(int responseCode, SafeJSONObject res) {
        // 成功步骤1，回调parseJson
        GetMidasOfferIdResponse getMidasOfferIdResponse = new GetMidasOfferIdResponse();
        getMidasOfferIdResponse.parseJson(res);
        if(mHandler != null) {
            mHandler.onResponse(getMidasOfferIdResponse);
        }
    }
}
