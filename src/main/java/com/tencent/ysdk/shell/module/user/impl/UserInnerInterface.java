/*
 * Defines the calls that the login module makes on each platform's own login module. It covers the
 * ways a login can start (user action, local record, launch record, in-memory data), logout,
 * access to the stored and launch records, and the handling of intents and activity results.
 * Intents and activity results are offered to a module, which reports through its return value
 * whether it took them.
 */
package com.tencent.ysdk.shell.module.user.impl;

import android.content.Intent;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;

/**
 * 各平台登录模块 (user_qq, user_wx, user_guest, user_free_login) 的共同接口。
 */
public interface UserInnerInterface {
    void setUserListener(UserListener listener);

    /**
     * 用户主动登录
     */
    void login();

    /**
     * 用本地保存的记录登录
     */
    void loginWithLocalRecord(boolean isShowNotifyIfFailed);

    /**
     * 用拉起时带来的记录登录
     */
    void loginWithLaunchRecord();

    /**
     * 用内存中的信息登录 (免登录)
     */
    void loginWithMemory();

    void logout();

    UserLoginRet getLoginRecord();

    UserLoginRet getLaunchRecord();

    Object getPlatformObject();

    /**
     * 处理平台拉起的 intent, 不是本平台的 intent 时返回 null
     */
    WakeupRet handleIntent(Intent intent);

    /**
     * @return 是否已处理
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void queryUserInfo(UserRelationListener listener);
}
