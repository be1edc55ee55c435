package com.tencent.ysdk.shell.framework.request;

/**
 * YSDKServer 的传输层回调 (在请求所在的工作线程回调).
 * onSuccess: HTTP 2xx 及回包正文; onFailure: 其他状态码及正文, 连接失败时 statusCode 为 0.
 */
public abstract class HTTPRequestHandler {
    public abstract void onSuccess(int statusCode, String responseBody);

    public abstract void onFailure(int statusCode, String responseBody);
}
