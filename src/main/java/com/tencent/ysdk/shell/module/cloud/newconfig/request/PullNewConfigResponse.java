/*
 * Holds the server's reply to a config pull. parseJson keeps the whole JSON and lets the base
 * class read the result code. Only when that code is 0 does it extract the object at data.sdk_conf
 * for getSdkConfJson; on any other code the reply is logged and the sdk_conf field stays null.
 */
package com.tencent.ysdk.shell.module.cloud.newconfig.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONObject;

public class PullNewConfigResponse extends HttpResponse
{
	private static final String PARAM_DATA = "data";
	private static final String PARAM_SDK_CONF = "sdk_conf";

	private SafeJSONObject mResponseJson;
	/**
	 * Null unless the reply had ret 0 and a JSON object under data.sdk_conf.
	 */
	private JSONObject mSdkConfJson;

	private void parsePullConfigResponseJson(SafeJSONObject responseJson)
	{
		if (responseJson == null)
		{
			return;
		}
		if (responseJson.has(PARAM_DATA))
		{
			JSONObject data_json = responseJson.optJSONObject(PARAM_DATA);
			if (data_json == null)
			{
				return;
			}
			if (data_json.has(PARAM_SDK_CONF))
			{
				mSdkConfJson = data_json.optJSONObject(PARAM_SDK_CONF);
			}
		}

	}

	public SafeJSONObject getResponseJson()
	{
		return mResponseJson;
	}

	public JSONObject getSdkConfJson()
	{
		return mSdkConfJson;
	}

	@Override
	public void parseJson(SafeJSONObject json)
	{
		mResponseJson = json;
		super.parseBaseJson(json);
		// ret is set by parseBaseJson from this reply, so that call must come first.
		if (ret == 0)
		{
			parsePullConfigResponseJson(json);
		}
		else
		{
			Logger.w("YSDK_RSP", "PullNewConfigResponse failed: " + json.toString());
		}

	}
}
