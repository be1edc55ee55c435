/*
 * A lazily created singleton that forwards guest login calls to the module registered as
 * "user_guest", as long as that module implements UserInnerInterface. The module is looked up when
 * login, logout or setUserListener is used and then cached; while no module is found, those calls
 * only log.
 */
package com.tencent.ysdk.shell.module.user.impl.guest;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;

@YSDKSupportVersion("1.2.3")
public class GuestUserApi {

	private static volatile GuestUserApi instance = null;
	/**
	 * Cached after the first successful lookup. While no matching module exists it stays null, and
	 * the lookup is repeated on each call.
	 */
	private UserInnerInterface userInnerInterfaceImp = null;

	/**
	 * Double-checked locking; the volatile field lets other threads see the fully built instance.
	 */
	public static GuestUserApi getInstance() {
		if (instance == null) {
			synchronized (GuestUserApi.class) {
				if (instance == null) {
					instance = new GuestUserApi();
				}
			}
		}
		return instance;
	}

	private GuestUserApi() {

	}

	private UserInnerInterface getOrLoadUserInnerInterface() {
		if (userInnerInterfaceImp != null) {
			return userInnerInterfaceImp;
		} else {
			ModuleManager moduleManager = ModuleManager.getInstance();
			if (moduleManager != null) {
				Module m = moduleManager
						.getModuleByName("user_guest");
				if (m instanceof UserInnerInterface) {
					userInnerInterfaceImp = (UserInnerInterface) m;
				}
			}
		}
		return userInnerInterfaceImp;
	}

	/**
	 * Reads the cached field without a lookup. Until login, logout or setUserListener has found
	 * the module, this returns ret 1, flag 1005.
	 */
	public UserLoginRet getLoginRecord() {
		UserInnerInterface u = userInnerInterfaceImp;
		UserLoginRet userLoginRet;
		if (u != null) {
			userLoginRet = u.getLoginRecord();
		} else {
			userLoginRet = new UserLoginRet();
			userLoginRet.ret = 1;
			userLoginRet.flag = 1005;
		}
		return userLoginRet;
	}

	public void login() {
		UserInnerInterface u = getOrLoadUserInnerInterface();
		if (u != null) {
			u.login();
		} else {
			Logger.e("YSDK_LOGIN_GUEST", CommonUtils.getCommonNotifyMsg("login"));
		}
	}

	public void logout() {
		UserInnerInterface u = getOrLoadUserInnerInterface();
		if (u != null) {
			u.logout();
		} else {
			Logger.e("YSDK_LOGIN_GUEST", CommonUtils.getCommonNotifyMsg("logout"));
		}
	}

	public void setUserListener(UserListener listener) {
		UserInnerInterface u = getOrLoadUserInnerInterface();
		if (u != null) {
			u.setUserListener(listener);
		} else {
			Logger.d("YSDK_LOGIN_GUEST",
					CommonUtils.getCommonNotifyMsg("setUserListener"));
		}
	}

}
