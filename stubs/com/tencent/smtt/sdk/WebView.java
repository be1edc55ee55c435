/*
 * Stand-in for the web engine's view. Like the engine's own view it is a FrameLayout wrapping the
 * real page view, here an android.webkit.WebView, so getSettings() can return this package's
 * WebSettings. Clients set here are installed as system clients that translate each call into
 * this package's types and pass this view (not the inner one) to the page and chrome clients.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {

    private final android.webkit.WebView mSysWebView;
    private WebSettings mSettings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSysWebView = new android.webkit.WebView(context);
        addView(mSysWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The wrapped system page view. */
    public android.webkit.WebView getView() {
        return mSysWebView;
    }

    public WebSettings getSettings() {
        if (mSettings == null) {
            mSettings = new WebSettings(mSysWebView.getSettings());
        }
        return mSettings;
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }

    public void loadUrl(String url) {
        mSysWebView.loadUrl(url);
    }

    public String getOriginalUrl() {
        return mSysWebView.getOriginalUrl();
    }

    public void stopLoading() {
        mSysWebView.stopLoading();
    }

    public void reload() {
        mSysWebView.reload();
    }

    public boolean canGoBack() {
        return mSysWebView.canGoBack();
    }

    public void goBack() {
        mSysWebView.goBack();
    }

    public void goForward() {
        mSysWebView.goForward();
    }

    public void clearHistory() {
        mSysWebView.clearHistory();
    }

    public void removeJavascriptInterface(String name) {
        mSysWebView.removeJavascriptInterface(name);
    }

    public void destroy() {
        removeView(mSysWebView);
        mSysWebView.destroy();
    }

    /** Also colours the page view, so a transparent page shows what lies behind. */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        mSysWebView.setBackgroundColor(color);
    }

    public void setDownloadListener(final DownloadListener listener) {
        if (listener == null) {
            mSysWebView.setDownloadListener(null);
            return;
        }
        mSysWebView.setDownloadListener(new android.webkit.DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    public void setWebViewClient(final WebViewClient client) {
        if (client == null) {
            mSysWebView.setWebViewClient(new android.webkit.WebViewClient());
            return;
        }
        mSysWebView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, WebResourceRequest request) {
                return client.shouldOverrideUrlLoading(WebView.this, request.getUrl().toString());
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }

            @Override
            public void doUpdateVisitedHistory(android.webkit.WebView view, String url, boolean isReload) {
                client.doUpdateVisitedHistory(WebView.this, url, isReload);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description,
                    String failingUrl) {
                client.onReceivedError(WebView.this, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, WebResourceRequest request,
                    WebResourceError error) {
                client.onReceivedError(WebView.this,
                        new com.tencent.smtt.export.external.interfaces.WebResourceRequest(request),
                        new com.tencent.smtt.export.external.interfaces.WebResourceError(error));
            }

            @Override
            public void onReceivedHttpError(android.webkit.WebView view, WebResourceRequest request,
                    WebResourceResponse errorResponse) {
                client.onReceivedHttpError(WebView.this,
                        new com.tencent.smtt.export.external.interfaces.WebResourceRequest(request),
                        new com.tencent.smtt.export.external.interfaces.WebResourceResponse(errorResponse));
            }

            @Override
            public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {
                client.onReceivedSslError(WebView.this,
                        new com.tencent.smtt.export.external.interfaces.SslErrorHandler(handler),
                        new com.tencent.smtt.export.external.interfaces.SslError(error));
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        if (client == null) {
            mSysWebView.setWebChromeClient(null);
            return;
        }
        mSysWebView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return client.onConsoleMessage(
                        new com.tencent.smtt.export.external.interfaces.ConsoleMessage(consoleMessage));
            }

            @Override
            public boolean onJsAlert(android.webkit.WebView view, String url, String message, JsResult result) {
                return client.onJsAlert(WebView.this, url, message,
                        new com.tencent.smtt.export.external.interfaces.JsResult(result));
            }

            @Override
            public boolean onJsPrompt(android.webkit.WebView view, String url, String message,
                    String defaultValue, JsPromptResult result) {
                return client.onJsPrompt(WebView.this, url, message, defaultValue,
                        new com.tencent.smtt.export.external.interfaces.JsPromptResult(result));
            }

            @Override
            public boolean onShowFileChooser(android.webkit.WebView webView,
                    final android.webkit.ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                return client.onShowFileChooser(WebView.this, new ValueCallback<Uri[]>() {
                    @Override
                    public void onReceiveValue(Uri[] value) {
                        filePathCallback.onReceiveValue(value);
                    }
                }, new WebChromeClient.FileChooserParams(fileChooserParams));
            }

            // Older (hidden) system entry for the file chooser.
            public void openFileChooser(final android.webkit.ValueCallback<Uri> uploadFile,
                    String acceptType, String capture) {
                client.openFileChooser(new ValueCallback<Uri>() {
                    @Override
                    public void onReceiveValue(Uri value) {
                        uploadFile.onReceiveValue(value);
                    }
                }, acceptType, capture);
            }
        });
    }
}
