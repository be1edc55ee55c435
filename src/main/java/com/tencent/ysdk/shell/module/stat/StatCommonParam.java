package com.tencent.ysdk.shell.module.stat;

import com.tencent.ysdk.shell.framework.YSDKLifeCycle;
import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 每条事件都带的公共参数。序号在一个会话内递增，新会话（热启动）时重置。
 */
public class StatCommonParam {
    private static final AtomicInteger sSequenceId = new AtomicInteger(0);

    public static void resetSequenceId() {
        sSequenceId.set(0);
    }

    public static int nextSequenceId() {
        return sSequenceId.incrementAndGet();
    }

    public static Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<String, String>();
        YSDKSystem system = YSDKSystem.getInstance();
        params.put("seq_id", String.valueOf(nextSequenceId()));
        params.put("session_id", YSDKLifeCycle.getSessionId());
        params.put("sdk_version", system.getVersion());
        params.put("qq_appid", system.getQQAppId());
        params.put("wx_appid", system.getWXAppId());
        if (system.getApplicationContext() != null) {
            params.put("channel", system.getChannelId());
        }
        return params;
    }
}
