/*
 * Timer task that calls UserApi.autoLogin each time it runs. getMyInterval reads
 * YSDK_LOGIN_INTERVAL, clamps it to 10–90 with a default of 30, and stores the result in
 * mRealTaskInterval. getNextEarlyRunTime reads that stored value, so it depends on getMyInterval
 * having run first; before that the field is 0, and the default early time of 5 becomes 0 / 2 = 0.
 */
package com.tencent.ysdk.shell.module.user.impl;

import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.timertask.BaseTask;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.user.UserApi;

public class UserTask extends BaseTask
{
    public final static String TASK_NAME = "YSDKAutoLogin";

    private final static int TASK_AUTO_LOGIN_DEFAULT_INTERVAL = 30;

    private final static int TASK_AUTO_LOGIN_MIN_INTERVAL = 10;

    private final static int TASK_AUTO_LOGIN_MAX_INTERVAL = 90;

    private final static int TASK_NEXT_LOGIN_DEFAULT_INTERVAL = 5;

    private final static int TASK_NEXT_LOGIN_MAX_INTERVAL = 10;

    private final static int TASK_NEXT_LOGIN_MIN_INTERVAL = 1;

    /**
     * Written only by getMyInterval and read by getNextEarlyRunTime, which links the two
     * overrides.
     */
    private int mRealTaskInterval = 0;

    public UserTask()
    {
        super(TASK_NAME);
    }

    @Override
    public int getMyInterval()
    {

        // The config value is read as a string with "" as the fallback, so a missing key takes the
        // 30-second default path.
        String configInter = Config.readConfig("YSDK_LOGIN_INTERVAL", "");
        if (YSDKTextUtils.ckIsEmpty(configInter))
        {
            // 默认间隔 30s
            mRealTaskInterval = TASK_AUTO_LOGIN_DEFAULT_INTERVAL;
        }
        else
        {
            try
            {
                // Examples: "120" is clamped to 90, "5" is raised to 10, and "abc" throws
                // NumberFormatException, which is caught and gives 30.
                int interval = Integer.parseInt(configInter);

                if (interval > TASK_AUTO_LOGIN_MAX_INTERVAL)
                {
                    interval = TASK_AUTO_LOGIN_MAX_INTERVAL;
                }
                else if (interval < TASK_AUTO_LOGIN_MIN_INTERVAL)
                {
                    interval = TASK_AUTO_LOGIN_MIN_INTERVAL;
                }
                mRealTaskInterval = interval;
            } catch (Exception e)
            {
                e.printStackTrace();
                mRealTaskInterval = TASK_AUTO_LOGIN_DEFAULT_INTERVAL;
            }
        }
        return mRealTaskInterval;
    }

    @Override
    protected int getNextEarlyRunTime()
    {
        // If the configured value exceeds the current interval, half the interval is returned: 40
        // with an interval of 30 gives 15. Otherwise the value is clamped to 1..10.
        int nextLoginTime = Config.readConfig("YSDK_NEXT_LOGIN_INTERVAL",
                TASK_NEXT_LOGIN_DEFAULT_INTERVAL);
        // The halved result is not clamped: an interval of 15 with a configured 20 gives 7 through
        // integer division. A negative configured value fails the first two tests and is raised to
        // 1.
        if (nextLoginTime > mRealTaskInterval)
        {
            nextLoginTime = mRealTaskInterval / 2;
        }
        else if (nextLoginTime > TASK_NEXT_LOGIN_MAX_INTERVAL)
        {
            nextLoginTime = TASK_NEXT_LOGIN_MAX_INTERVAL;
        }
        else if (nextLoginTime < TASK_NEXT_LOGIN_MIN_INTERVAL)
        {
            nextLoginTime = TASK_NEXT_LOGIN_MIN_INTERVAL;
        }

        Logger.d("nextLoginTime" + nextLoginTime);
        return nextLoginTime;
    }

    @Override
    public void run()
    {
        Logger.d("YSDK.UserModule", "auto login！");
        // Goes through the singleton; if no user module is loaded, autoLogin only logs, so each
        // run is harmless but does nothing.
        UserApi.getInstance().autoLogin();
    }
}
