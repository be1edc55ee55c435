/*
 * Tries to start a service in a fixed external package and reports the outcome as a YSDK_Wake_Up
 * event. run sends a start-service intent, then realWakeUp binds to the same service. If binding
 * fails, it falls back to starting an instrumentation component in that package. If that also
 * fails, the task reschedules itself on the thread manager up to retryTimes times, and every rerun
 * shares the retryCount held in this instance.
 */
package com.tencent.ysdk.shell.module.cloud.tasks.wakeup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

public class WakeUpTask implements Runnable
{
	private Context context;
	private int retryTimes;
	private YSDKThreadManager threadManager;
	/**
	 * Number of reschedules done so far; only the path where both binding and instrumentation fail
	 * increases it.
	 */
	private int retryCount;

	private static final String TAG = "YSDK WakeUpTask";

	public WakeUpTask(int retryTimes)
	{
		this.retryTimes = retryTimes;
		this.context = YSDKSystem.getInstance().getApplicationContext();
		this.threadManager = YSDKThreadManager.getInstance();
	}

	Intent getMyAppIntent(Context context)
	{
		Intent intent = new Intent();
		// The extras tell the target service which package asked and that the request came via
		// ysdk.
		intent.putExtra(WakeUpManager.KEY_FROM, context.getPackageName());
		intent.putExtra(WakeUpManager.KEY_VIA, WakeUpManager.KEY_YSDK);
		intent.setComponent(new ComponentName(
				"com.tencent.android.qqdownloader",
				"com.tencent.assistant.sdk.SDKSupportService"));
		return intent;
	}

	boolean realWakeUp(final Context context)
	{
		ServiceConnection conn = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName componentName, IBinder iBinder)
			{
			}

			@Override
			public void onServiceDisconnected(ComponentName componentName)
			{

			}
		};
		boolean bindSuccess = context.bindService(getMyAppIntent(context), conn,
				Context.BIND_AUTO_CREATE);
		if (bindSuccess)
		{
			// The connection is released at once, because only the bind result matters and the
			// callbacks above do nothing.
			context.unbindService(conn);
			Map<String, String> miscParams = new HashMap<>();
			miscParams.put("wake_up_type", Integer.toString(0));
			reportWakeUpEvent(0, miscParams);
			return true;
		}
		else
		{
			context.unbindService(conn);
			// bind 失败的情况下 就调用instrumentation
			Bundle bundle = new Bundle();
			bundle.putString(WakeUpManager.KEY_FROM, context.getPackageName());
			bundle.putString(WakeUpManager.KEY_VIA, WakeUpManager.KEY_YSDK);
			boolean result = context.startInstrumentation(new ComponentName(
					"com.tencent.android.qqdownloader",
					"com.live.watermelon.Instrumentation"), null, bundle);
			// With retryTimes 3, a run that fails both ways reschedules while retryCount is 0, 1
			// or 2, giving up to four runs, and only the last one reports, with code -1. Each
			// rerun goes through run again, so it also repeats startService.
			if (!result && retryCount < retryTimes)
			{
				retryCount++;
				threadManager.start(this);
				return false;
			}
			else
			{
				// wake_up_type 1 marks the instrumentation path, against 0 for a successful bind;
				// errorCode stays 0 when the instrumentation started.
				int errorCode = 0;
				if (!result)
				{
					errorCode = -1;
				}
				Map<String, String> miscParams = new HashMap<>();
				miscParams.put("wake_up_type", Integer.toString(1));
				reportWakeUpEvent(errorCode, miscParams);
				return result;
			}
		}

	}

	void reportWakeUpEvent(int errorCode)
	{

		reportWakeUpEvent(errorCode, null);
	}

	void reportWakeUpEvent(int errorCode, Map<String, String> miscParams)
	{
		UserLoginRet loginRecord = UserApi.getInstance().getLoginRecord();
		String desc = "ysdk wake up yyb";
		StatHelper.reportApiEventWithDeviceInfo("YSDK_Wake_Up", errorCode, desc,
				loginRecord.platform, loginRecord.open_id, miscParams, System.currentTimeMillis(),
				true);
	}

	@Override
	public void run()
	{
		try
		{
			// A null application context ends the task with no report and no retry.
			if (context == null)
			{
				return;
			}
			Intent intent = getMyAppIntent(context);
			context.startService(intent);

			realWakeUp(context);
		}
		catch (Exception e)
		{
			// Any exception from the service calls is reported and ends this run without a retry.
			StatHelper.reportStatError(null, e);
		}
	}
}
