package com.tencent.ysdk.shell.framework.request;

import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

/**
 * 服务端回包基类. 公共字段: ret (0 成功), flag (业务码, 缺省同 ret), msg.
 * 成功回包交给子类 parseJson, 子类先调 parseBaseJson 再读自己的字段.
 */
public abstract class HttpResponse {
    /** 网络或解析失败时的 ret */
    public static final int RET_FAILURE = 1;

    public int ret = RET_FAILURE;
    public int flag = -1;
    public String msg = "";

    /**
     * 读 ret、flag、msg; 没有 flag 时取 ret
     */
    public void parseBaseJson(SafeJSONObject json) {
        if (json == null) {
            return;
        }
        ret = json.optInt("ret", RET_FAILURE);
        flag = json.optInt("flag", ret);
        msg = json.optString("msg", "");
    }

    /**
     * 请求拿到 JSON 回包 (含 ret) 后调用
     */
    public void parseSuccessResponse(int code, SafeJSONObject json) {
        if (json == null) {
            parseFailureResponse(code, "empty response");
            return;
        }
        parseJson(json);
    }

    /**
     * 请求失败: ret 置为失败, flag 为错误码, msg 为说明或原始回包
     */
    public void parseFailureResponse(int code, String message) {
        ret = RET_FAILURE;
        flag = code;
        msg = message == null ? "" : message;
    }

    public abstract void parseJson(SafeJSONObject json);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{ret=" + ret + ", flag=" + flag + ", msg=" + msg + "}";
    }
}
