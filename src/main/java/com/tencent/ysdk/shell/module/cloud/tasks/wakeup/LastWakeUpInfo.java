/*
 * Immutable pair of the time stamp of the last wake-up and the count stored with it, which
 * WakeUpTaskParameter reads to apply the daily limit.
 */
package com.tencent.ysdk.shell.module.cloud.tasks.wakeup;

/**
 * 上次拉起信息
 */

public class LastWakeUpInfo
{
	private long lastWakeTimeStamp;
	private int lastWakeCount;

	public LastWakeUpInfo(long lastWakeTimeStamp, int lastWakeCount)
	{
		this.lastWakeTimeStamp = lastWakeTimeStamp;
		this.lastWakeCount = lastWakeCount;

	}

	public int getLastWakeCount()
	{
		return lastWakeCount;
	}

	public long getLastWakeTimeStamp()
	{
		return lastWakeTimeStamp;
	}
}
