package com.tencent.ysdk.shell.module.user.impl.freelogin;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.impl.freelogin.request.CloudGameFreeloginResponse;

/**
 * 免登录结果; platform 为后台返回的平台 (1 QQ, 2 微信), access_token 为该平台的登录票据。
 */
public class FreeLoginRet extends UserLoginRet {
    public String access_token = "";

    public FreeLoginRet() {
    }

    public void parseFreeLoginResponse(CloudGameFreeloginResponse resp) {
        this.ret = resp.ret;
        this.flag = 0;
        this.msg = resp.msg;
        // Only 1 (QQ) and 2 (WX) are free-login platforms; anything else is taken as QQ.
        this.platform = resp.platform == 2 ? 2 : 1;
        this.open_id = resp.openid;
        this.access_token = resp.accessToken;
        this.pf = resp.pf;
        this.pf_key = resp.pfKey;
        this.setRegChannel(resp.regChannel);
        this.setUserType(resp.first);
    }

    @Override
    public String toString() {
        return "FreeLoginRet : " + "\n" + super.toString();
    }
}
