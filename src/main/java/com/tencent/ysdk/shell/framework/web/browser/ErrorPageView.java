package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;

/**
 * 网络错误页面. Built in code (it is placed in the browser layout by its class name). The retry
 * button hides this page, shows the WebView again and loads the URL that failed.
 */
public class ErrorPageView extends LinearLayout implements View.OnClickListener {

    private WebView mWebView;
    private String mFailingUrl;
    private Button mRetryButton;

    public ErrorPageView(Context context) {
        super(context);
        init(context);
    }

    public ErrorPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        TextView tip = new TextView(context);
        tip.setText("网络异常，请检查网络后重试");
        tip.setTextColor(Color.DKGRAY);
        tip.setGravity(Gravity.CENTER);
        addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mRetryButton = new Button(context);
        mRetryButton.setText("重试");
        mRetryButton.setOnClickListener(this);
        addView(mRetryButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Remembers the page that failed and the WebView it failed in. */
    public void setFailingUrl(WebView webView, String url) {
        mWebView = webView;
        mFailingUrl = url;
    }

    @Override
    public void onClick(View v) {
        if (v == mRetryButton) {
            retry();
        }
    }

    /** Loads the failing URL again; a non-http one (e.g. a bridge call) reloads the current page. */
    private void retry() {
        if (mWebView == null) {
            return;
        }
        setVisibility(GONE);
        mWebView.setVisibility(VISIBLE);
        if (mFailingUrl != null && mFailingUrl.startsWith("http")) {
            mWebView.loadUrl(mFailingUrl);
        } else {
            mWebView.reload();
        }
    }
}
