/*
 * Enforces anti-addiction rules on two paths: at login it reads the server's judge and visitor
 * data and either runs the first instruction or shows a real-name page, then reports the outcome
 * through a LoginAntiAddictCallBack. During play it schedules a GameDurationTask whose judgeTiming
 * responses reach JudgeTimingResponseHandler. Every instruction passes through executeInstruction
 * on the UI thread; it goes to the game's listener when one is set and otherwise to an SDK dialog
 * or browser page. Register-window state is guarded by this object's monitor and game-time state
 * by synchronized methods, while Once wrappers keep completion callbacks from running twice.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionInterface;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.request.QueryCertificationRequest;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.response.JudgeTimingResponse;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.response.QueryCertificationResponse;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 防沉迷模块（"antiAddiction"，按需加载）。
 * <p>
 * 登录规则：登录校验的响应可带 judgeLoginData（登录指令，与 judgeTiming 相同的 {traceId, instructions:[...]}，
 * 或单条指令）与 visitorLoginData（{url: 实名页面, visitor: 1 表示后台已按游客登录}）。
 * 未实名时打开实名页面；页面经 JS 调用 registerRealName（已实名，复查）或 visitorLogin（游客，复查），
 * 用户直接关闭页面则登录以 onRegisterRealName 结束。
 * <p>
 * 游戏时长：setGameStart 起 GameDurationTask 定时上报时长片段，下发的指令交给游戏的 AntiAddictListener，
 * 未设置监听时由 SDK 自行执行（提示框、强制下线、打开网页）。
 */
public class AntiAddictModule extends Module implements AntiAddictionInterface {
    private static final String TAG = AntiAddictionApi.LOG_TAG;

    /**
     * These match the interface's cmdId values; antiAddictionInstruct maps any value other than 1
     * to 2.
     */
    private static final int CMD_LOGIN = 1;
    private static final int CMD_PLAY_TIME = 2;

    private static final String KEY_TRACE_ID = "traceId";
    private static final String KEY_INSTRUCTIONS = "instructions";
    private static final String KEY_TYPE = "type";
    private static final String KEY_URL = "url";
    private static final String KEY_VISITOR = "visitor";

    /**
     * 强制下线时通知游戏的登录结果：ret 1，flag 3101（与登录被规则拒绝相同）
     */
    private static final int FLAG_FORCED_LOGOUT = 3101;
    private static final String CERTIFICATION_FAIL_MSG = "query certification fail";
    private static final String EVENT_EXECUTE = "YSDK_AntiAddiction_Execute";

    /**
     * The register page and instruction pages use different browser window types, so
     * getInstance(type) can check for each one on its own whether a window exists.
     */
    private static final int REGISTER_WINDOW_TYPE = YSDKWebBrowserManager.POP_WINDOW_WEBVIEW_TYPE;
    private static final int INSTRUCTION_WINDOW_TYPE = YSDKWebBrowserManager.LOAD_URL_WEBVIEW_TYPE;

    /**
     * 上一次 judgeTiming 响应的 context，下一次请求带上
     */
    private static volatile String sLastContext = "";

    /**
     * Each new GameDurationTask takes this value when it starts, so a change only affects tasks
     * started later; reportExecute also sends it as isVisitor.
     */
    private volatile boolean mIsVisitor = false;
    private volatile boolean mLogEnable = false;
    /**
     * Holds the duration from the last successful judgeTiming response and stays 0 until one
     * arrives.
     */
    private volatile int mGameDuration = 0;
    private volatile AntiAddictListener mAntiAddictListener;
    private volatile AntiRegisterWindowCloseListener mRegisterWindowCloseListener;

    /**
     * One handler instance is shared by every duration task, so all responses update the same
     * context and duration.
     */
    private final JudgeTimingResponseHandler mJudgeTimingHandler = new JudgeTimingResponseHandler();
    /**
     * The task currently scheduled, or the last one before pausing; running it directly sends the
     * segment played so far.
     */
    private GameDurationTask mDurationTask;
    /**
     * Together with mInBackground this gives three states: not started, started in the foreground,
     * and started in the background; mInBackground is only true while mGameStarted is true.
     */
    private boolean mGameStarted = false;
    private boolean mInBackground = false;

    /**
     * 实名窗口打开期间等待用户选择的登录回调
     */
    private LoginAntiAddictCallBack mRegisterCallBack;
    /**
     * This is the guard that lets onRegisterPageClosed act only once per window, even when a
     * browser close event and the failed-show fallback both fire.
     */
    private boolean mRegisterWindowOpen = false;

    public AntiAddictModule() {
        super();
        // Used as the registration key when no other name is given.
        this.name = "antiAddiction";
    }

    public static String getLastContext() {
        return sLastContext;
    }

    @Override
    public void init() {
        super.init();
        // Debug logging starts from the system's debug flag; a later setLogEnable call overrides
        // it.
        mLogEnable = YSDKSystem.getInstance().isDebug();
    }

    // ---------------------------------------------------------------- 登录规则

    @Override
    public boolean checkAntiAddictionLoginRules(JSONObject judgeLoginData, JSONObject visitorLoginData,
                                                LoginAntiAddictCallBack callBack, boolean isRecheck) {
        printLogInDebug("login rules, judge: " + judgeLoginData + ", visitor: " + visitorLoginData
                + ", recheck: " + isRecheck);
        // With no callback the rules are not applied, and the false result lets the caller carry
        // on with the login.
        if (callBack == null) {
            return false;
        }
        // Visitor data takes precedence and judgeLoginData is then ignored; true is returned
        // because every path in applyVisitorRule either calls the callback or opens the register
        // window.
        if (visitorLoginData != null) {
            applyVisitorRule(visitorLoginData, callBack, isRecheck);
            return true;
        }
        // A recheck without visitor data means the server accepted the real-name login, so the
        // visitor flag is cleared and the waiting window is closed.
        if (isRecheck) {
            // 复查通过：已实名
            setVisitorState(false);
            closeRegisterWindow();
        }
        // Returns false when there is no judge data or it holds no usable instruction.
        return applyJudgeRule(judgeLoginData, callBack);
    }

    private void applyVisitorRule(JSONObject data, LoginAntiAddictCallBack callBack, boolean isRecheck) {
        // visitor == 1 means the server already logged in as a visitor; this wins whether or not
        // this is a recheck.
        if (data.optInt(KEY_VISITOR) == 1) {
            setVisitorState(true);
            closeRegisterWindow();
            callBack.onVisitorLogin();
            return;
        }
        String url = data.optString(KEY_URL);
        // On a recheck, a url still counts as a failure, so the page is not opened again and the
        // user cannot loop between the page and the check.
        if (isRecheck || TextUtils.isEmpty(url)) {
            // 复查后仍未实名，或无法展示实名页面
            closeRegisterWindow();
            callBack.onRealNameCheckFailed();
            return;
        }
        // The callback now waits until the page calls registerRealName or visitorLogin, or the
        // window closes.
        openRegisterWindow(url, callBack);
    }

    private boolean applyJudgeRule(JSONObject judgeLoginData, final LoginAntiAddictCallBack callBack) {
        if (judgeLoginData == null) {
            return false;
        }
        List<SingleInstructionModel> instructions = parseInstructions(judgeLoginData);
        if (instructions.isEmpty()) {
            return false;
        }
        // 登录只执行第一条指令，决定本次登录的结果
        final AntiAddictRet ret = new AntiAddictRet(instructions.get(0), judgeLoginData.optString(KEY_TRACE_ID));
        executeInstruction(CMD_LOGIN, ret, new Runnable() {
            @Override
            public void run() {
                // This runs after the instruction completes, which for an SDK dialog is after it
                // is dismissed; a logout-type login instruction ends as onRealNameCheckFailed, and
                // any other type passes ret to the callback.
                if (ret.type == AntiAddictRet.TYPE_LOGOUT) {
                    callBack.onRealNameCheckFailed();
                } else {
                    callBack.onExecuteInstruction(ret);
                }
            }
        });
        return true;
    }

    /**
     * Accepts either an "instructions" array or a single instruction object; array items without
     * "type" are skipped, so [{type:1}, {}, {type:2}] yields two models. A JSONException stops
     * parsing, and the items parsed before it are kept.
     */
    private List<SingleInstructionModel> parseInstructions(JSONObject data) {
        List<SingleInstructionModel> list = new ArrayList<SingleInstructionModel>();
        try {
            JSONArray array = data.optJSONArray(KEY_INSTRUCTIONS);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null && item.has(KEY_TYPE)) {
                        list.add(new SingleInstructionModel(item));
                    }
                }
            } else if (data.has(KEY_TYPE)) {
                list.add(new SingleInstructionModel(data));
            }
        } catch (JSONException e) {
            Logger.e(TAG, "parse login instructions fail: " + e.getMessage());
        }
        return list;
    }

    // ---------------------------------------------------------------- 实名窗口

    private void openRegisterWindow(final String url, LoginAntiAddictCallBack callBack) {
        LoginAntiAddictCallBack previous;
        // The swap happens under the lock, and the displaced callback is resolved outside it so
        // that no callback runs while the monitor is held.
        synchronized (this) {
            previous = mRegisterCallBack;
            mRegisterCallBack = callBack;
            mRegisterWindowOpen = true;
        }
        // 被新登录顶替的回调也恰好得到一次回调
        if (previous != null) {
            previous.onRegisterRealName();
        }
        // IntentRouter is called on the UI thread, and the CloseListener sends the browser's close
        // event to onRegisterPageClosed.
        YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                IntentRouter.commonJump(YSDKSystem.getInstance().getApplicationContext(), url, null,
                        REGISTER_WINDOW_TYPE, null, new CloseListener(new Runnable() {
                            @Override
                            public void run() {
                                onRegisterPageClosed();
                            }
                        }));
                // When no browser of this type exists after the jump, the window is treated as
                // closed so the waiting login still gets onRegisterRealName.
                if (YSDKWebBrowserManager.getInstance(REGISTER_WINDOW_TYPE) == null) {
                    Logger.e(TAG, "register window not shown: " + url);
                    onRegisterPageClosed();
                }
            }
        });
    }

    /**
     * 关闭实名窗口；等待中的回调（若有）以 onRegisterRealName 结束
     */
    private void closeRegisterWindow() {
        // The flag is read under the lock so that no close is attempted when no window is known to
        // be open.
        synchronized (this) {
            if (!mRegisterWindowOpen) {
                return;
            }
        }
        // When closeForOut returns false, the close handling runs here directly so the pending
        // callback is not lost.
        if (!YSDKWebBrowserManager.closeForOut(REGISTER_WINDOW_TYPE)) {
            onRegisterPageClosed();
        }
    }

    private void onRegisterPageClosed() {
        LoginAntiAddictCallBack callBack;
        // The flag is cleared and the callback taken in one locked step, so only the first of
        // several close signals continues.
        synchronized (this) {
            if (!mRegisterWindowOpen) {
                return;
            }
            mRegisterWindowOpen = false;
            callBack = mRegisterCallBack;
            mRegisterCallBack = null;
        }
        printLogInDebug("register window closed");
        // The window-close listener is notified on every close, including one that comes after the
        // user has made a choice.
        AntiRegisterWindowCloseListener listener = mRegisterWindowCloseListener;
        if (listener != null) {
            listener.onWindowClose();
        }
        // 用户未做选择就关闭了窗口：仍需实名
        if (callBack != null) {
            callBack.onRegisterRealName();
        }
    }

    /**
     * Take-and-clear ensures that only one of registerRealName, visitorLogin or the close handling
     * receives a given callback.
     */
    private synchronized LoginAntiAddictCallBack takeRegisterCallBack() {
        LoginAntiAddictCallBack callBack = mRegisterCallBack;
        mRegisterCallBack = null;
        return callBack;
    }

    /**
     * 实名页面告知已实名：以实名方式复查登录，窗口保持到复查结束
     */
    @Override
    public void registerRealName() {
        // mRegisterWindowOpen stays true, so the page remains until the recheck closes it through
        // checkAntiAddictionLoginRules or onRegisterWindowClose.
        LoginAntiAddictCallBack callBack = takeRegisterCallBack();
        if (callBack != null) {
            // 0 asks for the recheck as a real-name login; visitorLogin passes 1 for a visitor
            // login.
            callBack.onRequestLogin(0);
        } else {
            Logger.d(TAG, "registerRealName: no login is waiting");
        }
    }

    /**
     * 实名页面选择游客登录：以游客方式复查登录
     */
    @Override
    public void visitorLogin() {
        LoginAntiAddictCallBack callBack = takeRegisterCallBack();
        if (callBack != null) {
            callBack.onRequestLogin(1);
        } else {
            Logger.d(TAG, "visitorLogin: no login is waiting");
        }
    }

    /**
     * 复查失败时由登录模块调用
     */
    @Override
    public void onRegisterWindowClose() {
        // In the normal flow the callback has already been taken, so this close only notifies the
        // window-close listener.
        closeRegisterWindow();
    }

    @Override
    public void setRegisterWindowClose(AntiRegisterWindowCloseListener listener) {
        mRegisterWindowCloseListener = listener;
    }

    // ---------------------------------------------------------------- 指令执行

    @Override
    public void antiAddictionInstruct(int cmdId, AntiAddictRet ret) {
        if (ret == null) {
            return;
        }
        // Normalizes the command id so executeInstruction only ever sees 1 or 2.
        executeInstruction(cmdId == CMD_LOGIN ? CMD_LOGIN : CMD_PLAY_TIME, ret, null);
    }

    /**
     * 有游戏监听时交给游戏，否则由 SDK 执行；之后（模态指令在用户确认后）执行 afterDone
     */
    private void executeInstruction(final int cmdId, final AntiAddictRet ret, Runnable afterDone) {
        printLogInDebug("instruction " + cmdId + ": " + ret);
        // Once accepts a null afterDone and makes it run at most once, however many completion
        // paths fire.
        final Runnable done = new Once(afterDone);
        YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the task runs on the UI thread, not when the
                // instruction was queued.
                AntiAddictListener listener = mAntiAddictListener;
                if (listener == null) {
                    showInstruction(cmdId, ret, done);
                    return;
                }
                // With a game listener the SDK neither reports the execution nor forces a logout;
                // exceptions from the listener are logged and done still runs, so the login flow
                // is never left waiting.
                try {
                    if (cmdId == CMD_LOGIN) {
                        listener.onLoginInstruction(ret);
                    } else {
                        listener.onPlayTimeInstruction(ret);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
                done.run();
            }
        });
    }

    /**
     * UI 线程：提示框（模态或强制下线时确认前不可关闭），或在 SDK 浏览器中打开指令的网页
     */
    private void showInstruction(final int cmdId, final AntiAddictRet ret, final Runnable done) {
        // finish reports the execution, forces a logout only for a play-time logout (a login
        // logout reaches the callback through done), then runs done; Once keeps dismissal and
        // failure paths from repeating this.
        final Runnable finish = new Once(new Runnable() {
            @Override
            public void run() {
                reportExecute(ret, System.currentTimeMillis());
                if (ret.type == AntiAddictRet.TYPE_LOGOUT && cmdId == CMD_PLAY_TIME) {
                    forcedLogout();
                }
                done.run();
            }
        });
        // An open-url instruction with a url: a non-modal one finishes at once, while a modal one
        // waits for the browser to close unless no browser of that type was created.
        if (ret.type == AntiAddictRet.TYPE_OPEN_URL && !TextUtils.isEmpty(ret.url)) {
            IntentRouter.commonJump(YSDKSystem.getInstance().getApplicationContext(), ret.url, null,
                    INSTRUCTION_WINDOW_TYPE, null, new CloseListener(finish));
            if (ret.modal != 1 || YSDKWebBrowserManager.getInstance(INSTRUCTION_WINDOW_TYPE) == null) {
                finish.run();
            }
            return;
        }
        Activity activity = YSDKSystem.getInstance().getActivity();
        // Without a live Activity the dialog is skipped, but finish still runs so that callbacks
        // are not stranded.
        if (activity == null || activity.isFinishing()) {
            Logger.w(TAG, "no activity to show the instruction");
            finish.run();
            return;
        }
        // For example, a logout instruction with modal 0 is still blocking, so the back key and
        // outside taps cannot dismiss it.
        boolean blocking = ret.modal == 1 || ret.type == AntiAddictRet.TYPE_LOGOUT;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(ret.title)
                .setMessage(ret.content)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setCancelable(!blocking);
        dialog.setCanceledOnTouchOutside(!blocking);
        // The OK button has no listener and simply dismisses the dialog; onDismiss covers OK, back
        // and outside taps alike, so finish runs for each of them.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish.run();
            }
        });
        dialog.show();
    }

    private void forcedLogout() {
        Logger.d(TAG, "anti-addiction forced logout");
        // The SDK logs out first, then notifies login listeners of a failed login (ret 1, flag
        // 3101) so the game returns to its login state.
        YSDKApi.logout();
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 1;
        ret.flag = FLAG_FORCED_LOGOUT;
        ret.msg = "anti-addiction forced logout";
        ret.setLoginType(3);
        UserApi.getInstance().notifyLoginAsync(ret);
    }

    /**
     * 上报指令的执行情况
     *
     * @param execTime 执行时刻，毫秒
     */
    @Override
    public void reportExecute(AntiAddictRet ret, long execTime) {
        // execTime is the moment the instruction finished, as passed by finish; isVisitor reflects
        // the state at the time of reporting.
        if (ret == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", String.valueOf(ret.type));
        params.put("modal", String.valueOf(ret.modal));
        params.put("ruleFamily", ret.ruleFamily);
        params.put("traceId", ret.traceId);
        params.put("execTime", String.valueOf(execTime));
        params.put("isVisitor", mIsVisitor ? "1" : "0");
        printLogInDebug("report execute: " + params);
        StatHelper.reportApiEventWithDeviceInfo(EVENT_EXECUTE, 0, ret.title, params, System.currentTimeMillis(), true);
    }

    @Override
    public void setAntiAddictionListener(AntiAddictListener listener) {
        mAntiAddictListener = listener;
    }

    // ---------------------------------------------------------------- 游戏时长

    @Override
    public synchronized boolean setGameStart() {
        // Timing only runs when the switch value is exactly 1.
        if (YSDKSystem.getInstance().getAntiAddictionSwitch() != 1) {
            Logger.d(TAG, "setGameStart: YSDK_ANTIADDICTION_SWITCH is off");
            return false;
        }
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        // A successful login with an open id is required, because the duration is tracked per
        // account.
        if (loginRet == null || loginRet.ret != 0 || TextUtils.isEmpty(loginRet.open_id)) {
            Logger.d(TAG, "setGameStart: not logged in");
            return false;
        }
        // Calling start again while in the foreground restarts timing: the old task is unscheduled
        // and run once to send its segment, so two tasks are never scheduled at once.
        if (mGameStarted && !mInBackground) {
            TaskManager.getInstance().removeTask(GameDurationTask.TASK_NAME);
            if (mDurationTask != null) {
                mDurationTask.run();
            }
        }
        mGameStarted = true;
        mInBackground = false;
        startDurationTask();
        return true;
    }

    /**
     * 上报最后一个片段并停止计时
     */
    @Override
    public synchronized boolean setGameEnd() {
        // A second setGameEnd returns false because the first one cleared mGameStarted.
        if (!mGameStarted) {
            return false;
        }
        mGameStarted = false;
        TaskManager.getInstance().removeTask(GameDurationTask.TASK_NAME);
        // In the background the segment was already sent by setGameBackground, so running the task
        // again would report it twice.
        if (!mInBackground && mDurationTask != null) {
            mDurationTask.run();
        }
        mInBackground = false;
        mDurationTask = null;
        return true;
    }

    /**
     * 切到后台：上报已玩的片段并暂停
     */
    @Override
    public synchronized void setGameBackground() {
        // Repeated background calls do nothing, so a segment is sent only once per pause.
        if (!mGameStarted || mInBackground) {
            return;
        }
        mInBackground = true;
        TaskManager.getInstance().removeTask(GameDurationTask.TASK_NAME);
        if (mDurationTask != null) {
            mDurationTask.run();
        }
    }

    /**
     * 回到前台：从现在起重新计时
     */
    @Override
    public synchronized void resetGameStartFromBackground() {
        // Only a game that is started and paused can resume; any other call is ignored.
        if (!mGameStarted || !mInBackground) {
            return;
        }
        mInBackground = false;
        startDurationTask();
    }

    private void startDurationTask() {
        // A new task is created on each start or resume, so it takes the current visitor flag.
        mDurationTask = new GameDurationTask(mJudgeTimingHandler, mIsVisitor);
        TaskManager.getInstance().addTask(mDurationTask);
    }

    @Override
    public int getGameDuration() {
        return mGameDuration;
    }

    // ---------------------------------------------------------------- 其他

    @Override
    public void queryCertification(final QueryCertificationCallback callback) {
        if (callback == null) {
            return;
        }
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        // A missing or failed login gets status -1 right away, without a request.
        if (loginRet == null || loginRet.ret != 0) {
            callback.onQueryCertification(new CertificationRect(-1, CERTIFICATION_FAIL_MSG));
            return;
        }
        String token = loginRet.getAccessToken();
        // When the access token is empty the pay token is sent instead.
        if (TextUtils.isEmpty(token)) {
            token = loginRet.getPayToken();
        }
        QueryCertificationRequest request = new QueryCertificationRequest(loginRet.getLoginType(), loginRet.platform,
                loginRet.open_id, token, new HttpResponseHandler<QueryCertificationResponse>() {
                    @Override
                    public void onResponse(QueryCertificationResponse response) {
                        printLogInDebug("queryCertification: " + response);
                        // A null response or a non-zero ret gives status -1 with the fixed failure
                        // message.
                        if (response != null && response.ret == 0) {
                            callback.onQueryCertification(new CertificationRect(response.certStatus, response.certMsg));
                        } else {
                            callback.onQueryCertification(new CertificationRect(-1, CERTIFICATION_FAIL_MSG));
                        }
                    }
                });
        YSDKServer.getInstance().doRequest(request);
    }

    @Override
    public boolean isVisitorState() {
        return mIsVisitor;
    }

    @Override
    public void setVisitorState(boolean visitorState) {
        mIsVisitor = visitorState;
    }

    @Override
    public void setLogEnable(boolean logEnable) {
        mLogEnable = logEnable;
    }

    @Override
    public void printLogInDebug(String str) {
        if (mLogEnable) {
            Logger.d(TAG, str);
        }
    }

    /**
     * judgeTiming 响应：保存 context 与后台时长，把下发的指令当作时长指令执行
     */
    public class JudgeTimingResponseHandler implements HttpResponseHandler<JudgeTimingResponse> {
        @Override
        public void onResponse(JudgeTimingResponse response) {
            // A failed response leaves the saved context and duration unchanged.
            if (response == null || response.ret != 0) {
                Logger.d(TAG, "judgeTiming fail: " + (response == null ? "null" : response.ret + " " + response.msg));
                return;
            }
            // A null context keeps the previous one, so the next request still carries a context.
            if (response.getContext() != null) {
                sLastContext = response.getContext();
            }
            mGameDuration = response.getDuration();
            List<SingleInstructionModel> instructions = response.getInstructionList();
            if (instructions == null) {
                return;
            }
            // Each instruction runs separately with the shared trace id, so each can show its own
            // dialog or page.
            for (SingleInstructionModel model : instructions) {
                executeInstruction(CMD_PLAY_TIME, new AntiAddictRet(model, response.getTraceId()), null);
            }
        }
    }

    /**
     * 浏览器关闭时执行一次 onClose
     */
    private static class CloseListener implements YSDKWebBrowser.OnBrowserStateChangeListener {
        private final Runnable mOnClose;

        CloseListener(Runnable onClose) {
            mOnClose = onClose;
        }

        @Override
        public void onPageStart() {
        }

        @Override
        public void onPageFinish() {
        }

        @Override
        public void onClose(int reason) {
            // This runs on every close event; the runnables passed in stay harmless when repeated
            // because onRegisterPageClosed checks its flag and finish is wrapped in Once.
            mOnClose.run();
        }
    }

    /**
     * 只执行一次的 Runnable（保证每条指令、每次登录只回调一次）
     */
    private static class Once implements Runnable {
        private final AtomicBoolean mDone = new AtomicBoolean(false);
        private final Runnable mTarget;

        Once(Runnable target) {
            mTarget = target;
        }

        @Override
        public void run() {
            // compareAndSet lets only the first of several concurrent or repeated calls run the
            // target; a null target makes every call a no-op.
            if (mTarget != null && mDone.compareAndSet(false, true)) {
                mTarget.run();
            }
        }
    }
}
