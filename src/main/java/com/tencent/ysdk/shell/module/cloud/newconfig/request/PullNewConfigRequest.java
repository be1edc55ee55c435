/*
 * Builds the config-pull request for a fixed path and turns each outcome into a
 * PullNewConfigResponse for the caller. getUrl builds the query from the QQ app id and from the
 * platform and open id in the login record. The success and failure callbacks both wrap the result
 * in a new response object and pass it to the handler given at construction, so callers read the
 * outcome only through that handler.
 */
package com.tencent.ysdk.shell.module.cloud.newconfig.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

public class PullNewConfigRequest extends HttpRequest
{
	private static final String PATH = "/conf/get_conf";
	private static final String PARAM_OPEN_APPID = "openappid";
	/**
	 * Receives both success and failure responses; may be null.
	 */
	private HttpResponseHandler<PullNewConfigResponse> mHandler;

	public PullNewConfigRequest(HttpResponseHandler<PullNewConfigResponse> handler)
	{
		super(PATH);
		this.mHandler = handler;
	}

	@Override
	protected String getUrl()
	{
		// If any step below throws, the exception is reported and the URL is still returned with
		// whatever was appended before the failure, which may be only the base URL and "?".
		StringBuilder urlParamBuilder = new StringBuilder();
		try
		{
			String qqAppid = YSDKSystem.getInstance().getQQAppId();
			urlParamBuilder.append(PARAM_OPEN_APPID).append("=").append(qqAppid);

			UserLoginRet ret = UserApi.getInstance().getLoginRecord();

			String baseParams = this.getBaseParams(ePlatform.getEnum(ret.platform), ret.open_id);
			urlParamBuilder.append(baseParams);
		}
		catch (Exception e)
		{
			StatHelper.reportStatError(null, e);
		}

		String url = getBaseUrl() + "?" + urlParamBuilder.toString();
		return url;
	}

	@Override
	protected void onRequestFailure(int statusCode, String errorMsg)
	{
		HttpResponse response = new PullNewConfigResponse();
		response.parseFailureResponse(statusCode, errorMsg);

		// The raw cast below lets the HttpResponse-typed variable reach a handler declared for
		// PullNewConfigResponse; with a null handler the response is built and then dropped.
		if (mHandler != null)
		{
			((HttpResponseHandler) mHandler).onResponse(response);
		}
	}

	@Override
	protected void onRequestSuccess(int statusCode, SafeJSONObject json)
	{
		HttpResponse response = new PullNewConfigResponse();
		response.parseSuccessResponse(statusCode, json);

		if (mHandler != null)
		{
			((HttpResponseHandler) mHandler).onResponse(response);
		}
	}
}
