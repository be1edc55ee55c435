/*
 * Carries the remote switch, daily wake limit, retry count, minimum target version, the target's
 * installed PackageInfo and the last wake record, and answers whether a wake-up is allowed now.
 * needWakeUp checks these in order: switch, installed package, version, then the per-day count.
 * That count starts afresh once the last wake is not from today.
 */
package com.tencent.ysdk.shell.module.cloud.tasks.wakeup;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;

/**
 * 后台拉起参数对象
 */
public class WakeUpTaskParameter
{

	private static final String TAG = "YSDK WakeUp parameter";

	private boolean isOpen; // 拉起开关
	private int wakeTimes; // 拉起次数
	private int wakeRetryTimes; // 重试次数
	private long wakeYybMinVersion; // 可拉起的最小版本
	private PackageInfo yybPackageInfo; // 应用宝的packageInfo
	private LastWakeUpInfo lastWakeUpInfo; // 上次拉起信息

	public WakeUpTaskParameter(boolean isOpen, int wakeTimes, int wakeRetryTimes, long wakeYybMinVersion, PackageInfo yybPackageInfo, LastWakeUpInfo lastWakeUpInfo)
	{
		this.isOpen = isOpen;
		this.wakeTimes = wakeTimes;
		this.wakeRetryTimes = wakeRetryTimes;
		this.wakeYybMinVersion = wakeYybMinVersion;
		this.yybPackageInfo = yybPackageInfo;
		this.lastWakeUpInfo = lastWakeUpInfo;
	}

	public int getLastWakeCount()
	{
		// No previous wake, or one on an earlier day, counts as 0.
		return this.lastWakeUpInfo == null || !CommonUtils.isToday(lastWakeUpInfo.getLastWakeTimeStamp())
				? 0 : lastWakeUpInfo.getLastWakeCount();
	}

	public int getWakeRetryTimes()
	{
		return this.wakeRetryTimes;
	}

	public boolean needWakeUp()
	{
		Logger.d(TAG, "needWakeUp");
		// 开关没打开，不能拉起
		if (!isOpen)
		{
			Logger.d(TAG, "wakeup switch close");
			return false;
		}
		if (yybPackageInfo == null)
		{
			Logger.d(TAG, "my app not install");
			return false;
		}
		// 应用宝版本不对
		long yybVersion;
		// getLongVersionCode exists from API 28; older releases fall back to the int versionCode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			yybVersion = yybPackageInfo.getLongVersionCode();
		}
		else
		{
			yybVersion = yybPackageInfo.versionCode;
		}
		if (yybVersion < wakeYybMinVersion)
		{
			Logger.d(TAG, "my app version " + yybVersion + " , min version " + wakeYybMinVersion);
			return false;
		}
		// 超过次数
		if (lastWakeUpInfo == null)
		{
			return true;
		}
		// A record from an earlier day means no wake has counted today, the same as having no
		// record at all.
		if (!CommonUtils.isToday(lastWakeUpInfo.getLastWakeTimeStamp()))
		{
			return true;
		}

		// With wakeTimes 3 and a stored count of 3 from today, no further wake is allowed until
		// the next day.
		if (lastWakeUpInfo.getLastWakeCount() >= this.wakeTimes)
		{
			return false;
		}

		return true;
	}
}
