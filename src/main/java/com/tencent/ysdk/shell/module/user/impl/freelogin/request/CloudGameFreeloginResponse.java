/*
 * Parses the free-login check response into public fields with defaults: empty strings, and 0 for
 * platform and first. The base parse sets ret and msg. The data fields are filled only when ret is
 * 0 and a data object is present; otherwise all of them keep their defaults.
 */
package com.tencent.ysdk.shell.module.user.impl.freelogin.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONObject;

/**
 * CloudCheckLoginV2 回包:
 * {"ret":0,"msg":"..","data":{"openid":"..","accessToken":"..","platform":1|2,"pf":"..",
 * "pfKey":"..","regChannel":"..","first":0|1}}
 * The data fields are read only when ret is 0; a missing key leaves its default.
 */
public class CloudGameFreeloginResponse extends HttpResponse {
    private static final String PARAM_DATA = "data";

    public String openid = "";
    public String accessToken = "";
    public int platform = 0;
    public String pf = "";
    public String pfKey = "";
    public String regChannel = "";
    public int first = 0;

    public CloudGameFreeloginResponse() {
    }

    @Override
    public void parseJson(SafeJSONObject json) {
        // parseBaseJson sets the ret and msg that the check below depends on.
        super.parseBaseJson(json);
        // On any non-zero ret the method returns with every data field still at its default, so a
        // failed check gives an empty openid and accessToken.
        if (ret != 0) {
            Logger.w("YSDK_FREE_LOGIN", "CloudCheckLoginV2 ret=" + ret + ", msg=" + msg);
            return;
        }
        JSONObject data = json.optJSONObject(PARAM_DATA);
        if (data == null) {
            Logger.w("YSDK_FREE_LOGIN", "CloudCheckLoginV2 response has no data");
            return;
        }
        // Each current value is passed as the fallback, so a missing key keeps its default. For
        // example, data {"openid":"x"} gives openid "x" and platform 0, which FreeLoginRet then
        // treats as QQ (1).
        openid = data.optString("openid", openid);
        accessToken = data.optString("accessToken", accessToken);
        platform = data.optInt("platform", platform);
        pf = data.optString("pf", pf);
        pfKey = data.optString("pfKey", pfKey);
        regChannel = data.optString("regChannel", regChannel);
        first = data.optInt("first", first);
    }

    /**
     * The access token is not printed.
     */
    @Override
    public String toString() {
        // Both pfKey and the access token are left out of the printed text.
        return super.toString() + "&openid=" + openid + "&platform=" + platform + "&pf=" + pf
                + "&regChannel=" + regChannel + "&first=" + first;
    }
}
