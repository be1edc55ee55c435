/*
 * Routes game login, wake-up and relation requests to the QQ, WX, Guest and free-login backends
 * and funnels their results back to the game. init must run first: it builds the handler on looper
 * 0, registers one listener adapter per backend and picks mLoginPlatform from the stored QQ/WX
 * records. Each adapter rewrites the backend flag through a map*Flag method, then notifyLogin,
 * notifyRelation or notifyWakeup posts a message that HandlerInUI turns into a call on the game's
 * UserListener, falling back to UserNativeListener when none is set. handleIntent stores
 * mWakeUpLoginType, and onResume consumes it to decide whether to log in with the launch record.
 */
package com.tencent.ysdk.shell.module.user.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YSDKPlayer;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.framework.verification.UserTips;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.sandbox.SandboxConfig;
import com.tencent.ysdk.shell.module.sandbox.pipe.PipeSender;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;
import com.tencent.ysdk.shell.module.user.UserInterface;
import com.tencent.ysdk.shell.module.user.UserNativeListener;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserApiImpl;
import com.tencent.ysdk.shell.module.user.impl.guest.GuestUserApi;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserApi;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserApi;

import java.util.HashMap;
import java.util.Map;

public class UserModule extends Module implements UserInterface {
	/**
	 * Message codes for HandlerInUI; each notify method tags its message with one so the handler
	 * knows which cast to make and which game callback to invoke.
	 */
	private final static int MSG_NOTIFY_LOGIN = 1;
	private final static int MSG_NOTIFY_WAKEUP = 2;
	private final static int MSG_NOTIFY_RELATION = 3;
	private UserListener mUserListener = null;
	private Handler mUiHandler = null;
	/**
	 * mLoginPlatform picks the backend for local-record login and record lookups; mLaunchPlatform
	 * comes from the last handled wake-up intent; mStartPlatForm is only assigned while null, so
	 * it keeps the first platform resolved.
	 */
	private ePlatform mLoginPlatform = ePlatform.None;
	private ePlatform mLaunchPlatform = ePlatform.None;
	private ePlatform mStartPlatForm = null;
	/**
	 * Set only after auto login actually fires, so later setUserListener calls do not trigger it
	 * again.
	 */
	private boolean hadAutoLoginByYSDK = false;
	public static final String LOG_TAG = "YSDK.UserModule";

	@Override
	public ePlatform getLaunchPlatform() {
		return mLaunchPlatform;
	}

	@Override
	public void setUserListener(UserListener userListener) {
		Logger.d("YSDK_DOCTOR", "OK-setUserListener");
		mUserListener = userListener;
		autoLoginByYSDK();
		Logger.d(LOG_TAG, "mUserListener = " + mUserListener.toString());
	}

	private void autoLoginByYSDK() {
		// Each guard returns without setting the flag, so a call made before system init, or
		// before a listener exists, can still fire on a later setUserListener.
		if (hadAutoLoginByYSDK) {
			return;
		}
		if (!YSDKSystem.getInstance().isInit()) {
			return;
		}
		if (!YSDKSystem.getInstance().isAutoLoginByYSDK()) {
			return;
		}
		if (mUserListener == null) {
			return;
		}
		Logger.d("YSDK_LOGIN", "autologinByYSDK");
		YSDKApi.autoLogin();
		hadAutoLoginByYSDK = true;

	}

	public UserModule() {
		name = "user";
	}

	@Override
	public ePlatform getLoginPlatform() {
		return mLoginPlatform;
	}

	@Override
	public void login(ePlatform pf) {
		if (pf.val() == ePlatform.WX.val() && SandboxConfig.isSandboxEnv()) {
			Map map = new HashMap<>();
			map.put("packageName", SandboxConfig.getPackageName());
			PipeSender.getInstance().sendIPCEvent(303, map);
			notifyLoginUnSupport();
			return;
		}
		// 分身环境下QQ登录且没有快速登录信息时，通知宿主
        if (pf.val() == 1 && SandboxConfig.isSandboxEnv() && !FreeLoginUserApiImpl.getInstance().isLoginInfoVaild(pf.val())) {
            PipeSender.getInstance().sendIPCEvent(401, null);
            notifyNoLoginInfo();
			return;
		}
		if (FreeLoginUserApiImpl.getInstance().isLoginInfoVaild(pf.val(), true)) {
			FreeLoginUserApiImpl.getInstance().login(pf);
		} else if (pf == ePlatform.QQ) {
			QQUserApi.getInstance().login();
			mLoginPlatform = ePlatform.QQ;
		} else if (pf == ePlatform.WX) {
			WXUserApi.getInstance().login();
			mLoginPlatform = ePlatform.WX;
		} else if (pf == ePlatform.Guest) {
			GuestUserApi.getInstance().login();
			mLoginPlatform = ePlatform.Guest;
		} else {
			Logger.d(LOG_TAG, "bad platform id");
			return;
		}
		// Reached by every branch except the bad-platform one, so mLoginPlatform follows the
		// request even when the free-login path handled it.
		mLoginPlatform = pf;
	}

	@Override
	public void logout() {
		Logger.d(LOG_TAG, "logout");
		WXUserApi.getInstance().logout();
		QQUserApi.getInstance().logout();
		GuestUserApi.getInstance().logout();
		FreeLoginUserApiImpl.getInstance().logout();
		UserLoginRet ret = new UserLoginRet();
		ret.setLoginType(3);
		ret.ret = 1;
		ret.flag = 3100;
		ret.msg = "user logout";
		notifyLoginToInnerLoginListener(ret);
	}

	/**
	 * 登录初始化，根据本地登录记录确定登录平台
	 */
	@Override
	public void init() {
		super.init();
		Logger.d(LOG_TAG, "UserModule init start");
		// mUiHandler is bound to looper 0 of YSDKSystem; every notify path posts through it, so
		// init must run before any login, relation or wake-up result arrives.
		Looper looper = YSDKSystem.getInstance().getLooper(0);
		mUiHandler = new HandlerInUI(looper);

		QQUserApi.getInstance().setUserListener(new QQUserListenerImp());
		WXUserApi.getInstance().setUserListener(new WXUserListenerImp());
		GuestUserApi.getInstance().setUserListener(new GuestUserListenerImp());
		FreeLoginUserApiImpl.getInstance().setUserListener(
				new FreeLoginListenerImp());

		UserLoginRet qqRet = QQUserApi.getInstance().getLoginRecord();
		UserLoginRet wxRet = WXUserApi.getInstance().getLoginRecord();

		// A record with ret 0 counts as valid. Example: both valid, QQ timestamp 200 and WX 100,
		// gives QQ; equal timestamps give WX. With neither valid, mLoginPlatform keeps its
		// previous value, None after construction.
		if (qqRet.ret == 0 && wxRet.ret != 0) {
			mLoginPlatform = ePlatform.QQ;
		} else if (qqRet.ret != 0 && wxRet.ret == 0) {
			mLoginPlatform = ePlatform.WX;
		} else if (qqRet.ret == 0 && wxRet.ret == 0) {
			if (qqRet.update_timestamp > wxRet.update_timestamp) {
				mLoginPlatform = ePlatform.QQ;
			} else {
				mLoginPlatform = ePlatform.WX;
			}
		}

		Logger.d(LOG_TAG, "UserModule init end：" + mLoginPlatform.platformStr());
	}

	/**
	 * 登录结果回调给游戏
	 */
	@Override
	public void notifyLoginAsync(UserLoginRet ret) {
		Logger.d(LOG_TAG, "notifyLoginAsync start " + ret.toString());
		Logger.d("YSDK_DOCTOR", "OK-notifyGameLoginAsync");
		UserTips.showLoginNotifyTips();
		if (mUserListener != null) {
			mUserListener.OnLoginNotify(ret);
			Logger.d(LOG_TAG, "mUserListener.OnLoginNotify");
		} else {
			try {
				UserNativeListener.OnLoginNotify(ret);
				Logger.d(LOG_TAG, "UserNativeListener.OnLoginNotify");
			} catch (UnsatisfiedLinkError e) {
				Logger.w("YSDK_DOCTOR", "ERROR-UserListener not set");
			}

		}
		Logger.d(LOG_TAG, "notifyLoginAsync finished");
	}
    /**
     * Builds a failed result with ret 1 and sends it through notifyLogin so both the game and the
     * inner listeners see it; notifyLoginUnSupport below does the same with flag 5002.
     */
    private void notifyNoLoginInfo() {
		UserLoginRet ret = new UserLoginRet();
		ret.ret = 1;
		ret.flag = 5001;
		ret.msg = "sandbox login info not found";
		notifyLogin(ret);
	}
	private void notifyLoginUnSupport() {
		UserLoginRet ret = new UserLoginRet();
		ret.ret = 1;
		ret.flag = 5002;
		ret.msg = "wx login is not support in sandbox";
		notifyLogin(ret);
	}
	/**
	 * A null result is replaced by a ret 1, flag -1 result and leaves the platform unchanged; a
	 * non-null one overwrites mLoginPlatform from ret.platform, even on failure. The game gets the
	 * result later through the handler, while inner listeners are called at once on the caller's
	 * thread.
	 */
	private void notifyLogin(UserLoginRet ret) {
		if (ret == null) {
			ret = new UserLoginRet();
			ret.ret = 1;
			ret.flag = -1;
			ret.msg = "notify game login ret is null";
		} else {
			mLoginPlatform = ePlatform.getEnum(ret.platform);
		}
		Logger.d("YSDK_LOGIN","UserModule#OnLoginNotify>>>ret:" + ret.ret);
		Message msg = new Message();
		msg.what = MSG_NOTIFY_LOGIN;
		msg.obj = ret;
		mUiHandler.sendMessage(msg);
		notifyLoginToInnerLoginListener(ret);
	}

	/**
	 * Walks the inner listeners registered with UserApi; their class names are logged only in
	 * debug mode.
	 */
	private void notifyLoginToInnerLoginListener(UserLoginRet ret) {
		// 内部回调，为了便捷不切换线程，内部直接调用即可。
		if (UserApi.getInnerLoginListener() != null && UserApi.getInnerLoginListener().size() > 0) {
			for (UserInnerLoginListener userInnerLoginListener : UserApi.getInnerLoginListener()) {
				if (YSDKSystem.getInstance().isDebug()) {
					Logger.d(LOG_TAG, userInnerLoginListener.getClass().toString());
				}
				userInnerLoginListener.OnLoginNotify(ret);
			}
		}
	}

	/**
	 * 查询第三方用户信息
	 */
	@Override
	public void queryUserInfo(ePlatform pf, UserRelationListener gameRelationListener) {
		Logger.d(LOG_TAG, "queryUserInfo");
		if (pf == ePlatform.QQ) {
			QQUserApi.getInstance().queryUserInfo(gameRelationListener);
		} else if (pf == ePlatform.WX) {
			WXUserApi.getInstance().queryUserInfo(gameRelationListener);
		}
	}

	/**
	 * Same delivery pattern as notifyLoginAsync: Java listener first, native fallback, warning
	 * only if neither is reachable.
	 */
	private void notifyRelationAsync(UserRelationRet ret) {
		Logger.d("YSDK_DOCTOR", "OK-notifyGameRelationAsync");
		Logger.d(LOG_TAG, "notifyRelationAsync start " + ret.flag);
		UserTips.showRelationNotifyTips();
		if (mUserListener != null) {
			mUserListener.OnRelationNotify(ret);
			Logger.d(LOG_TAG, "mUserListener.OnRelationNotify");
		} else {
			try {
				UserNativeListener.OnRelationNotify(ret);
				Logger.d(LOG_TAG, "UserNativeListener.OnRelationNotify");
			} catch (UnsatisfiedLinkError e) {
				Logger.w("YSDK_DOCTOR", "ERROR-UserListener not set");
			}

		}
		Logger.d(LOG_TAG, "notifyRelationAsync finished");
	}

	/**
	 * Posts the result first, then on success with info_type 1 copies the first person's openId,
	 * nickname and middle picture into YSDKPlayer; any exception there, such as an empty persons
	 * list, is only printed.
	 */
	private void notifyRelation(UserRelationRet ret) {
		Message msg = new Message();
		msg.what = MSG_NOTIFY_RELATION;
		msg.obj = ret;
		mUiHandler.sendMessage(msg);
		if (ret.ret == 0 && 1 == ret.info_type) {
			try {
				PersonInfo info = ret.persons.firstElement();
				YSDKPlayer.getInstance().setPlayerInfo(info.openId, info.nickName,
						info.pictureMiddle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 拉起应用
	 */
	@Override
	public void handleIntent(Intent intent) {
		Logger.d("YSDK_DOCTOR", "handleIntent");
		if (intent == null || intent.getExtras() == null) {
			Logger.d(LOG_TAG, "not start from special platform, local login");
			Logger.d("YSDK_LOGIN_CORE", "local login");
			mStartPlatForm = mStartPlatForm == null ? ePlatform.None : mStartPlatForm;
			mWakeUpLoginType = 103004;
			return;
		} else {
			Logger.d("YSDK_DOCTOR", intent);
		}
		WakeupRet wakeupRet = QQUserApi.getInstance().handleIntent(intent);
		if (wakeupRet == null) {
			Logger.d(LOG_TAG, "qq login handle intent is null");
			wakeupRet = WXUserApi.getInstance().handleIntent(intent);
		}
		if (wakeupRet == null) {
			Logger.w(LOG_TAG, "wx handleIntent ret is null");
			mStartPlatForm = mStartPlatForm == null ? ePlatform.None : mStartPlatForm;
			Logger.d("YSDK_LOGIN_CORE", "qq wx not handle intent");
			mWakeUpLoginType = 103004;
			return;
		} else {
			Logger.d(LOG_TAG, wakeupRet.toString());
		}
		mLaunchPlatform = ePlatform.getEnum(wakeupRet.platform);
		mStartPlatForm = mStartPlatForm == null ? mLaunchPlatform : mStartPlatForm;
		int loginType;
		// 拉起方已给出登录方式时直接使用
		if (103004 == wakeupRet.flag
				|| 103002 == wakeupRet.flag) {
			loginType = wakeupRet.flag;
		} else {
			// 重新计算登录方式
			loginType = checkWakeUpLoginType();
			wakeupRet.flag = loginType;
		}

		notifyWakeup(wakeupRet);

		mWakeUpLoginType = loginType;
		Logger.d("YSDK_LOGIN_CORE", "login from special platform "
				+ mLaunchPlatform.name() + " , loginType " + mWakeUpLoginType);
		Logger.d(LOG_TAG, "mWakeUpLoginType:" + mWakeUpLoginType);
	}

	/**
	 * Checks run in order. Examples: 102001 gives 0, 2003 and 3101 pass through, 102003 gives
	 * 3100, and anything unmatched such as 7 gives 2004.
	 */
	int mapWXUserFlag(int flag) {
		int result;
		if (isSucc(flag)) {
			result = 0;
		} else if (isReturnSourceFlag(flag)) {
			result = flag;
		} else if (isTokenInvalid(flag)) {
			result = 3100;
		} else {
			result = 2004;
		}

		return result;
	}

	/**
	 * 0, 1001, 3103, 1004 and 1005 pass through; 3100, 101001 and 101002 collapse to 3100; 3101 is
	 * kept; everything else becomes 1002.
	 */
	private int mapQQUserFlag(int flag) {
		int result;
		if ((flag == 0) || (flag == 1001)
				|| (flag == 3103)
				|| (flag == 1004)
				|| (flag == 1005)) {
			result = flag;
		} else if (flag == 3100 || flag == 101001 || flag == 101002) {
			result = 3100;
		} else if (flag == 3101) {
			result = 3101;
		} else {
			result = 1002;
		}
		return result;
	}

	/**
	 * Only 0 and 3201 survive; every other flag becomes -1.
	 */
	private int mapRelationRetFlag(int flag) {
		int result = -1;
		Logger.d("mapRelationRetFlag:" + flag);
		if ((flag == 0) || (flag == 3201)) {
			result = flag;
		} else {
			result = -1;
		}
		Logger.d("mapRelationRetFlag:" + result);
		return result;
	}

	/**
	 * 103002 and 103004 become 3302, 103003 becomes 3303, and every other value, including 103001,
	 * becomes 3301.
	 */
	private int mapWakeupRetFlag(int flag) {
		Logger.d("mapWakeupRetFlag:" + flag);
		int result = 3301;
		switch (flag) {
		case 103002:
		case 103004:
			result = 3302;
			break;
		case 103003:
			result = 3303;
			break;
		default:
			break;
		}
		Logger.d("mapWakeupRetFlag:" + result);
		return result;
	}
	/**
	 * On a mapped flag of 0 it marks QQ and adds a UserTask; any other flag removes the task named
	 * "YSDKAutoLogin". notifyLogin then sets mLoginPlatform again from ret.platform.
	 */
	protected class QQUserListenerImp implements UserListener {

		@Override
		public void OnLoginNotify(UserLoginRet ret) {
			ret.flag = mapQQUserFlag(ret.flag);
			if (ret.flag != 0) {
				TaskManager.getInstance().removeTask("YSDKAutoLogin");
			} else {
				mLoginPlatform = ePlatform.QQ;
				// 启动自动登录任务
				TaskManager.getInstance().addTask(new UserTask());
			}
			notifyLogin(ret);
		}

		@Override
		public void OnRelationNotify(UserRelationRet ret) {
			ret.flag = mapRelationRetFlag(ret.flag);
			notifyRelation(ret);
		}

		@Override
		public void OnWakeupNotify(WakeupRet ret) {
			notifyWakeup(ret);
		}

	}

	/**
	 * Same flow as the QQ adapter, using mapWXUserFlag and marking WX on success.
	 */
	protected class WXUserListenerImp implements UserListener {

		@Override
		public void OnLoginNotify(UserLoginRet ret) {
			ret.flag = mapWXUserFlag(ret.flag);
			if (ret.flag != 0) {
				TaskManager.getInstance().removeTask("YSDKAutoLogin");
			} else {
				mLoginPlatform = ePlatform.WX;
				// 启动自动登录任务
				TaskManager.getInstance().addTask(new UserTask());
			}
			notifyLogin(ret);
		}

		@Override
		public void OnRelationNotify(UserRelationRet ret) {
			ret.flag = mapRelationRetFlag(ret.flag);
			notifyRelation(ret);
		}

		@Override
		public void OnWakeupNotify(WakeupRet ret) {
			notifyWakeup(ret);
		}

	}

	/**
	 * Removes the "YSDKAutoLogin" task on success as well as failure and never adds a UserTask.
	 */
	protected class GuestUserListenerImp implements UserListener {

		@Override
		public void OnLoginNotify(UserLoginRet ret) {
			ret.flag = mapGuestUserFlag(ret.flag);
			if (ret.flag == 0) {
				mLoginPlatform = ePlatform.Guest;
			}
			TaskManager.getInstance().removeTask("YSDKAutoLogin");
			notifyLogin(ret);
		}

		@Override
		public void OnRelationNotify(UserRelationRet ret) {
			ret.flag = mapRelationRetFlag(ret.flag);
			notifyRelation(ret);
		}

		@Override
		public void OnWakeupNotify(WakeupRet ret) {
			notifyWakeup(ret);
		}

	}

	/**
	 * 0, 3103, 3100 and 3101 pass through; everything else becomes 3000.
	 */
	private int mapGuestUserFlag(int flag) {
		int result;
		switch (flag) {
		case 0:
			result = 0;
			break;
		case 3103:
			result = 3103;
			break;
		case 3100:
			result = 3100;
			break;
		case 3101:
			result = 3101;
			break;
		default:
			result = 3000;
		}
		return result;
	}

	@Override
	public boolean switchUser(boolean isReLogin) {
		if (isReLogin) {
			loginWithLaunchRecord();
		} else {
			loginWithLocalRecord(false);
		}
		mWakeUpLoginType = 103004;
		return true;
	}

	@Override
	public void localLogin() {
		loginWithLocalRecord(false);
	}

	/**
	 * Does not set mLoginPlatform itself; notifyLogin takes it from ret.platform. The auto-login
	 * task is removed whatever the result.
	 */
	protected class FreeLoginListenerImp implements UserListener {

		@Override
		public void OnLoginNotify(UserLoginRet ret) {
			ret.flag = mapFreeLoginFlag(ret.flag);
			Logger.d("YSDK_LOGIN","UserModule#OnLoginNotify>>>flag:" + ret.flag);
			TaskManager.getInstance().removeTask("YSDKAutoLogin");
			notifyLogin(ret);
		}

		@Override
		public void OnRelationNotify(UserRelationRet ret) {
			ret.flag = mapRelationRetFlag(ret.flag);
			notifyRelation(ret);
		}

		@Override
		public void OnWakeupNotify(WakeupRet ret) {
			notifyWakeup(ret);
		}

	}

	/**
	 * Only 0 and 3100 are kept; any other free-login flag becomes 3104.
	 */
	private int mapFreeLoginFlag(int flag) {
		int result;
		switch (flag) {
		case 0:
			result = 0;
			break;
		case 3100:
			result = 3100;
			break;
		default:
			result = 3104;
		}
		return result;
	}

	@Override
	public Object getPlatformObject(ePlatform pf) {
		Logger.d("YSDK.UserModule", "getPlatformObject:" + pf.pfStr());
		if (pf == ePlatform.QQ) {
			return QQUserApi.getInstance().getQQApi();
		} else if (pf == ePlatform.WX) {
			return WXUserApi.getInstance().getWXApi();
		} else {
			Logger.d(LOG_TAG, "bad request platformid ");
			return null;
		}
	}

	@Override
	public void onPause(Activity activity) {

	}

	@Override
	public ePlatform getStartPlatform() {
		mStartPlatForm = mStartPlatForm == null ? ePlatform.None : mStartPlatForm;
		return mStartPlatForm;
	}

	protected class HandlerInUI extends Handler {

		public HandlerInUI(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NOTIFY_LOGIN: {
				UserLoginRet ret = (UserLoginRet) msg.obj;
				notifyLoginAsync(ret);
				break;
			}
			case MSG_NOTIFY_WAKEUP: {
				WakeupRet ret = (WakeupRet) msg.obj;
				notifyWakeupAsync(ret);
				break;
			}
			case MSG_NOTIFY_RELATION: {
				UserRelationRet ret = (UserRelationRet) msg.obj;
				notifyRelationAsync(ret);
				break;
			}
			}
		}

	}

	/**
	 * Mirrors notifyLoginAsync, with the wake-up tips shown before the callback.
	 */
	private void notifyWakeupAsync(WakeupRet ret) {
		Logger.d(LOG_TAG, "notifyWakeupAsync start " + ret.toString());
		UserTips.showWakeupNotifyTips();
		Logger.d("YSDK_DOCTOR", "OK-notifyWakeupAsync");
		if (mUserListener != null) {
			mUserListener.OnWakeupNotify(ret);
			Logger.d(LOG_TAG, "mUserListener.OnWakeupNotify");
		} else {
			try {
				UserNativeListener.OnWakeupNotify(ret);
				Logger.d(LOG_TAG, "mUserListener.OnWakeupNotify");
			} catch (UnsatisfiedLinkError e) {
				Logger.w("YSDK_DOCTOR", "ERROR-UserListener not set");
			}
		}
		Logger.d(LOG_TAG, "notifyWakeupAsync finished");
	}

	/**
	 * The flag is remapped before posting, so the game sees 330x values; a null result is posted
	 * unchanged.
	 */
	private void notifyWakeup(WakeupRet ret) {
		if (ret != null) {
			ret.flag = mapWakeupRetFlag(ret.flag);
		}
		Message msg = new Message();
		msg.what = MSG_NOTIFY_WAKEUP;
		msg.obj = ret;
		mUiHandler.sendMessage(msg);
	}

	/**
	 * 登录方式,根据拉起和当前账号的信息判断是否需要自动登录，换号登录
	 */
	private int mWakeUpLoginType = 103001;

	/**
	 * Truth table: local and launch valid with the same user gives 103002, with different users
	 * 103003; only local valid gives 103004; only launch valid gives 103002; neither gives 103001.
	 */
	private int getWakeUpLoginType(boolean isLocalVaild, boolean isLaunchVaild,
			boolean isSameUser) {

		int result = 103001;
		if (isLocalVaild) {
			if (isLaunchVaild) {
				if (isSameUser) {
					result = 103002;
				} else {
					result = 103003;
				}
			} else {
				result = 103004;
			}
		} else {
			if (isLaunchVaild) {
				result = 103002;
			} else {
				result = 103001;
			}
		}

		return result;
	}

	/**
	 * Records come only from the backend of mLoginPlatform, so for Guest or None both stay null
	 * and the result is 103001. Example: QQ with local and launch open_id both "a" gives 103002.
	 */
	private int checkWakeUpLoginType() {
		if (mLoginPlatform == ePlatform.None && mLaunchPlatform == ePlatform.None) {
			return 103001;
		}
		UserLoginRet local = null;
		UserLoginRet launch = null;
		if (mLoginPlatform == ePlatform.QQ) {
			local = QQUserApi.getInstance().getLoginRecord();
			launch = QQUserApi.getInstance().getLaunchRecord();
		} else if (mLoginPlatform == ePlatform.WX) {
			local = WXUserApi.getInstance().getLoginRecord();
			launch = WXUserApi.getInstance().getLaunchRecord();
		}
		boolean isLocalVaild = true;
		boolean isLaunchVaild = true;
		boolean isSameUser = true;

		if (local == null || YSDKTextUtils.ckIsEmpty(local.open_id)) {
			isLocalVaild = false;
		}
		if (launch == null || YSDKTextUtils.ckIsEmpty(launch.open_id)) {
			isLaunchVaild = false;
		}
		// isSameUser is only true when both records are valid, and the short-circuit keeps equals
		// from running on a null record.
		if (!(isLocalVaild && isLaunchVaild && local.open_id.equals(launch.open_id))) {
			isSameUser = false;
		}

		Logger.d(LOG_TAG, "localVaild:" + isLocalVaild + ";launchVaild:" + isLaunchVaild
				+ ";sameUser:" + isSameUser);
		return getWakeUpLoginType(isLocalVaild, isLaunchVaild, isSameUser);
	}

	/**
	 * These three sets are tested by mapWXUserFlag in the order success, pass-through,
	 * token-invalid, and do not overlap.
	 */
	private boolean isTokenInvalid(int ret) {
		return ret == 102003 || ret == 3100;
	}

	private boolean isReturnSourceFlag(int ret) {
		return ret == 2000 || ret == 2001
				|| ret == 2002 || ret == 2003
				|| ret == 3101
				|| ret == 3103;
	}

	private boolean isSucc(int ret) {
		return ret == 0 || ret == 102001
				|| ret == 102002;
	}

	@Override
	public void onResume(Activity activity) {
		Logger.d("YSDK_DOCTOR", "onResume:" + mWakeUpLoginType);
		Logger.d("YSDK_LOGIN_CORE", "onResume login type " + mWakeUpLoginType);
		if (mWakeUpLoginType == 103002) {
			loginWithLaunchRecord();
		}
		// 退到后台再返回重新初始化，为下次登录准备
		mWakeUpLoginType = 103004;

	}

	private void loginWithLaunchRecord() {
		// The free-login check uses mLoginPlatform, but the WX and QQ branches test mLaunchPlatform.
		// Any other launch platform without free-login info reports flag 3100 to the game.
		if (FreeLoginUserApiImpl.getInstance().isLoginInfoVaild(mLoginPlatform.val())) {
			FreeLoginUserApiImpl.getInstance().loginWithLaunchRecord();
		} else if (mLaunchPlatform == ePlatform.WX) {
			Logger.d("YSDK_LOGIN_CORE", "wx login with record");
			WXUserApi.getInstance().loginWithLaunchRecord();
		} else if (mLaunchPlatform == ePlatform.QQ) {
			QQUserApi.getInstance().loginWithLaunchRecord();
		} else {
			UserLoginRet userLoginRet = new UserLoginRet();
			userLoginRet.ret = 1;
			userLoginRet.flag = 3100;
			notifyLogin(userLoginRet);
		}
	}

	/**
	 * Free-login info for the current platform takes precedence and isAuto is passed through. The
	 * Guest branch only logs, so no result reaches the game; None or any other platform reports
	 * ret 1 with flag 3100.
	 */
	private void loginWithLocalRecord(boolean isAuto) {
		Logger.w("YSDK_DOCTOR", "loginWithLocalRecord is auto：" + isAuto);
		if (FreeLoginUserApiImpl.getInstance().isLoginInfoVaild(mLoginPlatform.val())) {
			FreeLoginUserApiImpl.getInstance().loginWithLocalRecord(isAuto);
		} else if (mLoginPlatform == ePlatform.QQ) {
			QQUserApi.getInstance().loginWithLocalRecord(isAuto);
		} else if (mLoginPlatform == ePlatform.WX) {
			WXUserApi.getInstance().loginWithLocalRecord(isAuto);
		} else if (mLoginPlatform == ePlatform.Guest) {
			Logger.d("YSDK_LOGIN_GUEST", "last login platform guest");
			Logger.d("YSDK_DOCTOR", "loginWithLocalRecord，current login platform is guest");
		} else {
			UserLoginRet userLoginRet = new UserLoginRet();
			userLoginRet.ret = 1;
			userLoginRet.flag = 3100;
			userLoginRet.msg = "loginWithLocalRecord use bad login platform ";
			notifyLogin(userLoginRet);
		}

	}

	@Override
	public void autoLogin() {
		if (Config.isSwitchEnabled("YSDK_AUTO_LOGIN_SWITCH", true)) {
			loginWithLocalRecord(true);// 本地自动登录
		} else {
			Logger.d(LOG_TAG, "ysdk auto login has been closed!");
		}
	}

	@Override
	public UserLoginRet getLoginRecord() {
		UserLoginRet ret = null;
		int flag;
		if (FreeLoginUserApiImpl.getInstance().isLoginInfoVaild(mLoginPlatform.val())) {
			ret = FreeLoginUserApiImpl.getInstance().getLoginRecord();
			ret.flag = mapFreeLoginFlag(ret.flag);
			return ret;
		} else if (mLoginPlatform == ePlatform.QQ) {
			ret = QQUserApi.getInstance().getLoginRecord();
			flag = mapQQUserFlag(ret.flag);
		} else if (mLoginPlatform == ePlatform.WX) {
			ret = WXUserApi.getInstance().getLoginRecord();
			flag = mapWXUserFlag(ret.flag);
		} else if (mLoginPlatform == ePlatform.Guest) {
			ret = GuestUserApi.getInstance().getLoginRecord();
			flag = mapGuestUserFlag(ret.flag);
		} else {
			Logger.d("YSDK.UserModule", "login platform is null");
			ret = new UserLoginRet();
			ret.ret = 1;
			flag = 3100;
		}
		ret.flag = flag;
		return ret;
	}

	@Override
	public String getRegisterChannelId() {
		return getLoginRecord().getRegChannel();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (YSDKSystem.getInstance().isDev()) {
			Logger.d("YSDK_DOCTOR", data);
		}
		Logger.d("YSDK_DOCTOR", "QQLogin onActivityResult:"
				+ QQUserApi.getInstance().onActivityResult(requestCode, resultCode, data));
		Logger.d("YSDK_DOCTOR", "QQLogin onActivityResult:"
				+ FreeLoginUserApiImpl.getInstance().onActivityResult(requestCode, resultCode, data));
	}

}
