package com.tencent.ysdk.shell.module.cloud.impl.request;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;

public class PullConfigRequest extends HttpRequest {

	private static final String PATH = "/conf/get_ysdk_update_conf";

	private static final String PARAM_APPID = "appid";
	private static final String PARAM_SCENE = "scene";
	private static final String PARAM_SO_MD5 = "soMd5";
	private static final String PARAM_PRODUCT_MODULE = "productModel";
	private static final String PARAM_OS = "os";
	private static final String PARAM_OS_VERSION = "osVersion";
	private static final String PARAM_SDK_VERSION = "sdkVersion";
	private static final String PARAM_APP_VERSION_NAME = "appVersionName";
	private static final String PARAM_APP_VERSION_CODE = "appVersionCode";
	private static final String PARAM_APN = "apn";
	private static final String PARAM_OPENID = "openid";
	private static final String PARAM_PLATFORM = "platform";
	private static final String PARAM_CHANNEL = "channel";
	private static final String PARAM_REG_CHANNEL = "regChannel";

	private PullConfigRequestPara mPullConfigRequestPara = null;

	private HttpResponseHandler<PullConfigResponse> mResponseHandler = null;

	public PullConfigRequest(PullConfigRequestPara pullConfigRequestPara,
			HttpResponseHandler<PullConfigResponse> responseHandler) {
		super(PATH);

		mPullConfigRequestPara = pullConfigRequestPara;
		this.mResponseHandler = responseHandler;

	}

	private void appendParamsIfNotNull(StringBuilder builder, String param,
			String keyName) {
		if (!TextUtils.isEmpty(param)) {
			builder.append("&");
			builder.append(keyName);
			builder.append("=");
			builder.append(YSDKURLUtils.getUrlEncodeValue(param));
		}
	}

	@Override
	protected String getUrl() {
		StringBuilder builder = new StringBuilder();
		builder.append("?");
		builder.append(PARAM_APPID);
		builder.append("=");
		builder.append(YSDKURLUtils.getUrlEncodeValue(mPullConfigRequestPara.appid));

		builder.append("&");
		builder.append(PARAM_SCENE);
		builder.append("=");
		builder.append(String.valueOf(mPullConfigRequestPara.scene));

		appendParamsIfNotNull(builder, mPullConfigRequestPara.soMd5, PARAM_SO_MD5);
		appendParamsIfNotNull(builder, mPullConfigRequestPara.productModel, PARAM_PRODUCT_MODULE);
		appendParamsIfNotNull(builder, mPullConfigRequestPara.os, PARAM_OS);
		appendParamsIfNotNull(builder, mPullConfigRequestPara.osVersion, PARAM_OS_VERSION);
		appendParamsIfNotNull(builder, mPullConfigRequestPara.sdkVersion, PARAM_SDK_VERSION);
		appendParamsIfNotNull(builder, mPullConfigRequestPara.appVersionName, PARAM_APP_VERSION_NAME);
		if(mPullConfigRequestPara.appVersionCode > 0){
			builder.append("&");
			builder.append(PARAM_APP_VERSION_CODE);
			builder.append("=");
			builder.append(mPullConfigRequestPara.appVersionCode);
		}
		appendParamsIfNotNull(builder, mPullConfigRequestPara.apn, PARAM_APN);
		appendParamsIfNotNull(builder, mPullConfigRequestPara.openid, PARAM_OPENID);
		if (mPullConfigRequestPara.platform > 0) {
			builder.append("&");
			builder.append(PARAM_PLATFORM);
			builder.append("=");
			builder.append(mPullConfigRequestPara.platform);
		}
		appendParamsIfNotNull(builder, mPullConfigRequestPara.channel, PARAM_CHANNEL);
		appendParamsIfNotNull(builder, mPullConfigRequestPara.regChannel, PARAM_REG_CHANNEL);
		
		Logger.d(builder.toString());
		try {
			builder.append(getBaseParams(ePlatform.getEnum(mPullConfigRequestPara.platform), mPullConfigRequestPara.openid));
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
			return "";
		}

        return getBaseUrl() + builder.toString();
	}

	@Override
	protected void onRequestFailure(int flag, String msg) {
		PullConfigResponse httpResponse = new PullConfigResponse();
		httpResponse.parseFailureResponse(flag, msg);

		if (null != mResponseHandler) {
			mResponseHandler.onResponse(httpResponse);
		}
	}

	@Override
	protected void onRequestSuccess(int flag, SafeJSONObject json) {
		PullConfigResponse httpResponse = new PullConfigResponse();
		httpResponse.parseSuccessResponse(flag, json);
		Log.d("YSDK", "request conf: " + PATH);

		if (null != mResponseHandler) {
			mResponseHandler.onResponse(httpResponse);
		}
	}

}
