/*
 * Forwards WeChat login calls to the module registered as "user_wx" in ModuleManager. The module
 * is looked up on first use and cached once it is found. Every public method has the same shape:
 * fetch the module, delegate to it if present, otherwise log an error and return a fallback. The
 * fallbacks differ by method. getLaunchRecord, handleIntent and getWXApi return null,
 * getLoginRecord returns an empty UserLoginRet, and the void methods only log.
 */
package com.tencent.ysdk.shell.module.user.impl.wx;

import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;

/**
 * 微信登录相关api的外观类：
 * <p>
 * 将请求转发给ModuleManager中名为user_wx的模块，模块不存在时打印错误日志
 */
@YSDKSupportVersion("1.0.0")
public class WXUserApi {
    /**
     * The field is volatile so that a thread reading a non-null value in the unlocked first check
     * sees a fully constructed object.
     */
    private static volatile WXUserApi instance;
    private static String appId;

    /**
     * Stays null until a lookup succeeds, so the lookup is repeated on each call while the module
     * is absent.
     */
    private UserInnerInterface userWXInnerInterfaceImp;

    private WXUserApi() {

    }

    /**
     * Uses double-checked locking. The outer test skips the class lock once the instance exists.
     * The inner test stops two threads that both passed the outer test from each creating an
     * instance.
     */
    public static WXUserApi getInstance() {
        if (instance == null) {
            synchronized (WXUserApi.class) {
                if (instance == null) {
                    instance = new WXUserApi();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the cached module or looks it up. A miss is not cached, so a module registered later
     * is still found on the next call. Returns null when the manager is null, the name is not
     * registered, or the module does not implement UserInnerInterface.
     */
    private UserInnerInterface getOrLoadUserInnerInterface() {
        if (userWXInnerInterfaceImp != null) {
            return userWXInnerInterfaceImp;
        }
        ModuleManager manager = ModuleManager.getInstance();
        if (manager != null) {
            Module module = manager.getModuleByName("user_wx");
            // instanceof is false for null as well, so a missing module leaves the field
            // unchanged.
            if (module instanceof UserInnerInterface) {
                userWXInnerInterfaceImp =  (UserInnerInterface) module;
            }
        }
        return userWXInnerInterfaceImp;
    }

    /**
     * 获取wx启动信息
     *
     * @return 微信模块不存在时返回null
     */
    public UserLoginRet getLaunchRecord() {
        UserInnerInterface wxUserInterface = getOrLoadUserInnerInterface();
        if (wxUserInterface != null) {
            return wxUserInterface.getLaunchRecord();
        }
        Logger.e("YSDK_LOGIN_WX", CommonUtils.getCommonNotifyMsg("getLaunchRecord"));
        return null;
    }

    /**
     * 获取本地保存的最近微信登录记录
     *
     * @return 微信模块不存在时返回空的UserLoginRet
     */
    public UserLoginRet getLoginRecord() {
        UserInnerInterface wxUserInterface = getOrLoadUserInnerInterface();
        if (wxUserInterface != null) {
            return wxUserInterface.getLoginRecord();
        }
        Logger.e("YSDK_LOGIN_WX", CommonUtils.getCommonNotifyMsg("getLoginRecord"));
        // Unlike getLaunchRecord, callers get a non-null object here even when the module is
        // absent.
        return new UserLoginRet();
    }

    /**
     * Unwraps the module's platform object as the WeChat SDK API. Returns null when the module is
     * missing or when its platform object is not an IWXAPI, but only the first case is logged.
     */
    public IWXAPI getWXApi() {
        UserInnerInterface wxUserInterface = getOrLoadUserInnerInterface();
        IWXAPI api = null;
        if (wxUserInterface != null) {
            Object object = wxUserInterface.getPlatformObject();
            // A null or non-IWXAPI platform object falls through silently with api still null.
            if (object instanceof IWXAPI) {
                api = (IWXAPI) object;
            }

        } else {
            Logger.e("YSDK_LOGIN_WX", CommonUtils.getCommonNotifyMsg("getWXApi"));
        }

        return api;
    }

    /**
     * 分发从微信返回的intent结果
     *
     * @param intent 微信拉起游戏时传递的intent
     * @return 微信模块不存在时返回null
     */
    public WakeupRet handleIntent(Intent intent) {
        UserInnerInterface wxUserInterface = getOrLoadUserInnerInterface();
        if (wxUserInterface != null) {
            return wxUserInterface.handleIntent(intent);
        }
        Logger.e("YSDK_LOGIN_WX", CommonUtils.getCommonNotifyMsg("handleIntent"));
        return null;
    }

    /**
     * 微信登录
     */
    public void login() {
        UserInnerInterface wxUserInterface = getOrLoadUserInnerInterface();
        if (wxUserInterface != null) {
            Logger.d("YSDK_LOGIN_WX", "wx login");
            wxUserInterface.login();
        } else {
            Logger.e("YSDK_LOGIN_WX", CommonUtils.getCommonNotifyMsg("login"));
        }
    }

    /**
     * 带启动记录登录态校验接口
     */
    public void loginWithLaunchRecord() {
        UserInnerInterface wxUserInterface = getOrLoadUserInnerInterface();
        if (wxUserInterface != null) {
            wxUserInterface.loginWithLaunchRecord();
        } else {
            Logger.e("YSDK_LOGIN_WX", CommonUtils.getCommonNotifyMsg("loginWithLaunchRecord"));
        }
    }

    /**
     * 本地登录
     */
    public void loginWithLocalRecord(boolean forceRefresh) {
        UserInnerInterface wxUserInterface = getOrLoadUserInnerInterface();
        if (wxUserInterface != null) {
            Logger.d("YSDK_LOGIN_WX", "wx local login");
            // forceRefresh is passed through unchanged; this facade adds only the debug log.
            wxUserInterface.loginWithLocalRecord(forceRefresh);
        } else {
            Logger.e("YSDK_LOGIN_WX", CommonUtils.getCommonNotifyMsg("loginWithLocalRecord"));
        }
    }

    /**
     * 登出
     */
    public void logout() {
        UserInnerInterface wxUserInterface = getOrLoadUserInnerInterface();
        if (wxUserInterface != null) {
            wxUserInterface.logout();
        } else {
            Logger.e("YSDK_LOGIN_WX", CommonUtils.getCommonNotifyMsg("logout"));
        }
    }

    /**
     * 获取用户信息
     */
    public void queryUserInfo(UserRelationListener listener) {
        UserInnerInterface wxUserInterface = getOrLoadUserInnerInterface();
        if (wxUserInterface != null) {
            wxUserInterface.queryUserInfo(listener);
        } else {
            Logger.e("YSDK_LOGIN_WX", CommonUtils.getCommonNotifyMsg("queryUserInfo"));
        }
    }

    /**
     * @param listener 用户登录登出回调
     */
    public void setUserListener(UserListener listener) {
        UserInnerInterface wxUserInterface = getOrLoadUserInnerInterface();
        if (wxUserInterface != null) {
            // The listener is not kept here, so if the module was absent it must be set again once
            // the module is available.
            wxUserInterface.setUserListener(listener);
        } else {
            Logger.e("YSDK_LOGIN_WX", CommonUtils.getCommonNotifyMsg("setUserListener"));
        }
    }

}
