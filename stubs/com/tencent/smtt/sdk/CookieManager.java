/* Stand-in for the web engine's cookie store: hands on to android.webkit.CookieManager. */
package com.tencent.smtt.sdk;

public class CookieManager {

    private static CookieManager sInstance;

    private CookieManager() {
    }

    public static synchronized CookieManager getInstance() {
        if (sInstance == null) {
            sInstance = new CookieManager();
        }
        return sInstance;
    }

    private static android.webkit.CookieManager system() {
        return android.webkit.CookieManager.getInstance();
    }

    public void setAcceptCookie(boolean accept) {
        system().setAcceptCookie(accept);
    }

    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        if (webView != null) {
            system().setAcceptThirdPartyCookies(webView.getView(), accept);
        }
    }

    public void setCookie(String url, String value) {
        system().setCookie(url, value);
    }

    public void removeAllCookie() {
        system().removeAllCookies(null);
    }
}
