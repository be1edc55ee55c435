/*
 * Defines the calls the game-facing API makes on the login module: choosing and running a login
 * (explicit, automatic from the local record, or local), logging out and switching users, and
 * reading back the current record and platforms. It also takes the host activity's intents,
 * activity results and resume/pause events, and passes login results back to the game on the UI
 * thread.
 */
package com.tencent.ysdk.shell.module.user;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;

/**
 * 登录模块("user")对外的接口, 由 UserModule 实现, UserApi 调用。
 */
public interface UserInterface {
    void setUserListener(UserListener userListener);

    void login(ePlatform platform);

    void logout();

    /**
     * 受 YSDK_AUTO_LOGIN_SWITCH 控制的本地记录自动登录
     */
    void autoLogin();

    /**
     * 本地记录登录
     */
    void localLogin();

    boolean switchUser(boolean isReLogin);

    UserLoginRet getLoginRecord();

    ePlatform getLoginPlatform();

    ePlatform getLaunchPlatform();

    ePlatform getStartPlatform();

    String getRegisterChannelId();

    /**
     * The result is a plain Object, so callers must cast it to whatever type the given platform's
     * module returns.
     */
    Object getPlatformObject(ePlatform platform);

    void handleIntent(Intent intent);

    void queryUserInfo(ePlatform platform, UserRelationListener listener);

    /**
     * 在 UI 线程把登录结果交给游戏
     */
    void notifyLoginAsync(UserLoginRet ret);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onResume(Activity activity);

    void onPause(Activity activity);
}
