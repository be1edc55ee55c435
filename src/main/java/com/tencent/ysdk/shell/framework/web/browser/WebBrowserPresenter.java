package com.tencent.ysdk.shell.framework.web.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.verification.UserTips;
import com.tencent.ysdk.shell.framework.web.WebViewStatHelper;
import com.tencent.ysdk.shell.framework.web.jsbridge.BaseJsBridgeProxy;
import com.tencent.ysdk.shell.framework.web.jsbridge.YYBJsBridgeProxy;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;
import com.tencent.ysdk.shell.module.launchgift.LaunchGiftInnerApi;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Set;

/**
 * Holds the per-browser state that the two inner clients share: the bridge, the pending upload
 * callbacks, the delayed-show flag, the history flag and the listener.
 */
final class WebBrowserPresenter implements WebBrowserContract.Presenter {

    private final static String TAG = "WebBrowserPresenter";
    private static final String URL_USER_AGENT_ICON_VERSION = "GameIcon";
    private static final String URL_PARA_YSDK_VERSION = "YSDKVersion";
    private static final String URL_USER_AGENT_JSBRIDGE_VERSION = "JVersion";
    /**
     * onActivityResult handles only results that carry this request code. The host activity has to
     * pass its results through for a pick to reach the page.
     */
    protected static final int REQUEST_CODE_FILE_PICKER = 51426;
    /**
     * The single-Uri callback comes from the openFileChooser overloads, and the array callback
     * from onShowFileChooser. openFileInput sets both fields on each call, so after a launch only
     * one of them is non-null.
     */
    protected ValueCallback<Uri> mFileUploadCallbackFirst;
    protected ValueCallback<Uri[]> mFileUploadCallbackSecond;

    private final WebBrowserContract.View mWebBrowserView;
    private Context mContext;
    private int mType;
    /**
     * Changes only when extraData contains the key, so a true value carries over to later loads
     * that do not send it.
     */
    private boolean mIsShowedDelay = false;
    private YYBJsBridgeProxy mJsBridge;
    private YSDKWebBrowser.OnBrowserStateChangeListener listener;
    /**
     * Set after each loadURL and cleared by the next doUpdateVisitedHistory. This way the history
     * recorded before the new URL is dropped once that URL is committed.
     */
    private boolean needClearHistory;

    /**
     * Registers itself with the view so the view can call back, for example onBrowserClose from
     * closeH5.
     */
    public WebBrowserPresenter(@NonNull WebBrowserContract.View webBrowserView, int type) {
        mWebBrowserView = webBrowserView;
        mContext = mWebBrowserView.getContext();
        mType = type;
        mWebBrowserView.setPresenter(this);
    }

    private void asyncClearHistory() {
        needClearHistory = true;
    }

    public YYBJsBridgeProxy getJsBridge() {
        return mJsBridge;
    }

    @Override
    public int getWebViewType() {
        return mType;
    }

    @Override
    public void initJSBridge() {
        mJsBridge = new YYBJsBridgeProxy(mWebBrowserView.getWebView(), mContext, mType);
        mWebBrowserView.getWebView().setWebChromeClient(new MyWebChromeClient(mJsBridge, mContext));

        // 移除系统默认注入的JS接口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebBrowserView.getWebView().removeJavascriptInterface("searchBoxJavaBridge_");
            mWebBrowserView.getWebView().removeJavascriptInterface("accessibility");
            mWebBrowserView.getWebView().removeJavascriptInterface("accessibilityTraversal");
        }
    }

    @Override
    public void initWebViewSettings() {
        WebSettings webSetting = mWebBrowserView.getWebView().getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(false);
        webSetting.setDatabaseEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        // getDir with mode 0 (private) creates the folder "database" under the app's data
        // directory if it is missing.
        webSetting.setDatabasePath(mWebBrowserView.getWebView().getContext().getApplicationContext().getDir("database", 0).getPath());
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // 8388608 bytes is 8 × 1024 × 1024, which is 8 MiB.
        webSetting.setAppCacheMaxSize(8388608);
        webSetting.setAppCachePath(mWebBrowserView.getWebView().getContext().getApplicationContext().getCacheDir().getAbsolutePath());
        webSetting.setAppCacheEnabled(true);
        mWebBrowserView.getWebView().setWebViewClient(new MyWebViewClient());
        mWebBrowserView.getWebView().setDownloadListener(new MyWebViewDownloadListener());

        // Debugging can be toggled only on API 20 and above. The config switch defaults to false,
        // and when on, the user also sees a tip.
        if (Build.VERSION.SDK_INT > 19) {
            if (Config.isSwitchEnabled("YSDK_ICON_WEBVIEW_DEBUG", false)) {
                mWebBrowserView.getWebView().setWebContentsDebuggingEnabled(true);
                UserTips.showIconJSDebug();
            } else {
                mWebBrowserView.getWebView().setWebContentsDebuggingEnabled(false);
            }
        }

        mWebBrowserView.getWebView().getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebBrowserView.getWebView().getSettings().setAppCacheEnabled(true);
        mWebBrowserView.getWebView().getSettings().setAllowFileAccess(false);

        // The extension is appended with no separator. For example, an old UA "Mozilla/5.0 X"
        // becomes "Mozilla/5.0 XYSDKVersion/<ver>/GameIcon/<iconVer>/JVersion/1.1.0". An empty old
        // UA is replaced by the extension alone.
        String uaOld = mWebBrowserView.getWebView().getSettings().getUserAgentString();
        String uaExt = URL_PARA_YSDK_VERSION + "/" + YSDKSystem.getInstance().getVersion() + "/"
                + URL_USER_AGENT_ICON_VERSION + "/" + IconApiImpl.getInstance().getIconVersion() + "/"
                + URL_USER_AGENT_JSBRIDGE_VERSION + "/" + "1.1.0";
        String newUA = YSDKTextUtils.ckIsEmpty(uaOld) ? uaExt : uaOld + uaExt;

        mWebBrowserView.getWebView().getSettings().setUserAgentString(newUA);
    }

    @Override
    public void loadURL(String url) {
        // Both short overloads pass null cookies and null extra data down to the three-argument
        // form.
        loadURL(url, null);
    }

    @Override
    public void loadURL(String url, HashMap<String, String> cookies) {
        loadURL(url, cookies, null);
    }

    @Override
    public void loadURL(String url, HashMap<String, String> cookies, HashMap<String, String> extraData) {
        boolean isAlpha = TextUtils.isEmpty(url) ? false : url.contains("alpha=0");
        if (isAlpha) {
            mWebBrowserView.setSize(-1f, -1f);
        }

        mWebBrowserView.buildWindow();

        // Cookies are written before loadUrl, so the first request already carries them.
        synCookies(mWebBrowserView.getWebView().getContext(), url, cookies);
        if (YSDKSystem.getInstance().isDebug()) {
            Logger.d(YSDKWebBrowser.TAG, url);
        }

        mWebBrowserView.setExtraData(extraData);
        if (extraData != null && extraData.containsKey("webview_showed_delay")) {
            // Boolean.valueOf returns true only for "true" in any letter case. Any other value,
            // including null, gives false.
            mIsShowedDelay = Boolean.valueOf(extraData.get("webview_showed_delay"));
        }

        mWebBrowserView.getWebView().setBackgroundColor(isAlpha ? Color.TRANSPARENT : Color.WHITE);
        // Type 8 or delayed pages start hidden. onPageStarted and onPageFinished make the view
        // visible again.
        if (mType == 8 || mIsShowedDelay) {
            mWebBrowserView.getView().setVisibility(View.GONE);
        }
        mWebBrowserView.getWebView().loadUrl(url);
        // Only sets the flag, because the history entry for the new URL does not exist yet.
        // doUpdateVisitedHistory does the clearing.
        asyncClearHistory();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(YSDKWebBrowser.TAG, "onActivityResult");

        if (requestCode == REQUEST_CODE_FILE_PICKER) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    handleFilePickerSucc(data);
                } else {
                    handleFilePickerFail();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the manager entry by this presenter's own type, while the close type passed in only
     * goes to the listener. If the bridge is null because start() never ran, the exception is
     * printed and the listener is not called.
     */
    @Override
    public void onBrowserClose(int type) {
        try {
            YSDKWebBrowserManager.destroyByType(mType);
            mJsBridge.onWebViewClose();
            if (listener != null) {
                listener.onClose(type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Throws if initJSBridge has not run yet. onResume below has the same requirement.
        mJsBridge.onPause();
    }

    @Override
    public void onResume() {
        mJsBridge.onResume();
    }

    @Override
    public void regOnBrowserStateChangeListener(YSDKWebBrowser.OnBrowserStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void removeCookie(Context context) {
        // Clears every cookie in the shared CookieManager, not only those written by synCookies.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void start() {
        // Settings come first because they install the page client. The bridge then installs the
        // chrome client and sets mJsBridge.
        this.initWebViewSettings();
        this.initJSBridge();
    }

    /**
     * Example: ("pf", "1", ".qq.com") gives "pf=1; path=/; domain=.qq.com", while a null domain
     * gives just "pf=1".
     */
    private static String getSetCookieSring(String name, String value, String domain) {
        String setCookieString = name + "=" + value;
        if (domain != null) {
            setCookieString += ("; path=/");
            setCookieString += ("; domain=" + domain);
        }

        return setCookieString;
    }

    /**
     * Completes whichever request is pending with null, checking the single-Uri callback first,
     * and clears it so the same callback is not answered twice.
     */
    private void handleFilePickerFail() {
        if (mFileUploadCallbackFirst != null) {
            mFileUploadCallbackFirst.onReceiveValue(null);
            mFileUploadCallbackFirst = null;
        } else if (mFileUploadCallbackSecond != null) {
            mFileUploadCallbackSecond.onReceiveValue(null);
            mFileUploadCallbackSecond = null;
        }
    }

    /**
     * A null intent counts as a cancel. The single-Uri callback gets data.getData(). The array
     * callback gets the one data string URI, or else every ClipData item on API 16+, or else null.
     * Example: three picked files with no data string give an array of 3 URIs.
     */
    private void handleFilePickerSucc(Intent data) {
        if (data == null) {
            handleFilePickerFail();
            return;
        }

        if (mFileUploadCallbackFirst != null) {
            mFileUploadCallbackFirst.onReceiveValue(data.getData());
            mFileUploadCallbackFirst = null;
        } else if (mFileUploadCallbackSecond != null) {
            Uri[] results = null;

            try {
                if (null != data.getDataString()) {
                    results = new Uri[]{Uri.parse(data.getDataString())};
                } else if (Build.VERSION.SDK_INT >= 16) {

                    if (data.getClipData() != null) {
                        final int numSelectedFiles = data.getClipData().getItemCount();
                        results = new Uri[numSelectedFiles];
                        for (int i = 0; i < numSelectedFiles; i++) {
                            results[i] = data.getClipData().getItemAt(i).getUri();
                        }
                    }
                }
            } catch (Exception e) {
                // do nothing
            }
            mFileUploadCallbackSecond.onReceiveValue(results);
            mFileUploadCallbackSecond = null;
        }
    }

    private void synCookies(Context context, String url, HashMap<String, String> cookies) {
        // Returns early for an empty URL or a URL without a host, for example "about:blank", and
        // then writes no cookies.
        if (YSDKTextUtils.ckIsEmpty(url)) {
            return;
        }
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are accepted for this WebView.
        cookieManager.setAcceptThirdPartyCookies(mWebBrowserView.getWebView(), true);

        Uri uri = Uri.parse(url);
        String domain = ".qq.com";
        String host = uri.getHost();
        if (host == null) {
            return;
        }

        // Example: host "game.qq.com" ends with ".qq.com" and gets cookies. Host "qq.com" does not
        // match and gets none.
        if (uri.getHost().toLowerCase().endsWith(domain)) {

            String pkgName = context.getPackageName();
            UserLoginRet record = UserApi.getInstance().getLoginRecord();
            String appid = null;
            String logintype = "MOBILEQ";
            // 使用WX还是QQ
            // LOGIN_TYPE_QQ 及其他
            if (1 == record.platform || 2 != record.platform) {
                appid = YSDKSystem.getInstance().getQQAppId();
            }
            // LOGIN_TYPE_WX
            else {
                logintype = "WX";
                appid = YSDKSystem.getInstance().getWXAppId();
            }

            // 设置自定义cookie
            if (cookies != null) {
                Set<String> cookieKeys = cookies.keySet();
                for (String key : cookieKeys) {
                    String value = cookies.get(key);
                    // Entries with an empty key or value are skipped instead of writing a blank
                    // cookie.
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                        continue;
                    }

                    // Custom cookies are written first. A custom key that matches a platform name,
                    // such as "openid", is overwritten by the platform value below, since both use
                    // the same domain and path.
                    String cookie = getSetCookieSring(key, value, domain);
                    cookieManager.setCookie(url, cookie);
                }
            }

            // YSDK平台定义的cookie
            cookieManager.setCookie(url, getSetCookieSring("yyb_guid", String.valueOf(LaunchGiftInnerApi.getYYB_GUID()), domain));
            cookieManager.setCookie(url, getSetCookieSring("game_uid", String.valueOf(LaunchGiftInnerApi.getGameUID()), domain));
            cookieManager.setCookie(url, getSetCookieSring("pf", String.valueOf(record.platform), domain));
            cookieManager.setCookie(url, getSetCookieSring("logintype", logintype, domain));
            cookieManager.setCookie(url, getSetCookieSring("openid", record.open_id, domain));
            // "; secure" limits the token cookie to HTTPS requests.
            cookieManager.setCookie(url, getSetCookieSring("access_token", record.getAccessToken(), domain) + "; secure");
            cookieManager.setCookie(url, getSetCookieSring("pkg_name", pkgName, domain));
            cookieManager.setCookie(url, getSetCookieSring("appid", appid, domain));

            // Flushes the cookies written above to storage.
            CookieSyncManager.getInstance().sync();
        } else {
            Logger.d("host is not qq.com");
        }
    }

    /**
     * Downloads are not handled in the page. The URL goes to any app that handles ACTION_VIEW.
     * NEW_TASK is needed because the context may not be an Activity.
     */
    private class MyWebViewDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mWebBrowserView.getWebView().getContext().startActivity(intent);
        }
    }

    final class MyWebChromeClient extends WebChromeClient {

        public BaseJsBridgeProxy mJsBridgeProxy = null;
        public Context mContext;

        public MyWebChromeClient(BaseJsBridgeProxy jsBridgeProxy, Context context) {
            mJsBridgeProxy = jsBridgeProxy;
            mContext = context;
        }

        public boolean handleConsoleMessage(String message) {
            if (YSDKTextUtils.ckIsEmpty(message)) {
                return false;
            }

            if (message.startsWith("http") || message.startsWith("https")) {
                return false;
            }

            if (message.startsWith("jsb://")) {
                if (mJsBridgeProxy != null)
                    mJsBridgeProxy.invoke(message);
                return true;
            } else if (message.equals("about:blank;") || message.equals("about:blank")) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage message) {
            if (message == null)
                return false;

            // The result is ignored, and any non-null message is reported as handled.
            handleConsoleMessage(message.message());
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Confirms the alert at once without showing a dialog. Returning true stops the
            // default dialog.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                  JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        /**
         * The chooser parameters are not used. Returning true means the callback will be answered
         * later from onActivityResult.
         */
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            openFileInput(null, filePathCallback, false);
            return true;
        }

        /**
         * Older single-Uri chooser entry points chain down to the three-argument form, which opens
         * the same picker.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg, acceptType, null);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileInput(uploadMsg, null, false);
        }


        /**
         * Any pick still waiting is first completed with null, so a new request never leaves an
         * earlier callback unanswered. The new callbacks are then stored and a chooser for any
         * openable file is started from YSDKSystem's activity.
         */
        protected void openFileInput(final ValueCallback<Uri> fileUploadCallbackFirst, final ValueCallback<Uri[]> fileUploadCallbackSecond, final boolean allowMultiple) {

            try {
                Logger.d(YSDKWebBrowser.TAG, "Open File for Select");
                // 先结束尚未返回的选择回调
                if (mFileUploadCallbackFirst != null) {
                    mFileUploadCallbackFirst.onReceiveValue(null);
                }
                mFileUploadCallbackFirst = fileUploadCallbackFirst;
                if (mFileUploadCallbackSecond != null) {
                    mFileUploadCallbackSecond.onReceiveValue(null);
                }
                mFileUploadCallbackSecond = fileUploadCallbackSecond;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                YSDKSystem.getInstance().getActivity().startActivityForResult(Intent.createChooser(i, ""), REQUEST_CODE_FILE_PICKER);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * -1 means no load is being timed.
         */
        long startLoadTime = -1;

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // Runs once per loadURL and clears the whole back stack, so Back cannot return to
            // pages from before that load.
            if(needClearHistory){
                needClearHistory = false;
                mWebBrowserView.getWebView().clearHistory();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // If the page finishes before the 3000 ms fallback, it is revealed here and the
            // delayed runnable then finds it visible and does nothing.
            if ((mType == 8 || mIsShowedDelay)) {
                if (mWebBrowserView.getView().getVisibility() == View.GONE) {
                    mWebBrowserView.getView().setVisibility(View.VISIBLE);
                    mWebBrowserView.getView().requestFocus();
                    Logger.d(TAG, "page show less than 3s:" + (SystemClock.elapsedRealtime() - startLoadTime));
                }
            }
            // The cost is reported once per started load. Resetting to -1 stops a second finish
            // event from reporting again.
            if (startLoadTime > -1) {
                long cost = SystemClock.elapsedRealtime() - startLoadTime;
                mWebBrowserView.pageLoadFinish(cost);
                startLoadTime = -1;
            }

            if (listener != null) {
                listener.onPageFinish();

            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            startLoadTime = SystemClock.elapsedRealtime();
            Logger.d(TAG, "pageStart:" + startLoadTime);
            // The view is hidden again on every page start, including redirects. A fallback shows
            // it after 3000 ms if it is still gone. Example: a page that finishes at 1200 ms is
            // shown by onPageFinished.
            if (mType == 8 || mIsShowedDelay) {
                mWebBrowserView.getView().setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebBrowserView.getView().getVisibility() == View.GONE) {
                            mWebBrowserView.getView().setVisibility(View.VISIBLE);
                            mWebBrowserView.getView().requestFocus();
                            Logger.d(TAG, "page show over 3s:" + (SystemClock.elapsedRealtime() - startLoadTime));
                        }
                    }
                }, 3000);
            }
            // The view hears of the start before the listener does.
            mWebBrowserView.pageLoadStart(url);
            if (listener != null) {
                listener.onPageStart();

            }


        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // The legacy overload shows the error page and records the failing URL before
            // reporting. The newer overload below only reports.
            mWebBrowserView.showErrorPage(true);
            mWebBrowserView.setFailingUrl(webView, failingUrl);
            super.onReceivedError(webView, errorCode, description, failingUrl);
            WebViewStatHelper.reportWebViewLoadError(webView.getOriginalUrl(), String.valueOf(errorCode), description);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            WebViewStatHelper.reportWebViewLoadError(view.getOriginalUrl(), String.valueOf(error.getErrorCode()), "WebResourceError");
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse webResourceResponse) {
            super.onReceivedHttpError(webView, request, webResourceResponse);
            // Only main-frame HTTP errors are reported, so failures of sub-resources such as
            // images are ignored.
            if (request.isForMainFrame()) {
                String url = request.getUrl().toString();
                WebViewStatHelper.reportWebViewLoadError(url, String.valueOf(webResourceResponse.getStatusCode()), "HttpError");
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
            // Reports the primary SSL error code. How the connection proceeds is left to the
            // superclass.
            WebViewStatHelper.reportWebViewLoadError(webView.getOriginalUrl(), String.valueOf(sslError.getPrimaryError()), "SslError");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every URL checked here is recorded as the failing URL, even ones that later load
            // fine.
            mWebBrowserView.setFailingUrl(view, url);
            if (YSDKTextUtils.ckIsEmpty(url)) {
                return false;
            }

            if (url.startsWith("http") || url.startsWith("https")) {
                return false;
            }

            // jsbridge
            if (url.startsWith("jsb://")) {
                if (mJsBridge != null) {
                    mJsBridge.invoke(url);
                }
                return true;
            }
            else if (url.equals("about:blank;") || url.equals("about:blank")) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    return true;
                }
                return false;
            } else {
                IntentRouter.tmastJump(mContext, url);
                return true;
            }
        }
    }

}
