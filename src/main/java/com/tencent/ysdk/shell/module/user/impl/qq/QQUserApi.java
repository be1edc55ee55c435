/*
 * Exposes the QQ login entry points through a lazily created process-wide singleton that forwards
 * each call to the module registered under "user_qq", provided that module implements
 * UserInnerInterface. Every public method first calls getOrLoadUserInnerInterface, which caches
 * the module once it is found. When the module is absent, the call logs a message and falls back
 * to a default: void methods do nothing, onActivityResult returns false, getQQApi, handleIntent
 * and getLaunchRecord return null, and getLoginRecord builds a failure record. The module must be
 * registered with ModuleManager before a call can reach it; nothing here enforces any other call
 * order.
 */
package com.tencent.ysdk.shell.module.user.impl.qq;

import android.content.Intent;

import com.tencent.tauth.Tencent;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;

@YSDKSupportVersion("1.0.0")
public class QQUserApi {
    private static final String TAG = "YSDK.QQApi";
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile QQUserApi instance = null;
    /**
     * Cached module reference that stays null until a lookup succeeds, so every call retries the
     * lookup until then. It is written without a lock, so concurrent first calls may each run the
     * lookup.
     */
    private UserInnerInterface userInnerInterfaceImp = null;

    public static QQUserApi getInstance() {
        // The unlocked check keeps the common path cheap, and the second check inside the lock
        // ensures only one thread constructs the instance.
        if (instance == null) {
            synchronized (QQUserApi.class) {
                if (instance == null) {
                    instance = new QQUserApi();
                }
            }
        }
        return instance;
    }

    private QQUserApi() {
    }

    /**
     * Returns the cached module when there is one. Otherwise it asks ModuleManager for "user_qq"
     * and keeps the result only if it implements UserInnerInterface. A module of any other type is
     * treated as missing, and null is returned.
     */
    private UserInnerInterface getOrLoadUserInnerInterface() {
        if (userInnerInterfaceImp != null) {
            return userInnerInterfaceImp;
        }
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            Module module = moduleManager.getModuleByName("user_qq");
            Logger.d(TAG, "user_qq");
            if (module instanceof UserInnerInterface) {
                userInnerInterfaceImp = (UserInnerInterface) module;
            }
        }
        return userInnerInterfaceImp;
    }


    /**
     * 获取QQTencent实例对象<br/>
     * 用于接入QQ原生SDK
     *
     * @return QQTencent instance 腾讯内部类实例对象
     */
    public Tencent getQQApi() {
        // Stays null unless the module exists and its platform object is a Tencent instance, so
        // callers must handle null.
        Tencent tencent = null;
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        Object object = null;
        if (userInnerInterface != null) {
            object = userInnerInterface.getPlatformObject();
        } else {
            Logger.d(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("getQQApi"));
        }
        // instanceof is false for null, so this single test also covers the missing-module branch.
        if (object instanceof Tencent) {
            tencent = (Tencent) object;
        }
        return tencent;
    }

    /**
     * 设置回调回来的结果
     *
     * @param requestCode  请求码
     * @param resultCode   结果码
     * @param data         数据
     */
    public boolean onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // When the module is missing, false is returned so the caller can treat the result as not
        // handled.
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            return userInnerInterface.onActivityResult(requestCode, resultCode, data);
        }
        Logger.e(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("onActivityResult"));
        return false;
    }

    public void login() {
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            Logger.d(" YSDK_LOGIN_QQ", "login");
            userInnerInterface.login();
        } else {
            Logger.e(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("login"));
        }
    }

    public void loginWithLocalRecord(boolean isChangeUser) {
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            Logger.d(" YSDK_LOGIN_QQ", "local login");
            userInnerInterface.loginWithLocalRecord(isChangeUser);
        } else {
            Logger.e(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("loginWithLocalRecord"));
        }
    }

    public UserLoginRet getLoginRecord() {
        UserLoginRet loginRet = null;
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            loginRet = userInnerInterface.getLoginRecord();
        } else {
            // Instead of returning null, this branch builds a record with ret 1 and flag 1005 so
            // callers can read failure fields. Only this branch guarantees a non-null result; the
            // module's own getLoginRecord may return anything.
            loginRet = new UserLoginRet();
            loginRet.ret = 1;
            loginRet.flag = 1005;
        }
        return loginRet;
    }

    public void logout() {
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            userInnerInterface.logout();
        } else {
            Logger.e(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("logout"));
        }
    }

    public void queryUserInfo(UserRelationListener ysdklistener) {
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            userInnerInterface.queryUserInfo(ysdklistener);
        } else {
            Logger.e(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("queryUserInfo"));
        }
    }

    public void setUserListener(UserListener listener) {
        Logger.d(TAG, "setUserListener");
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            userInnerInterface.setUserListener(listener);
        } else {
            Logger.e(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("setUserListener"));
        }
    }

    /**
     * 接收QQ启动请求<br/>
     * QQ启动最终的入口
     *
     * @param intent
     * @return WakeupRet
     */
    public WakeupRet handleIntent(Intent intent) {
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            // The module's result is passed through unchanged; without a module the method falls
            // through to return null.
            return userInnerInterface.handleIntent(intent);
        }else {
            Logger.e(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("handleIntent"));
        }
        return null;
    }

    /**
     * 获取上次启动时保存的信息
     *
     * @return UserLoginRet 上次启动时保存的登录信息
     */
    public UserLoginRet getLaunchRecord() {

        UserLoginRet userLoginRet = null;
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            userLoginRet = userInnerInterface.getLaunchRecord();
        } else {
            // Unlike most other methods here, a missing module is logged at debug level, and the
            // caller receives null.
            Logger.d(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("getLaunchRecord"));
        }
        return userLoginRet;
    }
    /**
     * 处理上次启动时保存的信息进行登录
     */
    public void loginWithLaunchRecord() {

        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            userInnerInterface.loginWithLaunchRecord();
        } else {
            Logger.e(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("loginWithLaunchRecord"));
        }
    }

}
