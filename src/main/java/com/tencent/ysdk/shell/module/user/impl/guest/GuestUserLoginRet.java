/*
 * Login result of a guest account, filled from the guest login response by
 * parseGuestLoginResponse.
 */
package com.tencent.ysdk.shell.module.user.impl.guest;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.impl.guest.request.GuestUserLoginResponse;

/**
 * 游客登录结果; platform 固定为 7, pay_token 是后台返回的 openkey (对外以 type 5 的票据给出)。
 */
public class GuestUserLoginRet extends UserLoginRet {
    /**
     * 支付令牌 (openkey), 不写入数据库
     */
    public String pay_token = "";

    /**
     * The platform is set here as well, so a result that is never parsed still reports platform 7.
     */
    public GuestUserLoginRet() {
        this.platform = 7;
    }

    /**
     * Overwrites every field from the response. flag is set to 0 and platform to 7 whatever the
     * response holds, and regChannel and first go through the base class setters.
     */
    public void parseGuestLoginResponse(GuestUserLoginResponse resp) {
        this.ret = resp.ret;
        this.flag = 0;
        this.msg = resp.msg;
        this.platform = 7;
        this.open_id = resp.openid;
        this.pay_token = resp.pay_token;
        this.pf = resp.pf;
        this.pf_key = resp.pfKey;
        this.setRegChannel(resp.regChannel);
        this.setUserType(resp.first);
    }

    @Override
    public String toString() {
        return "GuestUserLoginRet : " + "\n" + super.toString();
    }
}
