/*
 * Login platforms, each with a numeric code and two fixed names; getEnum maps a code back to its
 * constant.
 */
package com.tencent.ysdk.framework.common;

/**
 * 登录平台. val() 是与服务端和游戏约定的平台号 (loginplatform、UserLoginRet.platform);
 * pfStr() 是拼 platform 参数用的小写短名, platformStr() 是日志和参数里的平台名.
 */
public enum ePlatform {
    None(0, "none", "None"),
    QQ(1, "qq", "QQ"),
    WX(2, "wx", "WX"),
    MyApp(3, "myapp", "MyApp"),
    Guest(7, "guest", "Guest"),
    FreeLogin(8, "freelogin", "FreeLogin");

    private final int mValue;
    private final String mPf;
    private final String mPlatform;

    ePlatform(int value, String pf, String platform) {
        mValue = value;
        mPf = pf;
        mPlatform = platform;
    }

    public int val() {
        return mValue;
    }

    public String pfStr() {
        return mPf;
    }

    public String platformStr() {
        return mPlatform;
    }

    /**
     * 未知的平台号返回 None (从不返回 null)
     */
    public static ePlatform getEnum(int value) {
        // Scans all six constants in order; codes 4 to 6 have no constant, so getEnum(5) falls
        // through to None, the same result as getEnum(0).
        for (ePlatform platform : values()) {
            if (platform.mValue == value) {
                return platform;
            }
        }
        return None;
    }
}
