/*
 * Runs guest login. login posts a message to a Handler on YSDK looper 0, which sends a
 * GuestUserLoginRequest built from the last stored guest record. The response handler parses the
 * reply and lets the anti-addiction rules decide the outcome through callbacks; one of these can
 * trigger a second, real-name request carrying an event id. Outcomes are saved to the database and
 * an in-memory cache, passed to the game's UserListener as a UserLoginRet, and reported as a stat
 * event. init must run before login, since only init creates the Handler.
 */
package com.tencent.ysdk.shell.module.user.impl.guest;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.LoginReportHelper;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;
import com.tencent.ysdk.shell.module.user.impl.guest.db.GuestUserTableModel;
import com.tencent.ysdk.shell.module.user.impl.guest.request.GuestUserLoginRequest;
import com.tencent.ysdk.shell.module.user.impl.guest.request.GuestUserLoginResponse;

import java.util.HashMap;
import java.util.Map;

public class GuestUserModule extends Module implements UserInnerInterface {

    private static final String EVENT_GUEST_LOCAL_LOGIN = "YSDK_User_Login_LocalLogin_GUEST";

    public static final String LOG_TAG = "YSDK_USER_GUEST";

    //stat
    private static final String STAT_LOGIN_PLATFORM_GUEST = "guest";

    /**
     * Message codes for HandlerInUI: 1 starts a fresh login, and 2 repeats the request for the
     * real-name check with the event id in arg1.
     */
    private static final int MSG_UI_USER_GUEST_LOGIN = 1;
    private static final int MSG_UI_USER_GUEST_REALNAME_LOGIN = 2;

    private Handler mUiHandler;

    /**
     * In-memory copy of the last guest record. It is loaded from the database on demand, replaced
     * on save and cleared on logout.
     */
    private GuestUserLoginRet mLocalLoginRet = null;
    private UserListener mUserListener;

    public GuestUserModule() {
    }

    private GuestUserLoginRet getGuestLoginRet() {
        Logger.d(LOG_TAG, "getGuestLoginRet");
        // Only the first call, or the first call after logout, reads the database. Later calls
        // return the cache even if the table has changed.
        if (mLocalLoginRet == null) {
            mLocalLoginRet = readLastGuestUserLoginRetFormDB();
        }
        return mLocalLoginRet;
    }

    private boolean saveGuestLoginRetToDB(GuestUserLoginRet ret) {
        Logger.d(LOG_TAG, "save saveGuestLoginRetToDB To DB");
        // The cache is updated before the write, so it holds ret even when saveUserLoginRet
        // reports failure.
        mLocalLoginRet = ret;//缓存在临时变量中
        return GuestUserTableModel.saveUserLoginRet(ret);
    }

    private GuestUserLoginRet readLastGuestUserLoginRetFormDB() {
        Logger.d(LOG_TAG, "read Last GuestUserLoginRet Form DB");
        return GuestUserTableModel.readLastUserLoginRet();
    }

    private UserLoginRet guestUserLoginRet2UserLoginRet(GuestUserLoginRet guestUserLoginRet) {
        Logger.d(LOG_TAG, "GuestUserLoginRet2UserLoginRet");
        // Marks the record as platform 7. When a guest record exists, it also adds a token of type
        // 5 carrying its pay_token; a null input gives a result with no token.
        UserLoginRet ret = new UserLoginRet(guestUserLoginRet);
        ret.platform = 7;
        if (guestUserLoginRet != null) {
            UserToken userToken = new UserToken();
            userToken.type = 5;
            userToken.value = guestUserLoginRet.pay_token;
            ret.token.add(userToken);
        }
        return ret;
    }

    private void notifyGameLogin(GuestUserLoginRet ret) {
        // A null record is turned into a failure with ret 1, flag 3000, so the listener is still
        // told.
        if (ret == null) {
            ret = new GuestUserLoginRet();
            ret.ret = 1;
            ret.flag = 3000;
            ret.msg = "notify game login ret is null";
        }
        // The login type is set to 0 for every notification; with no listener set, nothing is
        // sent.
        ret.setLoginType(0);
        if (mUserListener != null && ret != null) {
            Logger.d("YSDK_LOGIN_GUEST", "login notify ret " + ret.ret + " , flag " + ret.flag);
            UserLoginRet msdkUserLoginRet = guestUserLoginRet2UserLoginRet(ret);
            mUserListener.OnLoginNotify(msdkUserLoginRet);
        }
    }

    private void verifyRealnameLoginAsync(GuestUserLoginRet ret, int eventId) {
        // ret is used only for the null check. The request takes open_id and reg channel from the
        // stored record, its handler is built with isCheckRealName true, and eventId goes to
        // setVisitorSwitch.
        if (ret != null) {
            long requestStartSecond = System.currentTimeMillis() / 1000;
            GuestUserCheckResponesHandler guestUserCheckResponesHandler = new GuestUserCheckResponesHandler(requestStartSecond, true);

            GuestUserLoginRet savedLastGuestUserLoginRet = getGuestLoginRet();
            GuestUserLoginRequest guestUserLoginRequest = new GuestUserLoginRequest(savedLastGuestUserLoginRet.open_id, savedLastGuestUserLoginRet.getRegChannel(), guestUserCheckResponesHandler);
            guestUserLoginRequest.setVisitorSwitch(eventId);
            YSDKServer.getInstance().doRequest(guestUserLoginRequest);
        }
    }

    private void loginAsync() {
        Logger.d("YSDK_DOCTOR", "Guest OK-loginAsync");
        Logger.d("YSDK_LOGIN_GUEST", "request guest login");
        long requestStartSecond = System.currentTimeMillis() / 1000;

        // false marks a plain login, so on failure this handler does not close the register
        // window.
        GuestUserCheckResponesHandler guestUserCheckResponesHandler = new GuestUserCheckResponesHandler(requestStartSecond, false);

        // open_id and reg channel come from the stored record, read through the cache.
        GuestUserLoginRet savedLastGuestUserLoginRet = getGuestLoginRet();
        GuestUserLoginRequest guestUserLoginRequest = new GuestUserLoginRequest(savedLastGuestUserLoginRet.open_id, savedLastGuestUserLoginRet.getRegChannel(), guestUserCheckResponesHandler);
        YSDKServer.getInstance().doRequest(guestUserLoginRequest);

        // Reported as soon as the request is queued, before any response arrives.
        LoginReportHelper.reportUserLoginRequest(0, "1", ePlatform.Guest);
    }

    private void reportGuestLoginEvent(GuestUserLoginRet ret, long requestStartSecond) {
        Logger.d("reportGuestLogin");
        Map<String, String> map = new HashMap<String, String>();
        // If filling the map throws, the error is printed and the event is still reported with
        // whatever keys were already added.
        try {
            map.put("isFirst", String.valueOf(ret.getUserType()));
            map.put("channel", YSDKSystem.getInstance().getChannelId());
            map.put("regChannel", ret.getRegChannel());
            map.put("offerid", YSDKSystem.getInstance().getOfferId());

            map.put("loginPlatform", STAT_LOGIN_PLATFORM_GUEST);
            map.put("loginType", "6");
            map.put("loginErrorCode", String.valueOf(ret.flag));
            map.put("loginResponseErrorCode", String.valueOf(ret.errorCode));
            map.put("loginIsVisitor", AntiAddictionApi.getInstance().isVisitorState() ? "1" : "0");
            Logger.d("loginIsVisitor" + (AntiAddictionApi.getInstance().isVisitorState() ? "1" : "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // flag 0 means success: the event is YSDK_User_Login_Success with code 0. Otherwise it is
        // YSDK_User_Login_Fail with the flag, for example 3101 for a failed real-name check.
        boolean result = ret.flag == 0;
        String eventCode = result ? "YSDK_User_Login_Success" : "YSDK_User_Login_Fail";
        StatHelper.reportEventData(eventCode, result ? 0 : ret.flag, ret.msg, 7, ret.open_id, map, requestStartSecond, true, StatConstants.EventType.Click, "");
    }

    @Override
    public void init() {
        super.init();
        Logger.d(LOG_TAG, "GuestUserModule init start");
        // The handler is bound to looper 0 from YSDKSystem, so every login request starts on that
        // looper. login needs init first, because mUiHandler is set only here.
        Looper looper = YSDKSystem.getInstance().getLooper(0);
        mUiHandler = new HandlerInUI(looper);
        Logger.d(LOG_TAG, "GuestUserModule init end");
    }

    @Override
    public UserLoginRet getLaunchRecord() {
        // Returns a new, empty guest record on each call.
        return new GuestUserLoginRet();
    }

    @Override
    public Object getPlatformObject() {
        // Platform id 7, the same value this module sets on UserLoginRet and UserRelationRet.
        return 7;
    }

    @Override
    public UserLoginRet getLoginRecord() {
        Logger.d("YSDK_DOCTOR", "Guest OK-getLoginRecord");
        GuestUserLoginRet ret = null;
        ret = getGuestLoginRet();
        return guestUserLoginRet2UserLoginRet(ret);
    }

    @Override
    public WakeupRet handleIntent(Intent intent) {
        Logger.d("YSDK_DOCTOR", "Guest OK-handleIntent");
        return null;
    }

    @Override
    public void login() {
        Logger.d("YSDK_DOCTOR", "Guest OK-login");
        // The login work is handed to the handler's looper instead of running on the caller's
        // thread.
        Message msg = new Message();
        msg.what = MSG_UI_USER_GUEST_LOGIN;
        mUiHandler.sendMessage(msg);
    }

    @Override
    public void loginWithMemory() {
        Logger.d("YSDK_DOCTOR", "Guest WX not support this kind of login");
    }

    @Override
    public void loginWithLaunchRecord() {
        Logger.d("YSDK_DOCTOR", "Guest OK-loginWithLaunchRecord");
    }

    @Override
    public void loginWithLocalRecord(boolean b) {
        Logger.d("YSDK_DOCTOR", "Guest OK-loginWithLocalRecord");
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void queryUserInfo(UserRelationListener listener) {
        Logger.d("YSDK_DOCTOR", "Guest OK-queryUserInfo");
        // This always answers ret 1, flag 3201 for info_type 1. With a null listener, the answer
        // goes to the game's UserListener instead.
        UserRelationRet userRelationRet = new UserRelationRet();
        userRelationRet.info_type = 1;
        userRelationRet.platform = 7;
        userRelationRet.ret = 1;
        userRelationRet.flag = 3201;
        if (listener != null) {
            Logger.d("notify relation to :" + listener.toString());
            listener.OnRelationNotify(userRelationRet);
        } else {
            mUserListener.OnRelationNotify(userRelationRet);
        }
    }

    @Override
    public void logout() {
        Logger.d(LOG_TAG, "Guest OK-logout");
        // Database rows are cleared first; the returned count is only logged.
        int ret = GuestUserTableModel.clearUserLoginRet();
        mLocalLoginRet = null; //临时缓存置空，否则还是可以从mLocalLoginRet取到值
        Logger.d("logoutAsync userNum:" + ret);
    }

    @Override
    public void setUserListener(UserListener mUserListener) {
        Logger.d("YSDK_DOCTOR", "Guest OK-setUserListener");
        this.mUserListener = mUserListener;
    }

    private class HandlerInUI extends Handler {

        public HandlerInUI(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UI_USER_GUEST_LOGIN:
                    Logger.d(LOG_TAG, "loginAsync");
                    loginAsync();
                    break;
                case MSG_UI_USER_GUEST_REALNAME_LOGIN:
                    Object object = msg.obj;
                    // Messages whose obj is not a GuestUserLoginRet are ignored.
                    if (object instanceof GuestUserLoginRet) {
                        verifyRealnameLoginAsync(((GuestUserLoginRet) object), msg.arg1);
                    }
                    break;
            }
        }
    }

    private class GuestUserCheckResponesHandler implements HttpResponseHandler<GuestUserLoginResponse> {

        /**
         * Start time of the request in seconds, passed through to the stat event.
         */
        private long mRequestStartTime = 0;
        private boolean mIsCheckRealName = false;

        GuestUserCheckResponesHandler(long requestStartTime, boolean isCheckRealName) {
            mRequestStartTime = requestStartTime;
            mIsCheckRealName = isCheckRealName;
        }


        @Override
        public void onResponse(GuestUserLoginResponse checkTokenResponse) {
            Logger.d("YSDK_LOGIN_GUEST", "check token ret " + checkTokenResponse.ret + " , flag " + checkTokenResponse.flag);
            // ret 0 means the server accepted the guest; any other value takes the failure branch
            // below.
            if (checkTokenResponse.ret == 0) {
                GuestUserLoginRet guestUserLoginRet = new GuestUserLoginRet();
                guestUserLoginRet.parseGuestLoginResponse(checkTokenResponse);
                // When checkAntiAddictionLoginRules returns true, the outcome is left to the
                // callbacks below and this method returns. When it returns false, the parsed
                // record is saved, notified and reported unchanged.
                if (AntiAddictionApi.getInstance().checkAntiAddictionLoginRules(checkTokenResponse.getJudgeLoginData(), checkTokenResponse.getVisitorLoginData(), new LoginAntiAddictCallBack() {
                    @Override
                    public void onRequestLogin(int eventId) {
                        // Moves the real-name retry back onto the handler's looper. The event id
                        // travels in arg1 and reaches setVisitorSwitch.
                        Message msg = new Message();
                        msg.what = MSG_UI_USER_GUEST_REALNAME_LOGIN;
                        msg.arg1 = eventId;
                        msg.obj = guestUserLoginRet;
                        mUiHandler.sendMessage(msg);
                    }

                    @Override
                    public void onVisitorLogin() {
                        // Visitor login counts as success: the record is stored and sent with ret
                        // 0, flag 0.
                        guestUserLoginRet.ret = 0;
                        guestUserLoginRet.flag = 0;
                        guestUserLoginRet.msg = "visitor login";
                        saveGuestLoginRetToDB(guestUserLoginRet);
                        notifyGameLogin(guestUserLoginRet);
                        reportGuestLoginEvent(guestUserLoginRet, mRequestStartTime);
                    }

                    @Override
                    public void onRealNameCheckFailed() {
                        // Real-name failures are notified and reported but not saved, so the
                        // stored record stays as it was.
                        guestUserLoginRet.ret = 1;
                        guestUserLoginRet.flag = 3101;
                        guestUserLoginRet.msg = "user not register realname";
                        notifyGameLogin(guestUserLoginRet);
                        reportGuestLoginEvent(guestUserLoginRet, mRequestStartTime);
                    }

                    @Override
                    public void onRegisterRealName() {
                        guestUserLoginRet.ret = 1;
                        guestUserLoginRet.flag = 3103;
                        guestUserLoginRet.msg = "user need register realname";
                        notifyGameLogin(guestUserLoginRet);
                        reportGuestLoginEvent(guestUserLoginRet, mRequestStartTime);
                    }

                    @Override
                    public void onExecuteInstruction(AntiAddictRet antiAddictRet) {
                        // Saved with the values parsed from the server, unchanged.
                        saveGuestLoginRetToDB(guestUserLoginRet);
                        notifyGameLogin(guestUserLoginRet);
                        reportGuestLoginEvent(guestUserLoginRet, mRequestStartTime);
                    }


                }, mIsCheckRealName)) return;

                saveGuestLoginRetToDB(guestUserLoginRet);
                notifyGameLogin(guestUserLoginRet);
                reportGuestLoginEvent(guestUserLoginRet, mRequestStartTime);
            } else {
                // A server failure maps to flag 100105, and the server's own flag is kept in
                // errorCode; for example, server flag 5 gives flag 100105 with errorCode 5.
                GuestUserLoginRet guestUserLoginRet = new GuestUserLoginRet();
                guestUserLoginRet.ret = 1;
                guestUserLoginRet.flag = 100105;
                guestUserLoginRet.errorCode = checkTokenResponse.flag;
                guestUserLoginRet.msg = checkTokenResponse.msg;
                notifyGameLogin(guestUserLoginRet);
                reportGuestLoginEvent(guestUserLoginRet, mRequestStartTime);
                // Only a real-name retry closes the register window on failure.
                if (mIsCheckRealName) {
                    AntiAddictionApi.getInstance().onRegisterWindowClose();
                }
            }
        }
    }

}
