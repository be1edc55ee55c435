package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

/**
 * 浏览器 MVP 约定: WebBrowserView 实现 View, WebBrowserPresenter 实现 Presenter.
 */
public interface WebBrowserContract {

    interface View {
        Context getContext();

        /** The view that is added to the window (and hidden while a delayed page loads). */
        android.view.View getView();

        WebView getWebView();

        void initView();

        /** Adds the browser window, or updates it when it is already shown. */
        void buildWindow();

        /** @param type close reason: 1 close button, 2 outside tap, 3 back key, 4 outer call */
        void closeH5(int type);

        /** Percent of the screen; 0 selects the presets, -1 full screen. */
        void setSize(float percentW, float percentH);

        void setExtraData(HashMap<String, String> data);

        void setFailingUrl(WebView webView, String url);

        void showErrorPage(boolean isNetError);

        void pageLoadStart(String url);

        void pageLoadFinish(long dur);

        void setPresenter(Presenter presenter);
    }

    interface Presenter {
        void start();

        int getWebViewType();

        void initJSBridge();

        void initWebViewSettings();

        void loadURL(String url);

        void loadURL(String url, HashMap<String, String> cookies);

        void loadURL(String url, HashMap<String, String> cookies, HashMap<String, String> extraData);

        void onBrowserClose(int type);

        void onPause();

        void onResume();

        void regOnBrowserStateChangeListener(YSDKWebBrowser.OnBrowserStateChangeListener listener);

        void removeCookie(Context context);
    }
}
