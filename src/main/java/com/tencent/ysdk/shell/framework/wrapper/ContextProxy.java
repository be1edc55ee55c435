package com.tencent.ysdk.shell.framework.wrapper;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers that accept a null Context and return a placeholder instead of throwing.
 */
public class ContextProxy
{

	/**
	 * Holds only static methods and is not instantiable.
	 */
	private ContextProxy()
	{

	}

	/**
	 * 得到指定类的{@link ActivityInfo}对象，需要有{@link PackageManager#GET_META_DATA}的参数
	 * 
	 * @param packageName
	 *            程序的包名
	 * @param activityName
	 *            类名
	 * @return {@link ActivityInfo}，如果context为空则返回空的{@link ActivityInfo}
	 * @throws PackageManager.NameNotFoundException
	 *             未找到类时抛出该异常
	 */
	public static ActivityInfo getActivityInfo(Context context, String packageName, String activityName) throws PackageManager.NameNotFoundException
	{
		if (context == null)
		{
			// An empty ActivityInfo, not null, so callers can read fields without a null check;
			// its metaData stays null.
			return new ActivityInfo();
		}
		ComponentName component = new ComponentName(packageName, activityName);
		// GET_META_DATA is needed so metaData is filled.
		return context.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA);
	}

	/**
	 * 获取assets里面文件的{@link InputStream}
	 * 
	 * @param fileName
	 *            文件名，不包括路径
	 * @return {@link InputStream}，失败时返回null
	 * @throws IOException
	 *             打开文件失败时抛出该异常
	 */
	public static InputStream getInputStreamFromAssets(Context context, String fileName) throws IOException
	{
		// A null context or empty name returns null without opening anything; open failures still
		// throw IOException.
		if (context == null || TextUtils.isEmpty(fileName))
		{
			return null;
		}
		AssetManager manager = context.getResources().getAssets();
		return manager.open(fileName);
	}

	/**
	 * 获取运行本程序的包的对象
	 * 
	 * @param context
	 *            上下文
	 * @return 运行本程序的包的对象，如果context为空则返回null
	 */
	public static PackageManager getPackageManager(Context context)
	{
		if (context == null)
		{
			return null;
		}
		// Both lookups go through the application context, not the context passed in.
		return context.getApplicationContext().getPackageManager();
	}

	/**
	 * 获取本程序的包名，如果context为空则返回空字符串
	 * 
	 * @param context
	 *            上下文
	 * @return 包名
	 */
	public static String getPackageName(Context context)
	{
		if (context == null)
		{
			return "";
		}
		return context.getApplicationContext().getPackageName();
	}
}
