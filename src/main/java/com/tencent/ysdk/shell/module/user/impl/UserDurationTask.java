/*
 * Periodic timer task that measures seconds elapsed since the task object was created and sends
 * each measurement to StatHelper as a game-time event. It tags each event with the platform and
 * open_id from UserApi's login record. Its interval is 1 second for the first 600 seconds and 5
 * seconds afterwards; run recomputes it before each report.
 */
package com.tencent.ysdk.shell.module.user.impl;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.timertask.BaseTask;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;

public class UserDurationTask extends BaseTask
{

    public static final String TASK_NAME = "YSDKDuration";

    private long durationTime = 0;

    /**
     * Captured once in seconds at construction and never reset, so the elapsed time keeps growing
     * for the task's lifetime.
     */
    private long startTime = System.currentTimeMillis() / 1000;

    /**
     * Starts at 1 and is overwritten by every run, so getMyInterval returns the value chosen on
     * the latest run.
     */
    private int interval = 1;// init interval

    private final static String LOG_PARAM_GAMETIME = "gameTime";
    private final static String LOG_PARAM_LOCALTIME = "localTime";

    public UserDurationTask()
    {
        super(TASK_NAME);
    }

    @Override
    public int getMyInterval()
    {
        return interval;
    }

    @Override
    protected int getNextEarlyRunTime()
    {
        // Always 1, regardless of the elapsed time.
        return 1;
    }

    @Override
    public void run()
    {
        // Example: a startTime of 1000 and a current time of 1650 give 650 elapsed seconds, which
        // is 600 or more, so the interval becomes 5.
        durationTime = System.currentTimeMillis() / 1000 - startTime;

        if (durationTime < 600)
        {// 10分钟内1s上报，大于10分钟5s上报
            interval = 1;
        }
        else
        {
            interval = 5;

        }
        Logger.d(TASK_NAME, "Game time Duration :" + durationTime);

        HashMap<String, String> params = new HashMap<String, String>();
        int gameType = 5;
        params.put("gameType", String.valueOf(gameType));
        params.put(LOG_PARAM_GAMETIME, String.valueOf(durationTime));
        // localTime carries the start time in seconds, not the time of this report.
        params.put(LOG_PARAM_LOCALTIME, String.valueOf(startTime));

        // getLoginRecord returns a non-null object even without a user module, so reading platform
        // and open_id below does not depend on a loaded module.
        UserLoginRet lgRet = UserApi.getInstance().getLoginRecord();

        StatHelper.reportApiEventWithDeviceInfo(
                "YSDK_Game_GameTime",
                0,
                "",
                lgRet.platform,
                lgRet.open_id,
                params,
                System.currentTimeMillis(),
                false);
    }
}
