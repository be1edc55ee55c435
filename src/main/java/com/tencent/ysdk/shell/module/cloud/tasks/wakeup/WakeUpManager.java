/*
 * Decides whether to wake the target app and, if so, records the attempt and starts a WakeUpTask
 * on the shared thread manager. wakeUp asks WakeUpTaskParameter.needWakeUp, then stores the new
 * count and the current time in app preferences before the task runs. An attempt therefore counts
 * toward the daily limit even if the task later fails. The string constants name the config keys
 * and preference keys that the wake-up flow reads and writes.
 */
package com.tencent.ysdk.shell.module.cloud.tasks.wakeup;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;

/**
 * 拉起应用宝服务管理类
 */
public class WakeUpManager
{

	private static final String TAG = "YSDK WakeUp";

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile WakeUpManager instance = null;

	private YSDKThreadManager threadManager;

	private WakeUpManager()
	{
		threadManager = YSDKThreadManager.getInstance();
	}

	public static WakeUpManager getInstance()
	{
		if (instance == null)
		{
			synchronized (WakeUpManager.class)
			{
				if (instance == null)
				{
					instance = new WakeUpManager();
				}
			}
		}
		return instance;
	}

	void updateWakeUpInfo(int count)
	{
		Logger.d(TAG, "update wakeUp info " + count);
		AppSharePreferenceMgr.put(KEY_LAST_WAKE_TIME_STAMP, System.currentTimeMillis());
		AppSharePreferenceMgr.put(KEY_LAST_WAKE_COUNT, count);
	}

	public boolean wakeUp(WakeUpTaskParameter parameter)
	{
		Logger.d(TAG, "wakeUp");
		if (parameter.needWakeUp())
		{
			// getLastWakeCount is 0 when the last wake was not today, so the first wake of a day
			// stores 1; a stored count of 2 from today becomes 3.
			updateWakeUpInfo(parameter.getLastWakeCount() + 1);
			wakeUpInner(parameter);
			return true;
		}
		return false;
	}

	void wakeUpInner(WakeUpTaskParameter parameter)
	{
		Logger.d(TAG, "wakeUpInner");

		int retryTimes = parameter.getWakeRetryTimes();
		threadManager.start(new WakeUpTask(retryTimes));
	}

	public static final int DEFAULT_WAKE_TIMES = 3;

	public static final int DEFAULT_WAKE_RETRY_TIMES = 3;

	public static final int YSDK_WAKE_SWITCH_CLOSE = 0;

	public static final int YSDK_WAKE_SWITCH_OPEN = 1;

	public static final String YSDK_WAKE_SWITCH = "YSDK_WAKE_SWITCH";
	public static final String YSDK_WAKE_TIMES = "YSDK_WAKE_TIMES";
	public static final String YSDK_WAKE_RETRY_TIMES = "YSDK_WAKE_RETRY_TIMES";
	public static final String YSDK_WAKE_YYB_MIN_VER = "YSDK_WAKE_YYB_MIN_VER";

	public static final String KEY_YSDK = "ysdk";

	public static final String KEY_FROM = "from";
	public static final String KEY_VIA = "via";

	public static final String KEY_LAST_WAKE_TIME_STAMP = "KEY_LAST_WAKE_TIME_STAMP";
	public static final String KEY_LAST_WAKE_COUNT = "KEY_LAST_WAKE_COUNT";

}
