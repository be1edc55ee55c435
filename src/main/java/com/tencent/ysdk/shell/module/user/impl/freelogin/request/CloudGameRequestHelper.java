package com.tencent.ysdk.shell.module.user.impl.freelogin.request;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;

/**
 * 云游戏后台请求地址: 与其它请求同一个域名 (YSDK_URL), 路径为 "/cmd/<命令字>"。
 * The URL ends with "?", so callers may append "&key=value" parameters directly.
 */
public class CloudGameRequestHelper {
    private static final String CMD_PATH = "/cmd/";

    /**
     * @param cmd 命令字, 如 CloudCheckLoginV2, GetMidasOfferid, PayInfoEncode
     * @return "<domain>/cmd/<cmd>?", or "" when no domain is configured
     */
    public static String genReqUrl(String cmd) {
        String domain = YSDKSystem.getInstance().getDomain();
        if (YSDKTextUtils.ckIsEmpty(domain)) {
            Logger.e("YSDK_FREE_LOGIN", "Domain is not found in config file");
            return "";
        }
        while (domain.endsWith("/")) {
            domain = domain.substring(0, domain.length() - 1);
        }
        return domain + CMD_PATH + cmd + "?";
    }
}
