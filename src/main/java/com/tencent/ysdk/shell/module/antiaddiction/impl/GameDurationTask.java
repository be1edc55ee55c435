/*
 * Periodic task that measures the seconds of play since its last run and reports them to the
 * server for an anti-addiction timing check. The constructor starts the clock. Each run reads the
 * capped elapsed time, restarts the clock, and sends the time with the logged-in user's platform
 * and open id in a JudgeTimingRequest whose reply goes to the supplied handler. The visitor flag
 * fixed at construction is sent as 1 or 0 on every request.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.framework.timertask.BaseTask;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.request.JudgeTimingRequest;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam.JudgeTimingRequestParam;
import com.tencent.ysdk.shell.module.user.UserApi;

public class GameDurationTask extends BaseTask {
    public static final String TASK_NAME = "YSDKGameDuration";
    //间隔时间，单位，s
    private static final int INTERVAL = 5;
    //单次最大累加值，s
    private static final int MAX_ANTI_DURATION = 5 * 60;
    /**
     * Epoch seconds at which the current measuring window began; the constructor sets it and each
     * run resets it.
     */
    private long mStartTime = 0;
    private AntiAddictModule.JudgeTimingResponseHandler mHandler = null;
    private boolean mIsVisitorSwitch = false;

    public GameDurationTask(AntiAddictModule.JudgeTimingResponseHandler handler, boolean isVisitorSwitch) {
        super(TASK_NAME);
        this.mStartTime = System.currentTimeMillis() / 1000;
        this.mHandler = handler;
        mIsVisitorSwitch = isVisitorSwitch;
    }

    public int getDuration() {
        int duration = (int) (System.currentTimeMillis() / 1000 - this.mStartTime);
        // Caps one report at 300 seconds: with a start of 1000 and a current time of 1007 it
        // returns 7, but after a 400-second gap it returns 300.
        return duration >= MAX_ANTI_DURATION ? MAX_ANTI_DURATION : duration;
    }

    @Override
    public int getMyInterval() {
        return INTERVAL;
    }

    @Override
    protected int getNextEarlyRunTime() {
        return 0;
    }

    @Override
    public void run() {
        int duration = this.getDuration();

        // Restarting the window right after reading it limits each report to the time since the
        // previous run, so the same seconds are not sent twice.
        this.mStartTime = System.currentTimeMillis() / 1000;

        //请求接口
        UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();

        JudgeTimingRequestParam requestParam = new JudgeTimingRequestParam();
        requestParam.factType = 12;
        requestParam.platform = ePlatform.getEnum(userLoginRet.platform);
        requestParam.openId = userLoginRet.open_id;
        requestParam.duration = duration;
        requestParam.visitorSwitch = mIsVisitorSwitch ? 1 : 0;

        JudgeTimingRequest judgeTimingRequest = new JudgeTimingRequest(requestParam, mHandler);
        YSDKServer.getInstance().doRequest(judgeTimingRequest);
    }
}
