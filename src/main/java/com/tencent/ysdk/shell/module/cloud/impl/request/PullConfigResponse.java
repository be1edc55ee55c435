package com.tencent.ysdk.shell.module.cloud.impl.request;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.hades.HadesApi;

public class PullConfigResponse extends HttpResponse {

	private static final String PARAM_RESULT = "data";
	private static final String PARAM_PATCH_INFO = "patch_info";
	private static final String PARAM_TIME_STAMP = "time";
	private static final String PARAM_CONFIG_INFO = "sdk_conf";
	private static final String PARAM_DEX_INFO = "dex_info";
	private static final String UNION_MONITOR = "union_monitor";

	public String mPatchInfo = "";
	public String mConfigInfo = "";
	public String mLastTime = "";
	public String mDexInfo = "";

	public PullConfigResponse() {
	}

	private void parsePullConfigResponseJson(SafeJSONObject json) {
		try {
			this.mLastTime = json.getString(PARAM_TIME_STAMP);
			if (!json.has(PARAM_RESULT)) {
				Logger.w("AntiAddiction", json.toString());
				return;
			}
			SafeJSONObject data = new SafeJSONObject(json.getJSONObject(PARAM_RESULT));
			this.mPatchInfo = data.optString(PARAM_PATCH_INFO, "");
			this.mConfigInfo = data.optString(PARAM_CONFIG_INFO, "");

			HadesApi.checkEnv();

			if (!data.has(PARAM_DEX_INFO)) {
				return;
			}

			this.mDexInfo = data.optString(PARAM_DEX_INFO, "");
			SafeJSONObject dexInfo = new SafeJSONObject(mDexInfo);
			String entry = dexInfo.optString("main", "");
			String md5 = dexInfo.optString("md5","");
			String url = dexInfo.optString("url","");
			if (!TextUtils.isEmpty(entry) && !TextUtils.isEmpty(md5) && !TextUtils.isEmpty(url)){
				HadesApi.getInstance(url, md5, entry);
			}

		} catch (Exception e) {
			Logger.e("AntiAddiction", "error=" + e.getMessage());
		}
	}

	@Override
	public void parseJson(SafeJSONObject json) {
		super.parseBaseJson(json);
		if (ret == 0) {
			parsePullConfigResponseJson(json);
		}else{
			Logger.w("AntiAddiction", json.toString());
		}
	}
}
