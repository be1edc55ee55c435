package com.tencent.ysdk.module.user;

/**
 * 登录票据
 * type: 1 QQ access token, 2 QQ pay token, 3 WX access token, 4 WX refresh token,
 * 5 guest pay token (openkey), 6 free-login access token (retyped to 1 or 3 before it is handed out).
 */
public class UserToken {
    public int type = 0;
    public String value = "";
    /**
     * 过期时间, 绝对时间(秒)
     */
    public long expiration = 0L;

    public UserToken() {
    }

    public UserToken(UserToken src) {
        if (src != null) {
            this.type = src.type;
            this.value = src.value;
            this.expiration = src.expiration;
        }
    }

    /**
     * The value is a secret, so only its presence is printed.
     */
    @Override
    public String toString() {
        return "type=" + type + ", value=" + (value == null || value.length() == 0 ? "<empty>" : "<set>")
                + ", expiration=" + expiration;
    }
}
