/*
 * Public entry point of the user module: a lazily created singleton whose instance methods look up
 * the module registered as "user" in ModuleManager, cache it, and forward each call to it. When no
 * such module exists, each forwarding method logs a notice and falls back to a default: None, "",
 * null, false, or a UserLoginRet with ret set to 1. Static members sit outside the singleton: a
 * shared queue of inner login listeners that rejects duplicates, and a role-info report that
 * flattens its arguments into a string map for StatHelper. mIsResumed gates only the
 * getLoginRecord overload that fills a caller-supplied object.
 */
package com.tencent.ysdk.shell.module.user;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 用户模块对外接口，调用转发给已加载的用户模块实现。
 */
@YSDKSupportVersion("1.0.0")
public class UserApi
{

    public static final String LOG_TAG = "YSDK UserAPI";

    /**
     * Shared by reference through getInnerLoginListener, so any code holding the queue sees later
     * registrations; the concurrent queue allows adds and iteration from different threads.
     */
    private static volatile ConcurrentLinkedQueue<UserInnerLoginListener> mInnerListener = new ConcurrentLinkedQueue<UserInnerLoginListener>();

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * object to threads that skip the lock.
     */
    private static volatile UserApi instance = null;

    /**
     * Starts true and is set to true again only after a successful onResume forward; when it is
     * false, getLoginRecord(UserLoginRet) reports failure without touching the module.
     */
    private boolean mIsResumed = true;

    private UserApi()
    {}

    /**
     * Returns the live queue rather than a copy, so callers can iterate or modify the registered
     * listeners directly.
     */
    public static ConcurrentLinkedQueue<UserInnerLoginListener> getInnerLoginListener()
    {
        return mInnerListener;
    }

    /**
     * 获取User的实例。
     * 
     * @return User实例。
     */
    public static UserApi getInstance()
    {
        // The first check avoids locking once the singleton exists; the second, made under the
        // class lock, stops two threads that both saw null from creating two instances.
        if (instance == null)
        {
            synchronized (UserApi.class)
            {
                if (instance == null)
                {
                    instance = new UserApi();
                }
            }
        }
        return instance;
    }

    public static void reportGameRoleInfo(String zoneId, String zoneName,
            String roleId, String roleName, long roleCTime, long roleLevel,
            long roleLevelMTime, HashMap<String, String> extend)
    {
        try
        {
            // Numeric arguments become decimal strings, so a roleLevel of 12 is stored as "12".
            // Null string arguments are kept as null values, which HashMap allows.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("zoneId", zoneId);
            map.put("zoneName", zoneName);
            map.put("roleId", roleId);
            map.put("roleName", roleName);
            map.put("roleCTime", String.valueOf(roleCTime));
            map.put("roleLevel", String.valueOf(roleLevel));
            map.put("roleLevelMTime", String.valueOf(roleLevelMTime));
            if (extend != null)
            {
                // putAll runs after the fixed keys, so an extend entry named, for example,
                // "roleId" overwrites the value passed as roleId.
                map.putAll(extend);
            }

            StatHelper.reportApiEventWithDeviceInfo(
                    "YSDK_User_Role_Info",
                    0,
                    "user role info",
                    map,
                    System.currentTimeMillis(),
                    true);

        } catch (Exception e)
        {
            // Any exception raised while building or sending the report is passed to the stat
            // error reporter, so the caller never sees it.
            StatHelper.reportStatError(null, e);
        }
    }

    /**
     * 注册内部登录回调监听。
     * 
     * @param innerListener
     *            该互调监听器。
     * @return true： 注册成功，false：注册失败。
     */
    public static boolean setUserInnerLoginListener(
            UserInnerLoginListener innerListener)
    {
        boolean result = true;
        // Null listeners are rejected and the method returns false; mInnerListener is initialized
        // at declaration and not reassigned in this class.
        if (null == mInnerListener || null == innerListener)
        {
            Logger.w(LOG_TAG, "mInnerListener or innerListener is null");
            result = false;
        }
        else if (!mInnerListener.contains(innerListener))
        {
            Logger.w(LOG_TAG, "add innerListener");
            // contains compares with equals, so registering an equal listener a second time
            // returns false and leaves the queue unchanged.
            mInnerListener.add(innerListener);
        }
        else
        {
            Logger.w(LOG_TAG, "add innerListener again");
            result = false;
        }
        return result;
    }

    public void autoLogin()
    {
        UserInterface ui = getOrLoadUserInterface();
        if (null != ui)
        {
            ui.autoLogin();
        }
        else
        {
            Logger.e(LOG_TAG, CommonUtils.getCommonNotifyMsg("autoLogin"));
        }
    }

    /**
     * 获取登录平台
     * 
     * @return 登录平台，用户模块不可用时为 ePlatform.None
     */
    public ePlatform getLoginPlatform()
    {
        // ePlatform.None is returned unless the module is found and answers.
        ePlatform result = ePlatform.None;
        UserInterface ui = getOrLoadUserInterface();

        if (null != ui)
        {
            result = ui.getLoginPlatform();
        }
        else
        {
            Logger.d(" YSDK_LOGIN_QQ",
                    CommonUtils.getCommonNotifyMsg("getLoginPlatform"));
        }
        return result;
    }

    /**
     * 把登录记录复制到传入的结果对象中
     * 
     * @param lRet
     *            用于接收登录记录
     * @return 登录记录中的平台类型，获取失败时为None
     */
    public int getLoginRecord(UserLoginRet lRet)
    {
        // lRet is dereferenced on every path, so it must be non-null; the method fills it in place
        // and returns its platform field.
        if (mIsResumed)
        {
            UserInterface ui = getOrLoadUserInterface();

            if (null != ui)
            {
                // Copies the module's stored record into the caller's object instead of handing
                // out the module's instance.
                lRet.copy(ui.getLoginRecord());
            }
            else
            {
                Logger.e(LOG_TAG, CommonUtils.getCommonNotifyMsg("getLoginRecord"));
                // Failure is encoded as platform None, ret 1 and flag 3100, so the value returned
                // below equals ePlatform.None.val().
                lRet.platform = ePlatform.None.val();
                lRet.ret = 1;
                lRet.flag = 3100;
            }
        }
        else
        {
            Logger.e(LOG_TAG, "YSDKApi.onResume hava not beed called");
            lRet.ret = 1;
            lRet.flag = 3100;
            lRet.platform = ePlatform.None.val();
            lRet.msg = "YSDKApi.onResume hava not beed called";
        }
        return lRet.platform;
    }

    /**
     * @return 用户登录成功的记录
     */
    public UserLoginRet getLoginRecord()
    {
        // Unlike the overload above, this returns the module's own record object; without a module
        // it returns a fresh UserLoginRet with ret 1, never null.
        UserLoginRet result = null;
        UserInterface ui = getOrLoadUserInterface();

        if (null != ui)
        {
            result = ui.getLoginRecord();
        }
        else
        {
            Logger.e(LOG_TAG, CommonUtils.getCommonNotifyMsg("getLoginRecord"));
            result = new UserLoginRet();
            result.ret = 1;
        }
        return result;
    }

    public Object getPlatformObject(ePlatform platform)
    {
        // Stays null when the module is unavailable, so callers must null-check the result.
        Object result = null;
        UserInterface ui = getOrLoadUserInterface();

        if (null != ui)
        {
            result = ui.getPlatformObject(platform);
        }
        else
        {
            Logger.e(LOG_TAG,
                    CommonUtils.getCommonNotifyMsg("getPlatformObject"));
        }
        return result;
    }

    /**
     * 获取用户首次登陆的渠道号。用户模块不可用时返回空字符串("")。
     * 
     * @return String 渠道号。
     */
    public String getRegisterChannelId()
    {
        String result = "";
        UserInterface ui = getOrLoadUserInterface();
        if (null != ui)
        {
            result = ui.getRegisterChannelId();
        }
        else
        {
            Logger.e(LOG_TAG,
                    CommonUtils.getCommonNotifyMsg("getRegisterChannelId"));
        }
        return result;
    }

    /**
     * 获取启动平台
     * 
     * @return 启动平台，用户模块不可用时为 ePlatform.None
     */
    public ePlatform getStartPlatform()
    {
        ePlatform result = ePlatform.None;
        UserInterface ui = getOrLoadUserInterface();

        if (null != ui)
        {
            result = ui.getStartPlatform();
        }
        else
        {
            Logger.e(" YSDK_LOGIN_QQ",
                    CommonUtils.getCommonNotifyMsg("getStartPlatform"));
        }
        return result;
    }

    public void handleIntent(Intent intent)
    {
        UserInterface ui = getOrLoadUserInterface();
        if (null != ui)
        {
            ui.handleIntent(intent);
        }
        else
        {
            Logger.e(LOG_TAG, CommonUtils.getCommonNotifyMsg("handleIntent"));
        }
    }

    public void localLogin()
    {
        UserInterface ui = getOrLoadUserInterface();
        if (null != ui)
        {
            ui.localLogin();
        }
        else
        {
            Logger.e(LOG_TAG, CommonUtils.getCommonNotifyMsg("localLogin"));
        }
    }

    /**
     * 选择平台登录Login。
     * 
     * @param platform
     *            登录平台
     */
    public void login(ePlatform platform)
    {
        Logger.d("YSDK_DOCTOR", "login");
        UserInterface ui = getOrLoadUserInterface();
        if (null != ui)
        {
            ui.login(platform);
        }
        else
        {
            Logger.e("YSDK_LOGIN_CORE", CommonUtils.getCommonNotifyMsg("login"));
        }
    }

    public void logout()
    {
        UserInterface ui = getOrLoadUserInterface();
        if (null != ui)
        {
            ui.logout();
        }
        else
        {
            Logger.e("YSDK_LOGIN_CORE", CommonUtils.getCommonNotifyMsg("logout"));
        }
    }

    public void notifyLoginAsync(UserLoginRet ret)
    {
        UserInterface ui = getOrLoadUserInterface();
        if (null != ui)
        {
            ui.notifyLoginAsync(ret);
        }
        else
        {
            Logger.e("YSDK_LOGIN_CORE",
                    CommonUtils.getCommonNotifyMsg("notifyLoginAsync"));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        UserInterface ui = getOrLoadUserInterface();
        if (null != ui)
        {
            ui.onActivityResult(requestCode, resultCode, data);
        }
        else
        {
            Logger.e(" YSDK_LOGIN_QQ",
                    CommonUtils.getCommonNotifyMsg("onActivityResult"));
        }
    }

    public void onPause(Activity activity)
    {
        UserInterface ui = getOrLoadUserInterface();

        if (null != ui)
        {
            ui.onPause(activity);
        }
        else
        {
            Logger.e(LOG_TAG, CommonUtils.getCommonNotifyMsg("onPause"));
        }
    }

    public void onResume(Activity activity)
    {
        UserInterface ui = getOrLoadUserInterface();

        if (null != ui)
        {
            ui.onResume(activity);
            // Set only after the module handled onResume; if the module is missing, the flag keeps
            // its previous value.
            mIsResumed = true;
        }
        else
        {
            Logger.e(LOG_TAG, CommonUtils.getCommonNotifyMsg("onResume"));
        }
    }

    public void queryUserInfo(ePlatform platform, UserRelationListener listener)
    {
        UserInterface ui = getOrLoadUserInterface();
        if (null != ui)
        {
            ui.queryUserInfo(platform, listener);
        }
        else
        {
            Logger.e(" YSDK_LOGIN_QQ",
                    CommonUtils.getCommonNotifyMsg("queryUserInfo"));
        }
    }

    /**
     * 注册用户监听器
     * 
     * @param listener
     *            用户监听器
     */
    public void setUserListener(UserListener listener)
    {
        Logger.d("YSDK_DOCTOR", "setUserListener");
        UserInterface ui = getOrLoadUserInterface();

        if (null != ui)
        {
            ui.setUserListener(listener);
        }
        else
        {
            Logger.e(LOG_TAG, CommonUtils.getCommonNotifyMsg("setUserListener"));
        }
    }

    /**
     * 手动调用切换用户功能。
     * 
     * @param isNeedFastLogin
     *            是否需要切换到切换到上次成功登陆的平台登陆
     * @return true：切换用户操作成功，false：切换用户操作失败。
     */
    public boolean switchUser(boolean isNeedFastLogin)
    {
        // false is returned both when the module reports a failed switch and when no module is
        // loaded.
        boolean result = false;
        UserInterface ui = getOrLoadUserInterface();

        if (null != ui)
        {
            result = ui.switchUser(isNeedFastLogin);
        }
        else
        {
            Logger.e(LOG_TAG, CommonUtils.getCommonNotifyMsg("switchUser"));
        }
        return result;
    }

    /**
     * Once a matching module has been found, it is reused on every later call without asking
     * ModuleManager again.
     */
    private UserInterface userInterfaceImp = null;

    /**
     * Lazy lookup shared by every forwarding method; a failed lookup caches nothing, so the next
     * call retries the ModuleManager lookup.
     */
    private UserInterface getOrLoadUserInterface()
    {
        UserInterface result = null;
        if (null != userInterfaceImp)
        {
            result = userInterfaceImp;
        }
        else
        {
            ModuleManager mm = ModuleManager.getInstance();
            if (null != mm)
            {
                Module module = mm.getModuleByName("user");
                // instanceof is also false for a null module, which covers both "not registered"
                // and "wrong type".
                if (module instanceof UserInterface)
                {
                    userInterfaceImp = (UserInterface) module;
                    result = userInterfaceImp;
                }
            }
        }
        return result;
    }
}
