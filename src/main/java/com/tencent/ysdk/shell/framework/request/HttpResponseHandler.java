package com.tencent.ysdk.shell.framework.request;

/**
 * 解析后的业务回包回调; T 通常是 HttpResponse 的子类 (不加上界, 原始类型实现可按 Object 接收)
 */
public interface HttpResponseHandler<T> {
    void onResponse(T response);
}
