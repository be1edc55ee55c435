package com.tencent.ysdk.module.user.impl.freelogin;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * 免登录(云游戏)接口, 通过 YSDKApi.getFreeLoginUserApiInstance() 获取。
 */
public interface IFreeLoginUserApi {
    /**
     * 设置宿主传入的登录信息 (JSON)
     */
    void setLoginInfo(String loginInfo);

    String getLoginInfo();

    /**
     * 登录信息中的平台: loginPlatform 为 "2" 时为微信, 否则为 QQ
     */
    ePlatform getLoginPlatformFormInfo();

    boolean isDebug();

    /**
     * 登录信息有效且 isAutoLogin 为 "1"
     */
    boolean isFreeAutoLoginValid();

    /**
     * 发起免登录, 并把最近一次免登录结果复制到 loginRet, 返回其平台值
     */
    int loginBeforeCheck(ePlatform pf, UserLoginRet loginRet);
}
