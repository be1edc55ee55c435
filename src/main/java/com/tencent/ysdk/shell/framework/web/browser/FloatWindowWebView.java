/*
 * Specializes WebBrowserView for a floating window. Building the window only makes the view
 * focusable and takes focus. Closing is posted to the web view's message queue, where the view's
 * close hook runs, the presenter gets the close type, and the close button is made opaque again.
 * removeView tears the web view down, reports close type 4 to the presenter and drops the
 * reference.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FloatWindowWebView extends WebBrowserView {
    public FloatWindowWebView(Context context) {
        super(context);
    }

    public FloatWindowWebView(Context context, float xPercentSize, float yPercentSize) {
        super(context, xPercentSize, yPercentSize);
    }

    public FloatWindowWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatWindowWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void buildWindow() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus(View.FOCUS_DOWN);
    }

    @Override
    public void closeH5(final int type) {

        // Once removeView has set mWebView to null, close requests are ignored.
        if (mWebView == null) {
            return;
        }
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {

                    onWebViewClose();
                    mPresenter.onBrowserClose(type);
                    if(mCloseBtn!=null){
                        mCloseBtn.setAlpha(1.0f);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    public void removeView(){
        // Loading is stopped and history cleared before destroy. Any exception, including one from
        // a null web view, is printed and swallowed.
        try {
            mWebView.stopLoading();
            mWebView.clearHistory();
            mPresenter.onBrowserClose(4);
            mWebView.destroy();
            mWebView=null;
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
