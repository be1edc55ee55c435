package com.tencent.ysdk.shell.module.antiaddiction.listener;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/**
 * 登录模块交给 checkAntiAddictionLoginRules 的回调。规则接管登录时（返回 true），
 * 防沉迷模块随后恰好调用其中一个方法。
 */
public interface LoginAntiAddictCallBack {

    /**
     * 用户在实名页面做出选择，需以 visitorSwitch（0 实名复查，1 游客）重新校验登录
     */
    void onRequestLogin(int visitorSwitch);

    /**
     * 后台接受本次登录为游客登录
     */
    void onVisitorLogin();

    /**
     * 未实名或防沉迷规则不允许登录
     */
    void onRealNameCheckFailed();

    /**
     * 用户关闭了实名注册窗口，仍需实名注册
     */
    void onRegisterRealName();

    /**
     * 已执行登录指令，登录按后台校验结果继续
     */
    void onExecuteInstruction(AntiAddictRet ret);
}
