/*
 * Builds and caches a map of the device's installed packages as LocalApkInfo records, and reports
 * which packages are in the foreground. The constructor scans synchronously and sets the static
 * ready flag. After that, getLocalApkInfos returns a copy of the values unless the cached map is
 * empty or null. An empty or null map triggers a rescan on the calling thread; that call still
 * returns null, and the next call sees the new data. The two flags are static and shared by all
 * instances, while each instance keeps its own map.
 */
package com.tencent.ysdk.shell.libware.apk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tencent.ysdk.shell.libware.file.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class APKListUtils
{

	private Context context;

	/**
	 * Set only around the rescan in getLocalApkInfos; while it is true, a further rescan is not
	 * started.
	 */
	public volatile static boolean mIsLoadInstalledRunning = false;
	public volatile static boolean mLocalApkDataReady = false;
	/**
	 * Keyed by bare package name; the constructor replaces this synchronized wrapper with the
	 * HashMap from scanInstalledApkInfos, which may be null.
	 */
	public Map<String, LocalApkInfo> mInstalledApks = Collections.synchronizedMap(new HashMap<String, LocalApkInfo>());

	public APKListUtils(Context context)
	{
		this.context = context;
		// The full scan, including an MD5 per package, runs on the constructing thread, so its
		// cost grows with the number of installed apps.
		mInstalledApks = scanInstalledApkInfos();
		mLocalApkDataReady = true;
	}

	public static PackageInfo checkAppInstalled(Context context, String packagename)
	{
		PackageInfo packageInfo = null;
		if (packagename != null && !packagename.isEmpty())
		{
			try
			{
				packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return packageInfo;
	}

	/**
	 * On KitKat and older, only the top task's package is returned; newer versions list the
	 * foreground processes instead.
	 */
	public static List<String> getForGroundPkgName(Context context)
	{
		ArrayList<String> forGrounds = new ArrayList<String>();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT)
		{
			getForGroundPkgNameUnderJKitkat(forGrounds, am);
			return forGrounds;
		}
		List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
		if (appList == null || appList.size() <= 0)
			return forGrounds;

		for (ActivityManager.RunningAppProcessInfo appProcess : appList)
		{
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
			{
				// Names like "com.example.app:remote" are cut at the colon to "com.example.app",
				// so secondary processes map to their package; contains() keeps each name once.
				int index = appProcess.processName.indexOf(":");
				String processName = appProcess.processName;
				if (index != -1)
					processName = processName.split(":")[0];
				if (!forGrounds.contains(processName))
					forGrounds.add(processName);
			}
		}
		return forGrounds;
	}

	private static void getForGroundPkgNameUnderJKitkat(ArrayList<String> forGrounds, ActivityManager am)
	{
		List<ActivityManager.RunningTaskInfo> runningTaskInfos;
		try
		{
			// Asks for at most the front task; any Throwable is logged and leaves the list empty.
			runningTaskInfos = am.getRunningTasks(1);
			if (runningTaskInfos != null && runningTaskInfos.size() > 0)
			{
				forGrounds.add(runningTaskInfos.get(0).topActivity.getPackageName());
			}
		}
		catch (Throwable e)
		{
			Logger.e(e.getLocalizedMessage());
		}
	}

	/**
	 * Lookup goes through the map's package-name keys, so the argument matches only when it is a
	 * bare package name.
	 */
	public LocalApkInfo getLocalApkInfo(String packageNamePlusVersionCode)
	{
		// Copied to a local so the null check and get() act on the same map even if mInstalledApks
		// is reassigned in between.
		Map<String, LocalApkInfo> installedApks = mInstalledApks;
		return installedApks == null ? null : installedApks.get(packageNamePlusVersionCode);
	}

	public List<LocalApkInfo> getLocalApkInfos(Context context)
	{

		// The argument is kept only when the instance has no context yet.
		if (this.context == null)
		{
			this.context = context;
		}

		if (!mLocalApkDataReady)
		{
			return null;
		}
		if (mInstalledApks != null && mInstalledApks.size() > 0)
		{
			return new ArrayList<LocalApkInfo>(mInstalledApks.values());
		}
		else
		{
			if (!mIsLoadInstalledRunning)
			{
				Runnable loadApkTask = new Runnable()
				{

					@Override
					public void run()
					{
						mIsLoadInstalledRunning = true;
						mInstalledApks = scanInstalledApkInfos();
						mIsLoadInstalledRunning = false;

					}
				};
				// run() is a direct call, not a new thread, so the scan finishes before the method
				// returns null below.
				loadApkTask.run();
			}

		}

		return null;
	}

	public Map<String, LocalApkInfo> scanInstalledApkInfos()
	{

		PackageManager packageManager = context.getPackageManager();
		Map<String, LocalApkInfo> localApkMap = new HashMap<String, LocalApkInfo>();
		List<PackageInfo> packages = packageManager.getInstalledPackages(0);
		if (packages == null)
		{
			// A null package list yields a null map, which getLocalApkInfos treats like an empty
			// one.
			return null;
		}
		for (PackageInfo packageInfo : packages)
		{
			LocalApkInfo apkInfo = new LocalApkInfo();
			apkInfo.mPackageName = packageInfo.packageName;

			String name = packageInfo.versionName;
			// Packages without a version name get "", so readers of mVersionName need no null
			// check.
			name = null == name ? "" : name;
			apkInfo.mVersionName = name;

			apkInfo.mVersionCode = packageInfo.versionCode;
			apkInfo.mLocalFilePath = packageInfo.applicationInfo.sourceDir;
			apkInfo.flags = packageInfo.applicationInfo.flags;
			apkInfo.mUid = packageInfo.applicationInfo.uid;

			apkInfo.mAppName = packageInfo.applicationInfo.loadLabel(packageManager).toString().trim();
			apkInfo.mIsEnabled = packageInfo.applicationInfo.enabled;

			apkInfo.manifestMd5 = ManifestMd5Generator.getMd5(apkInfo.mLocalFilePath);

			apkInfo.mAppIconRes = packageInfo.applicationInfo.icon;

			// If a package name appeared twice, only the later entry would remain.
			localApkMap.put(apkInfo.mPackageName, apkInfo);
		}
		return localApkMap;

	}

}
