/*
 * Implements QQ login for the user module. It starts interactive login through the Tencent open
 * SDK object, restores a stored or wake-up login record, and checks each candidate record with the
 * YSDK server. The outcome goes to the game's UserListener and to statistics. Public calls only
 * post messages: interactive login runs on the handler built on looper 0, and all other work,
 * including the real-name retry, runs on the handler built on looper 1. Server replies go to
 * QQUserCheckResponesHandler, which either finishes the login or hands it to the anti-addiction
 * check and QQLoginAntiAddictCallback; the cached record mLocalLoginRet is shared by every path.
 */
package com.tencent.ysdk.shell.module.user.impl.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.framework.verification.UserTips;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.LoginReportHelper;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;
import com.tencent.ysdk.shell.module.user.impl.UserInnerPersonInfo;
import com.tencent.ysdk.shell.module.user.impl.qq.db.QQUserTableModel;
import com.tencent.ysdk.shell.module.user.impl.qq.request.QQQueryUserInfoResponse;
import com.tencent.ysdk.shell.module.user.impl.qq.request.QQQureyUserInfoRequest;
import com.tencent.ysdk.shell.module.user.impl.qq.request.QQUserCheckRequest;
import com.tencent.ysdk.shell.module.user.impl.qq.request.QQUserCheckResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QQUserModule extends Module implements UserInnerInterface {
	/**
	 * Message codes: 1 is handled only by HandlerInUI, and 2 to 5 only by dealWithBGMessage, so a
	 * code posted to the other handler is ignored.
	 */
	protected static final int MSG_QQ_AUTH_LOGIN = 1;
	protected static final int MSG_QQ_LOCAL_LOGIN = 2;
	protected static final int MSG_QQ_LAUNCH_LOGIN = 3;
	protected static final int MSG_QQ_QUERY_USER = 4;
	protected static final int MSG_QQ_REALNAME_LOGIN= 5;
	
	public static final String LOG_TAG = "YSDK_USER_QQ";
	private static final String STAT_EVENT_NAME_QUERY_USER = "YSDK_User_UserInfo_QQ";
	private static final String STAT_LOGIN_PLATFORM_QQ = "qq";
	/**
	 * Lifetimes in seconds: 3600*24*90 = 7,776,000 (90 days) for an access token taken from a
	 * wake-up intent, and 3600*24*6 = 518,400 (6 days) for every pay token this class stamps.
	 */
	private static final int DEFAULT_QQ_ACCESSTOKEN_EXPIRATION = 3600 * 24 * 90;
	private static final int DEFAULT_QQ_PATYOKEN_EXPIRATION = 3600 * 24 * 6;
	/**
	 * Margins subtracted from the expiry times in getQQUserLoginRet: 43,200 s for the pay token
	 * and 86,400 s for the access token, so a record counts as expired half a day or one day
	 * early.
	 */
	private static final int DEFAULT_QQ_PAYTOKEN_BUFFER = 3600 * 12;
	private static final int DEFAULT_QQ_ACCESSTOKEN_BUFFER = 3600 * 24;
	private static final String EVENT_QQ_FIRST_LOGIN = "YSDK_User_Login_FirstLogin_QQ";
	private static final String EVENT_QQ_LOCAL_LOGIN = "YSDK_User_Login_LocalLogin_QQ";
	private static final String EVENT_QQ_Timer_LOGIN = "YSDK_User_Login_TimerLogin_QQ";
	private static final String EVENT_QQ_LAUNCHER_LOGIN = "YSDK_User_Login_LauncherLogin_QQ";
	private Tencent mTencent = null;
	private Context mContext = null;
	private Handler mUiHandler = null;
	private Handler mBgHandler = null;
	private UserListener mUserListener = null;
	/**
	 * Cached last login record. It is filled lazily from the database, replaced by every save and
	 * cleared by logout, and getQQUserLoginRet rewrites its ret and flag in place on each read.
	 */
	private QQUserLoginRet mLocalLoginRet = null;
	/**
	 * Record built from the last QQ wake-up intent; launchLoginAsync reads it and getLaunchRecord
	 * returns it as is.
	 */
	private QQUserLoginRet mLaunchLoginRet = null;
	/**
	 * One callback shared by every interactive login. Its LoginRequest is swapped before each
	 * login and each activity result, so the ticket and start time it reports belong to the latest
	 * request.
	 */
	private QQLoginCallback mLoginCallback = new QQLoginCallback();

	/**
	 * QQ登陆业务逻辑实现类的默认构造函数
	 */
	public QQUserModule() {
		super();
		name = "user_qq";
		Logger.d("YSDK_DOCTOR", "new QQUserModule");
	}

	/**
	 * 初始化qq登陆模块相关资源
	 */
	@Override
	public void init() {
		Logger.d(LOG_TAG, "QQUserModule init start");
		mContext = YSDKSystem.getInstance().getApplicationContext();
		String APPID = YSDKSystem.getInstance().getQQAppId();

		// Without an app id no Tencent instance is created and mTencent stays null. authLoginAsync
		// then fails with flag 1005, and setLoginInfoToOpenSDK and logout skip the SDK.
		if (!YSDKTextUtils.ckIsEmpty(APPID)) {
			UserTips.showQQInitTips();

			mTencent = Tencent.createInstance(APPID, mContext);
		} else {
			Logger.e("appid or appkey may be null");
		}

		Logger.d(LOG_TAG, "OpenSDK: 3.5.2.lite");
		Logger.d(LOG_TAG, "QQClient: " + YSDKSystem.getInstance().getPlatformAppVersion(ePlatform.QQ));

		// Both handlers are created here, so init must run before login, loginWithLocalRecord,
		// loginWithLaunchRecord or queryUserInfo, since those only post to them.
		Looper uiLooper = YSDKSystem.getInstance().getLooper(0);
		mUiHandler = new HandlerInUI(uiLooper);

		Looper bgLooper = YSDKSystem.getInstance().getLooper(1);
		mBgHandler = new HandlerInBG(bgLooper);

		// Loading the stored record also pushes its open id and access token into the open SDK at
		// start-up, whether or not getQQUserLoginRet marked it expired.
		mLocalLoginRet = getQQUserLoginRet();
		if (mLocalLoginRet != null) {
			setLoginInfoToOpenSDK(mLocalLoginRet.open_id, mLocalLoginRet.access_token, mLocalLoginRet.access_token_expire);
		}

		Logger.d(LOG_TAG, "QQUserModule init end");
	}

	/**
	 * 自校验接口
	 */
	@Override
	protected void selfCheck() {
		QQUserModuleSelfCheck.checkSDKConfig();
	}

	/**
	 * 业务接口 - 设置监听器
	 * @param listener 监听器
	 */
	@Override
	public void setUserListener(UserListener listener) {
		Logger.d("YSDK_DOCTOR", "QQ OK-setUserListener");
		mUserListener = listener;
	}

	/**
	 * 业务接口 - 发起登陆请求
	 */
	@Override
	public void login() {
		Logger.d("YSDK_DOCTOR", "QQ OK-login");

		// Posted to the looper-0 handler, which runs authLoginAsync; the result comes back later
		// through mLoginCallback.
		Message msg = new Message();

		msg.what = MSG_QQ_AUTH_LOGIN;

		mUiHandler.sendMessage(msg);
	}

	/**
	 * 业务接口 - 以拉起记录登录
	 */
	@Override
	public void loginWithLaunchRecord() {
		Logger.d("YSDK_DOCTOR", "QQ OK-loginWithLaunchRecord");
		Message msg = new Message();

		msg.what = MSG_QQ_LAUNCH_LOGIN;

		mBgHandler.sendMessage(msg);
	}

	/**
	 * 业务接口 - 本地登录态登录
	 */
	@Override
	public void loginWithLocalRecord(boolean isAuto) {
		Logger.d("YSDK_DOCTOR", "QQ OK-loginWithLocalRecord");

		Message msg = new Message();

		msg.what = MSG_QQ_LOCAL_LOGIN;
		// The Boolean in obj picks autoLoginAsync when true and localLoginAsync otherwise. Auto
		// login never notifies the game on success.
		msg.obj = isAuto;

		mBgHandler.sendMessage(msg);
	}

	/**
	 * 业务接口 - 内存中假登录（QQ不支持）
	 */
	@Override
	public void loginWithMemory() {
		Logger.d("YSDK_DOCTOR", "QQ not support this kind of login");
	}

	/**
	 * 业务接口 - 获取登陆记录，例如登陆凭证等信息
	 * @return 登录态信息
	 */
	@Override
	public UserLoginRet getLoginRecord() {
		Logger.d(LOG_TAG, "QQ OK-getLoginRecord");
		// Reading through getQQUserLoginRet first refreshes ret and flag from the expiry times, so
		// an expired record comes back with ret 1.
		return qqUserLoginRet2UserLoginRet(getQQUserLoginRet());
	}

	/**
	 * 业务接口 - 获取启动信息
	 * @return 启动信息
	 */
	@Override
	public UserLoginRet getLaunchRecord() {
		// Null until handleIntent has seen a QQ wake-up intent, and again after logout.
		return mLaunchLoginRet;
	}

	/**
	 * 业务接口 - 登出
	 */
	@Override
	public void logout() {
		Logger.d("YSDK_DOCTOR", "QQ OK-logout");

		// The memory copies and the stored table are cleared before the SDK session ends, so a
		// later getLoginRecord reloads from the emptied database.
		mLocalLoginRet = null;
		mLaunchLoginRet = null;
		QQUserTableModel.clearUserLoginRet();

		if (mTencent != null && mTencent.isSessionValid()) {
			mTencent.logout(mContext);
		}
	}

	/**
	 * 业务接口 - 查询用户信息
	 * @param listener 用户关系信息的监听器
	 */
	@Override
	public void queryUserInfo(UserRelationListener listener) {
		Logger.d(LOG_TAG, "QQ OK-queryUserInfo");

		// The listener rides in msg.obj; a null listener makes the result go to the game's
		// UserListener instead.
		Message msg = mBgHandler.obtainMessage(MSG_QQ_QUERY_USER);
		msg.obj = listener;
		mBgHandler.sendMessage(msg);
	}

	/**
	 * 业务接口 - 获取平台对象
	 * @return 平台对象，此处为Tencent
	 */
	@Override
	public Object getPlatformObject() {
		return mTencent;
	}

	/**
	 * 业务接口 - 处理启动意图
	 * @param intent 启动意图
	 */
	@Override
	public WakeupRet handleIntent(Intent intent) {
		Logger.d("YSDK_DOCTOR", "QQ handleIntent");

		if (intent == null) {
			return null;
		}

		// The platform marker is looked up under "platformId" first and "platform" second. A value
		// of "qq_m", or any non-empty "current_uin", counts as a QQ wake-up; anything else returns
		// null.
		Bundle b = intent.getExtras();
		String scheme = b.getString("platformId");
		if (YSDKTextUtils.ckIsEmpty(scheme)) {
			scheme = b.getString("platform");
		}

		if ("qq_m".equals(scheme)) {
			return handleQQIntent(intent);
		}

		scheme = b.getString("current_uin");
		if (!YSDKTextUtils.ckIsEmpty(scheme)) {
			return handleQQIntent(intent);
		}

		return null;
	}

	private WakeupRet handleQQIntent(Intent intent) {
		Bundle b = intent.getExtras();
		// The open id falls back from "openid" to "current_uin".
		String open_id = b.getString("openid");
		if (YSDKTextUtils.ckIsEmpty(open_id)) {
			open_id = b.getString("current_uin");
		}
		WakeupRet wakeupRet = new WakeupRet();
		wakeupRet.platform = 1;
		wakeupRet.open_id = open_id;
		wakeupRet.ext_info = CommonUtils.bundleToVector(b);
		QQUserLoginRet qqRet = new QQUserLoginRet();
		qqRet.platform = 1;
		qqRet.open_id = open_id;
		String openKey = b.getString("atoken");
		String pfKey = b.getString("ptoken");
		// The record becomes usable only when both "atoken" and "ptoken" are present: ret is 0,
		// access expiry is now+7,776,000 and pay expiry is now+518,400. Otherwise launchLoginAsync
		// rejects it.
		if (!YSDKTextUtils.ckIsEmpty(openKey) && !YSDKTextUtils.ckIsEmpty(pfKey)) {
			long now = System.currentTimeMillis() / 1000;
			qqRet.flag = 103002;
			qqRet.access_token = openKey;
			qqRet.access_token_expire = now + DEFAULT_QQ_ACCESSTOKEN_EXPIRATION;
			qqRet.pay_token = pfKey;
			qqRet.pay_token_expire = now + DEFAULT_QQ_PATYOKEN_EXPIRATION;
			qqRet.ret = 0;
			qqRet.flag = 0;
		}
		
		// A "pfKey" extra is copied whether or not tokens were present.
		String pfKeyOSLaunch = b.getString("pfKey");
		if (!YSDKTextUtils.ckIsEmpty(pfKeyOSLaunch)) {
			qqRet.pf_key = pfKeyOSLaunch;
		}

		// Each QQ wake-up replaces the earlier launch record.
		mLaunchLoginRet = qqRet;
		return wakeupRet;
	}

	/**
	 * 传递activity result 接口，扩展登陆和分享等操作场景
	 * @param requestCode 请求代码
	 * @param resultCode 结果代码
	 * @param data 结果信息
	 * @return 处理状态
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d(LOG_TAG, "onActivityResult requestCode:" + requestCode);
		Logger.d(LOG_TAG, "onActivityResult resultCode:" + resultCode);

		// Only these two request codes go to the open SDK. A fresh LoginRequest, stamped now and
		// tagged as user login, is set on the shared callback first, because its onComplete,
		// onError and onCancel read it. Returning false leaves the result to other handlers.
		if (requestCode == 11101 || requestCode == 10102) {
			LoginRequest request = new LoginRequest();
			request.requestStartTime = System.currentTimeMillis();
			request.ticket = LoginRequest.REQUEST_TICKET_QQ_USER_LOGIN;

			mLoginCallback.setLoginRequest(request);

			Tencent.onActivityResultData(requestCode, resultCode, data, mLoginCallback);
			return true;
		}

		return false;
	}

	/**
	 * 移动端qq登陆请求
	 */
	private void authLoginAsync() {
		UserTips.showQQLoginTips();
		Activity activity = YSDKSystem.getInstance().getActivity();
		int ec = 0;

		if (mTencent != null && activity != null) {
			// Clears the SDK's open id and token before the new login; with expire 0 the remaining
			// lifetime passed on is negative.
			setLoginInfoToOpenSDK("", "", 0);

			Logger.w(LOG_TAG, activity.toString());
			LoginRequest request = new LoginRequest();
			request.requestStartTime = System.currentTimeMillis();
			request.ticket = LoginRequest.REQUEST_TICKET_QQ_USER_LOGIN;

			mLoginCallback.setLoginRequest(request);
			// The SDK reports back through mLoginCallback, either directly or via
			// onActivityResult.
			mTencent.login(activity, "all", mLoginCallback);
		} else {
			// With no SDK instance or no current activity, the game is told at once with flag 1005
			// and ec -1 is reported.
			ec = -1;
			QQUserLoginRet ret = new QQUserLoginRet();
			ret.platform = 1;
			ret.ret = 1;
			ret.flag = 1005;
			ret.msg = "qq sdk init failed";
			notifyGameLogin(ret, LoginRequest.REQUEST_TICKET_QQ_USER_LOGIN);
			reportQQLoginEvent(LoginRequest.REQUEST_TICKET_QQ_USER_LOGIN, ret, null, System.currentTimeMillis());
		}

		// The request report is sent on both branches; ec 0 means the login was started.
		LoginReportHelper.reportUserLoginRequest(ec, "1", ePlatform.QQ);
	}

	/**
	 * 处理来自于HandlerInBG的消息
	 * @param msg 消息体
	 */
	private void dealWithBGMessage(Message msg) {
		switch (msg.what) {
			case MSG_QQ_LOCAL_LOGIN:
			    // Any obj other than Boolean true, including null, takes the non-auto path.
			    if (msg.obj instanceof Boolean && (Boolean)msg.obj) {
                    Logger.w(LOG_TAG, "localLoginAsync is auto!!!");
                    autoLoginAsync();
                } else {
                    Logger.w(LOG_TAG, "localLoginAsync is not auto!!!");
                    localLoginAsync();
                }

				break;
			case MSG_QQ_LAUNCH_LOGIN:
				launchLoginAsync();
				break;
			case MSG_QQ_QUERY_USER:
				// A missing or wrongly typed listener becomes null, which routes the result to the
				// game listener.
				UserRelationListener listener = null;
				if (msg.obj instanceof UserRelationListener){
					listener = (UserRelationListener) msg.obj ;
				}else{
					Logger.w(LOG_TAG, "queryUserInfoAsync listener is null");
				}
				queryUserInfoAsync(listener);
				break;
			case MSG_QQ_REALNAME_LOGIN:
				// Posted by QQLoginAntiAddictCallback.onRequestLogin; arg1 carries the login type,
				// which is used as the visitor switch.
				if (msg.obj instanceof QQUserLoginRet) {
					verifyRealnameLoginAsync((QQUserLoginRet)msg.obj, msg.arg1);
				}
				break;
		  default:
			break;
		}
	}

    /**
     * Checks the stored record under the auto-login ticket. An expired or absent record fails at
     * once with flag 3100. A valid one goes to the server, where success is saved without
     * notifying the game and the failures named in isNotNeedNotifyUser are dropped silently.
     */
    private void autoLoginAsync() {
        Logger.d("autoLoginAsync");
        int ec = 0;

        QQUserLoginRet tempRet = getQQUserLoginRet();
        if (tempRet == null || tempRet.ret != 0) {
            tempRet = new QQUserLoginRet();
            tempRet.platform = 1;
            tempRet.ret = 1;
            tempRet.flag = 3100;
            tempRet.msg = "qq local token invalid";
            notifyGameLogin(tempRet, LoginRequest.REQUEST_TICKET_QQ_AUTO_LOGIN);
            reportQQLoginEvent(LoginRequest.REQUEST_TICKET_QQ_AUTO_LOGIN, tempRet, null, System.currentTimeMillis());
            ec = -1;
        } else {
            LoginRequest request = new LoginRequest();
            request.tempRet = tempRet;
            request.requestStartTime = System.currentTimeMillis();
            request.ticket = LoginRequest.REQUEST_TICKET_QQ_AUTO_LOGIN;

            QQUserCheckResponesHandler responesHandler = new QQUserCheckResponesHandler(request);

            QQUserCheckRequest qqUserRequest = new QQUserCheckRequest(request.ticket, tempRet, responesHandler);
            YSDKServer.getInstance().doRequest(qqUserRequest);
        }

        // Reported as "2", the value of the auto-login ticket.
        LoginReportHelper.reportUserLoginRequest(ec, "" + LoginRequest.REQUEST_TICKET_QQ_AUTO_LOGIN, ePlatform.QQ);
    }
	/**
	 * 拉起登陆异步流程
	 */
	private void launchLoginAsync() {
		int ec = 0;
		// Only a record that handleQQIntent left with ret 0 is sent. A record of another platform
		// is neither sent nor failed, yet ec 0 is still reported.
		if (mLaunchLoginRet != null && mLaunchLoginRet.ret == 0) {
			if (mLaunchLoginRet.platform == 1) {
				loginWithQQLaunchRecord(mLaunchLoginRet);
			}
		} else {
			QQUserLoginRet tempRet = new QQUserLoginRet();
			tempRet.platform = 1;
			tempRet.ret = 1;
			tempRet.flag = 3100;
			tempRet.msg = "qq launch token invalid";
			notifyGameLogin(tempRet, LoginRequest.REQUEST_TICKET_QQ_WAKEUP_LOGIN);
			reportQQLoginEvent(LoginRequest.REQUEST_TICKET_QQ_WAKEUP_LOGIN, tempRet, null, System.currentTimeMillis());
			ec = -1;
		}
		LoginReportHelper.reportUserLoginRequest(ec, "4", ePlatform.QQ);
	}

	/**
	 * 使用拉起记录向YSDK服务器校验登录态
	 * @param tempRet 拉起登录记录
	 */
	private void loginWithQQLaunchRecord(QQUserLoginRet tempRet) {
		// The wake-up ticket makes a successful server check pass the anti-addiction rules and
		// notify the game with login type 0.
		LoginRequest request = new LoginRequest();
		request.tempRet = tempRet;
		request.requestStartTime = System.currentTimeMillis();
		request.ticket = LoginRequest.REQUEST_TICKET_QQ_WAKEUP_LOGIN;

		QQUserCheckResponesHandler responesHandler = new QQUserCheckResponesHandler(request);

		QQUserCheckRequest qqUserRequest = new QQUserCheckRequest(request.ticket, tempRet, responesHandler);
		YSDKServer.getInstance().doRequest(qqUserRequest);
	}
	
	/**
	 * 处理UI线程上的消息
	 */
	private class HandlerInUI extends Handler {
		public HandlerInUI(Looper looper) {
			super(looper);
		}

		/**
		 * Only MSG_QQ_AUTH_LOGIN is acted on with this looper; other codes are ignored.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_QQ_AUTH_LOGIN:
				authLoginAsync();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 处理后台线程上的消息
	 */
	private class HandlerInBG extends Handler {
		public HandlerInBG(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			dealWithBGMessage(msg);
		}
	}
	
	/**
	 * QQ登陆回调体
	 */
	protected class QQLoginCallback implements IUiListener {
		/**
		 * Set by setLoginRequest before each use; every outcome reads its ticket and start time.
		 */
		private LoginRequest mRequest = null;

		public QQLoginCallback() {
		}
		
		public QQLoginCallback(LoginRequest request) {
			mRequest = request;
		}

		public void onWarning(int warning) {
			Logger.d(LOG_TAG, "QQLoginCallback onWarning " + warning);
		}

		/**
		 * An SDK error becomes flag 1002, with the SDK's error code and detail in msg.
		 */
		public void onError(UiError ex) {
			QQUserLoginRet tempDefaultRet = new QQUserLoginRet();
			tempDefaultRet.platform = 1;
			tempDefaultRet.ret = 1;
			tempDefaultRet.flag = 1002;
			tempDefaultRet.msg = "QQLoginCallback onError " + ex.errorCode + " " + ex.errorDetail;
			notifyGameLogin(tempDefaultRet, mRequest.ticket);
			reportQQLoginEvent(mRequest.ticket, tempDefaultRet, null, mRequest.requestStartTime);
		}

		public void setLoginRequest(LoginRequest request) {
			mRequest = request;
		}

		public void onCancel() {
			Logger.d("QQLoginCallback onCancel");

			// A user cancel is reported as flag 1001.
			QQUserLoginRet tempDefaultRet = new QQUserLoginRet();
			tempDefaultRet.ret = 1;
			tempDefaultRet.flag = 1001;
			tempDefaultRet.msg = "qq login user canceled";
			notifyGameLogin(tempDefaultRet, mRequest.ticket);
			reportQQLoginEvent(mRequest.ticket, tempDefaultRet, null, mRequest.requestStartTime);
		}

		/**
		 * Turns the SDK's JSON reply into a QQUserLoginRet. When an access token is present, it
		 * sends the record to the server for checking with the same LoginRequest.
		 */
		public void onComplete(Object arg0) {
			Logger.d("QQLoginCallback onComplete");

			JSONObject jsonObject;
			if (arg0 instanceof JSONObject) {
				jsonObject = (JSONObject) arg0;
			} else {
				Logger.d(" YSDK_LOGIN_QQ", "qq login callback obj err");
				Logger.d("QQLoginCallback onComplete \uff0carg0 instanceof JSONObject ");

				QQUserLoginRet tempDefaultRet = new QQUserLoginRet();
				tempDefaultRet.ret = 1;
				tempDefaultRet.flag = 101003;
				tempDefaultRet.msg = "QQLoginCallback onComplete \uff0carg0 instanceof JSONObject ";
				notifyGameLogin(tempDefaultRet, mRequest.ticket);
				reportQQLoginEvent(mRequest.ticket, tempDefaultRet, null, mRequest.requestStartTime);
				return;
			}

			try {
				String access_token = jsonObject.optString("access_token");
				// expires_in is relative seconds; for example "7776000" read now gives
				// access_token_expire = now + 7,776,000. A missing value makes optString return
				// "", so parseInt throws and the catch reports flag 101003.
				long expires_in = Integer.parseInt(jsonObject.optString("expires_in"));

				QQUserLoginRet newRet = new QQUserLoginRet();
				newRet.open_id = jsonObject.optString("openid");

				long seconds = System.currentTimeMillis() / 1000;
				// An empty token gives ret 1 and flag 101000, and the game is told directly
				// without asking the server.
				if (TextUtils.isEmpty(access_token)) {
					newRet.ret = 1;
					newRet.flag = 101000;
				} else {
					newRet.ret = 0;
					newRet.flag = 0;
					newRet.access_token = access_token;
					newRet.access_token_expire = seconds + expires_in;
				}

				// getString throws when "pay_token", "pf" or "pfkey" is absent, which also ends in
				// the 101003 branch even when the access token was fine.
				newRet.pay_token = jsonObject.getString("pay_token");
				// The reply carries no pay-token lifetime, so six days from now is stamped.
				newRet.pay_token_expire = seconds + DEFAULT_QQ_PATYOKEN_EXPIRATION;
				newRet.pf = jsonObject.getString("pf");
				newRet.pf_key = jsonObject.getString("pfkey");
				newRet.create_timestamp = System.currentTimeMillis();

				if (newRet.ret == 0) {
					Logger.d(" YSDK_LOGIN_QQ", "check token");
					// The new record rides in the shared request so the response handler can
					// finish, save and report it.
					mRequest.tempRet = newRet;
					QQUserCheckResponesHandler responesHandler = new QQUserCheckResponesHandler(mRequest);
					QQUserCheckRequest request = new QQUserCheckRequest(mRequest.ticket, newRet, responesHandler);
					YSDKServer.getInstance().doRequest(request);
				} else {
					Logger.d(" YSDK_LOGIN_QQ", "token empty");
					notifyGameLogin(newRet, mRequest.ticket);
					reportQQLoginEvent(mRequest.ticket, newRet, null, mRequest.requestStartTime);
				}
			} catch (Exception ex) {
				ex.printStackTrace();

				QQUserLoginRet tempDefaultRet = new QQUserLoginRet();
				tempDefaultRet.platform = 1;
				tempDefaultRet.ret = 1;
				tempDefaultRet.flag = 101003;
				tempDefaultRet.msg = ex.toString();
				notifyGameLogin(tempDefaultRet, mRequest.ticket);
				reportQQLoginEvent(mRequest.ticket, tempDefaultRet, null, mRequest.requestStartTime);
			}
		}
	};

	/**
	 * YSDK服务器qq登陆请求回调
	 */
	protected class QQUserCheckResponesHandler implements HttpResponseHandler<QQUserCheckResponse> {
		/**
		 * Carries the ticket, which decides how the response is handled, and the record to finish.
		 */
		private LoginRequest request;

		public QQUserCheckResponesHandler(LoginRequest request) {
			this.request = request;
		}

		/**
		 * 判断用户是否不需要YSDK拉起异常流程,
		 * @param resp 登陆返回体
		 * @return 是否不拉起
		 */
		private boolean isNotNeedNotifyUser(QQUserCheckResponse resp) {

			// Only the auto-login ticket stays silent, and only for flags 100000, 100101, 100102
			// and -65; every other failure notifies the game.
			if (request.ticket == LoginRequest.REQUEST_TICKET_QQ_AUTO_LOGIN) {
				if ((100000 == resp.flag)
						|| (100101 == resp.flag)
						|| (100102 == resp.flag)
						|| (-65 == resp.flag)) {
					return true;
				}
			}
			return false;
		}

		public void onResponse(QQUserCheckResponse resp) {
			if (resp.ret == 0) {
				// The server reply is merged into the pending record first, so saving and
				// reporting use the server's fields.
				request.tempRet.parseQQLoginResponse(resp);

				Map<String, String> eventMap = new HashMap<String, String>();
				eventMap.put("isFirst", String.valueOf(resp.first));

				// Auto login is reported, pushed to the SDK and saved, but it skips anti-addiction
				// and is never passed to the game listener.
				if (request.ticket == LoginRequest.REQUEST_TICKET_QQ_AUTO_LOGIN) {
					reportQQLoginEvent(request.ticket, request.tempRet, eventMap, request.requestStartTime);
					setLoginInfoToOpenSDK(request.tempRet.open_id, request.tempRet.access_token, request.tempRet.access_token_expire);
					saveQQUserLoginRetToDB(request.tempRet);
					return;
				}
				// A true result means the anti-addiction flow takes over the rest:
				// QQLoginAntiAddictCallback will save, notify or retry, so nothing more happens
				// here.
				if(AntiAddictionApi.getInstance().checkAntiAddictionLoginRules(resp.judgeLoginData,resp.visitorLoginData,
						new QQLoginAntiAddictCallback(request,eventMap), request.isCheckRealName)){
					return;
				}
				reportQQLoginEvent(request.ticket, request.tempRet, eventMap, request.requestStartTime);

				setLoginInfoToOpenSDK(request.tempRet.open_id, request.tempRet.access_token, request.tempRet.access_token_expire);

				saveQQUserLoginRetToDB(request.tempRet);

				notifyGameLogin(request.tempRet, request.ticket);
			} else {
				if (isNotNeedNotifyUser(resp)) {
					return;
				}

				// A failure reaches the game as flag 100105, with the server's flag kept in
				// errorCode. For example, a server flag of -65 on a local check gives flag 100105
				// and errorCode -65.
				QQUserLoginRet tempLoginRet = new QQUserLoginRet();
				tempLoginRet.ret = 1;
				tempLoginRet.flag = 100105;
				tempLoginRet.errorCode = resp.flag;
				tempLoginRet.msg = resp.msg;
				tempLoginRet.open_id = request.tempRet.open_id;
				
				notifyGameLogin(tempLoginRet, request.ticket);
				reportQQLoginEvent(request.ticket, tempLoginRet, null, request.requestStartTime);
				// A real-name retry that fails also closes the register window.
				if(request.isCheckRealName){
					AntiAddictionApi.getInstance().onRegisterWindowClose();
				}
			}
		}
	}

	/**
	 * ysdk鉴权请求体
	 */
	protected class LoginRequest {
		/**
		 * Ticket values also pick the login type in notifyGameLogin and the loginType string in
		 * reportQQLoginEvent.
		 */
		protected static final int REQUEST_TICKET_QQ_USER_LOGIN = 0;
		protected static final int REQUEST_TICKET_QQ_USER_CHECK_TOKEN = 1;
		protected static final int REQUEST_TICKET_QQ_AUTO_LOGIN = 2;
		protected static final int REQUEST_TICKET_QQ_WAKEUP_LOGIN = 3;
		/**
		 * Set only by verifyRealnameLoginAsync; it is passed to the anti-addiction check and, on
		 * failure, closes the register window.
		 */
		public boolean isCheckRealName = false;
		public long requestStartTime;
		public QQUserLoginRet tempRet;
		public int ticket;
	}

	/**
	 * 查询用户信息过程
	 */
	private void queryUserInfoAsync(UserRelationListener listener) {
		// Uses the cached record's open id and access token. If the record is expired, the
		// listener gets flag 3100 without a server call.
		Logger.d("queryUserInfoAsync");

		QQUserLoginRet tempRet = getQQUserLoginRet();
		if (tempRet == null || tempRet.ret != 0) {

			UserRelationRet ret = new UserRelationRet();
			ret.info_type = 1;
			ret.platform = 1;
			ret.ret = 1;
			ret.flag = 3100;

			if (listener != null){
				Logger.d("notify relation to :"+listener.toString());
				listener.OnRelationNotify(ret);
			} else {
				notifyGameRelation(ret);
			}
			reportUserInfoEvent(RelationRequest.REQUEST_TICKET_QQ_USER_LOGIN_BAD, ret.flag, ret.msg, tempRet.open_id, null, System.currentTimeMillis());
		} else {
			// The request keeps the open id so a server failure can fall back to the locally
			// stored person.
			tempRet = getQQUserLoginRet();

			RelationRequest request = new RelationRequest();
			request.requestStartTime = System.currentTimeMillis();
			request.openId = tempRet.open_id;
			request.listener = listener;

			QQQureyUserInfoResponesHandler responesHandler = new QQQureyUserInfoResponesHandler(request);
			QQQureyUserInfoRequest qqRequest = new QQQureyUserInfoRequest(tempRet.open_id, tempRet.access_token, responesHandler);
			YSDKServer.getInstance().doRequest(qqRequest);
		}
	}

	/**
	 * 通知游戏登陆以何种方式登陆成功
	 * @param originLoginRet 原始登陆凭证
	 * @param ticket 登陆方式
	 */
	private void notifyGameLogin(QQUserLoginRet originLoginRet, int ticket) {
		// A null record is replaced by a flag 1002 failure, so the game always receives a result
		// when a listener is set.
		QQUserLoginRet tempQQUserLoginRet = originLoginRet;
		if (tempQQUserLoginRet == null) {
			tempQQUserLoginRet = new QQUserLoginRet();
			tempQQUserLoginRet.ret = 1;
			tempQQUserLoginRet.flag = 1002;
			tempQQUserLoginRet.msg = "notify game login ret is null";
		}
		// Ticket to login type: user login and wake-up both give 0, check-token gives 1 and auto
		// gives 2; unknown tickets leave the type unchanged.
		switch (ticket) {
		case LoginRequest.REQUEST_TICKET_QQ_USER_LOGIN:
			tempQQUserLoginRet.setLoginType(0);
			break;
		case LoginRequest.REQUEST_TICKET_QQ_USER_CHECK_TOKEN:
			tempQQUserLoginRet.setLoginType(1);
			break;
		case LoginRequest.REQUEST_TICKET_QQ_AUTO_LOGIN:
			tempQQUserLoginRet.setLoginType(2);
			break;
		case LoginRequest.REQUEST_TICKET_QQ_WAKEUP_LOGIN:
			tempQQUserLoginRet.setLoginType(0);
			break;
		default:
			break;
		}
		// Without a listener the result is dropped.
		if (mUserListener != null && tempQQUserLoginRet != null) {
			UserLoginRet toGameRet = qqUserLoginRet2UserLoginRet(tempQQUserLoginRet);
			mUserListener.OnLoginNotify(toGameRet);
		}
	}

	/**
	 * 通知游戏用户关系数据查询结果
	 * @param relationRet 返回体
	 */
	private void notifyGameRelation(UserRelationRet relationRet) {
		if (mUserListener != null && relationRet != null) {
			mUserListener.OnRelationNotify(relationRet);
		}
	}

	/**
	 * QQ用户信息查询回调体
	 */
	private class QQQureyUserInfoResponesHandler implements HttpResponseHandler<QQQueryUserInfoResponse> {
		private RelationRequest request = null;
		public QQQureyUserInfoResponesHandler(RelationRequest request) {
			this.request = request;
		}
		public void onResponse(QQQueryUserInfoResponse resp) {
			dealWithQueryUserInfoResponse(resp, request);
		}
	}

	/**
	 * 处理查询用户信息返回体的结果
	 * @param resp 返回结果体
	 * @param request 请求体
	 */
	private void dealWithQueryUserInfoResponse(QQQueryUserInfoResponse resp, RelationRequest request) {
		// ret.persons receives at most one entry.
		UserRelationRet ret = new UserRelationRet();
		ret.info_type = 1;
		ret.platform = 1;
		if (resp.ret == 0) {
			UserInnerPersonInfo qqUserInfo = resp.info;
			// A server success that carries no info is reported as flag 3201.
			if (qqUserInfo == null) {
				ret.ret = 1;
				ret.flag = 3201;
				ret.msg = resp.toString();
				reportUserInfoEvent(RelationRequest.REQUEST_TICKET_QQ_USER_REMOTE_BAD, ret.flag, ret.msg, request.openId,
						null, request.requestStartTime);
			} else {
				ret.ret = 0;
				ret.flag = 0;
				ret.msg = "qq query user info succ!";
				ret.persons.add(qqUserInfo);
				reportUserInfoEvent(RelationRequest.REQUEST_TICKET_QQ_USER_REMOTE_SUCC, ret.flag, ret.msg, request.openId,
						null, request.requestStartTime);
			}
		} else {
			// These flags, the same ones auto login ignores, fall back to the person stored
			// locally for the request's open id. A missing row or an empty openId gives 100105.
			if (100000 == resp.flag || 100101 == resp.flag || 100102 == resp.flag || -65 == resp.flag) {

				PersonInfo qq = QQUserTableModel.readPersonInfoByOpenId(request.openId);
				if (qq == null || YSDKTextUtils.ckIsEmpty(qq.openId)) {
					ret.ret = 1;
					ret.flag = 100105;
					ret.msg = "qq query user info from local cache failed!" + resp.toString();
					reportUserInfoEvent(RelationRequest.REQUEST_TICKET_QQ_USER_LOCAL_BAD, ret.flag, ret.msg, request.openId,
							null, request.requestStartTime);
				} else {
					ret.ret = 0;
					ret.flag = 0;
					ret.msg = "qq query user info succ from local cache!";
					ret.persons.add(qq);
					reportUserInfoEvent(RelationRequest.REQUEST_TICKET_QQ_USER_LOCAL_SUCC, ret.flag, ret.msg, request.openId,
							null, request.requestStartTime);
				}
			} else {
				ret.ret = 1;
				ret.flag = 100105;
				ret.msg = resp.toString();
				reportUserInfoEvent(RelationRequest.REQUEST_TICKET_QQ_USER_REMOTE_BAD, ret.flag, ret.msg, request.openId,
						null, request.requestStartTime);
			}
		}
		// The request's own listener takes precedence over the game listener.
		if (request.listener != null){
			Logger.d("notify relation to :"+request.listener.toString());
			request.listener.OnRelationNotify(ret);
		} else {
			notifyGameRelation(ret);
		}
	}

	/**
	 * 查询用户持久化请求体
	 */
	protected class RelationRequest {
		/**
		 * Report tickets that say where the user info came from and whether the lookup succeeded.
		 */
		protected static final int REQUEST_TICKET_QQ_USER_REMOTE_SUCC = 0;
		protected static final int REQUEST_TICKET_QQ_USER_LOCAL_SUCC = 1;
		protected static final int REQUEST_TICKET_QQ_USER_LOCAL_BAD = 2;
		protected static final int REQUEST_TICKET_QQ_USER_LOGIN_BAD = 3;
		protected static final int REQUEST_TICKET_QQ_USER_REMOTE_BAD = 4;
		public long requestStartTime = 0;
		public String openId = "";
		public UserRelationListener listener = null;
	}

	/**
	 * 从本地数据库读登陆记录，并对 token的过期时间进行判断
	 * @return QQ登陆记录数据
	 */
	private QQUserLoginRet getQQUserLoginRet() {
		Logger.d(LOG_TAG, "getQQUserLoginRet");

		// The database is read only while the cache is empty.
		if (mLocalLoginRet == null){
			mLocalLoginRet = readLastQQUserLoginRetFormDB();
		}
		long cur_seconds = System.currentTimeMillis() / 1000;
		// Access expiry is checked before pay expiry, so 101001 wins when both are due. Example: a
		// record saved at T with pay expiry T+518,400 and access expiry T+7,776,000 turns to
		// 101002 after T+475,200 and to 101001 after T+7,689,600.
		if (cur_seconds > mLocalLoginRet.access_token_expire - DEFAULT_QQ_ACCESSTOKEN_BUFFER) {
			mLocalLoginRet.ret = 1;
			mLocalLoginRet.flag = 101001;
		} else if (cur_seconds > mLocalLoginRet.pay_token_expire - DEFAULT_QQ_PAYTOKEN_BUFFER) {
			mLocalLoginRet.ret = 1;
			mLocalLoginRet.flag = 101002;
		} else {
			// Each read overwrites ret and flag, so an earlier failure code on the cached object
			// is replaced whenever both expiries are still ahead.
			mLocalLoginRet.ret = 0;
			mLocalLoginRet.flag = 0;
		}
		Logger.d(LOG_TAG, "getQQUserLoginRet："+ mLocalLoginRet.flag);
		return mLocalLoginRet;
	}

	/**
	 * 本地登陆异步流程
	 */
	private void localLoginAsync() {
		Logger.d("localLoginAsync");
		int ec = 0;
		// Same as autoLoginAsync but under the check-token ticket, so success passes through
		// anti-addiction and notifies the game with login type 1.
		QQUserLoginRet tempRet =  getQQUserLoginRet();
		if (tempRet == null || tempRet.ret != 0) {
			tempRet = new QQUserLoginRet();
			tempRet.platform = 1;
			tempRet.ret = 1;
			tempRet.flag = 3100;
			tempRet.msg = "qq local token invalid";
			notifyGameLogin(tempRet, LoginRequest.REQUEST_TICKET_QQ_USER_CHECK_TOKEN);
			reportQQLoginEvent(LoginRequest.REQUEST_TICKET_QQ_USER_CHECK_TOKEN, tempRet, null, System.currentTimeMillis());
			ec = -1;
		} else {
			LoginRequest request = new LoginRequest();
			request.tempRet = tempRet;
			request.requestStartTime = System.currentTimeMillis();
			request.ticket = LoginRequest.REQUEST_TICKET_QQ_USER_CHECK_TOKEN;

			QQUserCheckResponesHandler responesHandler = new QQUserCheckResponesHandler(request);

			QQUserCheckRequest qqUserRequest = new QQUserCheckRequest(request.ticket, tempRet, responesHandler);
			YSDKServer.getInstance().doRequest(qqUserRequest);
		}
		// Reported as "7" when YSDK itself drives auto login and "8" otherwise, matching
		// reportQQLoginEvent.
		LoginReportHelper.reportUserLoginRequest(ec, YSDKSystem.getInstance().isAutoLoginByYSDK() ? "7" : "8", ePlatform.QQ);
	}

	/**
	 * 读出保存在数据库的最后一次登陆记录
	 * @return QQ登陆记录数据
	 */
	private QQUserLoginRet readLastQQUserLoginRetFormDB() {
		Logger.d(LOG_TAG, "read Last QQUserLoginRet Form DB");
		return QQUserTableModel.readLastUserLoginRet();
	}

	/**
	 * 存储QQ登陆记录
	 * @param newRet QQ登陆记录
	 */
	private void saveQQUserLoginRetToDB(QQUserLoginRet newRet) {
		Logger.d(LOG_TAG, "save QQUserLoginRet To DB");
		// The saved record becomes the cached one, so later getQQUserLoginRet calls return and
		// mutate this object.
		mLocalLoginRet = newRet;
		QQUserTableModel.saveUserLoginRet(mLocalLoginRet);
	}

	/**
	 * 将登陆记录登陆态设置在SDK中
	 * @param openId QQ号
	 * @param accessToken 鉴权token
	 * @param expire 过期时间
	 */
	private void setLoginInfoToOpenSDK(String openId, String accessToken, long expire) {
		String openid;
		// Null ids and tokens become empty strings. expire is absolute seconds and is turned into
		// remaining seconds as a string, for example now+86,400 becomes "86400".
		openid = openId == null ? "" : openId;
		accessToken = accessToken == null ? "" : accessToken;
		if (mTencent != null) {
			mTencent.setOpenId(openid);
			long cur_seconds = System.currentTimeMillis() / 1000;
			long valied_seconds = expire - cur_seconds;
			mTencent.setAccessToken(accessToken, "" + valied_seconds);
		}
	}

	/**
	 * 上传QQ登陆数据到统计平台
	 * @param ticket 登陆方式
	 * @param tempRet 原始返回
	 * @param eventMap 事件map
	 * @param requestStartTime 请求开始时间
	 */
	private void reportQQLoginEvent(int ticket, QQUserLoginRet tempRet, Map<String, String> eventMap, long requestStartTime) {
		Logger.d("reportQQLogin");
		// Defaults are event type Default and loginType "0"; only interactive login counts as a
		// Click.
		StatConstants.EventType eventType = StatConstants.EventType.Default;
		String loginType = "0";
		switch (ticket) {
		case LoginRequest.REQUEST_TICKET_QQ_USER_LOGIN:
			eventType = StatConstants.EventType.Click;
			loginType = "1";
			break;
		case LoginRequest.REQUEST_TICKET_QQ_WAKEUP_LOGIN:
			loginType = "4";
			break;
		case LoginRequest.REQUEST_TICKET_QQ_AUTO_LOGIN:
			loginType = "3";
			break;
		case LoginRequest.REQUEST_TICKET_QQ_USER_CHECK_TOKEN:
			loginType = YSDKSystem.getInstance().isAutoLoginByYSDK() ? "7" : "8";
			break;
		default:
			break;
		}

		// Any non-zero flag is sent as a failure event.
		String eventName = tempRet.flag != 0 ? "YSDK_User_Login_Fail" : "YSDK_User_Login_Success";
		if (null == eventMap) {
			eventMap = new HashMap<String, String>();
		}
		// The map filling is wrapped so an exception from the getters does not stop the report.
		try {
			eventMap.put("ticket", "" + ticket);
			eventMap.put("isFirst", String.valueOf(tempRet.getUserType()));
			eventMap.put("channel", YSDKSystem.getInstance().getChannelId());
			eventMap.put("regChannel", tempRet.getRegChannel());
			eventMap.put("offerid", YSDKSystem.getInstance().getOfferId());
			eventMap.put("loginType", loginType);
			eventMap.put("loginPlatform", STAT_LOGIN_PLATFORM_QQ);
			eventMap.put("loginErrorCode", String.valueOf(tempRet.flag));
			eventMap.put("loginResponseErrorCode", String.valueOf(tempRet.errorCode));
			eventMap.put("loginIsVisitor", AntiAddictionApi.getInstance().isVisitorState() ? "1" : "0");
			Logger.d("loginIsVisitor" + (AntiAddictionApi.getInstance().isVisitorState() ? "1" : "0"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		StatHelper.reportEventData(eventName, tempRet.flag, tempRet.msg, tempRet.platform, tempRet.open_id, eventMap,
				requestStartTime, true, eventType, "");

	}

	/**
	 * 上传用户信息到统计平台
	 * @param ticket 请求方式
	 * @param errorCode 错误码
	 * @param res 原始返回
	 * @param openId QQ号
	 * @param eventMap 事件map
	 * @param requestStartTime 请求开始时间
	 */
	private void reportUserInfoEvent(int ticket, int errorCode, String res, String openId, Map<String, String> eventMap, long requestStartTime) {

		if (null == eventMap) {
			eventMap = new HashMap<String, String>();
		}
		// The ticket added here is one of the RelationRequest report values, and platform 1 is
		// always reported.
		eventMap.put("ticket", "" + ticket);
		if (ticket != 0) {
			ePlatform platform = ePlatform.QQ;
		}

		StatHelper.reportApiEventWithDeviceInfo(STAT_EVENT_NAME_QUERY_USER, errorCode, res, 1, openId, eventMap,
				requestStartTime, true);
	}
	
    /**
     * Finishes a login that the anti-addiction check took over. Each outcome reports with the map
     * that already holds isFirst from the server reply.
     */
    private class QQLoginAntiAddictCallback implements LoginAntiAddictCallBack {
        private LoginRequest request;
        private Map<String, String> map;
        public QQLoginAntiAddictCallback(LoginRequest request, Map<String, String> map) {
            this.request = request;
            this.map = map;
        }
        @Override
        public void onVisitorLogin() {
            // A visitor login is forced to success, then pushed to the SDK, saved, notified and
            // reported.
            request.tempRet.ret = 0;
            request.tempRet.flag = 0;
            request.tempRet.msg = "visitor login";
            setLoginInfoToOpenSDK(request.tempRet.open_id, request.tempRet.access_token, request.tempRet.access_token_expire);
            saveQQUserLoginRetToDB(request.tempRet);
            notifyGameLogin(request.tempRet, request.ticket);
            reportQQLoginEvent(request.ticket, request.tempRet, map, request.requestStartTime);
        }
        @Override
        public void onExecuteInstruction(AntiAddictRet ret) {
            // The record is pushed, saved and sent unchanged.
            setLoginInfoToOpenSDK(request.tempRet.open_id, request.tempRet.access_token, request.tempRet.access_token_expire);
            saveQQUserLoginRetToDB(request.tempRet);
            notifyGameLogin(request.tempRet, request.ticket);
            reportQQLoginEvent(request.ticket, request.tempRet, map, request.requestStartTime);
        }
        @Override
        public void onRequestLogin(int loginType) {
            // The retry is queued on the looper-1 handler as MSG_QQ_REALNAME_LOGIN with the same
            // record, which runs verifyRealnameLoginAsync.
            Message msg = new Message();
            msg.what = MSG_QQ_REALNAME_LOGIN;
            msg.arg1 = loginType;
            msg.obj = request.tempRet;
            mBgHandler.sendMessage(msg);
        }
        @Override
        public void onRegisterRealName() {
            // Flag 3103 is sent to the game; nothing is saved.
            request.tempRet.ret = 1;
            request.tempRet.flag = 3103;
            request.tempRet.msg = "user need register realname";
            notifyGameLogin(request.tempRet, request.ticket);
            reportQQLoginEvent(request.ticket, request.tempRet, map, request.requestStartTime);
        }
        @Override
        public void onRealNameCheckFailed() {
            // Flag 3101 is sent to the game; nothing is saved.
            request.tempRet.ret = 1;
            request.tempRet.flag = 3101;
            request.tempRet.msg = "user not register realname";
            notifyGameLogin(request.tempRet, request.ticket);
            reportQQLoginEvent(request.ticket, request.tempRet, map, request.requestStartTime);
        }
    }
	/**
	 * Sends the record back to the server under the user-login ticket with isCheckRealName set and
	 * the visitor switch attached; a null record does nothing.
	 */
	private void verifyRealnameLoginAsync(QQUserLoginRet tempRet, int visitorSwitch){
        if(tempRet != null){
            LoginRequest request = new LoginRequest();
            request.tempRet = tempRet;
            request.requestStartTime = System.currentTimeMillis();
            request.ticket = LoginRequest.REQUEST_TICKET_QQ_USER_LOGIN;
            request.isCheckRealName = true;
            QQUserCheckResponesHandler responesHandler = new QQUserCheckResponesHandler(request);
            
            QQUserCheckRequest qqUserRequest = new QQUserCheckRequest(request.ticket, tempRet, responesHandler);
            qqUserRequest.setVisitorSwitch(visitorSwitch);
            YSDKServer.getInstance().doRequest(qqUserRequest);
        }
    }

	/**
	 * 将QQ登陆记录转为通用的登陆记录
	 * @param qqUserLoginRet QQ登陆记录
	 * @return 通用登陆记录
	 */
	private UserLoginRet qqUserLoginRet2UserLoginRet(QQUserLoginRet qqUserLoginRet) {
		Logger.d(LOG_TAG, "QQUserLoginRet2UserLoginRet");

		// The access token is added as type 1 and then the pay token as type 2; with a null input
		// the token list gets no entries.
		UserLoginRet ret = new UserLoginRet(qqUserLoginRet);

		ret.platform = 1;

		if (qqUserLoginRet != null) {
			UserToken atokenInfo = new UserToken();
			atokenInfo.type = 1;
			atokenInfo.value = qqUserLoginRet.access_token;
			atokenInfo.expiration = qqUserLoginRet.access_token_expire;
			ret.token.add(atokenInfo);

			UserToken ptokenInfo = new UserToken();
			ptokenInfo.type = 2;
			ptokenInfo.value = qqUserLoginRet.pay_token;
			ptokenInfo.expiration = qqUserLoginRet.pay_token_expire;
			ret.token.add(ptokenInfo);
		}
		return ret;
	}


}
