package com.tencent.ysdk.shell.framework.request;

/**
 * 域名解析入口. 这里没有 HttpDNS 服务, 域名原样作为 URL 前缀返回.
 */
public class HttpDNSManager {
    private static volatile HttpDNSManager sInstance;

    private HttpDNSManager() {
    }

    public static HttpDNSManager getInstance() {
        if (sInstance == null) {
            synchronized (HttpDNSManager.class) {
                if (sInstance == null) {
                    sInstance = new HttpDNSManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * @param domain 形如 "http://127.0.0.1:8080" 的域名前缀
     * @return 请求 URL 的前缀, 末尾的 "/" 会去掉 (path 自带 "/")
     */
    public String getHttpDns(String domain) {
        if (domain == null) {
            return "";
        }
        String base = domain.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }
}
