/*
 * Runs a WeChat QR-code login inside a hosting Activity. auth() shows a loading indicator and asks
 * QRCodeModel for signed auth parameters. On success those parameters start a WeChat OpenSDK
 * diff-device OAuth session, whose callbacks update QRCodeView as the code arrives, is scanned and
 * finishes. A finished or cancelled login is packed into an Intent aimed at the app's launch
 * Activity, handed to YSDKSystem.handleIntent, and then the hosting Activity is finished. Each
 * step also reports a stat event through reportWXScanEvent, and endAuth stops the OAuth session
 * and detaches its listeners.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.ysdk.module.user.impl.wx.qrcode.IQRCodePresenter;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserModule;

import java.util.HashMap;
import java.util.Map;

public class QRCodePresenter implements IQRCodePresenter {

	private static final String EVENT_START = "YSDK_User_Login_FirstScanLogin_WX_START";
	private static final String EVENT_SCAN = "YSDK_User_Login_FirstScanLogin_WX_SCAN";
	private static final String EVENT_API = "YSDK_User_Login_FirstScanLogin_WX_API_REQUEST";
	private static final String EVENT_RESULT = "YSDK_User_Login_FirstScanLogin_WX_RESULT";
	private static final String STAT_LOGIN_PLATFORM_WX = "wx";
	// 内部使用的的错误码
	private static final int ERROR_CODE_NATIVE = -1000;

	private Activity mActivity;
	private QRCodeView qrCodeView;
	private QRCodeModel qrCodeModel;
	/**
	 * Stays null until the first successful parameter request creates it, then is reused for later
	 * requests; endAuth relies on that null check.
	 */
	private IDiffDevOAuth oAuth;

	public QRCodePresenter(Activity activity) {
		// Must be assigned before the view and model are built, because QRCodeView's constructor
		// reads it back through getActivity() to find its widgets.
		mActivity = activity;
		qrCodeView = new QRCodeView(this);
		qrCodeModel = new QRCodeModel(this);
	}

	/**
	 * Builds a fresh presenter on every call, so each caller gets its own view bindings and OAuth
	 * session rather than a shared instance.
	 */
	public static QRCodePresenter getInstance(Activity activity) {
		QRCodePresenter qrPresenter = new QRCodePresenter(activity);
		return qrPresenter;
	}

	private void requestQRCode(String appId, String scope, String noceStr, String timeStamp, String signature) {

		Logger.d("QRCode", "QRAuth requestQRCode");
		Logger.d("YSDK_LOGIN_WX", "wx auth");

		if (oAuth == null) {
			oAuth = DiffDevOAuthFactory.getDiffDevOAuth();
		}
		// The listener's callbacks drive the rest of the flow: onAuthGotQrcode draws the code,
		// onQrcodeScanned changes the tip, and onAuthFinish delivers the outcome and closes the
		// Activity.
		oAuth.auth(appId, scope, noceStr, timeStamp, signature, new OAuthListener() {
			@Override
			public void onAuthGotQrcode(String qrHref, byte[] qrcode) {
				Logger.d("QRCode", "QRCode Path :" + qrHref);
				Logger.d("QRCode", "QRCode byte length :" + ((qrcode == null) ? 0 : qrcode.length));
				qrCodeView.showQRCode(qrcode);
				// Loading is hidden even when showQRCode ignored a null byte array, so a null
				// image leaves neither spinner nor code visible.
				qrCodeView.hideLoading();
			}

			@Override
			public void onAuthFinish(OAuthErrCode errcode, String authCode) {
				Logger.d("YSDK_LOGIN_WX", "wx auth finish " + errcode.name());
				qrCodeView.hideQRCode();
				// The numeric code, enum name and auth code become the wx_errCode, wx_errStr and
				// wx_code extras of the result Intent.
				responseAuthResult(errcode.getCode(), errcode.name(), authCode);
			}

			@Override
			public void onQrcodeScanned() {
				qrCodeView.showScanedInfo();
				reportWXScanEvent(EVENT_SCAN, "", 0, "", null, System.currentTimeMillis(), true);
			}

		});
	}

	private void requestQRCodeParam() {

		Logger.d("QRCode", "QRAuth requestQRCodeParam");

		qrCodeModel.requestForAuthParam(new QRCodeModel.AuthParamCallBack() {
			@Override
			public void onSuccess(String appId, String scope, String nonceStr, String timeStamp, String signature) {
				Logger.d("YSDK_LOGIN_WX", "wx request qr succ");
				// The OAuth session is started before EVENT_API is reported, so the success event
				// records that the parameters arrived, not that a code was shown.
				requestQRCode(appId, scope, nonceStr, timeStamp, signature);
				reportWXScanEvent(EVENT_API, "", 0, "", null, System.currentTimeMillis(), true);
			}

			@Override
			public void onError(int errCode, String msg) {
				Logger.d("YSDK_LOGIN_WX", "wx request qr fail " + errCode + " , msg " + msg);
				// On failure only the spinner is hidden and a stat event is sent; no QR code is
				// drawn and the Activity stays open.
				qrCodeView.hideLoading();
				Logger.e("QRCode", "ErrCode: " + errCode + " Err:" + msg);

				reportWXScanEvent(EVENT_API, "", errCode, msg, null, System.currentTimeMillis(), true);
			}
		});
	}

	@Override
	public void auth() {

		Logger.d("QRCode", "QRAuth Start");
		Logger.d("YSDK_LOGIN_WX", "wx qr auth");

		// Catches only exceptions thrown while starting; EVENT_START is reported with 0 on a clean
		// start, or with ERROR_CODE_NATIVE if showLoading or the parameter request throws.
		try {
			// 显示loading
			qrCodeView.showLoading();
			// 请求二维码参数
			requestQRCodeParam();
			reportWXScanEvent(EVENT_START, "", 0, "", null, System.currentTimeMillis(), true);

		} catch (Exception e) {
			e.printStackTrace();
			reportWXScanEvent(EVENT_START, "", ERROR_CODE_NATIVE, "Native Exception", null, System.currentTimeMillis(),
					true);
		}

	}

	@Override
	public void endAuth() {
		Logger.d("QRCode", "QRAuth Stop");

		if (oAuth != null) {
			oAuth.stopAuth();
			// Detaching the listener after stopAuth means the anonymous listener from
			// requestQRCode receives no further callbacks.
			oAuth.removeAllListeners();
		}
	}

	public Activity getActivity() {
		return mActivity;
	}

	@Override
	public void responseAuthCancel() {

		Logger.d("QRCode", "QRAuth responseAuthCancel");
		PackageManager pm = mActivity.getPackageManager();
		// getLaunchIntentForPackage returns null when the package has no launch Activity; the
		// following dereference then throws, the catch absorbs it, nothing is delivered, and
		// finally still closes the Activity.
		Intent launchIntent = pm.getLaunchIntentForPackage(mActivity.getPackageName());
		try {
			String activityName = launchIntent.getComponent().getClassName();
			// The launch Activity class is loaded by name so an explicit Intent can target it.
			Class mainActivityClass = Class.forName(activityName);
			Intent intent = new Intent(mActivity, mainActivityClass);
			// NEW_TASK plus CLEAR_TOP reuses the launch Activity if it is already in its task and
			// clears anything stacked above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// The extras mimic a WeChat response and carry WXUserModule.WX_QR_LOGIN_TRANSACTION,
			// so the cancel looks like a normal result with the cancel code and an empty auth
			// code.
			intent.putExtra("wx_callback", "onResp");
			int errCode = OAuthErrCode.WechatAuth_Err_Cancel.getCode();
			intent.putExtra("wx_errCode", errCode);
			intent.putExtra("wx_errStr", OAuthErrCode.WechatAuth_Err_Cancel.name());
			intent.putExtra("wx_transaction", WXUserModule.WX_QR_LOGIN_TRANSACTION);
			intent.putExtra("wx_code", "");
			YSDKSystem.getInstance().handleIntent(intent);

			// Here the result event is sent after handleIntent; in responseAuthResult it is sent
			// before.
			reportWXScanEvent(EVENT_RESULT, "", OAuthErrCode.WechatAuth_Err_Cancel.getCode(),
					OAuthErrCode.WechatAuth_Err_Cancel.name(), null, System.currentTimeMillis(), true);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The Activity is finished whether or not delivery succeeded.
			mActivity.finish();
		}

	}

	public void responseAuthResult(int errCode, String errStr, String code) {

		Logger.d("QRCode", "QRAuth responseAuthResult");
		Logger.d("YSDK_LOGIN_WX", "wx responseAuthResult " + errCode + " , errStr : " + errStr);

		PackageManager pm = mActivity.getPackageManager();
		Intent launchIntent = pm.getLaunchIntentForPackage(mActivity.getPackageName());
		try {
			String activityName = launchIntent.getComponent().getClassName();
			Class mainActivityClass = Class.forName(activityName);
			Intent intent = new Intent(mActivity, mainActivityClass);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			intent.putExtra("wx_callback", "onResp");
			intent.putExtra("wx_errCode", errCode);
			intent.putExtra("wx_errStr", errStr);
			intent.putExtra("wx_transaction", WXUserModule.WX_QR_LOGIN_TRANSACTION);
			intent.putExtra("wx_code", code);

			// The auth code is passed as the stat ticket, so a successful login reports it under
			// "ticket".
			reportWXScanEvent(EVENT_RESULT, code, errCode, errStr, null, System.currentTimeMillis(), true);

			Logger.d("YSDK_LOGIN_WX", "wx handleIntent");
			YSDKSystem.getInstance().handleIntent(intent);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mActivity.finish();
		}

	}

	/**
	 * When eventMap is non-null it is filled in place, so the caller's map gains these keys. Every
	 * call in this class passes null, and a null ticket is recorded as the text "null" because of
	 * the string concatenation.
	 */
	protected void reportWXScanEvent(String stepName, String ticket, int errorCode, String errorMsg,
			Map<String, String> eventMap, long cost, boolean isAll) {
		Map<String, String> map = null;
		if (eventMap != null) {
			map = eventMap;
		} else {
			map = new HashMap<String, String>();
		}

		// A failure while reading channel or offer id is only printed, and the event is still
		// reported with whatever keys were already added.
		try {
			map.put("ticket", "" + ticket);
			map.put("channel", YSDKSystem.getInstance().getChannelId());
			map.put("offerid", YSDKSystem.getInstance().getOfferId());
			map.put("loginPlatform", STAT_LOGIN_PLATFORM_WX);
			map.put("loginType", "5");

			String errorCodeStr = String.valueOf(errorCode);
			map.put("loginErrorCode", errorCodeStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		StatHelper.reportApiEventWithDeviceInfo(stepName, errorCode, errorMsg, map, cost, isAll);

		// stepName must be non-null. Result events also produce a login-level event: Success when
		// errorCode equals the WechatAuth_Err_OK code, otherwise Fail, which covers the cancel
		// path too.
		if (stepName.equals(EVENT_RESULT)) {
			if (errorCode == OAuthErrCode.WechatAuth_Err_OK.getCode()) {
				StatHelper.reportEventData("YSDK_User_Login_Success", errorCode, errorMsg, map, cost, isAll,
						StatConstants.EventType.Click, "");
			} else {
				StatHelper.reportEventData("YSDK_User_Login_Fail", errorCode, errorMsg, map, cost, isAll,
						StatConstants.EventType.Click, "");
			}

		}
	}
}
