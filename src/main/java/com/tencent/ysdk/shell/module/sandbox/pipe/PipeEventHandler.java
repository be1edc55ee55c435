package com.tencent.ysdk.shell.module.sandbox.pipe;

import android.text.TextUtils;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.sandbox.SandboxConfig;
import com.tencent.ysdk.shell.module.sandbox.SandboxPayModule;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理宿主应用商店经管道发来的事件（PipeService 与 YSDKApi.pipeEventDispatchEvent 都走这里）：
 * 沙盒环境、登录态、会话、包名写入 SandboxConfig，支付结果交给等待中的沙盒支付。返回 {ret, msg}。
 */
public class PipeEventHandler {
    private static final String TAG = "pipe_plugin";

    /** 进入沙盒环境；可同时带 packageName、isLogin、sessionType、sessionId */
    public static final int EVENT_ENTER_SANDBOX = 101;
    /** 沙盒登录态：isLogin、sessionType、sessionId */
    public static final int EVENT_LOGIN_STATE = 102;
    /** 沙盒内游戏包名：packageName */
    public static final int EVENT_PACKAGE_NAME = 103;
    /** 沙盒支付结果：seq、resultCode、resultMsg、payChannel、payState、provideState、realSaveNum 等 */
    public static final int EVENT_PAY_RESULT = 502;
    /** 沙盒支付要求重新登录：seq */
    public static final int EVENT_PAY_NEED_LOGIN = 503;

    public static final String KEY_IS_LOGIN = "isLogin";
    public static final String KEY_SESSION_TYPE = "sessionType";
    public static final String KEY_SESSION_ID = "sessionId";
    public static final String KEY_PACKAGE_NAME = "packageName";

    private PipeEventHandler() {
    }

    public static Map dispatchEvent(int event, Map args) {
        Logger.d(TAG, "dispatchEvent: " + event);
        Map<String, Object> result = new HashMap<String, Object>();
        boolean handled = true;
        switch (event) {
            case EVENT_ENTER_SANDBOX:
                SandboxConfig.setSandBoxEnv();
                applyLogin(args);
                applyPackageName(args);
                break;
            case EVENT_LOGIN_STATE:
                applyLogin(args);
                break;
            case EVENT_PACKAGE_NAME:
                applyPackageName(args);
                break;
            case EVENT_PAY_RESULT:
            case EVENT_PAY_NEED_LOGIN:
                handled = SandboxPayModule.getInstance().onRemotePayResult(args,
                        event == EVENT_PAY_NEED_LOGIN);
                break;
            default:
                handled = false;
                break;
        }
        result.put("ret", handled ? 0 : -1);
        result.put("msg", handled ? "ok" : "event " + event + " not handled");
        return result;
    }

    private static void applyLogin(Map args) {
        if (args == null) {
            return;
        }
        if (args.containsKey(KEY_IS_LOGIN)) {
            String v = String.valueOf(args.get(KEY_IS_LOGIN));
            SandboxConfig.setLogin("true".equalsIgnoreCase(v) || "1".equals(v));
        }
        String type = value(args, KEY_SESSION_TYPE);
        if (!TextUtils.isEmpty(type)) {
            SandboxConfig.setSessionType(type);
        }
        String id = value(args, KEY_SESSION_ID);
        if (!TextUtils.isEmpty(id)) {
            SandboxConfig.setSessionId(id);
        }
    }

    private static void applyPackageName(Map args) {
        String pkg = value(args, KEY_PACKAGE_NAME);
        if (!TextUtils.isEmpty(pkg)) {
            SandboxConfig.setPackageName(pkg);
        }
    }

    private static String value(Map args, String key) {
        Object v = args == null ? null : args.get(key);
        return v == null ? null : String.valueOf(v);
    }
}
