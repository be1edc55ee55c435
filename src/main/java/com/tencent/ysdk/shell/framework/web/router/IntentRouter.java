/*
 * Routes a link by its URI scheme. "tmast" links go to tmastJump, which fires a VIEW intent, or
 * opens a fixed web page when nothing can handle it. Any scheme containing "http" is loaded into a
 * YSDKWebBrowser from YSDKWebBrowserManager. The browser size is first read from the URL's query,
 * keyed by the current screen orientation, and is read from the extData map only when either
 * dimension comes back 0. Each commonJump overload fills one more trailing argument with null, and
 * exceptions are printed rather than reported to callers.
 */
package com.tencent.ysdk.shell.framework.web.router;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 该类用于接收打开链接请求，处理参数，会根据url网址打开tmast 或者会web显示
 */
public class IntentRouter
{

	public static void commonJump(Context context, String url, final int browserType)
	{
		commonJump(context, url, null, browserType);
	}

	public static void commonJump(Context context, String url, HashMap<String, String> extHead, int browserType)
	{
		commonJump(context, url, extHead, browserType, null);
	}

	public static void commonJump(Context context, String url, HashMap<String, String> extHead, int brwType, HashMap<String, String> extData)
	{
		commonJump(context, url, extHead, brwType, extData, null);
	}

	public static void commonJump(Context context, String url, HashMap<String, String> extHead, int browserType, HashMap<String, String> extData,
			YSDKWebBrowser.OnBrowserStateChangeListener onBrowserStateChangeListener)
	{
		try
		{
			Uri encodeUrl = Uri.parse(url);
			// A URI with no scheme gives null here; the resulting exception lands in the catch
			// below and nothing is opened.
			String scheme = encodeUrl.getScheme();

			if (scheme.equals("tmast"))
			{
				tmastJump(context, url);
			}
			else if (scheme.contains("http"))
			{
				// Index 0 is width and index 1 is height; in portrait,
				// "...?portrait_width=720&portrait_height=1280" gives {720, 1280}.
				int[] widthAndHeightFromUri = getWidthAndHeightFromUri(context, encodeUrl);
				// A zero in either slot discards both URL values, so the extData pair is used as a
				// whole rather than mixed per dimension.
				if (widthAndHeightFromUri[0] == 0 || widthAndHeightFromUri[1] == 0)
				{ //uri获取不到数值
					widthAndHeightFromUri = getWidthAndHeightFromExtraData(context, extData);
				}
				// The browser is built with the plugin context from YSDKSystem; the caller's
				// context is used only for the orientation lookups.
				YSDKWebBrowser webBrowser = YSDKWebBrowserManager.getInstance(browserType, YSDKSystem.getInstance().getPluginContext(),
						widthAndHeightFromUri[0], widthAndHeightFromUri[1]);
				webBrowser.loadURL(url, extHead, extData);
				// The listener is registered after loadURL has already been called.
				if (onBrowserStateChangeListener != null)
					webBrowser.regOnBrowserStateChangeListener(onBrowserStateChangeListener);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	//从extData取宽高数值
	private static int[] getWidthAndHeightFromExtraData(Context context, HashMap<String, String> extData)
	{
		// Both stay 0 when extData is null, lacks the pair for the current orientation, or holds
		// empty values; such zeros are passed on to the browser manager.
		int width = 0, height = 0;
		if (extData != null)
		{
			String widthStr = "", heightStr = "";
			if (DeviceUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT)
			{ //竖屏
				// Both keys of a pair must be present; one alone is ignored.
				if (extData.containsKey("webview_portrait_width") && extData.containsKey("webview_portrait_height"))
				{
					widthStr = extData.get("webview_portrait_width");
					heightStr = extData.get("webview_portrait_height");
				}
			}
			else
			{ //横屏
				if (extData.containsKey("webview_landscape_width") && extData.containsKey("webview_landscape_height"))
				{
					widthStr = extData.get("webview_landscape_width");
					heightStr = extData.get("webview_landscape_height");
				}
			}
			// A non-numeric value throws NumberFormatException, which this method does not catch;
			// it reaches the catch in commonJump.
			if (!TextUtils.isEmpty(widthStr))
				width = Integer.parseInt(widthStr);
			if (!TextUtils.isEmpty(heightStr))
				height = Integer.parseInt(heightStr);
		}
		return new int[] { width, height };
	}

	//从uri中按当前横竖屏取得宽高数据
	private static int[] getWidthAndHeightFromUri(Context context, Uri uri)
	{
		String widthStr, heightStr;
		int width = 0, height = 0;
		try
		{
			String uriWidth, uriHeight;
			// Any orientation other than portrait, including undefined, selects the landscape
			// keys.
			Configuration mConfiguration = context.getResources().getConfiguration(); // 获取设置的配置信息
			int ori = mConfiguration.orientation; // 获取屏幕方向
			if (ori == Configuration.ORIENTATION_PORTRAIT)
			{ //竖屏
				uriWidth = "portrait_width";
				uriHeight = "portrait_height";
			}
			else
			{ //横屏
				uriWidth = "landscape_width";
				uriHeight = "landscape_height";
			}
			widthStr = uri.getQueryParameter(uriWidth);
			heightStr = uri.getQueryParameter(uriHeight);

			// Parse errors are caught below, leaving any value not yet parsed at 0.
			if (!TextUtils.isEmpty(widthStr))
				width = Integer.parseInt(widthStr);
			if (!TextUtils.isEmpty(heightStr))
				height = Integer.parseInt(heightStr);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return new int[] { width, height };
	}

	public static void tmastJump(Context context, String url)
	{
		Uri encodeUrl = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, encodeUrl);
		// NEW_TASK is required because the context passed in may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			boolean bCanRun = false;
			PackageManager packageManager = context.getPackageManager();
			// An empty result means no installed app handles this URI, so the fallback below is
			// used instead of starting the intent directly.
			List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
			if (list.size() > 0)
			{
				bCanRun = true;
			}
			// When nothing resolves, a long toast is shown and the intent is replaced by a VIEW
			// intent for a fixed download page.
			if (!bCanRun)
			{
				Toast.makeText(context, "请下载应用宝后重试", Toast.LENGTH_LONG).show();
				intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// 默认为应用宝外网的下载链接
				intent.setData(Uri.parse("http://app.qq.com/#id=detail&appid=1101070898"));
			}
			context.startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
