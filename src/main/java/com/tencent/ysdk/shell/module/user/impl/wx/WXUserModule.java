/*
 * Drives the WeChat account login for the SDK. It starts authorization in the WeChat app or a
 * QR-code screen, turns callback intents into wake-up and launch records, checks or refreshes
 * stored tokens with the server, and fetches the user's profile. Public entry points post messages
 * to a UI handler or a background handler, and both handlers are created in init, so init must run
 * first. Server-bound login paths build a LoginRequest whose ticket chooses the stat event and the
 * login type. Replies pass through WXLoginResponseHandler and possibly anti-addiction rules before
 * the record is saved, reported and sent to the UserListener.
 */
package com.tencent.ysdk.shell.module.user.impl.wx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.wx.qrcode.QRActivity;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.framework.timertask.BaseTask;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.framework.verification.UserTips;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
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
import com.tencent.ysdk.shell.module.user.impl.wx.db.WXUserTableModel;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserAutoLoginRequest;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserFirstLoginRequest;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserInfoRequest;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserInfoResponse;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserLoginResponse;

import java.util.HashMap;
import java.util.Map;

public class WXUserModule extends Module implements UserInnerInterface {

    public static final String LOG_TAG = "YSDK_USER_WX";

    // time buffer for wx logic, enable late response
    private static final int DEFAULT_WX_ACCESS_TOKEN_BUFFER = 30 * 60;
    /**
     * In seconds, like the 1800-second access buffer above. getWXUserLoginRet treats the refresh
     * token as expired one day (86400 s) before refresh_token_expire, and the access token 30
     * minutes before access_token_expire.
     */
    private static final int DEFAULT_WX_REFRESH_TOKEN_BUFFER = 60 * 60 * 24;
    //for token expire
    protected static final int DEFAULT_WX_ACCESS_TOKEN_EXPIRATION = 7200;
    /**
     * 7200 and 2592000 come to two hours and thirty days when read as seconds, the unit the
     * buffers above are compared in.
     */
    protected static final int DEFAULT_WX_REFRESH_TOKEN_EXPIRATION = 2592000;
    /**
     * Stat event name for QR-code scan login, mapped below to REQUEST_TICKET_WX_SCAN_LOGIN.
     */
    public static final String STAT_EVENT_NAME_FRIST_SCAN_LOGIN = "YSDK_User_Login_FirstScanLogin_WX";

    /**
     * Created and registered in init only when the configured app id is non-empty; otherwise it
     * stays null and getPlatformObject returns null.
     */
    private IWXAPI mWXAPI = null;
    /**
     * Runs on the looper YSDKSystem gives for index 0, while mBgHandler runs on the one for index
     * 1; both are assigned in init.
     */
    private Handler mUiHandler;
    private Handler mBgHandler;
    /**
     * Receives login and relation notifications; when null, notifyGameLogin and notifyGameRelation
     * only log a warning.
     */
    UserListener mWXUserListener;
    /**
     * Cached stored record. It is loaded lazily by getWXUserLoginRet, replaced by
     * saveWXUserLoginRetToDB and cleared by logout, and getWXUserLoginRet rewrites its ret, flag
     * and msg from the clock on every call.
     */
    private WXUserLoginRet mLocalLoginRet = null;
    /**
     * Result of the last callback intent, set by the three handle*Intent methods. launchLoginAsync
     * reads it and then clears it, and getLaunchRecord returns it as is.
     */
    private WXUserLoginRet mLaunchLoginRet = null;
    /**
     * True after handleLoginIntent and false after handleOnQrcodeIntent; launchLoginAsync uses it
     * to choose between the auth-login ticket and the launcher tickets.
     */
    private boolean mLaunchLoginRetIsFromAuthLogin = false;
    /**
     * Epoch seconds of the last refresh sent by refreshWXToken; starting at 0 lets the first
     * refresh through.
     */
    private long mLastRefreshTime = 0;

    /**
     * Message codes: code 1 goes to mUiHandler, and codes 2 to 5 go to mBgHandler and are
     * dispatched by dealWithHandlerInBGMsg.
     */
    static final int MSG_UI_USER_WX_AUTH_LOGIN = 1;
    static final int MSG_BG_USER_WX_LOCAL_LOGIN = 2;
    static final int MSG_BG_USER_WX_LAUNCH_LOGIN = 3;
    static final int MSG_BG_USER_WX_QUERY_USER = 4;
    static final int MSG_BG_USER_WX_REALNAME_CHECK_LOGIN = 5;

    private static final String STAT_EVENT_NAME_FRIST_LOGIN = "YSDK_User_Login_FirstLogin_WX";
    private static final String STAT_EVENT_NAME_LOCAL_LOGIN = "YSDK_User_Login_LocalLogin_WX";
    private static final String STAT_EVENT_NAME_LAUNCHER_LOGIN = "YSDK_User_Login_LauncherLogin_WX";
    private static final String STAT_EVENT_NAME_TIMER_LOGIN = "YSDK_User_Login_TimerLogin_WX";
    private static final String STAT_EVENT_NAME_QUERY_USER = "YSDK_User_UserInfo_WX";

    private static final String STAT_LOGIN_PLATFORM_WX = "wx";

    /**
     * Set as SendAuth.Req.transaction in loginAsync; handleIntent matches the reply's
     * wx_transaction against it to route the reply to handleLoginIntent.
     */
    public static final String WX_LOGIN_TRANSACTION = "YSDKAuthLogin";
    /** The QR-code login's result (OAuthErrCode codes) comes with this transaction. */
    public static final String WX_QR_LOGIN_TRANSACTION = "YSDKQRLogin";
    /**
     * These match the literal sixth argument of WXUserAutoLoginRequest: token checks (auto, local,
     * real-name retry) pass 1, while launcher checks and refreshWXToken pass 0.
     */
    private static final int LOGIN_FLAG_CHECK_ATK = 1;
    private static final int LOGIN_FLAG_NOT_CHECK_ATK = 0;
    /**
     * Permission scope sent with the SendAuth request in loginAsync.
     */
    private static final String WX_LOGIN_SCOPE = "snsapi_userinfo,snsapi_friend,snsapi_message";

    /**
     * Stat settings for one ticket: the event name, the login type string written as loginType in
     * reports, and the event type.
     */
    static class LoginEventParams {
        private String loginEventName;
        private String loginType;
        private StatConstants.EventType loginEventType;

        public LoginEventParams(String loginEventName, String loginType, StatConstants.EventType loginEventType) {
            this.loginEventName = loginEventName;
            this.loginType = loginType;
            this.loginEventType = loginEventType;
        }
    }

    /**
     * Maps each ticket to its stat settings. A ticket missing from the map, such as the default 0
     * of a new LoginRequest, falls back to first-login settings with type "0" in
     * reportWXLoginEvent and reportWxLoginDetailInfo.
     */
    private static final Map<Integer, LoginEventParams> sLoginEventParamsMap = new HashMap<Integer, LoginEventParams>();

    static {
        // 微信登录时的参数
        sLoginEventParamsMap.put(LoginRequest.REQUEST_TICKET_WX_AUTH_LOGIN, new LoginEventParams(
                STAT_EVENT_NAME_FRIST_LOGIN, "1", StatConstants.EventType.Click));
        // Grouping: auth and scan report type "1", local checks "2", timer tickets "3" and
        // launcher tickets "4". Only the auth ticket uses the Click event type.
        sLoginEventParamsMap.put(LoginRequest.REQUEST_TICKET_WX_SCAN_LOGIN,
                new LoginEventParams(STAT_EVENT_NAME_FRIST_SCAN_LOGIN, "1", StatConstants.EventType.Default));
        sLoginEventParamsMap.put(LoginRequest.REQUEST_TICKET_WX_LOCAL_TOKEN_CHECK,
                new LoginEventParams(STAT_EVENT_NAME_LOCAL_LOGIN, "2", StatConstants.EventType.Default));
        sLoginEventParamsMap.put(LoginRequest.REQUEST_TICKET_WX_LOCAL_TOKEN_REFRESH,
                new LoginEventParams(STAT_EVENT_NAME_LOCAL_LOGIN, "2", StatConstants.EventType.Default));
        sLoginEventParamsMap.put(LoginRequest.REQUEST_TICKET_WX_LOCAL_LOGIN,
                new LoginEventParams(STAT_EVENT_NAME_LOCAL_LOGIN, "2", StatConstants.EventType.Default));
        sLoginEventParamsMap.put(LoginRequest.REQUEST_TICKET_WX_LAUNCHER_CODE_LOGIN,
                new LoginEventParams(STAT_EVENT_NAME_LAUNCHER_LOGIN, "4", StatConstants.EventType.Default));
        sLoginEventParamsMap.put(LoginRequest.REQUEST_TICKET_WX_LAUNCHER_TOKEN_CHECK,
                new LoginEventParams(STAT_EVENT_NAME_LAUNCHER_LOGIN, "4", StatConstants.EventType.Default));
        sLoginEventParamsMap.put(LoginRequest.REQUEST_TICKET_WX_LAUNCHER_BAD_LOGIN,
                new LoginEventParams(STAT_EVENT_NAME_LAUNCHER_LOGIN, "4", StatConstants.EventType.Default));
        sLoginEventParamsMap.put(LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_CHECK,
                new LoginEventParams(STAT_EVENT_NAME_TIMER_LOGIN, "3", StatConstants.EventType.Default));
        sLoginEventParamsMap.put(LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_REFRESH,
                new LoginEventParams(STAT_EVENT_NAME_TIMER_LOGIN, "3", StatConstants.EventType.Default));
        sLoginEventParamsMap.put(LoginRequest.REQUEST_TICKET_WX_AUTO_LOGIN,
                new LoginEventParams(STAT_EVENT_NAME_TIMER_LOGIN, "3", StatConstants.EventType.Default));
    }

    /**
     * One handler serves one LoginRequest, and the request's tempRet is updated in place from the
     * reply. That same object is the one saved, reported and notified, and the ticket decides
     * which failures are swallowed.
     */
    protected class WXLoginResponseHandler implements HttpResponseHandler<WXUserLoginResponse> {
        //for statistics
        private LoginRequest request;

        public WXLoginResponseHandler(LoginRequest newRequest) {
            request = newRequest;
        }

        // 已经绑定实名信息的回调处理
        private boolean handleHadRegisterRealNameResponse(WXUserLoginResponse response) {
            // Only timer tickets (auto check or refresh) with server flag 100000, 100101, 100102
            // or -65 are swallowed: the YSDKAutoLogin task is asked to run early, and true tells
            // onResponse to stop, so the game is not notified. Every other failure becomes a ret
            // 1, flag 100105 record that carries the server flag in errorCode, is reported and
            // notified, and returns false.
            if ((LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_CHECK == request.ticket
                    || LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_REFRESH == request.ticket)) {
                if (100000 == response.flag || 100101 == response.flag || 100102 == response.flag || -65 == response.flag) {
                    // 让自动登录定时任务提前执行
                    BaseTask t = TaskManager.getInstance().getTaskByName("YSDKAutoLogin");
                    // If no such task is registered, nothing runs early, but the failure is still
                    // swallowed.
                    if (t != null) {
                        t.letTaskRunEarly();
                    }
                    return true;
                }
            }
            WXUserLoginRet errorRet = new WXUserLoginRet();
            errorRet.ret = 1;
            errorRet.flag = 100105;
            errorRet.errorCode = response.flag;
            errorRet.msg = response.msg;
            errorRet.open_id = response.openid;
            reportWXLoginEvent(request.ticket, errorRet, null, request.requestStartTime,
                    true);
            notifyGameLogin(errorRet, request.ticket);
            return false;
        }

        // 普通的回调处理
        private void handleSuccResponse(WXUserLoginResponse response) {
            //update all info
            request.tempRet.parseWXLoginResponse(response);
            // isNotRefreshToken is false only for the three timer tickets. So for a timer login,
            // the refreshed record is saved and reported here, before the anti-addiction check
            // that may return early.
            if (!isNotRefreshToken(request)) {
                //update first
                //update db
                saveWXUserLoginRetToDB(request.tempRet);
                //report ok or not do both
                reportWXLoginEvent(request.ticket, request.tempRet, null,
                        request.requestStartTime, true);
            }
            // 验证登录
            Boolean isExecuteRule = AntiAddictionApi.getInstance()
                    .checkAntiAddictionLoginRules(response.judgeLoginData, response.visitorLoginData,
                            new WxLoginAntiAddictCallback(request),
                            request.isCheckRealName);
            // True means the anti-addiction rules took over, and WxLoginAntiAddictCallback
            // finishes the login according to its callback. Otherwise the record is saved,
            // reported and passed to the game; for timer tickets this repeats the save and report
            // done above.
            if (isExecuteRule) {
                return;
            }

            //update db
            saveWXUserLoginRetToDB(request.tempRet);
            //report ok or not do both
            reportWXLoginEvent(request.ticket, request.tempRet, null, request.requestStartTime,
                    true);
            //notify ok or not
            notifyGameLogin(request.tempRet, request.ticket);
        }

        @Override
        public void onResponse(WXUserLoginResponse response) {
            Logger.d(LOG_TAG, "loginType:" + request.ticket);
            Logger.d(LOG_TAG, response.toString());
            // Every reply, successful or not, is reported in detail before it is interpreted.
            reportWxLoginDetailInfo(response);
            Logger.d("YSDK_LOGIN_WX", "wx check token " + response.ret + " , flag " + response.flag);
            if (response.ret == 0) {
                handleSuccResponse(response);
            } else {
                // 已经添加实名并超过验证时间
                if (handleHadRegisterRealNameResponse(response)) {
                    return;
                }
                // isCheckRealName is set only by verifyRealnameLoginAsync, so only a failed
                // real-name retry closes the registration window; a swallowed timer failure
                // returns before this point.
                if (request.isCheckRealName) {
                    AntiAddictionApi.getInstance().onRegisterWindowClose();
                }
            }
        }

        /**
         * Reports the raw server flag and the seconds each stored token had left when the reply
         * arrived. For example, with access_token_expire = now + 600, wx_login_atk_expire_second
         * is "600"; a negative value means the token was already past expiry. Exceptions are
         * caught and logged, so reporting cannot stop the handling in onResponse.
         */
        private void reportWxLoginDetailInfo(WXUserLoginResponse wxResponse) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("wx_login_request", request.tempRet.toString());
                params.put("wx_login_response_errcode", String.valueOf(wxResponse.flag));
                params.put("loginType", String.valueOf(request.tempRet.getLoginType()));
                long nowTime = System.currentTimeMillis() / 1000;
                params.put("wx_login_atk_expire_second",
                        String.valueOf(request.tempRet.access_token_expire - nowTime));
                params.put("wx_login_rtk_expire_second",
                        String.valueOf(request.tempRet.refresh_token_expire - nowTime));
                LoginEventParams loginEventParams = null;
                if (sLoginEventParamsMap.containsKey(request.ticket)) {
                    loginEventParams = sLoginEventParamsMap.get(request.ticket);
                }
                if (loginEventParams == null) {
                    loginEventParams = new LoginEventParams(STAT_EVENT_NAME_FRIST_LOGIN, "0",
                            StatConstants.EventType.Default);
                }
                StatHelper.reportEventData("YSDK_Wx_Login_Response", wxResponse.flag, wxResponse.msg, 2,
                        wxResponse.openid, params, request.requestStartTime, true,
                        loginEventParams.loginEventType, "");
            } catch (Exception e) {
                Logger.e(LOG_TAG, e);
            }
        }
    }

    /**
     * Finishes one LoginRequest with its tempRet once the anti-addiction rules decide.
     * onVisitorLogin and onExecuteInstruction save the record to the database. The two real-name
     * failures (flags 3103 and 3101) notify and report without saving, and onRequestLogin starts a
     * new server check instead of finishing.
     */
    protected class WxLoginAntiAddictCallback implements LoginAntiAddictCallBack {
        private LoginRequest request;
        public WxLoginAntiAddictCallback(LoginRequest request) {
            this.request = request;
        }
        @Override
        public void onRegisterRealName() {
            request.tempRet.ret = 1;
            request.tempRet.flag = 3103;
            request.tempRet.msg = "user need register realname";
            notifyGameLogin(request.tempRet, request.ticket);
            reportWXLoginEvent(request.ticket,request.tempRet, null,
                    request.requestStartTime, true);
        }

        @Override
        public void onVisitorLogin() {
            request.tempRet.ret = 0;
            request.tempRet.flag = 0;
            request.tempRet.msg = "visitor login";

            saveWXUserLoginRetToDB(request.tempRet);
            notifyGameLogin(request.tempRet, request.ticket);
            reportWXLoginEvent(request.ticket,request.tempRet, null,
                    request.requestStartTime, true);
        }

        @Override
        public void onRealNameCheckFailed() {
            request.tempRet.ret = 1;
            request.tempRet.flag = 3101;
            request.tempRet.msg = "user not register realname";
            notifyGameLogin(request.tempRet, request.ticket);
            reportWXLoginEvent(request.ticket, request.tempRet, null, request.requestStartTime, true);
        }

        @Override
        public void onRequestLogin(int loginFlag) {
            // Hands the retry to the background thread. arg1 carries loginFlag, which
            // verifyRealnameLoginAsync passes on as the visitor switch, and obj carries the same
            // tempRet, which dealWithHandlerInBGMsg checks with instanceof.
            Message loginMsg = new Message();
            loginMsg.what = MSG_BG_USER_WX_REALNAME_CHECK_LOGIN;
            loginMsg.arg1 = loginFlag;
            loginMsg.obj = request.tempRet;
            mBgHandler.sendMessage(loginMsg);
        }

        @Override
        public void onExecuteInstruction(AntiAddictRet ret) {
            // The saved record keeps the ret and flag parsed from the server reply in
            // handleSuccResponse.
            saveWXUserLoginRetToDB(request.tempRet);
            notifyGameLogin(request.tempRet, request.ticket);
            reportWXLoginEvent(request.ticket,request.tempRet, null,
                    request.requestStartTime, true);
        }
    }

    /**
     * Carries a RelationRequest so that the profile reply reaches dealWithWXUserInfoResponse with
     * the caller's listener and openId.
     */
    private class WXUserInfoResponseHandler implements HttpResponseHandler<WXUserInfoResponse> {
        private RelationRequest request;

        public WXUserInfoResponseHandler(RelationRequest requestInfo) {
            request = requestInfo;
        }

        public void onResponse(WXUserInfoResponse response) {
            dealWithWXUserInfoResponse(response, request);
        }

    }

    /**
     * dealWithWXUserInfoResponse picks REMOTE_SUCC, LOCAL_SUCC, LOCAL_BAD or REMOTE_BAD as the
     * stat ticket, according to which path produced the result. A null listener sends the result
     * to mWXUserListener instead.
     */
    static class RelationRequest {
        private static final int REQUEST_TICKET_WX_USER_REMOTE_SUCC = 0;
        private static final int REQUEST_TICKET_WX_USER_LOCAL_SUCC = 1;
        private static final int REQUEST_TICKET_WX_USER_LOCAL_BAD = 2;
        private static final int REQUEST_TICKET_WX_USER_LOGIN_BAD = 3;
        private static final int REQUEST_TICKET_WX_USER_REMOTE_BAD = 4;
        public long requestStartTime = 0;
        public String openId = "";
        public UserRelationListener listener = null;
    }

    /**
     * State for one login round trip; requestStartTime is in milliseconds. The ticket selects the
     * stat settings, the login type set by notifyGameLogin and the suppression rules in
     * WXLoginResponseHandler, and tempRet is shared with that handler and changed in place.
     */
    protected class LoginRequest {
        protected static final int REQUEST_TICKET_WX_AUTH_LOGIN = 1;
        protected static final int REQUEST_TICKET_WX_LOCAL_TOKEN_CHECK = 2;
        protected static final int REQUEST_TICKET_WX_LOCAL_TOKEN_REFRESH = 3;
        protected static final int REQUEST_TICKET_WX_LOCAL_LOGIN = 5;
        protected static final int REQUEST_TICKET_WX_LAUNCHER_CODE_LOGIN = 6;
        protected static final int REQUEST_TICKET_WX_LAUNCHER_TOKEN_CHECK = 7;
        protected static final int REQUEST_TICKET_WX_LAUNCHER_BAD_LOGIN = 8;
        protected static final int REQUEST_TICKET_WX_AUTO_TOKEN_CHECK = 9;
        protected static final int REQUEST_TICKET_WX_AUTO_TOKEN_REFRESH = 10;
        protected static final int REQUEST_TICKET_WX_AUTO_LOGIN = 11;
        protected static final int REQUEST_TICKET_WX_SCAN_LOGIN = 12;

        public long requestStartTime;
        public WXUserLoginRet tempRet;
        public String scope;
        public String regChannel;
        public String permission;
        public int ticket;
        public boolean isCheckRealName;

        /**
         * Defaults: ticket 0 matches no stat entry and no login-type group, and isCheckRealName
         * stays false unless verifyRealnameLoginAsync sets it.
         */
        public LoginRequest() {
            tempRet = new WXUserLoginRet();
            ticket = 0;
            isCheckRealName = false;
            scope = "";
            regChannel = "";
            permission = "";
        }
    }

    /**
     * Handles only code 1, which calls loginAsync; any other code is ignored.
     */
    private class HandlerInUI extends Handler {
        public HandlerInUI(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            // 这里处理各种需要涉及UI的操作
            switch (msg.what) {
                case MSG_UI_USER_WX_AUTH_LOGIN:
                    Logger.d(LOG_TAG, "loginAsync");
                    loginAsync();
                    break;
            }
        }
    }

    /**
     * Every message is passed to dealWithHandlerInBGMsg, so server requests start on the looper
     * YSDKSystem gives for index 1.
     */
    private class HandlerInBG extends Handler {
        public HandlerInBG(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            dealWithHandlerInBGMsg(msg);
        }
    }

    public WXUserModule() {
        super();
        name = "user_wx";
    }

    /**
     * Returns null when init skipped creating the API because the app id was empty.
     */
    public Object getPlatformObject() {
        return mWXAPI;
    }

    // 退出登录的实现
    public void logout() {
        // Deletes the stored login rows and drops both cached records, so the next
        // getWXUserLoginRet reads from the cleared table again. mLastRefreshTime and the listener
        // are left unchanged.
        Logger.d(LOG_TAG, "logout");
        int userNum = WXUserTableModel.clearUserLoginRet();
        mLocalLoginRet = null;
        mLaunchLoginRet = null;
        Logger.d("logoutAsync userNum:" + userNum);
    }

    /**
     * Timer path; getWXUserLoginRet first re-evaluates expiry. A record with ret 0 is sent for a
     * server check under the auto-check ticket. Flag 102002 leads to a refresh, which
     * refreshWXToken may drop if one was sent within 60 seconds. Anything else is notified as flag
     * 3100. Only the sent check counts as code 0 in the request report; the refresh and the
     * failure both count as -1.
     */
    public void autoLoginAsync() {
        Logger.d(LOG_TAG, "autoLoginAsync");
        WXUserLoginRet localLogin = getWXUserLoginRet();
        int code = 0;
        if (localLogin != null && 0 == localLogin.ret) {
            Logger.d("YSDK_LOGIN_WX", "local auto login");
            Logger.d(LOG_TAG, "REQUEST_TICKET_AUTO_LOGIN");

            LoginRequest request = new LoginRequest();
            request.requestStartTime = System.currentTimeMillis();
            request.ticket = LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_CHECK;
            request.tempRet = localLogin;

            WXLoginResponseHandler handler = new WXLoginResponseHandler(request);
            WXUserAutoLoginRequest autoRequest = new WXUserAutoLoginRequest(request.ticket,
                    localLogin.open_id, localLogin.access_token, localLogin.refresh_token,
                    localLogin.getRegChannel(), 1, handler);
            YSDKServer.getInstance().doRequest(autoRequest);
        } else {
            // 刷新token
            if (null != localLogin && 102002 == localLogin.flag) {
                // 102002 is the flag getWXUserLoginRet sets when only the access token is inside
                // its 30-minute buffer, so the refresh token is still used here. For example,
                // access expiry now + 1000 takes this path.
                refreshWXToken(LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_REFRESH, localLogin);
            } else {
                Logger.d("YSDK_LOGIN_WX", "local auto login fail");

                // 需要重新登录
                WXUserLoginRet errorRet = new WXUserLoginRet();
                errorRet.platform = 2;
                errorRet.ret = 1;
                errorRet.flag = 3100;
                errorRet.msg = "wx local token invalid";
                notifyGameLogin(errorRet, LoginRequest.REQUEST_TICKET_WX_AUTO_LOGIN);
                reportWXLoginEvent(LoginRequest.REQUEST_TICKET_WX_AUTO_LOGIN, errorRet, null,
                        System.currentTimeMillis(), true);
            }
            code = -1;
        }
        LoginReportHelper.reportUserLoginRequest(code, "3", ePlatform.WX);
    }

    /**
     * Only posts code 1 to mUiHandler. loginAsync notifies failures itself, while a sent request
     * is answered later through handleIntent.
     */
    public void login() {
        Logger.d("YSDK_DOCTOR", "WX OK-login");
        Message uiMsg = new Message();
        uiMsg.what = MSG_UI_USER_WX_AUTH_LOGIN;
        mUiHandler.sendMessage(uiMsg);
    }

    // 有本地
    public void loginWithLocalRecord(boolean auto) {
        Logger.d("YSDK_DOCTOR", "WX OK-loginWithLocalRecord");
        Message uiMsg = new Message();
        uiMsg.what = MSG_BG_USER_WX_LOCAL_LOGIN;
        // arg1 is 1 for auto, which routes to autoLoginAsync with timer tickets, and 0 otherwise,
        // which routes to localLoginAsync with local tickets.
        uiMsg.arg1 = auto ? 1 : 0;
        mBgHandler.sendMessage(uiMsg);
    }

    /**
     * Consumes the record left by handleIntent; without one, launchLoginAsync notifies a failed
     * wake-up login.
     */
    public void loginWithLaunchRecord() {
        Logger.d("YSDK_DOCTOR", "WX OK-loginWithLaunchRecord");
        Message uiMsg = new Message();
        uiMsg.what = MSG_BG_USER_WX_LAUNCH_LOGIN;
        mBgHandler.sendMessage(uiMsg);
    }

    public void loginWithMemory() {
        Logger.d("YSDK_DOCTOR", "WX not support this kind of login");
    }

    /**
     * A null listener is allowed; the result then goes to mWXUserListener.
     */
    public void queryUserInfo(UserRelationListener listener) {
        Logger.d(LOG_TAG, "WX OK-queryUserInfo");
        Message uiMsg = mBgHandler.obtainMessage(MSG_BG_USER_WX_QUERY_USER);
        uiMsg.obj = listener;
        mBgHandler.sendMessage(uiMsg);
    }

    /**
     * Copies the extras into a new Bundle. It returns null when the intent or its extras are null
     * or when wx_callback is absent. An exception while copying is printed, and handling continues
     * with what the bundle holds. Each routed handler returns the WakeupRet and also leaves a
     * login record in mLaunchLoginRet for launchLoginAsync.
     */
    public WakeupRet handleIntent(Intent intent) {
        Logger.d("YSDK_DOCTOR", "WX handleIntent");

        Bundle bundle = new Bundle();
        try {
            if (intent != null && intent.getExtras() != null) {
                bundle.putAll(intent.getExtras());
            } else {
                Logger.w(LOG_TAG, "WX handleIntent Bundle EMPTY");
                Logger.d("YSDK_LOGIN_WX", "wx handleIntent intent or extras null");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!bundle.containsKey("wx_callback")) {
            return null;
        }

        String wxCallbackFlag = bundle.getString("wx_callback");
        String transaction = bundle.getString("wx_transaction");
        // Bundle.getInt gives 0 when wx_errCode is missing, and the handlers treat 0 as success.
        int flag = bundle.getInt("wx_errCode");
        String errorStr = bundle.getString("wx_errStr");

        Logger.d(LOG_TAG, "handleWXCallback flag: " + flag);
        Logger.d(LOG_TAG, "handleWXCallback wxCallbackFlag: " + wxCallbackFlag);
        Logger.d(LOG_TAG, "handleWXCallback transaction: " + transaction);

        // onReq is tested before the transaction, so a request from WeChat is never handled as a
        // login. Only the YSDKAuthLogin transaction is routed to handleLoginIntent and YSDKQRLogin to
        // handleOnQrcodeIntent; any other callback returns null.
        if ("onReq".equals(wxCallbackFlag)) {
            WakeupRet wakeUpRet = handleOnReqIntent(flag, errorStr, bundle);
            Logger.d("YSDK_LOGIN_WX","wx handleIntent " + wakeUpRet.ret);
            return wakeUpRet;
        } else if (WX_LOGIN_TRANSACTION.equals(transaction)) {
            return handleLoginIntent(flag, errorStr, bundle);
        } else if (WX_QR_LOGIN_TRANSACTION.equals(transaction)) {
            return handleOnQrcodeIntent(flag, errorStr, bundle);
        }
        return null;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void setUserListener(UserListener listener) {
        Logger.d("YSDK_DOCTOR", "WX OK-setUserListener");
        mWXUserListener = listener;
    }

    // 获取最近一次授权登录的结果
    public UserLoginRet getLoginRecord() {
        // Re-evaluates the stored record against the clock. If the access token is inside its
        // buffer, the conversion reports flag 3102 and also starts a token refresh, subject to the
        // 60-second throttle.
        Logger.d(LOG_TAG, "WX OK-getLoginRecord");
        return wxUserLoginRet2UserLoginRet(getWXUserLoginRet());
    }

    // 获取最近一次拉起登录的结果
    public UserLoginRet getLaunchRecord() {
        // Returns the raw callback record, or null once launchLoginAsync has consumed it or logout
        // has cleared it. It has none of the token entries that wxUserLoginRet2UserLoginRet adds.
        return mLaunchLoginRet;
    }

    /**
     * Looks up the ticket's stat settings, falling back to first-login with type "0". Local type
     * "2" becomes "7" when isAutoLoginByYSDK is true and "8" otherwise; the new LoginEventParams
     * leaves the shared map entry unchanged. For example, ticket 3 with auto login reports "7". A
     * null statParams is replaced by a new map before filling.
     */
    protected void reportWXLoginEvent(int ticket, WXUserLoginRet userloginRet,
                                      Map<String, String> statParams, long startTime, boolean isRealTime) {
        LoginEventParams loginEventParams = null;
        if (sLoginEventParamsMap.containsKey(ticket)) {
            loginEventParams = sLoginEventParamsMap.get(ticket);
        }
        if (loginEventParams == null) {
            loginEventParams = new LoginEventParams(STAT_EVENT_NAME_FRIST_LOGIN,
                    "0", StatConstants.EventType.Default);
        }
        if ("2".equals(loginEventParams.loginType)) {
            Logger.d(LOG_TAG, "auto login");
            loginEventParams = new LoginEventParams(loginEventParams.loginEventName,
                    YSDKSystem.getInstance().isAutoLoginByYSDK() ? "7" : "8",
                    loginEventParams.loginEventType);
        }
        final Map<String, String> params = statParams != null ? statParams : new HashMap<String, String>();
        fillReportEventParams(ticket, userloginRet, loginEventParams.loginType, params);
        reportWxLoginEvent(userloginRet, startTime, isRealTime, loginEventParams.loginEventType, params);
    }

    void reportWxLoginEvent(WXUserLoginRet userloginRet, long startTime, boolean isRealTime,
                            StatConstants.EventType _eventType, final Map<String, String> params) {
        // Only flag 0 counts as success; ret is not consulted, so a record with flag 0 is reported
        // as a success, as onVisitorLogin's visitor login is.
        final String eventName = userloginRet.flag == 0 ? "YSDK_User_Login_Success" : "YSDK_User_Login_Fail";
        StatHelper.reportEventData(eventName, userloginRet.flag, userloginRet.msg, 2,
                userloginRet.open_id, params, startTime, isRealTime, _eventType, "");
    }

    /**
     * Writes the ticket, channels, login type, error codes and visitor state into params. An
     * exception is logged, and any keys already written stay in the map.
     */
    void fillReportEventParams(int ticket, WXUserLoginRet userloginRet, String logintype,
                               final Map<String, String> params) {
        try {
            params.put("ticket", "" + ticket);

            // 是否首登考虑到补一参数
            params.put("isFirst", String.valueOf(userloginRet.getUserType()));
            params.put("channel", YSDKSystem.getInstance().getChannelId());
            params.put("regChannel", userloginRet.getRegChannel());
            params.put("offerid", YSDKSystem.getInstance().getOfferId());
            params.put("loginPlatform", STAT_LOGIN_PLATFORM_WX);
            params.put("loginType", logintype);
            // add loginErrorCode & loginResponseErrorCode
            params.put("loginErrorCode", String.valueOf(userloginRet.flag));
            params.put("loginResponseErrorCode", String.valueOf(userloginRet.errorCode));
            // 增加防沉迷信息上报：是否是游客登录
            params.put("loginIsVisitor", AntiAddictionApi.getInstance().isVisitorState() ? "1" : "0");
            Logger.d("loginIsVisitor" + (AntiAddictionApi.getInstance().isVisitorState() ? "1" : "0"));
        } catch (Exception e) {
            Logger.e(LOG_TAG, e);
        }
    }

    @Override
    protected void selfCheck() {
        WXUserModuleSelfCheck.checkSDKConfig();
    }

    @Override
    public void init() {
        Logger.d(LOG_TAG, "WXUserModule init start");

        String appId = YSDKSystem.getInstance().getWXAppId();
        if (!YSDKTextUtils.ckIsEmpty(appId)) {
            mWXAPI = WXAPIFactory.createWXAPI(YSDKSystem.getInstance().getApplicationContext(),
                    appId);
            mWXAPI.registerApp(appId);
        } else {
            Logger.e("appid may be null");
        }
        Logger.d(LOG_TAG, "WeixinSDKVersionName: android 5.1.6");
        Logger.d(LOG_TAG, "WeixinSDKVersionCode: 620824064");
        Logger.d(LOG_TAG,
                "WeixinClient: " + YSDKSystem.getInstance().getPlatformAppVersion(ePlatform.WX));

        Looper mainLooper = YSDKSystem.getInstance().getLooper(0);
        mUiHandler = new HandlerInUI(mainLooper);
        Looper bgLooper = YSDKSystem.getInstance().getLooper(1);
        mBgHandler = new HandlerInBG(bgLooper);

        // 对本地记录进行读取
        mLocalLoginRet = getWXUserLoginRet();

        Logger.d(LOG_TAG, "WXUserModule init start");
    }

    /**
     * Handles the reply to SendAuth. Here the WakeupRet is always ret 0 with flag 103002, and the
     * real outcome goes into mLaunchLoginRet. errCode 0 gives success carrying wx_code; -4 gives
     * 2003, -5 gives 2001, -2 gives 2002, and any other code gives 2004, with the message keeping
     * the original code. For example, errCode -2 leaves ret 1, flag 2002.
     */
    private WakeupRet handleLoginIntent(int flag, String errorString, Bundle bundle) {
        Logger.d(LOG_TAG, "handleLoginIntent errCode: " + flag);
        // Tells launchLoginAsync to use the auth-login ticket, which gives login type 0 and the
        // Click stat event.
        mLaunchLoginRetIsFromAuthLogin = true;

        String openId = bundle.getString("wx_openId");
        String code = bundle.getString("wx_code");

        WakeupRet wakeupRet = new WakeupRet();
        wakeupRet.ret = 0;
        wakeupRet.platform = 2;
        wakeupRet.open_id = openId == null ? "" : openId;
        wakeupRet.flag = 103002;

        WXUserLoginRet wxRet = new WXUserLoginRet();
        wxRet.open_id = openId == null ? "" : openId;
        wxRet.wx_code = code != null ? code : "";

        switch (flag) {
            case 0:
                wxRet.ret = 0;
                wxRet.flag = 0;
                wxRet.msg = "wc code:" + code;
                break;
            case -4:
                wxRet.ret = 1;
                wxRet.flag = 2003;
                wxRet.msg = "user deny this login:;errCode: " + flag + ";errMsg: " + errorString;
                break;
            case -5:
                wxRet.ret = 1;
                wxRet.flag = 2001;
                wxRet.msg = "login api unsupport:;errCode: " + flag + ";errMsg: " + errorString;
                break;
            case -2:
                wxRet.ret = 1;
                wxRet.flag = 2002;
                wxRet.msg = "user cancle this login:;errCode: " + flag + ";errMsg: " + errorString;
                break;
            default:
                wxRet.ret = 1;
                wxRet.flag = 2004;
                wxRet.msg =
                        "login failed:;errCode: " + flag + ";errMsg: " + errorString;
                break;
        }
        mLaunchLoginRet = wxRet;
        return wakeupRet;
    }

    /**
     * Same shape as handleLoginIntent, but for the QR transaction, where the error code is an
     * OAuthErrCode value. The cancel code maps to flag 2002 and every other non-zero code to 2004.
     * Clearing the flag makes launchLoginAsync use the launcher tickets.
     */
    private WakeupRet handleOnQrcodeIntent(int flag, String errorString, Bundle bundle) {
        Logger.d(LOG_TAG, "onQrcode");
        mLaunchLoginRetIsFromAuthLogin = false;

        String openId = bundle.getString("wx_openId");
        String code = bundle.getString("wx_code");

        WakeupRet wakeupRet = new WakeupRet();
        wakeupRet.ret = 0;
        wakeupRet.platform = 2;
        wakeupRet.open_id = openId == null ? "" : openId;
        wakeupRet.flag = 103002;

        WXUserLoginRet wxRet = new WXUserLoginRet();
        wxRet.open_id = openId == null ? "" : openId;
        wxRet.wx_code = code != null ? code : "";
        wxRet.flag = flag;
        wxRet.ret = flag;

        if (flag == 0) {
            Logger.d(LOG_TAG, "wc onQrcode,code:" + code);
            wxRet.ret = 0;
            wxRet.flag = 0;
            wxRet.msg = "wc onQrcode,code:" + code;
        } else {
            wxRet.ret = 1;
            wxRet.flag = flag == OAuthErrCode.WechatAuth_Err_Cancel.getCode() ? 2002 : 2004;
            wxRet.msg =
                    "wc onQrcode error,code:" + code + ";errCode: " + flag + ";errMsg: "
                            + errorString;
            Logger.d(LOG_TAG, wxRet.msg);
        }

        mLaunchLoginRet = wxRet;
        return wakeupRet;
    }

    /**
     * Handles a request that WeChat starts. The WakeupRet carries the errCode as its flag; it also
     * carries media tag, message ext, country and lang, each only when non-empty, plus the bundle
     * converted by bundleToVector. The stored WXUserLoginRet gets no code or tokens here, and
     * mLaunchLoginRetIsFromAuthLogin keeps its previous value.
     */
    private WakeupRet handleOnReqIntent(int flag, String errorString, Bundle bundle) {
        Logger.d(LOG_TAG, "handleOnReqIntent errCode: " + flag);
        WakeupRet wakeupRet = new WakeupRet();
        wakeupRet.ret = 0;
        wakeupRet.platform = 2;
        wakeupRet.flag = flag;

        String openId = bundle.getString("wx_openId");
        wakeupRet.open_id = openId == null ? "" : openId;

        WXUserLoginRet wxRet = new WXUserLoginRet();
        wxRet.open_id = openId == null ? "" : openId;

        if (flag == 0) {
            Logger.d(LOG_TAG, "wc onQrcode,code:" + flag);
            wxRet.ret = 0;
            wxRet.flag = 0;
            wxRet.msg = "wc onQrcode,code:" + errorString;
        } else {
            wxRet.ret = 1;
            wxRet.flag = 2004;
            wxRet.msg =
                    "wc onQrcode error, errCode: " + flag + ";errMsg: " + errorString;
            Logger.d(LOG_TAG, wxRet.msg);
        }
        String mediaTagName = bundle.getString("wx_mediaTagName");
        if (!YSDKTextUtils.ckIsEmpty(mediaTagName)) {
            Logger.d(LOG_TAG, "handleWXCallback mediaTagName : " + mediaTagName);
            wakeupRet.media_tag_name = mediaTagName;
        } else {
            Logger.d(LOG_TAG, "handleWXCallback mediaTagName null or empty");
        }
        String messageExt = bundle.getString("messageExt");
        if (!YSDKTextUtils.ckIsEmpty(messageExt)) {
            Logger.d(LOG_TAG, "handleWXCallback messageExt : " + messageExt);
            wakeupRet.message_ext = messageExt;
        }
        String country = bundle.getString("country");
        if (!YSDKTextUtils.ckIsEmpty(country)) {
            Logger.d(LOG_TAG, "handleWXCallback country : " + country);
            wakeupRet.country = country;
        }
        String lang = bundle.getString("lang");
        if (!YSDKTextUtils.ckIsEmpty(lang)) {
            Logger.d(LOG_TAG, "handleWXCallback lang : " + lang);
            wakeupRet.lang = lang;
        }
        wakeupRet.ext_info = CommonUtils.bundleToVector(bundle);
        mLaunchLoginRet = wxRet;
        return wakeupRet;
    }

    /**
     * True for every ticket except the three timer ones (auto check, auto refresh and auto login).
     */
    private boolean isNotRefreshToken(LoginRequest request) {
        return LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_CHECK != request.ticket
                && LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_REFRESH != request.ticket
                && LoginRequest.REQUEST_TICKET_WX_AUTO_LOGIN != request.ticket;
    }

    /**
     * In the query case, a null or non-listener obj still runs queryUserInfoAsync with null, so
     * the result goes to mWXUserListener. In the real-name case, a message whose obj is not a
     * WXUserLoginRet is dropped without notice.
     */
    void dealWithHandlerInBGMsg(Message dealMsg) {
        switch (dealMsg.what) {
            case MSG_BG_USER_WX_LOCAL_LOGIN:
                if (dealMsg.arg1 > 0) {
                    Logger.w(LOG_TAG, "localLoginAsync is auto!!!");
                    autoLoginAsync();
                } else {
                    Logger.w(LOG_TAG, "localLoginAsync is not auto!!!");
                    localLoginAsync();
                }
                break;
            case MSG_BG_USER_WX_LAUNCH_LOGIN:
                launchLoginAsync();
                break;
            case MSG_BG_USER_WX_QUERY_USER:
                UserRelationListener listener = null;
                if (dealMsg.obj != null && dealMsg.obj instanceof UserRelationListener) {
                    listener = (UserRelationListener) dealMsg.obj;
                } else {
                    Logger.w(LOG_TAG, "queryUserInfoAsync listener is null");
                }
                queryUserInfoAsync(listener);
                break;
            case MSG_BG_USER_WX_REALNAME_CHECK_LOGIN:
                Logger.d("YSDK_LOGIN_GUEST", "wx guest login");
                if (dealMsg.obj instanceof WXUserLoginRet) {
                    verifyRealnameLoginAsync((WXUserLoginRet) dealMsg.obj, dealMsg.arg1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Makes the same decision as autoLoginAsync, but uses the local tickets. Notifications
     * therefore carry login type 1 and stats use the local-login event. The request report uses
     * "7" or "8" from isAutoLoginByYSDK instead of "3".
     */
    public void localLoginAsync() {
        Logger.d(LOG_TAG, "localLoginAsync");
        WXUserLoginRet localLogin = getWXUserLoginRet();
        int code = 0;
        if (localLogin != null && 0 == localLogin.ret) {
            Logger.d("YSDK_LOGIN_WX", "wx local login async");
            Logger.d(LOG_TAG, "REQUEST_TICKET_CHECK_TOKEN");

            LoginRequest request = new LoginRequest();
            request.requestStartTime = System.currentTimeMillis();
            request.ticket = LoginRequest.REQUEST_TICKET_WX_LOCAL_TOKEN_CHECK;
            request.tempRet = localLogin;

            WXLoginResponseHandler handler = new WXLoginResponseHandler(request);
            WXUserAutoLoginRequest checkTokenRequest = new WXUserAutoLoginRequest(request.ticket,
                    localLogin.open_id, localLogin.access_token, localLogin.refresh_token,
                    localLogin.getRegChannel(), 1, handler);
            YSDKServer.getInstance().doRequest(checkTokenRequest);
        } else {
            // 刷新token
            if (null != localLogin && 102002 == localLogin.flag) {
                // Refresh under the local-refresh ticket; within 60 seconds of a previous refresh
                // it is dropped and the game gets no result from this call.
                refreshWXToken(LoginRequest.REQUEST_TICKET_WX_LOCAL_TOKEN_REFRESH, localLogin);
            } else {
                Logger.d("YSDK_LOGIN_WX", "wx local login async fail");
                // 需要重新登录
                WXUserLoginRet errorRet = new WXUserLoginRet();
                errorRet.platform = 2;
                errorRet.ret = 1;
                errorRet.flag = 3100;
                errorRet.msg = "wx local token invalid";
                notifyGameLogin(errorRet, LoginRequest.REQUEST_TICKET_WX_LOCAL_LOGIN);
                reportWXLoginEvent(LoginRequest.REQUEST_TICKET_WX_LOCAL_LOGIN, errorRet, null,
                        System.currentTimeMillis(), true);
            }
            code = -1;
        }
        LoginReportHelper.reportUserLoginRequest(code,
                YSDKSystem.getInstance().isAutoLoginByYSDK() ? "7" : "8", ePlatform.WX);
    }

    /**
     * Turns the last callback record into a server login. A record holding both tokens is checked
     * under the launcher token-check ticket. A record holding only a wx_code is exchanged through
     * a first-login request, using ticket AUTH_LOGIN after handleLoginIntent and
     * LAUNCHER_CODE_LOGIN after the QR intent. For example, a successful auth reply with a code
     * takes the second branch.
     */
    private void launchLoginAsync() {
        Logger.d(LOG_TAG, "launchLoginAsync");
        Logger.d("YSDK_LOGIN_WX", "wx launch login");
        WXUserLoginRet wakeupLogin = mLaunchLoginRet;
        if (wakeupLogin != null && !YSDKTextUtils.ckIsEmpty(wakeupLogin.access_token)
                && !YSDKTextUtils.ckIsEmpty(wakeupLogin.refresh_token)) {
            Logger.d(LOG_TAG, "REQUEST_TICKET_WAKEUP_TOKEN_LOGIN");
            Logger.d("YSDK_LOGIN_WX", "wx check token");

            LoginRequest request = new LoginRequest();
            request.tempRet = wakeupLogin;
            request.requestStartTime = System.currentTimeMillis();
            request.ticket = LoginRequest.REQUEST_TICKET_WX_LAUNCHER_TOKEN_CHECK;

            WXLoginResponseHandler handler = new WXLoginResponseHandler(request);
            WXUserAutoLoginRequest autoRequest = new WXUserAutoLoginRequest(request.ticket,
                    wakeupLogin.open_id, wakeupLogin.access_token, wakeupLogin.refresh_token,
                    wakeupLogin.getRegChannel(), 0, handler);
            YSDKServer.getInstance().doRequest(autoRequest);
        } else if (wakeupLogin != null && !YSDKTextUtils.ckIsEmpty(wakeupLogin.wx_code)) {
            Logger.d(LOG_TAG, "REQUEST_TICKET_WAKEUP_CODE_LOGIN");
            Logger.d("YSDK_LOGIN_WX", "wx check first token");

            LoginRequest request = new LoginRequest();
            request.requestStartTime = System.currentTimeMillis();
            if (mLaunchLoginRetIsFromAuthLogin) {
                request.ticket = LoginRequest.REQUEST_TICKET_WX_AUTH_LOGIN;
            } else {
                request.ticket = LoginRequest.REQUEST_TICKET_WX_LAUNCHER_CODE_LOGIN;
            }
            request.tempRet = wakeupLogin;

            WXLoginResponseHandler handler = new WXLoginResponseHandler(request);
            WXUserFirstLoginRequest firstRequest = new WXUserFirstLoginRequest("",
                    wakeupLogin.wx_code, request.ticket, handler);
            YSDKServer.getInstance().doRequest(firstRequest);
        } else {
            WXUserLoginRet errorRet;
            int ticket;
            // Reuses the callback record with ret forced to 1 and keeps its flag and msg. For
            // example, a cancelled auth arrives as flag 2002 under ticket AUTH_LOGIN and is
            // notified with login type 0.
            if (wakeupLogin != null) {
                Logger.d(LOG_TAG, "wx login failed");
                errorRet = mLaunchLoginRet;
                errorRet.ret = 1;
                errorRet.platform = 2;
                ticket = mLaunchLoginRetIsFromAuthLogin
                        ? LoginRequest.REQUEST_TICKET_WX_AUTH_LOGIN
                        : LoginRequest.REQUEST_TICKET_WX_LAUNCHER_BAD_LOGIN;
            } else {
                Logger.d(LOG_TAG, "wake up login failed, token is not good!");
                errorRet = new WXUserLoginRet();
                errorRet.ret = 1;
                errorRet.platform = 2;
                errorRet.msg = "wake up login failed, token is not good!";
                ticket = mLaunchLoginRetIsFromAuthLogin
                        ? LoginRequest.REQUEST_TICKET_WX_AUTH_LOGIN
                        : LoginRequest.REQUEST_TICKET_WX_LAUNCHER_BAD_LOGIN;
            }
            notifyGameLogin(errorRet, ticket);
            reportWXLoginEvent(ticket, errorRet, null, System.currentTimeMillis(), true);
        }
        // The record is consumed once, whichever branch ran, so another call needs a new callback
        // intent.
        mLaunchLoginRet = null;
    }

    /**
     * Retry requested by the anti-addiction rules. It re-checks the same record under the local
     * token-check ticket with isCheckRealName true and passes the int argument on as the request's
     * visitor switch. A null record is ignored.
     */
    private void verifyRealnameLoginAsync(WXUserLoginRet userloginRet, int isCheckRealName) {
        if (null != userloginRet) {
            Logger.d("YSDK_LOGIN_GUEST", "wx guest login visitorSwitch "
                    + isCheckRealName + " , qId " + TextUtils.isEmpty(DeviceUtils.getQImei()));
            LoginRequest request = new LoginRequest();
            request.requestStartTime = System.currentTimeMillis();
            request.ticket = LoginRequest.REQUEST_TICKET_WX_LOCAL_TOKEN_CHECK;
            request.tempRet = userloginRet;
            request.isCheckRealName = true;

            WXLoginResponseHandler handler = new WXLoginResponseHandler(request);
            WXUserAutoLoginRequest autoRequest = new WXUserAutoLoginRequest(request.ticket,
                    userloginRet.open_id, userloginRet.access_token, userloginRet.refresh_token,
                    userloginRet.getRegChannel(), 1, handler);
            autoRequest.setVisitorSwitch(isCheckRealName);
            YSDKServer.getInstance().doRequest(autoRequest);
        }
    }

    /**
     * Throttled to one request per 60 seconds across all tickets, in epoch seconds. With
     * mLastRefreshTime at 1000, a call at second 1030 is dropped and one at 1060 goes out. The
     * timestamp is set before sending, so a refresh that later fails still blocks the rest of that
     * minute.
     */
    private void refreshWXToken(int ticket, WXUserLoginRet localLoginRet) {
        Logger.d(LOG_TAG, "refreshWXToken");
        long currentTime = System.currentTimeMillis() / 1000;
        if (currentTime - mLastRefreshTime < 60) {
            Logger.d(LOG_TAG,
                    "a refreshWXToken send less than one minute, this one is abandoned");
            return;
        }

        mLastRefreshTime = System.currentTimeMillis() / 1000;

        LoginRequest request = new LoginRequest();
        request.requestStartTime = System.currentTimeMillis();
        request.ticket = ticket;
        request.tempRet = localLoginRet;

        WXLoginResponseHandler handler = new WXLoginResponseHandler(request);
        WXUserAutoLoginRequest autoRequest = new WXUserAutoLoginRequest(request.ticket,
                localLoginRet.open_id, localLoginRet.access_token, localLoginRet.refresh_token,
                localLoginRet.getRegChannel(), 0, handler);
        YSDKServer.getInstance().doRequest(autoRequest);
    }

    /**
     * A null record becomes ret 1, flag 2004. The ticket sets the login type: 0 for auth and
     * launcher tickets, 1 for local and 2 for timer; the scan ticket and 0 match no group and keep
     * the record's existing type. The conversion below starts a refresh when the flag is 102002.
     */
    public void notifyGameLogin(WXUserLoginRet userloginRet, int ticket) {
        if (userloginRet == null) {
            userloginRet = new WXUserLoginRet();
            userloginRet.ret = 1;
            userloginRet.flag = 2004;
            userloginRet.msg = "notify game login ret is null";
        }
        if (isLoginTypeAuth(ticket)) {
            userloginRet.setLoginType(0);
        } else if (isLoginTypeAuto(ticket)) {
            userloginRet.setLoginType(1);
        } else if (isLoginTypeTimer(ticket)) {
            userloginRet.setLoginType(2);
        }

        Logger.d(LOG_TAG, "notifyGameLogin:" + userloginRet.toString());

        if (mWXUserListener != null) {
            Logger.d("YSDK_LOGIN_WX", "notify login ret " + userloginRet.ret + " , flag "
                    + userloginRet.flag);
            UserLoginRet userRet = wxUserLoginRet2UserLoginRet(userloginRet);
            mWXUserListener.OnLoginNotify(userRet);
            Logger.d(LOG_TAG, "mWXUserListener.OnLoginNotify");
        } else {
            Logger.w(LOG_TAG, "mWXUserListener not set");
        }
    }

    /**
     * A null result becomes ret 1, flag -1 before it is logged and passed on.
     */
    private void notifyGameRelation(UserRelationRet userRet) {
        if (userRet == null) {
            userRet = new UserRelationRet();
            userRet.ret = 1;
            userRet.flag = -1;
            userRet.msg = "notify game relation ret is null";
        }
        Logger.d(LOG_TAG, "notifyGameRelation:" + userRet.toString());

        if (mWXUserListener != null && userRet != null) {
            mWXUserListener.OnRelationNotify(userRet);
            Logger.d(LOG_TAG, "mWXUserListener.OnRelationNotify");
        } else {
            Logger.w(LOG_TAG, "mWXUserListener not set");
        }
    }

    private IWXAPI getIWXAPI() {
        return mWXAPI;
    }

    /**
     * Runs on the UI handler. When the app is installed, it sends a SendAuth request whose
     * transaction lets handleIntent route the reply; a false sendReq is notified at once as flag
     * 2004. When the app is missing, it reports flag 2000 under the scan ticket and opens the QR
     * screen without notifying the game. Requests are reported as type "1", except scanLogin's
     * "5".
     */
    private void loginAsync() {
        Logger.d(LOG_TAG, "loginAsync");
        UserTips.showWXLoginTips();
        int code = checkWXEnv();
        WXUserLoginRet errorRet = new WXUserLoginRet();
        errorRet.platform = 2;

        Logger.d(LOG_TAG, "code :" + code);
        switch (code) {
            case SUCC:
                SendAuth.Req req = new SendAuth.Req();
                req.scope = WX_LOGIN_SCOPE;
                req.state = "none";
                req.transaction = WX_LOGIN_TRANSACTION;
                Logger.d(LOG_TAG, "wexin sendReq");
                boolean SendReqRet = getIWXAPI().sendReq(req);
                Logger.d(LOG_TAG, "lauchWXPlatForm wx SendReqRet: " + SendReqRet);
                Logger.d("YSDK_LOGIN_WX", "wx sendReq " + SendReqRet);
                if (!SendReqRet) {
                    errorRet.ret = 1;
                    errorRet.flag = 2004;
                    errorRet.msg = "Weixin login fail, sendReq false";
                    notifyGameLogin(errorRet, LoginRequest.REQUEST_TICKET_WX_AUTH_LOGIN);
                    reportWXLoginEvent(LoginRequest.REQUEST_TICKET_WX_AUTH_LOGIN, errorRet, null,
                            System.currentTimeMillis(), true);
                }
                LoginReportHelper.reportUserLoginRequest(SendReqRet ? 0 : -1, "1", ePlatform.WX);
                break;

            case NOT_SUPPORT_API:
                Logger.d("YSDK_LOGIN_WX", "wx not supportApi");
                errorRet.ret = 1;
                errorRet.flag = 2001;
                errorRet.msg = "Weixin API NOT Support";
                notifyGameLogin(errorRet, LoginRequest.REQUEST_TICKET_WX_AUTH_LOGIN);
                reportWXLoginEvent(LoginRequest.REQUEST_TICKET_WX_AUTH_LOGIN, errorRet, null,
                        System.currentTimeMillis(), true);
                LoginReportHelper.reportUserLoginRequest(-1, "1", ePlatform.WX);
                break;
            case NOT_INSTALLED:
                Logger.d("YSDK_LOGIN_WX", "wx not install");
                Logger.d(LOG_TAG, "WX NotInstall Enter QRCode");
                errorRet.flag = 2000;
                errorRet.msg = "Weixin NOT Installed";
                reportWXLoginEvent(LoginRequest.REQUEST_TICKET_WX_SCAN_LOGIN, errorRet, null,
                        System.currentTimeMillis(), true);
                scanLogin();
                break;
            default:
                break;
        }
    }

    /**
     * Returns NOT_INSTALLED or SUCC; getIWXAPI gives mWXAPI as created in init.
     */
    private int checkWXEnv() {
        Logger.d(LOG_TAG, "checkWXEnv");
        if (!getIWXAPI().isWXAppInstalled()) {
            Logger.d("weixin not install");
            return NOT_INSTALLED;
        }
        return SUCC;
    }

    /**
     * These codes equal the flags loginAsync puts on errorRet in the same case (2000 and 2001).
     */
    final static int NOT_INSTALLED = 2000;
    final static int NOT_SUPPORT_API = 2001;
    final static int SUCC = 0;

    /**
     * Loads the stored record once and then rewrites its ret, flag and msg from the clock on every
     * call. At second N, a refresh expiry below N + 86400 gives flag 3100. Otherwise an access
     * expiry below N + 1800 gives 102002; otherwise the result is ret 0, flag 0. For example, an
     * access expiry of N + 1000 with a refresh expiry of N + 100000 gives 102002.
     */
    private WXUserLoginRet getWXUserLoginRet() {
        Logger.d(LOG_TAG, "getWXUserLoginRet");
        if (mLocalLoginRet == null) {
            mLocalLoginRet = readLastWXUserLoginRetFormDB();
        }
        long currentSecond = System.currentTimeMillis() / 1000;
        if (currentSecond > mLocalLoginRet.refresh_token_expire - DEFAULT_WX_REFRESH_TOKEN_BUFFER) {
            // Both branches set ret 1 and flag 3100; they differ only in the message, according to
            // whether a refresh token is stored.
            if (!YSDKTextUtils.ckIsEmpty(mLocalLoginRet.refresh_token)) {
                Logger.d(LOG_TAG,
                        "UserLoginRet flag："
                                + 102003 + ";"
                                + "wx refresh token expired！");
                mLocalLoginRet.ret = 1;
                mLocalLoginRet.flag = 3100;
                mLocalLoginRet.msg = "wx refresh token expired!";
            } else {
                Logger.d(LOG_TAG,
                        "UserLoginRet flag：" + 3100 + ";"
                                + "get login ret failed, on login recrod in db! ");
                mLocalLoginRet.ret = 1;
                mLocalLoginRet.flag = 3100;
                mLocalLoginRet.msg = "get login ret failed, on login recrod in db!";
            }
        } else if (currentSecond > mLocalLoginRet.access_token_expire - DEFAULT_WX_ACCESS_TOKEN_BUFFER) {
            mLocalLoginRet.ret = 1;
            mLocalLoginRet.flag = 102002;
            mLocalLoginRet.msg = "wx access token expired！";
        } else {
            mLocalLoginRet.ret = 0;
            mLocalLoginRet.flag = 0;
            mLocalLoginRet.msg = "wx login succ！";
        }

        return mLocalLoginRet;
    }

    /**
     * ret 0 with a person is a success, and ret 0 without one gives flag 3201. On failure, server
     * flags 100000, 100101, 100102 and -65, the same ones the login handler swallows for timer
     * tickets, fall back to the database person for openId; a missing person or empty openId gives
     * 100105. Any other failure gives 100105. The result goes to the request's listener, or else
     * to mWXUserListener.
     */
    private void dealWithWXUserInfoResponse(WXUserInfoResponse response,
                                            RelationRequest infoRequest) {
        Logger.d(LOG_TAG, response.toString());
        UserRelationRet relationRet = new UserRelationRet();
        relationRet.info_type = 1;
        relationRet.platform = 2;
        if (0 == response.ret) {
            UserInnerPersonInfo innerPerson = response.userInfo;

            if (innerPerson == null) {
                relationRet.ret = 1;
                relationRet.flag = 3201;
                relationRet.msg = response.toString();
                reportUserInfoEvent(RelationRequest.REQUEST_TICKET_WX_USER_REMOTE_BAD,
                        relationRet.flag, relationRet.msg, infoRequest.openId, null,
                        System.currentTimeMillis());
            } else {
                relationRet.ret = 0;
                relationRet.flag = 0;
                relationRet.msg = "wx query user info succ!";
                relationRet.persons.add(innerPerson);
                reportUserInfoEvent(RelationRequest.REQUEST_TICKET_WX_USER_REMOTE_SUCC,
                        relationRet.flag, relationRet.msg, infoRequest.openId, null,
                        System.currentTimeMillis());
            }
        } else {
            int localErrorFlag = response.flag;
            if (100000 == localErrorFlag || 100101 == localErrorFlag
                    || 100102 == localErrorFlag || -65 == localErrorFlag) {// 需要查询本地
                PersonInfo person = WXUserTableModel.readPersonInfoByOpenId(infoRequest.openId);
                if (person == null || YSDKTextUtils.ckIsEmpty(person.openId)) {
                    relationRet.ret = 1;
                    relationRet.flag = 100105;
                    relationRet.msg = "wx query user info from local cache failed!"
                            + response.toString();
                    reportUserInfoEvent(
                            RelationRequest.REQUEST_TICKET_WX_USER_LOCAL_BAD,
                            relationRet.flag, relationRet.msg, infoRequest.openId, null,
                            System.currentTimeMillis());
                } else {
                    relationRet.ret = 0;
                    relationRet.flag = 0;
                    relationRet.msg = "wx query user info succ from local cache!";
                    relationRet.persons.add(person);
                    reportUserInfoEvent(
                            RelationRequest.REQUEST_TICKET_WX_USER_LOCAL_SUCC,
                            relationRet.flag, relationRet.msg, infoRequest.openId, null,
                            System.currentTimeMillis());
                }
            } else {
                relationRet.ret = 1;
                relationRet.flag = 100105;
                relationRet.msg = response.toString();
                reportUserInfoEvent(RelationRequest.REQUEST_TICKET_WX_USER_REMOTE_BAD,
                        relationRet.flag, relationRet.msg, infoRequest.openId, null,
                        System.currentTimeMillis());
            }
        }
        if (infoRequest.listener != null) {
            Logger.d("notify relation to :" + infoRequest.listener.toString());
            infoRequest.listener.OnRelationNotify(relationRet);
        } else {
            notifyGameRelation(relationRet);
        }
    }

    /**
     * Adds the ticket to params, using a new map when null, and sends the query-user event with
     * device info.
     */
    private void reportUserInfoEvent(int ticket, int flag, String msg, String openId,
                                     Map<String, String> statParams, long requestStartTime) {
        final Map<String, String> params = statParams != null ? statParams : new HashMap<String, String>();
        params.put("ticket", "" + ticket);
        StatHelper.reportApiEventWithDeviceInfo(STAT_EVENT_NAME_QUERY_USER, flag, msg, 2,
                openId, params, requestStartTime, true);
    }

    private WXUserLoginRet readLastWXUserLoginRetFormDB() {
        Logger.d(LOG_TAG, "read Last WXUserLoginRet Form DB");
        return WXUserTableModel.readLastUserLoginRet();
    }

    /**
     * Replaces the cache before writing, so getWXUserLoginRet returns this object without reading
     * the database again.
     */
    private void saveWXUserLoginRetToDB(WXUserLoginRet userloginRet) {
        Logger.d(LOG_TAG, "save WXUserLoginRet To DB");
        mLocalLoginRet = userloginRet;
        WXUserTableModel.saveUserLoginRet(mLocalLoginRet);
    }

    /**
     * Requires ret 0 after getWXUserLoginRet's expiry check. An access token inside its buffer
     * (102002) or an expired refresh token fails with flag 3100 and no network call. On success,
     * the open id and access token go to the server and the reply reaches
     * WXUserInfoResponseHandler.
     */
    private void queryUserInfoAsync(UserRelationListener listener) {
        Logger.d(LOG_TAG, "queryUserInfoAsync");

        RelationRequest request = new RelationRequest();
        request.requestStartTime = System.currentTimeMillis();
        request.listener = listener;

        WXUserLoginRet localRecord = getWXUserLoginRet();

        if (localRecord.ret == 0) {

            request.openId = localRecord.open_id;
            WXUserInfoResponseHandler handler = new WXUserInfoResponseHandler(request);
            WXUserInfoRequest infoRequest = new WXUserInfoRequest(localRecord.open_id,
                    localRecord.access_token, handler);
            YSDKServer.getInstance().doRequest(infoRequest);

        } else {
            Logger.d(LOG_TAG, "get local wechat record failed");
            UserRelationRet relationRet = new UserRelationRet();
            relationRet.ret = 1;
            relationRet.flag = 3100;
            relationRet.msg = "get local wechat record failed";
            relationRet.info_type = 1;
            relationRet.platform = 2;

            if (listener != null) {
                Logger.d("notify relation to :" + listener.toString());
                listener.OnRelationNotify(relationRet);
            } else {
                notifyGameRelation(relationRet);
            }
            reportUserInfoEvent(0, relationRet.flag, relationRet.msg,
                    localRecord.open_id, null, System.currentTimeMillis());
        }
    }

    /**
     * Opens the QR screen on the SDK's current activity and reports the request as type "5" with
     * code 0. The scan outcome comes back through the QR transaction in handleIntent.
     */
    private void scanLogin() {
        Logger.d(LOG_TAG, "lauchQRCodeActivity ");
        Logger.d("YSDK_LOGIN_WX", "wx scanLogin");

        QRActivity.enterActivity(YSDKSystem.getInstance().getActivity());
        LoginReportHelper.reportUserLoginRequest(0, "5", ePlatform.WX);
    }

    /**
     * Builds the public result and appends two tokens: type 3 holds the access token and its
     * expiry, and type 4 holds the refresh token and its expiry. For flag 102002, it reports 3102
     * instead and calls refreshWXToken under the local-refresh ticket with the cached
     * mLocalLoginRet.
     */
    private UserLoginRet wxUserLoginRet2UserLoginRet(WXUserLoginRet wxUserLoginRet) {
        Logger.d(LOG_TAG, "WXUserLoginRet2UserLoginRet");

        UserLoginRet userRet = new UserLoginRet(wxUserLoginRet);
        userRet.platform = 2;
        if (wxUserLoginRet != null) {
            UserToken token = new UserToken();
            token.type = 3;
            token.value = wxUserLoginRet.access_token;
            token.expiration = wxUserLoginRet.access_token_expire;
            userRet.token.add(token);

            token = new UserToken();
            token.type = 4;
            token.value = wxUserLoginRet.refresh_token;
            token.expiration = wxUserLoginRet.refresh_token_expire;
            userRet.token.add(token);

            if (102002 == wxUserLoginRet.flag) {
                Logger.d("YSDK_USER_WX",
                        "getWXUserLoginRet, access token expired, ysdk auto refresh");
                userRet.flag = 3102;
                userRet.msg = wxUserLoginRet.msg + "ysdk Login_CheckingToken now";
                refreshWXToken(LoginRequest.REQUEST_TICKET_WX_LOCAL_TOKEN_REFRESH, mLocalLoginRet);
            }
        }

        return userRet;
    }

    /**
     * Groups tickets for the login type set in notifyGameLogin. Tickets 1, 6, 7 and 8 give type 0,
     * and every ticket except 0 and scan (12) falls in exactly one of the three groups.
     */
    boolean isLoginTypeAuth(int ticket) {
        switch (ticket) {
            case LoginRequest.REQUEST_TICKET_WX_AUTH_LOGIN:
            case LoginRequest.REQUEST_TICKET_WX_LAUNCHER_CODE_LOGIN:
            case LoginRequest.REQUEST_TICKET_WX_LAUNCHER_TOKEN_CHECK:
            case LoginRequest.REQUEST_TICKET_WX_LAUNCHER_BAD_LOGIN:
                return true;
        }
        return false;
    }

    /**
     * Local-record tickets 2, 3 and 5 give login type 1.
     */
    boolean isLoginTypeAuto(int ticket) {
        switch (ticket) {
            case LoginRequest.REQUEST_TICKET_WX_LOCAL_TOKEN_CHECK:
            case LoginRequest.REQUEST_TICKET_WX_LOCAL_LOGIN:
            case LoginRequest.REQUEST_TICKET_WX_LOCAL_TOKEN_REFRESH:
                return true;
        }
        return false;
    }

    /**
     * Timer tickets 9, 10 and 11 give login type 2; they are the same three that isNotRefreshToken
     * excludes.
     */
    boolean isLoginTypeTimer(int ticket) {
        switch (ticket) {
            case LoginRequest.REQUEST_TICKET_WX_AUTO_LOGIN:
            case LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_CHECK:
            case LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_REFRESH:
                return true;
        }
        return false;
    }
}
