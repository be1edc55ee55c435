/*
 * Exposes one static entry point for the game host that forwards each call to a module singleton:
 * YSDKSystem for setup and Activity callbacks, UserApi and FreeLoginUserApiImpl for login,
 * AntiAddictionApi for play-time control, PayApi for payments, StatApi and StatHelper for
 * reporting, and several module getters. Most user, pay and anti-addiction calls first pass their
 * own name to UserTips.showAndCheckIsYSDKInited before forwarding, so init is expected to run
 * before them. Many wrappers catch any Exception, print it, and return false, null or an empty
 * string, so a failure inside a module does not reach the caller. The class keeps no state of its
 * own apart from the log tag.
 */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.manager.IPluginDownloadApi;
import com.tencent.ysdk.framework.dynamic.manager.LoadedPluginInfo;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.cloud.ICloudSettingApi;
import com.tencent.ysdk.module.icon.IIconApi;
import com.tencent.ysdk.module.immersiveicon.IImmersiveIconApi;
import com.tencent.ysdk.module.launchgift.ILaunchGiftApi;
import com.tencent.ysdk.module.msgbox.IMsgBoxApi;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.share.IShareApi;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.stat.IDelayReportApi;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.impl.freelogin.IFreeLoginUserApi;
import com.tencent.ysdk.shell.framework.YSDKPlayer;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.dynamic.PluginDownloadApiImpl;
import com.tencent.ysdk.shell.framework.verification.UserTips;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.ExternalStorage;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.bugly.BuglyApi;
import com.tencent.ysdk.shell.module.cloud.CloudSettingApiImpl;
import com.tencent.ysdk.shell.module.debug.DebugViewManager;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.immersiveicon.ImmersiveIconApiImpl;
import com.tencent.ysdk.shell.module.launchgift.LaunchGiftApiImpl;
import com.tencent.ysdk.shell.module.msgbox.MsgBoxApiImpl;
import com.tencent.ysdk.shell.module.pay.PayApi;
import com.tencent.ysdk.shell.module.sandbox.pipe.PipeEventHandler;
import com.tencent.ysdk.shell.module.share.ShareApiImpl;
import com.tencent.ysdk.shell.module.stat.StatApi;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.stat.delayreport.DelayReportApiImpl;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserApiImpl;
import com.tencent.ysdk.shell.module.user.impl.wx.qrcode.QRCodePresenter;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, and calls reach the module singletons directly, so the order in which
 * the host calls them is the only ordering this class imposes.
 */
public final class YSDKApi {
    /**
     * Log tag for most entry points; the plugin-aware init overload logs through android.util.Log
     * with this tag instead of Logger.
     */
    private static final String TAG = "YSDK";

    /**
     * Any exception from the storage probe is printed and turned into false, so the caller cannot
     * tell "not available" from "probe failed".
     */
    public static boolean isExternalStorageAvailable(Context context) {
        try {
            return ExternalStorage.isExternalStorageAvailable(context);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only forwards the name to YSDKSystem; unlike the user and pay calls, it runs no init check,
     * so it can be called before init.
     */
    public static void setMainActivity(String activityName) {
        Logger.d(TAG, "setMainActivity");
        YSDKSystem.getInstance().setMainActivity(activityName);
    }

    public static String getChannelId() {
        Logger.d(TAG, "getChannelId");
        return YSDKSystem.getInstance().getChannelId();
    }

    /**
     * The register channel is read from the user module's state, while getChannelId reads it from
     * YSDKSystem, so the two can differ.
     */
    public static String getRegisterChannelId() {
        Logger.d(TAG, "getRegisterChannelId");
        return UserApi.getInstance().getRegisterChannelId();
    }

    public static String getVersion() {
        Logger.d(TAG, "getVersion");
        return YSDKSystem.getInstance().getVersion();
    }

    /**
     * Asks YSDKSystem for the installed app version of the given platform, with no init check or
     * exception handling here.
     */
    public static String getPlatformAppVersion(ePlatform platform) {
        Logger.d(TAG, "getPlatformAppVersion");
        return YSDKSystem.getInstance().getPlatformAppVersion(platform);
    }

    //判断某个平台是否已经安装
    public static boolean isPlatformInstalled(ePlatform platform) {
        Logger.d(TAG, "isPlatformInstalled");
        return YSDKSystem.getInstance().isPlatformInstalled(platform);
    }

    /**
     * Passing false logs an error-level reminder that auto-login is now the caller's job through
     * autoLogin(); the flag is still forwarded unchanged.
     */
    public static void init(boolean enableAutoLogin) {
        Logger.d(TAG, "init autoLoginByYSDK " + enableAutoLogin);
        if (!enableAutoLogin) {
            Logger.e(TAG, "调用了YSDKApi.init(false)将关闭ysdk的自动登录能力，开发者需要手动调用YSDKApi.autoLogin()进行自动登录，避免因为登录态过期导致支付失败等问题");
        }
        YSDKSystem.getInstance().init(enableAutoLogin);
    }

    /**
     * Same as init(true), so auto-login stays enabled by default.
     */
    public static void init() {
        Logger.d(TAG, "init");
        init(true);
    }

    /**
     * Plugin-aware setup: takes no auto-login flag and hands the Application and loaded plugin
     * info straight to YSDKSystem.
     */
    public static void init(Application mInstance, LoadedPluginInfo dynamicPluginInfo) {
        Log.d(TAG, "init: ");
        YSDKSystem.getInstance().init(mInstance, dynamicPluginInfo);
    }

    /**
     * Defaults to false, so a throwing YSDKSystem reads as a release build.
     */
    public static boolean isDebugVersion() {
        boolean ret = false;
        try {
            ret = YSDKSystem.getInstance().isDebug();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }


    public static void sendConfigRequest() {
        Logger.d(TAG, "sendConfigRequest");
        YSDKSystem.getInstance().sendConfigRequest();
    }

    /**
     * Hands the launch or new intent to YSDKSystem, without an init check.
     */
    public static void handleIntent(Intent intent) {
        Logger.d(TAG, "handleIntent");
        YSDKSystem.getInstance().handleIntent(intent);
    }

    /**
     * 获取PF
     */
    public static String getPf() {
        // Reads the pf field from a fresh getLoginRecord() on each call; nothing is cached in this
        // class.
        Logger.d(TAG, "getPf");
        UserTips.showAndCheckIsYSDKInited("getPf");
        return UserApi.getInstance().getLoginRecord().pf;
    }

    /**
     * 获取PF KEY
     */
    public static String getPfKey() {
        Logger.d(TAG, "getPfKey");
        UserTips.showAndCheckIsYSDKInited("getPfKey");
        return UserApi.getInstance().getLoginRecord().pf_key;
    }

    /**
     * 设置监听回调
     */
    public static void setUserListener(UserListener listener) {
        Logger.d(TAG, "setUserListener");
        UserApi.getInstance().setUserListener(listener);
    }

    /**
     * Same as the two-argument overload with a null listener, so the result is not delivered to a
     * per-call listener.
     */
    public static void queryUserInfo(ePlatform platformId) {
        Logger.d(TAG, "queryUserInfo");
        UserTips.showAndCheckIsYSDKInited("queryUserInfo");

        UserApi.getInstance().queryUserInfo(platformId, null);
    }

    public static void queryUserInfo(ePlatform platformId, UserRelationListener listener) {
        Logger.d(TAG, "queryUserInfo");
        UserTips.showAndCheckIsYSDKInited("queryUserInfo");

        UserApi.getInstance().queryUserInfo(platformId, listener);
    }

    /**
     * platform.name() is evaluated for the log line, so a null platform throws
     * NullPointerException before UserApi is reached.
     */
    public static void login(ePlatform platform) {
        Logger.d(TAG, "login");
        UserTips.showAndCheckIsYSDKInited("login");

        Logger.d("YSDK_LOGIN_CORE", "login " + platform.name());
        UserApi.getInstance().login(platform);
    }


    /**
     * Returns whatever UserApi.switchUser decides for the given flag; this wrapper adds only
     * logging and the init check.
     */
    public static boolean switchUser(boolean isSwitch) {
        Logger.d(TAG, "switchUser");
        UserTips.showAndCheckIsYSDKInited("switchUser");
        return UserApi.getInstance().switchUser(isSwitch);
    }


    /**
     * Starts with no TAG log line. The init check runs only on the local-login branch; the
     * free-login branch passes a new, empty UserLoginRet and the platform that
     * FreeLoginUserApiImpl stored.
     */
    public static void autoLogin() {
        //免登录有效时走免登录流程，否则走本地登录
        if (FreeLoginUserApiImpl.getInstance().isFreeAutoLoginValid()) {
            Logger.d("YSDK_LOGIN", "start getLoginRecordWithAutoLogin");
            FreeLoginUserApiImpl.getInstance().loginBeforeCheck(FreeLoginUserApiImpl.getInstance()
                    .getLoginPlatformFormInfo(), new UserLoginRet());
        } else {
            UserTips.showAndCheckIsYSDKInited("autoLogin");
            UserApi.getInstance().localLogin();
        }

    }

    /**
     * Order of steps: report the logout event, end the anti-addiction session, log out YSDKPlayer,
     * log out UserApi, then clear visitor state. The anti-addiction end call runs its own init
     * check and log line.
     */
    public static void logout() {
        Logger.d(TAG, "logout");
        UserTips.showAndCheckIsYSDKInited("logout");

        // Stamps the logout event with the current wall-clock time in milliseconds, as a Click
        // event type.
        StatHelper.reportEventData("YSDK_User_Logout", 0, "logout", null, System.currentTimeMillis(), true,
                StatConstants.EventType.Click, "");
        //退出时结束游戏
        setAntiAddictGameEnd();

        YSDKPlayer.getInstance().logout();

        UserApi.getInstance().logout();
        AntiAddictionApi.getInstance().setVisitorState(false);
    }

    /**
     * 查询登录票据
     */
    public static int getLoginRecord(UserLoginRet stRet) {
        Logger.d(TAG, "getLoginRecord");
        UserTips.showAndCheckIsYSDKInited("getLoginRecord");
        return UserApi.getInstance().getLoginRecord(stRet);
    }

    public static UserLoginRet getLoginRecord() {
        Logger.d(TAG, "getLoginRecord");
        UserTips.showAndCheckIsYSDKInited("getLoginRecord");
        return UserApi.getInstance().getLoginRecord();
    }

    /**
     * 已废弃，直接返回错误码，自动登录请使用 autoLogin()
     *
     * @param stRet
     * @return ret
     */
    @Deprecated
    public static int getLoginRecordWithAutoLogin(UserLoginRet stRet) {
        Logger.d("YSDK_LOGIN", "getLoginRecordWithAutoLogin");
        // Writes the fixed code into stRet and also returns it, so both carry 7001; a null stRet
        // throws NullPointerException. Nothing is forwarded to UserApi.
        stRet.ret = 7001;
        stRet.msg = "此方法已废弃;云游戏的自动登录能力已经整合到YSDKApi.autoLogin()中";

        return 7001;
    }

    /**
     * 是否是游客
     */
    public static boolean isVisitorState() {
        Logger.d(TAG, "isVisitorState");
        UserTips.showAndCheckIsYSDKInited("isVisitorState");

        // Stays false if AntiAddictionApi throws, so an error reads as "not a visitor".
        boolean ret = false;
        try {
            ret = AntiAddictionApi.getInstance().isVisitorState();
        } catch (Exception e) {
            e.printStackTrace();

        }

        return ret;

    }

    /**
     * 获取防沉迷认证信息
     *
     * @param callback 回调函数
     */
    public static void queryCertification(QueryCertificationCallback callback) {
        Logger.d(TAG, "queryCertification");
        UserTips.showAndCheckIsYSDKInited("queryCertification");

        // If the query throws, the callback is still invoked, with code -1 and a failure message,
        // so the caller gets a reply instead of silence. A null callback would throw again inside
        // the catch.
        try {
            AntiAddictionApi.getInstance().queryCertification(callback);
        } catch (Exception e) {
            callback.onQueryCertification(new CertificationRect(-1, "query certification fail"));
        }

    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        Logger.d(TAG, "setAntiAddictListener");
        UserTips.showAndCheckIsYSDKInited("setAntiAddictListener");
        try {
            // A failure to register is only printed; the caller gets no sign that the listener was
            // not set.
            AntiAddictionApi.getInstance().setAntiAddictListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns AntiAddictionApi's start result, or false if it throws. logout() calls the matching
     * end method, so start and end pair around a play session.
     */
    public static boolean setAntiAddictGameStart() {
        Logger.d(TAG, "setAntiAddictGameStart");
        UserTips.showAndCheckIsYSDKInited("setAntiAddictGameStart");
        boolean ret = false;
        try {
            ret = AntiAddictionApi.getInstance().setGameStart();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;

    }

    /**
     * Returns false both when the module declines and when it throws.
     */
    public static boolean setAntiAddictGameEnd() {
        Logger.d(TAG, "setAntiAddictGameEnd");
        UserTips.showAndCheckIsYSDKInited("setAntiAddictGameEnd");
        boolean ret = false;
        try {
            ret = AntiAddictionApi.getInstance().setGameEnd();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;

    }

    /**
     * Unlike the other anti-addiction wrappers, this one runs no init check, so logging can be
     * switched before init.
     */
    public static void setAntiAddictLogEnable(boolean flag) {
        Logger.d(TAG, "setAntiAddictLogEnable");
        try {
            AntiAddictionApi.getInstance().setLogEnable(flag);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the product id through PayApi from the purchase mode, item, channel and service code;
     * only logging and the init check are added here.
     */
    public static String getPayProductId(boolean directPurchase, PayItem item, String channelId, String serviceCode) {
        Logger.d(TAG, "getPayProductId");
        UserTips.showAndCheckIsYSDKInited("getPayProductId");
        return PayApi.getInstance().getPayProductId(directPurchase, item, channelId, serviceCode);
    }

    /**
     * Parameter-object form of buyGoods; the two longer overloads below pass the same kinds of
     * data as separate arguments.
     */
    public static void buyGoods(PayBuyGoodsPara para, PayListener listener) {
        Logger.d(TAG, "buyGoods");
        UserTips.showAndCheckIsYSDKInited("buyGoods");
        PayApi.getInstance().buyGoods(para, listener);
    }

    /**
     * Forwards all arguments to PayApi.recharge; the result arrives through callback, not through
     * a return value.
     */
    public static void recharge(String ts, String channelId, boolean directPurchase, byte[] customerNumber, String itemId, final PayListener callback) {
        Logger.d(TAG, "recharge");
        UserTips.showAndCheckIsYSDKInited("recharge");
        PayApi.getInstance().recharge(ts, channelId, directPurchase, customerNumber, itemId, callback);
    }

    /**
     * Item-based purchase overload: forwards balance, item, channel, customer bytes, mode, context
     * and token to PayApi.
     */
    public static void buyGoods(String balance, PayItem item, String channelId, byte[] customerNumber, boolean directPurchase, String context, String token, PayListener listener) {
        Logger.d(TAG, "buyGoods");
        UserTips.showAndCheckIsYSDKInited("buyGoods");
        PayApi.getInstance().buyGoods(balance, item, channelId, customerNumber, directPurchase, context, token, listener);
    }

    /**
     * itemId-based purchase overload; it forwards to a different PayApi method than the item-based
     * overload above.
     */
    public static void buyGoods(String balance, String channelId, boolean directPurchase, byte[] customerNumber, String itemId, PayListener listener) {
        Logger.d(TAG, "buyGoods");
        UserTips.showAndCheckIsYSDKInited("buyGoods");
        PayApi.getInstance().bugGoods(balance, channelId, directPurchase, customerNumber, itemId, listener);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.d(TAG, "onActivityResult");
        // Logs whether the intent was null instead of its contents.
        Logger.d(" YSDK_LOGIN_QQ", "onActivityResult , requestCode " + requestCode
                + " , resultCode " + resultCode + " , " + (intent == null));
        // The same triple goes to YSDKSystem, then UserApi, then ShareApiImpl, so each module sees
        // every result and must pick out its own request codes.
        YSDKSystem.getInstance().onActivityResult(requestCode, resultCode, intent);
        UserApi.getInstance().onActivityResult(requestCode, resultCode, intent);
        ShareApiImpl.getInstance().onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The four lifecycle methods only forward to YSDKSystem and are meant to be called from the
     * matching callbacks of the host Activity.
     */
    public static void onCreate(Activity activity) {
        Logger.d(TAG, "onCreate");
        YSDKSystem.getInstance().onCreate(activity);
    }

    public static void onPause(Activity activity) {
        Logger.d(TAG, "onPause");
        YSDKSystem.getInstance().onPause(activity);
    }

    public static void onResume(Activity activity) {
        Logger.d(TAG, "onResume");
        YSDKSystem.getInstance().onResume(activity);
    }

    public static void onDestroy(Activity activity) {
        Logger.d(TAG, "onDestroy");
        YSDKSystem.getInstance().onDestroy(activity);
    }

    /**
     * Shows the debug icon view on the given activity, with no init check.
     */
    public static void showDebugIcon(Activity activity) {
        Logger.d(TAG, "showDebugIcon");
        DebugViewManager.getInstance().showDebugIconView(activity);
    }

    /**
     * 上报防沉迷指令的执行情况
     */
    public static void reportAntiAddictExecute(AntiAddictRet ret, long execTime) {
        Logger.d(TAG, "reportAntiAddictExecute");
        UserTips.showAndCheckIsYSDKInited("reportAntiAddictExecute");
        try {
            // Passes the executed instruction and its execution time to the anti-addiction module;
            // errors are printed, not returned.
            AntiAddictionApi.getInstance().reportExecuteInstruction(ret, execTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * No init check and no exception handling, so errors from StatApi reach the caller.
     */
    public static void reportEvent(String eventName, HashMap<String, String> mapParam, boolean bRealTime) {
        Logger.d(TAG, "reportEvent");
        StatApi.getInstance().reportEvent(eventName, mapParam, bRealTime);
    }

    public static void reportGameRoleInfo(String areaId, String areaName, String roleId, String roleName, long roleLevel,
                                          long polled, long vipId, HashMap<String, String> mapParam) {
        Logger.d(TAG, "reportGameRoleInfo");
        UserTips.showAndCheckIsYSDKInited("reportGameRoleInfo");
        try {
            // Calls a static method on UserApi rather than its instance; any failure is printed
            // and the role report is dropped.
            UserApi.reportGameRoleInfo(areaId, areaName, roleId, roleName, roleLevel, polled, vipId, mapParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does no logging and no init check; it only keeps stats failures away from the caller.
     */
    public static void reportApiEventWithDeviceInfo(String eventId,
                                                    int resultCode,
                                                    String resultMsg,
                                                    Map<String, String> extrasMap) {

        try {
            StatHelper.reportApiEventWithDeviceInfo(eventId, resultCode, resultMsg, extrasMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 上报统计错误
     *
     * @param extrasMap 附加信息
     * @param throwable 异常
     */
    public static void reportStatError(Map<String, String> extrasMap, Throwable throwable) {
        // Same pattern: a failure while reporting an error is printed and not rethrown, so error
        // reporting cannot raise a second error in the caller.
        try {
            StatHelper.reportStatError(extrasMap, throwable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置bugly监听
     */
    public static void setBuglyListener(BuglyListener listener) {
        Logger.d(TAG, "setBuglyListener");
        // Forwards the listener to BuglyApi, with no init check.
        BuglyApi.getInstance().setBuglyListener(listener);
    }

    public static void setRegisterWindowCloseListener(AntiRegisterWindowCloseListener mAntiRegisterWindowCloseListener) {
        Logger.d(TAG, "setRegisterWindowCloseListener");
        UserTips.showAndCheckIsYSDKInited("setRegisterWindowCloseListener");
        try {
            // Registration failures are printed and otherwise ignored.
            AntiAddictionApi.getInstance().setRegisterWindowCloseListener(mAntiRegisterWindowCloseListener);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * 获取QImei信息，获取失败时返回空字符串
     *
     * @return
     */
    public static String getQImei() {
        Logger.d(TAG, "getQImei");
        UserTips.showAndCheckIsYSDKInited("getQImei");
        // The empty string is both the default and the result on failure; the exception is dropped
        // without being printed.
        String qimei = "";

        try {
            qimei = DeviceUtils.getQImei();
        } catch (Exception e) {

        }

        return qimei;
    }

    /**
     * Same contract as getQImei: returns "" if DeviceUtils throws, and that exception is not
     * logged.
     */
    public static String getQImei36() {
        Logger.d(TAG, "getQImei36");
        UserTips.showAndCheckIsYSDKInited("getQImei36");
        String qimei36 = "";
        try {
            qimei36 = DeviceUtils.getQImei36();
        } catch (Exception e) {

        }

        return qimei36;
    }

    /**
     * 获取二维码的presenter
     */
    public static QRCodePresenter getQRPresenter(Activity activity) {
        Logger.d(TAG, "getQRPresenter");
        // Null stays the result if QRCodePresenter.getInstance throws, so callers must check for
        // null.
        QRCodePresenter ret = null;

        try {
            ret = QRCodePresenter.getInstance(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static void setNotchSupport(boolean support) {
        Logger.d(TAG, "setNotchSupport " + support);
        UserTips.showAndCheckIsYSDKInited("setNotchSupport");
        try {
            //刘海屏机型上是否以刘海屏形式显示
            IconManager.getInstance().setNotchSupport(support);
        } catch (Exception e) {
            // Failures are sent through Logger.e, unlike most wrappers here, which use
            // printStackTrace.
            Logger.e(TAG, e);
        }
    }

    public static void setScreenCapturer(IScreenImageCapturer capturer) {
        Logger.d(TAG, "setScreenCapturer");
        try {
            // A failure to register the capturer is printed, and the share module keeps whatever
            // capturer it had before.
            ShareApiImpl.getInstance().setScreenCapturer(capturer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Module getters below share one contract: they return the singleton as its interface, or null
     * if getInstance throws, so every caller must check for null.
     */
    public static IShareApi getShareApiInstance() {
        Logger.d(TAG, "getShareApiInstance");
        try {
            return ShareApiImpl.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static IIconApi getIconApiInstance() {
        Logger.d(TAG, "getIconApiInstance");

        try {
            return IconApiImpl.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static IImmersiveIconApi getImmersiveIconApiInstance() {
        Logger.d(TAG, "getImmersiveIconApiInstance");

        try {
            return ImmersiveIconApiImpl.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ICloudSettingApi getCloudSettingApiInstance() {
        Logger.d(TAG, "getCloudSettingApiInstance");

        try {
            return CloudSettingApiImpl.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static IMsgBoxApi getMsgBoxApiInstance() {
        Logger.d(TAG, "getCloudSettingApiInstance");

        try {
            return MsgBoxApiImpl.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static IDelayReportApi getDelayReportApiInstance() {
        Logger.d(TAG, "getCloudSettingApiInstance");

        try {
            return DelayReportApiImpl.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the launch gift module as ILaunchGiftApi, or null if creating it throws.
     */
    public static ILaunchGiftApi getLaunchGiftApiInstance() {
        Logger.d(TAG, "getLaunchGiftApiInstance");

        try {
            return LaunchGiftApiImpl.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the same FreeLoginUserApiImpl singleton that autoLogin() asks about free-login
     * validity.
     */
    public static IFreeLoginUserApi getFreeLoginUserApiInstance() {
        Logger.d(TAG, "getFreeLoginUserApiInstance");

        try {
            return FreeLoginUserApiImpl.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取插件下载接口
     *
     * @return IPluginDownloadApi
     */
    public static IPluginDownloadApi getPluginDownloadApi() {
        // Returns the plugin download interface, or null if getInstance throws.
        Logger.d(TAG, "IPluginDownloadApi");
        try {
            return PluginDownloadApiImpl.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setSensitivePermissionSwitchStatus(boolean support) {
        Logger.d(TAG, "setSensitivePermissionSwitchStatus " + support);
        // Forwards the switch to YSDKSystem's sensitive-permission status, with no init check.
        YSDKSystem.getInstance().setSensitivePermissionStatus(support);
    }

    /**
     * Uses raw Map types both ways. A null result can mean either that the handler threw or that
     * it returned null itself.
     */
    public static Map pipeEventDispatchEvent(int eventId, Map parmaMap) {
        try {
            return PipeEventHandler.dispatchEvent(eventId, parmaMap);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
