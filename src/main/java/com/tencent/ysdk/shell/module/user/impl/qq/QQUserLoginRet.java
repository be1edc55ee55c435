package com.tencent.ysdk.shell.module.user.impl.qq;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.impl.qq.request.QQUserCheckResponse;

/**
 * Login result for QQ; platform is always 1 for this type. Expiry fields hold absolute times in
 * seconds.
 */
public class QQUserLoginRet extends UserLoginRet {
    /**
     * QQ授权的access token
     */
    public String access_token = "";
    public long access_token_expire = 0L;
    /**
     * QQ支付用的pay token
     */
    public String pay_token = "";
    public long pay_token_expire = 0L;

    public QQUserLoginRet() {
        this.platform = 1;
    }

    /**
     * Takes the server's answer to the token check. The tokens and open_id from the QQ sign-in
     * are kept; pf, pf_key, register channel and first-login flag come from the server.
     */
    public void parseQQLoginResponse(QQUserCheckResponse resp) {
        this.ret = resp.ret;
        this.flag = 0;
        this.msg = "qq login succ, check token info!";
        this.platform = 1;

        // An empty server value keeps the one from the QQ sign-in.
        if (resp.pf != null && resp.pf.length() > 0) {
            this.pf = resp.pf;
        }
        if (resp.pfKey != null && resp.pfKey.length() > 0) {
            this.pf_key = resp.pfKey;
        }
        this.setRegChannel(resp.regChannel);
        this.setUserType(resp.first);
    }

    @Override
    public String toString() {
        String ret = "";

        ret += "access_token : " + this.access_token + "\n";
        ret += "access_token_expire : " + this.access_token_expire + "\n";
        ret += "pay_token : " + this.pay_token + "\n";
        ret += "pay_token_expire : " + this.pay_token_expire + "\n";
        return "QQUserLoginRet : " + "\n" + super.toString() + ret;
    }
}
