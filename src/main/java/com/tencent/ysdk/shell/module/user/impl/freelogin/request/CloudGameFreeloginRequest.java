/*
 * Sends the CloudCheckLoginV2 login check for a cloud-game session. The constructor adds device,
 * channel, version and payment fields to the caller's JSON login info, stores the result as the
 * request body, and signs that exact body with HMAC-SHA256 together with a timestamp in seconds.
 * getUrl then appends base params keyed by the openId captured in the constructor.
 * setURLConnectionCustomParam sends the signature and the same timestamp as headers. Success and
 * failure are both turned into a CloudGameFreeloginResponse and passed to the handler.
 */
package com.tencent.ysdk.shell.module.user.impl.freelogin.request;

import android.text.TextUtils;
import android.util.Base64;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CipherUtils;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginRet;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserApiImpl;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserModule;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudGameFreeloginRequest extends HttpRequest {
	private static final String CMD_CLOUD_LOGIN = "CloudCheckLoginV2";
	/**
	 * This is the body that is both sent and signed. It holds the enriched JSON, or the caller's
	 * text unchanged when that text is empty or is not valid JSON.
	 */
	private String mLoginInfo;
	private HttpResponseHandler<CloudGameFreeloginResponse> mRspHandler;
	/**
	 * Taken from hostUserID. It stays null if parsing fails before that point, and getUrl then
	 * builds its params with a null openId.
	 */
	private String openId;

	private String mSecretDigest;
	/**
	 * Seconds since the epoch as text, set once so that the signed value and the Auth-Request-Time
	 * header match; for example 12345678 ms gives "12345".
	 */
	private String mCurrTime;

	// 云游平台密钥
	private static final String SECRET_ID = "ysdk";
	private static final String SECRET_KEY = "YOUR_CLOUD_GAME_SECRET_KEY";
	// 协议字段
	private static final String CONTENT_TYPE = "json";
	// 请求Header参数名
	private static final String HEADER_PARAMS_AUTH_SECRET_ID = "Auth-Secret-ID";
	private static final String HEADER_PARAMS_AUTH_SECRET_DIGEST = "Auth-Secret-Digest";
	private static final String HEADER_PARAMS_AUTH_REQUEST_TIME = "Auth-Request-Time";

	public CloudGameFreeloginRequest(String loginInfo,
			HttpResponseHandler<CloudGameFreeloginResponse> handler) {
		super("");
		if (!TextUtils.isEmpty(loginInfo)) {
			try {
				// 时间戳
				mCurrTime = String.valueOf(System.currentTimeMillis() / 1000);
				JSONObject jo = new JSONObject(loginInfo);
				// Rewrites hostAppid as a string, so a numeric 1234 goes out as "1234". A missing
				// key becomes the text "null", because opt returns null and String.valueOf renders
				// null that way.
				jo.put("hostAppid", String.valueOf(jo.opt("hostAppid")));
				openId = String.valueOf(jo.opt("hostUserID"));
				jo.put("hostUserID", openId);
				jo.put("imei", DeviceUtils.getQImei());
				jo.put("channel", YSDKApi.getChannelId());
				jo.put("regchannel", YSDKApi.getRegisterChannelId());
				jo.put("platform", "yybcloudgame");
				jo.put("version", YSDKApi.getVersion());
				jo.put("openappid", YSDKSystem.getInstance().getQQAppId());
				jo.put("offerid", FreeLoginUserApiImpl.getInstance().getOfferId());
				jo.put("loginMode", FreeLoginUserApiImpl.getInstance().getLoginMode());
				jo.put("cloudPayToken", FreeLoginUserApiImpl.getInstance().getPayToken());
				mLoginInfo = jo.toString();

			} catch (JSONException e) {
				// On bad JSON the failure is reported with flag 103101, and the raw text is still
				// sent and signed, so the request goes out instead of stopping here.
				FreeLoginRet ret = new FreeLoginRet();
				ret.ret = -1;
				ret.flag = 103101;
				ret.msg = "request exception:" + e.toString() + ", loginInfo:" + loginInfo;
				FreeLoginUserModule.reportFreeLoginEvent(ret,
						System.currentTimeMillis() / 1000);
				mLoginInfo = loginInfo;
				Logger.e("sandbox", e);
			}
		} else {
			mLoginInfo = loginInfo;
		}
		// 请求体含支付token，不写入日志
		Logger.d("YSDK_FREE_LOGIN", "CloudGameFreeloginRequest>>");
		data = YSDKTextUtils.getBytesUTF8(mLoginInfo);
		// The signed text is six lines joined by "\n": POST, /cmd/CloudCheckLoginV2, json, the
		// secret id, the time and the body. The body here must be byte-for-byte what data carries.
		// The 32-byte HMAC-SHA256 encodes to 44 Base64 characters, with no line break (a header
		// value may not hold one).
		mSecretDigest = Base64.encodeToString(CipherUtils.hmacSha256(
				YSDKTextUtils.getBytesUTF8(YSDKTextUtils.join("\n", new String[] { "POST",
						"/cmd/" + CMD_CLOUD_LOGIN, CONTENT_TYPE, SECRET_ID,
						mCurrTime, mLoginInfo })), YSDKTextUtils
						.getBytesUTF8(SECRET_KEY)), Base64.NO_WRAP);
		mRspHandler = handler;
	}

	@Override
	protected String getUrl() {
		// If getBaseParams throws, the exception is swallowed and the URL carries only the command
		// path.
		String ysdk_params = "";
		try {
			ysdk_params = getBaseParams(ePlatform.QQ, openId);
		} catch (Exception e) {
		}
		return CloudGameRequestHelper.genReqUrl(CMD_CLOUD_LOGIN) + ysdk_params;
	}

	@Override
	protected void onRequestFailure(int statusCode, String result) {
		// Failure and success reach the same handler; with no handler the parsed response is
		// dropped.
		CloudGameFreeloginResponse rsp = new CloudGameFreeloginResponse();
		rsp.parseFailureResponse(statusCode, result);
		if (mRspHandler != null) {
			mRspHandler.onResponse(rsp);
		}
	}

	@Override
	public void setURLConnectionCustomParam(HttpURLConnection urlConnection) {
		super.setURLConnectionCustomParam(urlConnection);

		// Content-Type repeats the "json" line of the signed text. The digest and time headers
		// reuse the constructor's values, so the server can recompute the same HMAC.
		urlConnection.setRequestProperty("Content-Type", CONTENT_TYPE);
		urlConnection.setRequestProperty(HEADER_PARAMS_AUTH_SECRET_ID, SECRET_ID);
		// 设置请求的sign
		urlConnection.setRequestProperty(HEADER_PARAMS_AUTH_SECRET_DIGEST,
				mSecretDigest);
		// 设置请求的时间戳
		urlConnection.setRequestProperty(HEADER_PARAMS_AUTH_REQUEST_TIME,
				String.valueOf(mCurrTime));
	}

	@Override
	protected void onRequestSuccess(int statusCode, SafeJSONObject jsonObject) {
		CloudGameFreeloginResponse rsp = new CloudGameFreeloginResponse();
		rsp.parseSuccessResponse(statusCode, jsonObject);
		if (mRspHandler != null) {
			mRspHandler.onResponse(rsp);
		}
	}
}
