/*
 * Holds the memory-login state parsed from a JSON login-info string and forwards login calls to
 * the module registered as "user_free_login". setLoginInfo has to run first, because it fills the
 * open id, tokens, login mode, auto-login flag and platform that the getters and
 * isFreeAutoLoginValid read. Calls such as login, loginWithMemory and logout look up the module
 * lazily through getOrLoadUserInnerInterface, and if it is absent they only log an error.
 * setUserListener registers this singleton as the module's listener. Results therefore pass
 * through OnLoginNotify, which stamps the platform of the last login call on them before handing
 * them to the outer listener.
 */
package com.tencent.ysdk.shell.module.user.impl.freelogin;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.freelogin.IFreeLoginUserApi;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记忆登录相关的api
 *
 */
@YSDKSupportVersion("1.3.3")
public class FreeLoginUserApiImpl implements UserListener, IFreeLoginUserApi {

    /**
     * Values of the loginPlatform field in the login info. getLoginPlatformByString compares only
     * against WX_PLATFORM, so every other value, including an empty one, yields QQ.
     */
    private static final String QQ_PLATFORM = "1";
    private static final String WX_PLATFORM = "2";
    // 控制是否自动记忆登录
    private static final String AUTO_LOGIN_KEY_OPEN = "1";
    private static final String AUTO_LOGIN_KEY_CLOSE = "0";

    private static final int AUTO_LOGIN_TIMEOUT_SECOND = 2;

    // 记忆登录标记
    private static final String IS_AUTO_LOGIN = "isAutoLogin";

    // 登录平台判断的key
    private static final String LOGIN_PLATFORM = "loginPlatform";

    /**
     * 单例
     */
    private static volatile FreeLoginUserApiImpl instance;
    // 记忆登录的唯一标识
    private String mGOpenID;
    // 记忆登录的token值
    private String mGToken;
    // 控制是否是自动登录
    private String mAutoLogin;
    // 登录平台, 默认是QQ平台
    private ePlatform mLoginPlatformFormInfo = ePlatform.QQ;

    // 判断是否已经登录成功
    private UserLoginRet mUserLoginRet;
    /**
     * Outer listener set by setUserListener. It receives the login, relation and wakeup callbacks
     * that this class relays from the module, and it is null until setUserListener runs.
     */
    private UserListener mOutListener;
    // 登录模式
    private int mLoginMode;
    // 登录信息
    private String mLoginInfo;
    //支付token，仅记忆登录使用
    private String mPayToken;
    // 应用宝插件版本号
    private int mYYBPluginVersion;
    // 游戏平台guid
    private String mGuid;

    // 免登录模块实现
    private UserInnerInterface mUserInnerInterfaceImp;
    /**
     * Platform passed to the most recent login or loginWithMemory call. While it is null,
     * getLoginRecord returns its failure record and OnLoginNotify leaves ret.platform as the
     * module set it.
     */
    private ePlatform mLoginPlatform;

    /**
     * Private so that getInstance is the only way to obtain the shared object.
     */
    private FreeLoginUserApiImpl() {
    }

    /**
     * 获取单例模式实列
     *
     * @return 单例模式实列
     */
    public static FreeLoginUserApiImpl getInstance() {
        // Double-checked locking. The outer test skips the lock once the object exists. The inner
        // test stops two threads that both saw null from each building an instance. The field is
        // volatile so other threads see the fully built object.
        if (instance == null) {
            synchronized (FreeLoginUserApiImpl.class) {
                if (instance == null) {
                    instance = new FreeLoginUserApiImpl();
                }
            }
        }
        return instance;
    }

    public String getGuid() {
        return this.mGuid;
    }

    /**
     * True only when the isAutoLogin value of the last parsed login info is exactly "1". If no
     * info has been parsed (null) or the value is any other string, the result is false.
     */
    public boolean getIsAutoLogin() {// 判断是否是自动
        boolean auto = false;
        if (this.mAutoLogin != null) {
            if (this.mAutoLogin.equals(AUTO_LOGIN_KEY_OPEN)) {
                auto = true;
            }
        }
        Logger.d("YSDK_LOGIN", "getIsAutoLogin=" + auto);
        return auto;
    }

    public UserLoginRet getLaunchRecord() {
        UserInnerInterface userApiInterface = getOrLoadUserInnerInterface();
        if (userApiInterface != null) {
            return userApiInterface.getLaunchRecord();
        }
        Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("getLaunchRecord"));
        return null;
    }

    @Override
    public String getLoginInfo() {
        return this.mLoginInfo;
    }

    public int getLoginMode() {
        return this.mLoginMode;
    }

    @Override
    public ePlatform getLoginPlatformFormInfo() {
        return this.mLoginPlatformFormInfo;
    }

    /**
     * Starts from the module's own record and overwrites its platform and the type of its type-6
     * token to match the last login call. For example, WX sets the token type to 3 and QQ sets it
     * to 1. Without a module or a prior login call, it returns a new record with ret 1 and flag
     * 1005.
     */
    public UserLoginRet getLoginRecord() {
        UserLoginRet userLoginRet;
        UserInnerInterface userApiInterface = getOrLoadUserInnerInterface();
        if (userApiInterface != null && mLoginPlatform != null) {
            // 取免登录模块的登录记录, 按当前平台补全
            userLoginRet = userApiInterface.getLoginRecord();
            userLoginRet.platform = mLoginPlatform.val();
            //微信平台token类型为3, QQ平台为1
            int type = mLoginPlatform == ePlatform.WX ? 3 : 1;
            userLoginRet.getTokenByType(6).type = type;
        } else {
            Logger.d("YSDK_LOGIN", "getLoginRecord>>>null");
            userLoginRet = new UserLoginRet();
            userLoginRet.ret = 1;
            userLoginRet.flag = 1005;
        }
        return userLoginRet;
    }

    /**
     * Reads offerid from the raw login info. A missing key gives an empty string through
     * optString, and malformed JSON is logged and also ends in an empty string.
     */
    public String getOfferId() {
        try {
            JSONObject json = new JSONObject(mLoginInfo);
            return json.optString("offerid");
        } catch (JSONException e) {
            Logger.e("sandbox", e);
        }

        return "";
    }

    public String getPayToken() {
        return mPayToken;
    }

    public String getToken() {
        return this.mGToken;
    }

    public int getYYBPluginVersion() {
        return this.mYYBPluginVersion;
    }

    public String getgOpenID() {
        return this.mGOpenID;
    }

    public WakeupRet handleIntent(Intent intent) {
        UserInnerInterface userApiInterface = getOrLoadUserInnerInterface();
        if (userApiInterface != null) {
            return userApiInterface.handleIntent(intent);
        }
        Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("handleIntent"));
        return null;
    }

    @Override
    public boolean isDebug() {
        return YSDKSystem.getInstance().isDebug();
    }

    @Override
    public boolean isFreeAutoLoginValid() {
        // The platform checked here is the one parsed from the info. getLoginPlatformByString only
        // ever yields QQ or WX, so the Guest test never fails, and the result comes down to
        // non-empty info plus the auto-login flag.
        boolean ret = isLoginInfoVaild(mLoginPlatformFormInfo.val()) && getIsAutoLogin();
        Logger.d("YSDK_LOGIN", "isFreeAutoLoginValid>>>" + ret);
        return ret;
    }

    /**
     * 是否已经有登录成功
     */
    public boolean isHasLogin() {
        // A login counts only once OnLoginNotify has stored a result whose flag is 0. Before any
        // notification the stored result is null, which gives false.
        if (mUserLoginRet == null || mUserLoginRet.flag != 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检测loginInfo是否有用, 不上报检查结果
     */
    public boolean isLoginInfoVaild(int platform) {
        return isLoginInfoVaild(platform, false);
    }

    /**
     * @param platform 检查平台
     * @param report   是否上报检查结果
     */
    public boolean isLoginInfoVaild(int platform, boolean report) {
        // Only checks that the info string is non-empty and the platform is not Guest; the JSON
        // contents are not examined.
        boolean isValid = !TextUtils.isEmpty(mLoginInfo)
                && platform != ePlatform.Guest.val();
        Logger.debug("YSDK", "isLoginInfoVaild>>>isValid:" + isValid + ", platform:" + platform);

        // When reporting, sends a stat event through FreeLoginUserModule with ret -1 and flag
        // 103103 if valid or 103102 if not. The event is timestamped in whole seconds.
        if (report) {
            FreeLoginRet freeLoginRet = new FreeLoginRet();
            freeLoginRet.ret = -1;
            freeLoginRet.flag = isValid ? 103103 : 103102;
            freeLoginRet.msg = isValid ? "login info is valid" : "login info is inValid, platform" + platform + ", loginInfo:" + mLoginInfo;
            FreeLoginUserModule.reportFreeLoginEvent(freeLoginRet, System.currentTimeMillis() / 1000);
        }

        return isValid;
    }

    public void login(ePlatform platform) {
        // Recorded before the login starts so that the later OnLoginNotify callback can stamp this
        // platform on the result.
        mLoginPlatform = platform;
        UserInnerInterface userApiInterface = getOrLoadUserInnerInterface();
        if (userApiInterface != null) {
            userApiInterface.login();
        } else {
            Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("login"));
        }
    }

    // 登录之前检测
    @Override
    public int loginBeforeCheck(ePlatform pf, UserLoginRet loginRet) {
        // Starts a memory login, then copies the result OnLoginNotify last stored into loginRet.
        // When the module defers its work, as FreeLoginUserModule does by posting to a handler,
        // the copied values come from an earlier notification rather than from this login.
        loginWithMemory(pf);
        if (loginRet != null) {
            loginRet.copy(this.mUserLoginRet);
        }
        Logger.d("YSDK_LOGIN", "loginBeforeCheck return");
        // Returns 0 when no loginRet is supplied; otherwise returns the platform of the copied
        // result.
        return loginRet != null ? loginRet.platform : 0;
    }

    public void loginWithLaunchRecord() {
        UserInnerInterface userApiInterface = getOrLoadUserInnerInterface();
        if (userApiInterface != null) {
            userApiInterface.loginWithLaunchRecord();
        } else {
            Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("loginWithLaunchRecord"));
        }
    }

    public void loginWithLocalRecord(boolean showLoading) {
        UserInnerInterface userApiInterface = getOrLoadUserInnerInterface();
        if (userApiInterface != null) {
            userApiInterface.loginWithLocalRecord(showLoading);
        } else {
            Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("loginWithLocalRecord"));
        }
    }

    public void loginWithMemory(ePlatform pf) {
        mLoginPlatform = pf;
        UserInnerInterface userApiInterface = getOrLoadUserInnerInterface();
        if (userApiInterface != null) {
            userApiInterface.loginWithMemory();
        } else {
            Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("loginWithMemory"));
        }

    }

    public void logout() {
        UserInnerInterface userApiInterface = getOrLoadUserInnerInterface();
        if (userApiInterface != null) {
            userApiInterface.logout();
        } else {
            Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("logout"));
        }
    }

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        // Stored even when null, so isHasLogin always reflects the latest notification.
        mUserLoginRet = ret;
        // The platform of the last login call replaces the one the module set. For example, after
        // login(ePlatform.WX), ret.platform becomes ePlatform.WX.val().
        if (ret != null && mLoginPlatform != null) {
            ret.platform = mLoginPlatform.val();
        }
        Logger.d("YSDK_LOGIN", "OnLoginNotify>>>");

        if (mOutListener != null) {
            mOutListener.OnLoginNotify(ret);
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet ret) {
        if (mOutListener != null) {
            mOutListener.OnRelationNotify(ret);
        }
    }

    @Override
    public void OnWakeupNotify(WakeupRet ret) {
        if (mOutListener != null) {
            mOutListener.OnWakeupNotify(ret);
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        UserInnerInterface userApiInterface = getOrLoadUserInnerInterface();
        if (userApiInterface != null) {
            return userApiInterface.onActivityResult(requestCode, resultCode, data);
        }

        Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("onActivityResult"));
        return false;
    }

    public void queryUserInfo(UserRelationListener userInfoListener) {
        UserInnerInterface userApiInterface = getOrLoadUserInnerInterface();
        if (userApiInterface != null) {
            userApiInterface.queryUserInfo(userInfoListener);
        } else {
            Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("queryUserInfo"));
        }
    }

    @Override
    public void setLoginInfo(String loginInfo) {
        Logger.d("YSDK_LOGIN", "setLoginInfo>>>");
        mLoginInfo = loginInfo;

        // Parsed fields are overwritten only when the new info is non-empty. An empty value still
        // replaces mLoginInfo but keeps the previously parsed open id, tokens, flags and platform.
        if (!YSDKTextUtils.ckIsEmpty(mLoginInfo)) {
            try {
                // optString and optInt return "" or 0 for missing keys, so only malformed JSON,
                // here or inside the data payload, reaches the catch. Fields assigned before the
                // failure keep their new values.
                JSONObject jsonObj = new JSONObject(mLoginInfo);
                mGOpenID = jsonObj.optString("cloudUserID");
                mGToken = jsonObj.optString("cloudToken");
                mPayToken = jsonObj.optString("cloudPayToken");
                mLoginMode = jsonObj.optInt("loginMode");
                mAutoLogin = jsonObj.optString(IS_AUTO_LOGIN);
                mLoginPlatformFormInfo = getLoginPlatformByString(jsonObj.optString(LOGIN_PLATFORM));
                parseData(jsonObj.optString("data"));
            } catch (JSONException e) {
                Logger.e("sandbox", e);
            }
            Logger.d("YSDK_LOGIN", "info, mGOpenID=" + mGOpenID
                    + ", autoLogin=" + mAutoLogin + ", loginPlatformFormInfo=" + mLoginPlatformFormInfo);
        }
    }

    /**
     * Keeps the outer listener but registers this singleton with the module, so every callback
     * passes through the On*Notify methods here first.
     */
    public void setUserListener(UserListener listener) {
        mOutListener = listener;
        UserInnerInterface userApiInterface = getOrLoadUserInnerInterface();
        if (userApiInterface != null) {
            userApiInterface.setUserListener(this);
        } else {
            Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("setUserListener"));
        }
    }

    private ePlatform getLoginPlatformByString(String str) {
        if (!TextUtils.isEmpty(str)) {
            if (WX_PLATFORM.equals(str)) {
                return ePlatform.WX;
            } else {
                return ePlatform.QQ;
            }
        }
        return ePlatform.QQ;

    }

    /**
     * Caches the module after the first successful lookup. While the manager is missing, or the
     * named module does not implement UserInnerInterface, it returns null and retries on the next
     * call.
     */
    private UserInnerInterface getOrLoadUserInnerInterface() {
        if (mUserInnerInterfaceImp != null) {
            return mUserInnerInterfaceImp;
        }
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager == null) {
            return null;
        }

        Module module = moduleManager.getModuleByName("user_free_login");
        if (module instanceof UserInnerInterface) {
            mUserInnerInterfaceImp = (UserInnerInterface) module;
        }

        return mUserInnerInterfaceImp;
    }

    /**
     * 解析data字段: Base64编码的JSON, 其中"0x3D"代表"=", 取出yyb_extra
     */
    private void parseData(String data) throws JSONException {
        // An empty value or "none" in any letter case means there is no extra data to parse.
        if (TextUtils.isEmpty(data) || "none".equalsIgnoreCase(data)) {
            return;
        }
        String dataTemp = data;
        dataTemp = dataTemp.replace("0x3D", "=");
        byte[] bts = null;
        try {
            // Invalid Base64 throws IllegalArgumentException. That is logged and leaves bts null,
            // so parsing stops without touching guid or version.
            bts = Base64.decode(dataTemp.getBytes("US-ASCII"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Logger.e("sandbox", e);
        }

        // The decoded bytes are read as ASCII JSON text, and an empty result ends parsing.
        if (bts != null && bts.length > 0) {
            String json = "";

            try {
                json = new String(bts, "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(json)) {
                return;
            }
            // A JSONException from malformed decoded text propagates to the catch in setLoginInfo.
            // A missing yyb_extra object yields null, which parseYybExtra ignores.
            parseYybExtra(new JSONObject(json).optJSONObject("yyb_extra"));
        }
    }

    /**
     * 从yyb_extra中读取guid和yybPluginVersion
     */
    private void parseYybExtra(JSONObject jsonExtra) {
        if (jsonExtra == null)
            return;
        // A missing guid becomes "" and a missing yybPluginVersion becomes 0, overwriting values
        // from earlier info.
        mGuid = jsonExtra.optString("guid");
        mYYBPluginVersion = jsonExtra.optInt("yybPluginVersion");
    }
}
