/*
 * Builds the query for fetching the floating-ball menu and hands the outcome to a handler as a
 * GetMenuResponse. getUrl assembles cmd, package name, access token, icon version, menu tag, app
 * id and platform, logs them with the token masked, then appends the shared base parameters.
 * onRequestSuccess and onRequestFailure each parse into a fresh GetMenuResponse and pass it to the
 * handler if one was set.
 */
package com.tencent.ysdk.shell.module.icon.impl.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;

/**
 * 拉取悬浮球菜单数据请求
 */
public class GetMenuRequest extends HttpRequest {
    //基础参数
    private static final String PATH = "/icon/myapp_game_assist_menu";
    private static final String PARAM_CMD = "cmd";
    private static final String PARAM_PACKAGE_NAME = "pkg_name";
    private static final String PARAM_ACCESSTOKEN = "access_token";
    private static final String PARAM_ICON_OPENAPPID = "openappid";
    private static final String PARAM_ICON_MENU_TAG = "menu_tag";
    private static final String PARAM_ICON_VERSION = "icon_version";
    private static final String PARAM_TEMP_PLATFORM = "pf";
    //cmd命令
    private static final String PARAM_CMD_VALUE = "get_menu";

    private ePlatform mPlatform;
    private String mOpenId;
    private String mAccessToken;
    private String mMenuTag;
    private HttpResponseHandler<GetMenuResponse> mResponseHandler;

    /**
     * 构造器：构造获取数据请求
     */
    public GetMenuRequest(ePlatform platform, String openId, String accessToken, String menuTag, HttpResponseHandler<GetMenuResponse> handler) {
        super(PATH);
        mPlatform = platform;
        mOpenId = openId;
        mAccessToken = accessToken;
        mMenuTag = menuTag;
        mResponseHandler = handler;
    }

    @Override
    protected String getUrl() {
        StringBuilder builder;
        builder = new StringBuilder();
        // Package name, token and menu tag are URL-encoded; cmd, icon version, app id and platform
        // value are appended unencoded.
        builder.append(PARAM_CMD).append("=").append(PARAM_CMD_VALUE).append("&")
                .append(PARAM_PACKAGE_NAME).append("=")
                .append(YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getApplicationContext().getPackageName())).append("&");
        builder.append(PARAM_ACCESSTOKEN).append("=").append(YSDKURLUtils.getUrlEncodeValue(mAccessToken)).append("&");
        builder.append(PARAM_ICON_VERSION).append("=").append(IconApiImpl.getInstance().getIconVersion()).append("&");
        //悬浮球菜单tag
        builder.append(PARAM_ICON_MENU_TAG).append("=").append(YSDKURLUtils.getUrlEncodeValue(mMenuTag)).append("&")
                .append(PARAM_ICON_OPENAPPID).append("=").append(YSDKSystem.getInstance().getQQAppId())
                .append("&").append(PARAM_TEMP_PLATFORM).append("=").append(mPlatform.val());
        //日志中隐藏access_token
        Logger.d(builder.toString().replace(PARAM_ACCESSTOKEN + "=" + YSDKURLUtils.getUrlEncodeValue(mAccessToken),
                PARAM_ACCESSTOKEN + "=***"));
        // The log above is written before the base parameters are added. If getBaseParams throws,
        // the method returns an empty string instead of a URL.
        try {
            builder.append(getBaseParams(mPlatform, mOpenId));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        // The query follows the base URL after a question mark, starting as
        // cmd=get_menu&pkg_name=...
        return getBaseUrl() + "?" + builder.toString();
    }

    @Override
    protected void onRequestFailure(int code, String desc) {
        // Failures are also turned into a response object, so the handler learns of them through
        // the same onResponse call as successes.
        GetMenuResponse response = new GetMenuResponse();
        response.parseFailureResponse(code, desc);

        // With no handler the parsed result is dropped.
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestSuccess(int statusCode, SafeJSONObject jsonObj) {
        GetMenuResponse response = new GetMenuResponse();
        response.parseSuccessResponse(statusCode, jsonObj);

        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }
}
