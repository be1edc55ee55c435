/*
 * Holds a WeChat login result, extending UserLoginRet with token, code, refresh and nickname
 * fields. parseWXLoginResponse fills these fields from a login response. Expiry times are stored
 * as absolute epoch seconds, so they can be compared with the current time directly.
 */
package com.tencent.ysdk.shell.module.user.impl.wx;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserLoginResponse;

public class WXUserLoginRet extends UserLoginRet {
    /**
     * 微信授权的ticket
     */
    public String access_token = "";
    public long access_token_expire = 0L;
    /**
     * 微信授权后返回的code
     */
    public String wx_code = "";
    public String refresh_token = "";
    public long refresh_token_expire = 0L;
    /**
     * 微信用户的昵称
     */
    public String nick_name = "";

    public WXUserLoginRet() {
        this.platform = 2;
    }

    /**
     * resp must be non-null. Example with a current time of 1,700,000 s: resp.expired 0 gives an
     * access_token_expire of 1,707,200 (the two-hour default), and resp.expired 3600 gives
     * 1,703,600.
     */
    protected void parseWXLoginResponse(WXUserLoginResponse resp) {
        this.ret = resp.ret;
        this.flag = 0;
        this.msg = "wx first login succ, get login info!";
        this.platform = 2;

        this.access_token = resp.accessToken;
        // Divided by 1000 to get seconds, the unit of both expiry fields.
        long cur_time = System.currentTimeMillis() / 1000L;
        this.access_token_expire = cur_time + (resp.expired > 0 ? resp.expired : 2 * 60 * 60);
        this.open_id = resp.openid;
        this.pf = resp.pf;
        this.pf_key = resp.pfKey;
        this.nick_name = resp.nick_name;

        this.refresh_token = resp.refreshToken;
        // Only set while still 0, so parsing again into the same object keeps the first 30-day
        // (2,592,000 s) deadline.
        if (this.refresh_token_expire == 0) {
            this.refresh_token_expire = cur_time + 30 * 24 * 60 * 60;
        }

        this.setRegChannel(resp.regChannel);
        this.setUserType(resp.first);
    }

    @Override
    public String toString() {
        String ret = "";

        ret += "wx_code : " + this.wx_code + "\n";
        ret += "access_token : " + this.access_token + "\n";
        ret += "access_token_expire : " + this.access_token_expire + "\n";
        ret += "nick_name :" + this.nick_name + "\n";
        ret += "refresh_token :" + this.refresh_token + "\n";
        ret += "refresh_token_expire" + this.refresh_token_expire + "\n";
        return "WXUserLoginRet : " + "\n" + super.toString() + ret;
    }
}
