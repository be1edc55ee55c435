/*
 * Declares the anti-addiction operations the rest of the SDK calls: login-rule checks that report
 * through a callback, instruction execution and reporting, game start, background and end timing,
 * the real-name and visitor choices made on the web page, certification queries, and listener and
 * debug-log settings.
 */
package com.tencent.ysdk.shell.module.antiaddiction;

import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;

import org.json.JSONObject;

/**
 * 防沉迷模块接口，由 AntiAddictModule 实现，经 AntiAddictionApi 调用
 */
public interface AntiAddictionInterface {

    /**
     * 执行一条指令
     *
     * @param cmdId 1 登录指令，2 时长指令
     */
    void antiAddictionInstruct(int cmdId, AntiAddictRet ret);

    /**
     * @return true 表示规则接管了登录，之后恰好回调 callBack 的一个方法
     */
    boolean checkAntiAddictionLoginRules(JSONObject judgeLoginData, JSONObject visitorLoginData,
                                         LoginAntiAddictCallBack callBack, boolean isRecheck);

    /**
     * @return 后台返回的今日游戏时长（秒）
     */
    int getGameDuration();

    /**
     * In AntiAddictModule this is the flag set by setVisitorState, which also goes into execution
     * reports as isVisitor.
     */
    boolean isVisitorState();

    void onRegisterWindowClose();

    void printLogInDebug(String str);

    void queryCertification(QueryCertificationCallback callback);

    void registerRealName();

    void reportExecute(AntiAddictRet ret, long execTime);

    void resetGameStartFromBackground();

    void setAntiAddictionListener(AntiAddictListener listener);

    void setGameBackground();

    /**
     * AntiAddictModule returns false when timing was not started.
     */
    boolean setGameEnd();

    /**
     * AntiAddictModule returns false when the anti-addiction switch is off or there is no
     * successful login with an open id.
     */
    boolean setGameStart();

    void setLogEnable(boolean logEnable);

    void setRegisterWindowClose(AntiRegisterWindowCloseListener listener);

    void setVisitorState(boolean visitorState);

    void visitorLogin();
}
