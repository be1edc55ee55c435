package com.tencent.ysdk.module.user;

import java.util.Vector;

/**
 * 登录结果, 回调给游戏的 OnLoginNotify 以及 getLoginRecord 都使用该结构。
 * A fresh object is a failure (ret 1, flag -1) until a module fills it in.
 */
public class UserLoginRet {
    public int ret = 1;
    public int flag = -1;
    public String msg = "";
    /**
     * ePlatform 的值: 0 None, 1 QQ, 2 WX, 7 Guest, 8 FreeLogin
     */
    public int platform = 0;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    /**
     * 票据列表, 从不为 null
     */
    public Vector<UserToken> token = new Vector<UserToken>();
    /**
     * 后台返回的原始错误码
     */
    public int errorCode = 0;
    /**
     * 毫秒
     */
    public long create_timestamp = 0L;
    public long update_timestamp = 0L;

    private String regChannel = "";
    /**
     * 是否首次登录 (后台的 first 字段)
     */
    private int userType = 0;
    /**
     * 0 用户登录, 1 自动/检查登录, 2 定时登录, 3 登出
     */
    private int loginType = 0;

    public UserLoginRet() {
    }

    /**
     * A null source gives a fresh (failed) record.
     */
    public UserLoginRet(UserLoginRet src) {
        copy(src);
    }

    /**
     * Copies every field; the tokens are copied one by one, so the two records share no token
     * object. A null source leaves this record unchanged.
     */
    public void copy(UserLoginRet src) {
        if (src == null || src == this) {
            return;
        }
        this.ret = src.ret;
        this.flag = src.flag;
        this.msg = src.msg;
        this.platform = src.platform;
        this.open_id = src.open_id;
        this.pf = src.pf;
        this.pf_key = src.pf_key;
        this.errorCode = src.errorCode;
        this.create_timestamp = src.create_timestamp;
        this.update_timestamp = src.update_timestamp;
        this.regChannel = src.regChannel;
        this.userType = src.userType;
        this.loginType = src.loginType;
        Vector<UserToken> tokens = new Vector<UserToken>();
        if (src.token != null) {
            for (UserToken t : src.token) {
                if (t != null) {
                    tokens.add(new UserToken(t));
                }
            }
        }
        this.token = tokens;
    }

    /**
     * QQ 取 type 1, 微信取 type 3, 游客取 type 5, 免登录(未改写前)取 type 6。
     */
    public String getAccessToken() {
        switch (platform) {
            case 1:
                return getTokenValue(1);
            case 2:
                return getTokenValue(3);
            case 7:
                return getTokenValue(5);
            case 8:
                return getTokenValue(6);
            default:
                return "";
        }
    }

    /**
     * QQ 取 type 2 (免登录的 QQ 记录只有 access token, 则取 type 1), 微信取 access token (type 3),
     * 游客取 type 5。
     */
    public String getPayToken() {
        switch (platform) {
            case 1:
                String payToken = getTokenValue(2);
                return payToken.length() > 0 ? payToken : getTokenValue(1);
            case 2:
                return getTokenValue(3);
            case 7:
                return getTokenValue(5);
            case 8:
                return getTokenValue(6);
            default:
                return "";
        }
    }

    /**
     * Never null: when no token of that type is held, a detached empty token of that type is
     * returned, so callers may read or retype it safely (the record itself is not changed).
     */
    public UserToken getTokenByType(int type) {
        if (token != null) {
            for (UserToken t : token) {
                if (t != null && t.type == type) {
                    return t;
                }
            }
        }
        UserToken empty = new UserToken();
        empty.type = type;
        return empty;
    }

    private String getTokenValue(int type) {
        String value = getTokenByType(type).value;
        return value == null ? "" : value;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getRegChannel() {
        return regChannel;
    }

    public void setRegChannel(String regChannel) {
        this.regChannel = regChannel == null ? "" : regChannel;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Token values are secrets and are not printed, only their types.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ret : ").append(ret).append("\n");
        sb.append("flag : ").append(flag).append("\n");
        sb.append("msg : ").append(msg).append("\n");
        sb.append("platform : ").append(platform).append("\n");
        sb.append("open_id : ").append(open_id).append("\n");
        sb.append("pf : ").append(pf).append("\n");
        sb.append("regChannel : ").append(regChannel).append("\n");
        sb.append("userType : ").append(userType).append("\n");
        sb.append("loginType : ").append(loginType).append("\n");
        sb.append("token types :");
        if (token != null) {
            for (UserToken t : token) {
                if (t != null) {
                    sb.append(" ").append(t.type);
                }
            }
        }
        sb.append("\n");
        return sb.toString();
    }
}
