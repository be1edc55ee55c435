package com.tencent.ysdk.shell.framework.config;

/**
 * 配置读取的静态入口, 委托给 ConfigManager (缓存 -> 云配置 openid/plat/all -> ysdkconf.ini -> 默认值)
 */
public class Config {
    private Config() {
    }

    /**
     * 加载 ysdkconf.ini 并绑定云配置存储, 读取前调用
     */
    public static boolean init() {
        return ConfigManager.getInstance().init();
    }

    public static String readConfig(String key, String defaultValue) {
        return ConfigManager.getInstance().readConfig(key, defaultValue);
    }

    public static int readConfig(String key, int defaultValue) {
        return ConfigManager.getInstance().readConfig(key, defaultValue);
    }

    /**
     * 只有 "true"/"false" (不区分大小写) 有效, 其他值返回 defaultValue
     */
    public static boolean isSwitchEnabled(String key, boolean defaultValue) {
        return ConfigManager.getInstance().isSwitchEnabled(key, defaultValue);
    }

    public static void printAllConfig() {
        ConfigManager.getInstance().printAllConfig();
    }
}
