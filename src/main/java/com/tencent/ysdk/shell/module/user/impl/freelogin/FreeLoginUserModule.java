/*
 * Implements the free-login module. login posts a message to a handler on the UI looper and
 * loginWithMemory posts one to a handler on the background looper, and both handlers call
 * loginAsync. loginAsync sends the login info held by FreeLoginUserApiImpl to the server. Its
 * response handler turns the reply into a FreeLoginRet, stores the converted UserLoginRet,
 * notifies the registered listener with a copy and reports a stat event. Several other interface
 * methods only log that they are unsupported and return null or false, and logout clears the
 * stored result.
 */
package com.tencent.ysdk.shell.module.user.impl.freelogin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.LoginReportHelper;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;
import com.tencent.ysdk.shell.module.user.impl.freelogin.request.CloudGameFreeloginRequest;
import com.tencent.ysdk.shell.module.user.impl.freelogin.request.CloudGameFreeloginResponse;

import java.util.HashMap;
import java.util.Map;

public class FreeLoginUserModule extends Module implements UserInnerInterface {
    public static final String LOG_TAG = "YSDK_FREE_LOGIN";
    private static final int MSG_BG_FREE_LOGIN = 2;

    private static final String EVENT_FREE_LOGIN_LOCAL_LOGIN = "YSDK_User_Login_LocalLogin_FREELOGIN";
    private static final int MSG_UI_FREE_LOGIN = 1;
    //提供给回调外部使用
    private UserLoginRet mUserLoginRet;
    /**
     * Receives the copy built in notifyGameLogin. While it is null, results are still stored but
     * not delivered.
     */
    private UserListener mUserListener;
    private Handler mUiHandler;
    private Handler mBgHandler;

    /**
     * Both handlers are bound here, so YSDKSystem must already provide looper 0 and looper 1 when
     * the module is constructed.
     */
    public FreeLoginUserModule() {
        super.init();
        Logger.d(LOG_TAG,"FreeLoginUserModule init start");
        // 0: UI线程, 1: 后台线程
        Looper ui =  YSDKSystem.getInstance().getLooper(0);
        mUiHandler = new HandlerInUI(ui);
        Looper bgUi =  YSDKSystem.getInstance().getLooper(1);
        mBgHandler = new HandlerInBG(bgUi);
        Logger.d(LOG_TAG,"FreeLoginUserModule init end");
    }

    /**
     * The extra fields are filled inside a try, so a failure in any of them is logged and the
     * event is still sent with the entries added so far. startTime is expected in whole seconds.
     */
    public static void reportFreeLoginEvent(FreeLoginRet freeLoginRet, long startTime) {
        Logger.d("reportFreeLoginEvent");
        Map<String, String> extendInfo = new HashMap<String, String>();
        try {
            extendInfo.put("isFirst", String.valueOf(freeLoginRet.getUserType()));
            extendInfo.put("channel", YSDKSystem.getInstance().getChannelId());
            extendInfo.put("regChannel", freeLoginRet.getRegChannel());
            extendInfo.put("offerid", YSDKSystem.getInstance().getOfferId());
        } catch (Exception e) {
            Logger.e("sandbox", e);
        }

        StatHelper.reportApiEventWithDeviceInfo(EVENT_FREE_LOGIN_LOCAL_LOGIN,
                freeLoginRet.flag, freeLoginRet.msg, 7,
                freeLoginRet.open_id, extendInfo, startTime, true);

    }

    /**
     * Always sets platform to the raw value 8 and appends one token of type 6 holding the access
     * token. notifyGameLogin, the only caller shown, never passes null.
     */
    private UserLoginRet FreeLoginRet2UserLoginRet(FreeLoginRet freeLoginRet) {
        Logger.d("YSDK_LOGIN","FreeLoginRet2UserLoginRet>>>" + freeLoginRet.toString());
        UserLoginRet userLoginRet = new UserLoginRet(freeLoginRet);
        userLoginRet.platform = 8;
        if (freeLoginRet != null) {
            UserToken userToken = new UserToken();
            userToken.type = 6;
            userToken.value = freeLoginRet.access_token;
            userLoginRet.token.add(userToken);
        }
        return userLoginRet;
    }

    private void loginAsync() {
        Logger.d("YSDK_LOGIN","free login OK-loginAsync");
        // Start time in whole seconds is handed to the response handler so that the later stat
        // report carries the moment the request began.
        long currentTime = (System.currentTimeMillis() / 1000);
        FreeLoginCheckResponseHandler freeLoginCheckResponseHandler = new
                FreeLoginCheckResponseHandler(currentTime);
        CloudGameFreeloginRequest freeloginRequest = new CloudGameFreeloginRequest
                (FreeLoginUserApiImpl.getInstance().getLoginInfo(), freeLoginCheckResponseHandler);
        YSDKServer.getInstance().doRequest(freeloginRequest);
        LoginReportHelper.reportUserLoginRequest(0, "1", ePlatform.FreeLogin);
    }

    private void notifyGameLogin(FreeLoginRet freeLoginRet) {
        // A null result is replaced by a failure with ret 1 and flag 3104, so the listener always
        // receives a record.
        if (freeLoginRet == null) {
            freeLoginRet = new FreeLoginRet();
            freeLoginRet.ret = 1;
            freeLoginRet.flag = 3104;
            freeLoginRet.msg = "notify game login ret is null";
        }
        freeLoginRet.setLoginType(0);
        // The stored record keeps platform 8. Only the copy handed out takes the platform from the
        // server reply; for example, WX sets its type-6 token to type 3 and any other platform
        // sets it to 1.
        mUserLoginRet = FreeLoginRet2UserLoginRet(freeLoginRet);
        //复制一份返回给外部，防止内部状态被修改。
        UserLoginRet userLoginRet = new UserLoginRet();
        userLoginRet.copy(mUserLoginRet);
        userLoginRet.platform = freeLoginRet.platform;
        int type = userLoginRet.platform == ePlatform.WX.val() ? 3 : 1;
        userLoginRet.getTokenByType(6).type = type;
        if (mUserListener != null) {
            mUserListener.OnLoginNotify(userLoginRet);
        }
    }

    @Override
    public UserLoginRet getLaunchRecord() {
        Logger.w("YSDK_DOCTOR","Free login don't support getLaunchRecord!");
        return null;
    }

    @Override
    public UserLoginRet getLoginRecord() {
        Logger.d("YSDK","Free login getLoginRecord");
        // Creates an empty record with platform 8 on demand, so this never returns null. The
        // stored object itself is returned, not a copy.
        if (mUserLoginRet == null) {
            mUserLoginRet = new UserLoginRet();
            mUserLoginRet.platform = 8;
        }
        return mUserLoginRet;
    }

    @Override
    public Object getPlatformObject() {
        Logger.w("YSDK_DOCTOR","Free login don't support getPlatformObject!");
        return null;
    }

    @Override
    public WakeupRet handleIntent(Intent intent) {
        Logger.w("YSDK_DOCTOR","Free login don't support handleIntent!");
        return null;
    }

    @Override
    public void login() {
        Logger.d("YSDK_LOGIN","Free login OK-login");
        // Goes to the UI-looper handler, whereas loginWithMemory uses the background one. Both
        // paths end in the same loginAsync request.
        Message msg = new Message();
        msg.what = MSG_UI_FREE_LOGIN;
        mUiHandler.sendMessage(msg);
    }

    @Override
    public void loginWithLaunchRecord() {
        Logger.w("YSDK_DOCTOR","Free login don't support loginWithLaunchRecord!");
    }

    @Override
    public void loginWithLocalRecord(boolean isShowNotifyIfFailed) {
        Logger.w("YSDK_DOCTOR","Free login don't support loginWithLocalRecord!");
    }

    @Override
    public void loginWithMemory() {
        Logger.d("YSDK_LOGIN","Free login OK-login");
        Message msg = new Message();
        msg.what = MSG_BG_FREE_LOGIN;
        mBgHandler.sendMessage(msg);
    }

    @Override
    public void logout() {
        Logger.d("YSDK","Free logout!");
        // Only drops the stored result; the next getLoginRecord then creates a fresh empty record.
        mUserLoginRet = null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("YSDK_LOGIN","requestCode=" + requestCode + ", resultCode=" + resultCode
                + ", data=" + data);
        return false;
    }

    @Override
    public void queryUserInfo(UserRelationListener listener) {
        Logger.w("YSDK_DOCTOR","Free login don't support queryUserInfo!");
        // The listener is still called, with null, so a caller waiting on it gets an answer.
        if (listener != null) {
            listener.OnRelationNotify(null);
        }
    }

    @Override
    public void setUserListener(UserListener listener) {
        mUserListener = listener;
    }


    private class HandlerInUI extends Handler {

        public HandlerInUI(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any message code other than MSG_UI_FREE_LOGIN is ignored.
            switch (msg.what) {
                case MSG_UI_FREE_LOGIN:
                    Logger.d("YSDK_LOGIN","loginAsync");
                    loginAsync();
                    break;
                default:
                    break;
            }
        }
    }

    private class HandlerInBG extends Handler {

        public HandlerInBG(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any message code other than MSG_BG_FREE_LOGIN is ignored.
            switch (msg.what) {
                case MSG_BG_FREE_LOGIN:
                    Logger.d("YSDK_LOGIN","loginAsync in bg");
                    loginAsync();
                    break;
                default:
                    break;
            }
        }
    }
    private class FreeLoginCheckResponseHandler implements HttpResponseHandler<CloudGameFreeloginResponse> {

        private long mRequestStartTime = 0;

        public FreeLoginCheckResponseHandler(long requestStartTime) {
            mRequestStartTime = requestStartTime;
        }

        @Override
        public void onResponse(CloudGameFreeloginResponse msgRtn) {
            Logger.d("YSDK_LOGIN","FreeLoginUserModule#response>>>" + msgRtn.toString());
            FreeLoginRet freeLoginRet = null;
            final long SUCCESS = 0;
            // Only ret 0 is parsed as success. Any other value becomes ret 1 and flag 100105,
            // carrying the server's message.
            if (msgRtn.ret == SUCCESS) {
                freeLoginRet = new FreeLoginRet();
                freeLoginRet.parseFreeLoginResponse(msgRtn);
            } else {
                freeLoginRet = new FreeLoginRet();
                freeLoginRet.ret = 1;
                freeLoginRet.flag = 100105;
                freeLoginRet.msg = msgRtn.msg;
            }
            // The listener is notified before the stat event is sent, and both use the same
            // FreeLoginRet and the start time captured in loginAsync.
            notifyGameLogin(freeLoginRet);
            reportFreeLoginEvent(freeLoginRet, mRequestStartTime);
        }
    }
}
