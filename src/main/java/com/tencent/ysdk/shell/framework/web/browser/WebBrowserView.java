/*
 * Hosts a web page in a panel that adds itself straight to the activity's WindowManager instead of
 * sitting in a layout. The panel can be a centred box sized as a percentage of the screen, or fill
 * the screen. setSize turns percentages into pixel width, height and margins, and buildWindow
 * later applies them to the window and the inner container, so sizing and setScene have to run
 * before buildWindow. The close button, a tap outside the container, the back key and outside
 * callers all end in closeH5 with a numeric reason. closeH5 reports stats, tells the presenter,
 * detaches the window and destroys the WebView. Load start and finish report timing, and the
 * finish time is kept so the time spent on the page can be reported on close.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.WebViewStatHelper;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class WebBrowserView extends RelativeLayout implements View.OnClickListener , WebBrowserContract.View{

    /**
     * Set to null by closeH5 once destroyed; every method that touches it checks for null first.
     */
    public WebView mWebView;
    protected Button mCloseBtn;
    /**
     * Equal to LayoutParams.MATCH_PARENT, so the same marker means "full screen" as a percentage
     * in setSize and "match parent" in window params.
     */
    protected static final int FULL_SCREEN_WEBVIEW_SIZE = -1;
    private WindowManager mWindowManager;
    private RelativeLayout mContainer;
    private ErrorPageView mErrorPageView;
    protected WebBrowserContract.Presenter mPresenter;
    /**
     * Pixel size and margins computed by setSize; buildWindow reads them.
     */
    private int width;
    private int height;
    private int mMarginLeft;
    private int mMarginTop;
    private int mStatusBarHeight;
    /**
     * -1 means no page has finished loading; onWebViewClose reports a stay time only when this
     * holds a real timestamp.
     */
    private long webviewLoadFinishTime = -1L;//webView 加载完成时间
    private int mScreenWidth;
    private int mScreenHeight;
    private boolean mIsWebviewLoadFinished = false;//webView是否加载完毕
    private static final String UI_LAYOUT_SAMPLE = "com_tencent_ysdk_icon_sample";
    private static final String UI_ID_H5_CONTAINER = "com_tencent_ysdk_icon_h5_container";
    private static final String UI_ID_H5_CLOSE = "com_tencent_ysdk_icon_h5_xx";
    private static final String UI_ID_ERROR_PAGE = "com_tencent_ysdk_icon_errorpage";
    private static final String UI_ID_WEBVIEW = "com_tencent_ysdk_icon_webView";
    private YSDKWebBrowser.BrowserScene mScene;

    /**
     * Optional per-load values: "pushId" and "businessId" are appended to reported URLs, and
     * "webview_outer_close" controls closing on an outside tap.
     */
    private HashMap<String, String> mExtraData;
    private boolean isFullScreen = false;
    private Context mContext;

    public WebBrowserView(Context context) {
        super(context);
        mContext = context;
        initView();
        // The width and height fields are still 0 here, so setSize falls back to the orientation
        // presets.
        setSize(width, height);
    }

    public WebBrowserView(Context context, float width, float height) {
        super(context);
        mContext = context;
        initView();
        // These float parameters shadow the int fields, so the caller's percentages go straight to
        // setSize.
        setSize(width, height);
    }

    public WebBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        setSize(width, height);
    }

    public WebBrowserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
        setSize(width, height);
    }

    /**
     * Starts from the framework's config_showNavigationBar boolean. The hidden SystemProperties
     * value qemu.hw.mainkeys, read by reflection, overrides it: "1" means no bar and "0" forces
     * one. Any failure is logged and the height stays 0.
     */
    private int getNavigationBarHeight() {
        int height = 0;
        Context context = getContext();
        try {
            final Resources res = context.getResources();
            int resourceId = res.getIdentifier("config_showNavigationBar",
                    "bool", "android");
            boolean isNavigationBar = false;
            if (resourceId > 0) {
                isNavigationBar = res.getBoolean(resourceId);
            }

            try {
                Class<?> systemPropertiesClass = Class
                        .forName("android.os.SystemProperties");
                Method m = systemPropertiesClass.getMethod("get", String.class);
                String navBarOverride = (String) m.invoke(
                        systemPropertiesClass, "qemu.hw.mainkeys");
                if ("1".equals(navBarOverride)) {
                    isNavigationBar = false;
                } else if ("0".equals(navBarOverride)) {
                    isNavigationBar = true;
                }
            } catch (Exception e) {
                Logger.w("Browser", e.toString());
            }
            String result = "No Navigation Bar";
            if (isNavigationBar) {
                int resourceId2 = res.getIdentifier("navigation_bar_height", "dimen", "android");
                height = res.getDimensionPixelSize(resourceId2);
                result = "navigation_bar_height:" + height;
            }
            Logger.w("Browser", result);
        } catch (Exception e) {
            Logger.e("Browser", e.toString());
        }
        return height;
    }

    private int getScreenHeight() {
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        return screenHeight;
    }

    private int getScreenWidth() {
        int screenWidth;
        // With an activity, the activity window's width is used rather than the full display
        // width.
        if (mContext instanceof Activity) {
            return ViewUtils.getScreenWindowWidth((Activity) mContext);
        } else {
            screenWidth = ViewUtils.getScreenWidth(mContext);
        }
        return screenWidth;
    }

    /**
     * Returns the status bar height, or 0 when the SDK's activity window has FLAG_FULLSCREEN.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            final Resources res = getContext().getResources();
            int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = res.getDimensionPixelSize(resourceId);
            // The fullscreen flag is read from the SDK's current activity, not from this view's
            // context. If that lookup throws after the dimension was read, the non-zero height is
            // still returned.
            int flag = YSDKSystem.getInstance().getActivity().getWindow().getAttributes().flags;
            if ((flag & WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            } else {
                statusBarHeight = 0;
            }
            Logger.w("Browser", "status_bar_height:" + statusBarHeight);
        } catch (Exception e) {
            Logger.e("Browser", e.toString());
        }
        return statusBarHeight;
    }

    private String getUrl() {
        // After closeH5 has destroyed the WebView, stats calls get an empty URL.
        if (mWebView == null) {
            return "";
        }
        String url = mWebView.getOriginalUrl();
        if (null != mExtraData) {
            String pushId = mExtraData.get("pushId");
            String msgId = mExtraData.get("businessId");
            // Push and business ids are appended so reported URLs can be traced back to the push
            // that opened them.
            url = WebViewStatHelper.appendPushID(url, pushId, msgId);
        }
        return url;
    }

    private WindowManager getWindowManager() {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) YSDKSystem.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    @Override
    public void buildWindow() {
        try {
            mWindowManager = getWindowManager();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
            // Floating-menu style gets the computed width and a full-height window.
            // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach windows behind it.
            if (YSDKWebBrowser.BrowserScene.FLOAT_MENU == mScene) {// 浮标 Windows样式
                params.width = width;
                params.height = FULL_SCREEN_WEBVIEW_SIZE;
                params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            } else {
                //全屏Acitvity样式
                params.width = FULL_SCREEN_WEBVIEW_SIZE;
                params.height = FULL_SCREEN_WEBVIEW_SIZE;
                // Only the full-screen style forces the close button visible; the floating style
                // keeps the layout's default.
                mCloseBtn.setVisibility(View.VISIBLE);
            }

            params.format = PixelFormat.TRANSLUCENT;
            // With START and CENTER_VERTICAL gravity, x and y act as offsets from the left edge
            // and the vertical centre, using the margins from setSize.
            params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            params.x = mMarginLeft;
            params.y = mMarginTop;

            //build window
            ViewParent parent = getParent();
            if (parent == null) {
                // A view that is not yet attached is added, except the preload type, which loads
                // its page without ever being shown. A view that is already attached just gets its
                // layout updated.
                if ((mPresenter.getWebViewType() != YSDKWebBrowserManager.PUSH_PRE_WEBVIEW_TYPE)) {
                    mWindowManager.addView(this, params);
                }
            } else {
                mWindowManager.updateViewLayout(this, params);
            }

            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
            containerParams.width = width;
            containerParams.height = height;
            // A full-height container is pinned to the top; any smaller one is centred vertically
            // inside the window.
            if ((height == mScreenHeight)) {
                containerParams.topMargin = 0;//全屏时候顶格
            } else {
                containerParams.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            containerParams.addRule(RelativeLayout.ALIGN_LEFT);
            mContainer.setLayoutParams(containerParams);

            setVisibility(View.VISIBLE);
            setFocusable(true);
            setFocusableInTouchMode(true);
            // Focus is requested so that dispatchKeyEvent receives the back key.
            requestFocus();

        } catch (Throwable e) {
            Logger.e("Browser", e.toString());
            // If anything fails after the view was attached, it is removed again so no empty panel
            // is left on screen.
            if (mWindowManager != null && getParent() != null) {
                mWindowManager.removeView(this);
            }
        }
    }

    @Override
    public void closeH5(final int type) {
        if (null == mWebView) {
            return;
        }
        // The close work is posted to the WebView's queue. The second null check inside covers a
        // close that already ran between posting and running.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if (null == mWebView) {
                    return;
                }
                try {
                    // Stats are reported before onWebViewClose, which resets the load-finished
                    // flag and clears the extra data that getUrl reads.
                    WebViewStatHelper.reportWebViewClose(getUrl(), YSDKWebBrowser.BrowserScene.FLOAT_MENU == mScene
                            , type, mIsWebviewLoadFinished);
                    onWebViewClose();
                    WebBrowserView.this.mWebView.stopLoading();
                    mWebView.clearHistory();

                    // Clears the static sConfigCallback field of the platform BrowserFrame by
                    // reflection. Below API 16 it is reached through WebView's mWebViewCore and
                    // mBrowserFrame field types; from API 16 the class is looked up by name.
                    // Missing classes or fields are ignored.
                    if (Build.VERSION.SDK_INT < 16) { // < Android 4.1
                        try {
                            Field webViewPrivateField = WebView.class
                                    .getDeclaredField("mWebViewCore");

                            Field webViewCorePrivateField = webViewPrivateField
                                    .getType().getDeclaredField(
                                            "mBrowserFrame");

                            Field browserFramePrivateField = webViewCorePrivateField
                                    .getType().getDeclaredField(
                                            "sConfigCallback");

                            browserFramePrivateField.setAccessible(true);
                            browserFramePrivateField.set(null, null);
                        } catch (NoSuchFieldException e) {
                            // 忽略
                        } catch (IllegalAccessException e) {
                            // 忽略
                        }
                    } else { // >= Android 4.1 (API 16)

                        try {
                            Class<?> clz = Class.forName("android.webkit.BrowserFrame");

                            Field browserFramePrivateField = clz.getDeclaredField("sConfigCallback");
                            if (null != browserFramePrivateField) {
                                browserFramePrivateField.setAccessible(true);
                                browserFramePrivateField.set(null, null);
                            }
                        } catch (NoSuchFieldException e) {
                            // 忽略
                        } catch (ClassNotFoundException e) {
                            // 忽略
                        } catch (IllegalAccessException e) {
                            // 忽略
                        }
                    }
                    // The presenter is told before the window is removed and the WebView
                    // destroyed. Any exception in this sequence skips the remaining steps.
                    mPresenter.onBrowserClose(type);
                    mWindowManager.removeView(WebBrowserView.this);
                    mWebView.destroy();
                    // Clearing the reference makes every later closeH5, key or URL call return
                    // early.
                    mWebView = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back goes back in page history when it can, otherwise it closes with reason 3. The event
        // is consumed only while a WebView exists; after close it goes to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                if (mWebView != null) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        closeH5(3); // 返回键关闭
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    public void hideCloseButton() {
        // Posted so it can be called from any thread; it runs on the button's UI queue.
        mCloseBtn.post(new Runnable() {
            @Override
            public void run() {
                mCloseBtn.setVisibility(GONE);
            }
        });
    }

    @Override
    public void initView() {
        // Inflated with the plugin context so that the layout and ids resolved by name through Res
        // come from the plugin's resources.
        LayoutInflater mInflater = LayoutInflater.from(YSDKSystem.getInstance().getPluginContext());
        mInflater.inflate(Res.layout(UI_LAYOUT_SAMPLE), this);

        //顶层容器
        mContainer = (RelativeLayout) findViewById(Res.id(UI_ID_H5_CONTAINER));
        //错误页面
        mErrorPageView = findViewById(Res.id(UI_ID_ERROR_PAGE));
        //关闭按钮
        mCloseBtn = (Button) findViewById(Res.id(UI_ID_H5_CLOSE));
        mCloseBtn.setOnClickListener(this);
        //点击外部区域可关闭webview
        setOnClickListener(this);
        // The container gets a listener that does nothing, which makes it consume its own clicks,
        // so only taps outside it reach the view's outer-close handler.
        mContainer.setOnClickListener(this);

        mWebView = (WebView) findViewById(Res.id(UI_ID_WEBVIEW));
    }

    protected void onWebViewClose() {
        // Example: the page finished at 10,000 ms of elapsed time and is closed at 25,000 ms, so a
        // stay of 15,000 ms is reported. If the page never finished, nothing is reported and the
        // extra data is kept.
        if (webviewLoadFinishTime == -1L) {
            return;
        }
        long stayTime = SystemClock.elapsedRealtime() - webviewLoadFinishTime;
        WebViewStatHelper.reportWebViewDurationTime(stayTime, getUrl(), YSDKWebBrowser.BrowserScene.FLOAT_MENU == mScene);
        webviewLoadFinishTime = -1L;
        mIsWebviewLoadFinished = false;
        // Extra data is cleared after getUrl has used it for the report.
        mExtraData = null;
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseBtn) {
            // Below API 11 setAlpha does not exist, so the close button does nothing there.
            if (Build.VERSION.SDK_INT > 10) {
                mCloseBtn.setAlpha(0.6f);
                closeH5(1); // 点击关闭按钮
            }
        } else if (v == mContainer) {
            // Taps inside the container must not close the page.
            return;
        } else { //点击WebView之外的非法区域是否关闭
            boolean isNeedClose = true;
            if (null != mExtraData && mExtraData.containsKey("webview_outer_close")) {
                // Boolean.valueOf is true only for "true" in any case. If the key is present with
                // any other value, such as "no" or "1", outside-tap closing is turned off.
                isNeedClose = Boolean.valueOf(mExtraData.get("webview_outer_close"));
            }

            if (isNeedClose) {
                closeH5(2); // 点击外部区域关闭
            }
        }
    }

    @Override
    public void pageLoadFinish(long dur) {
        // The elapsed-time clock is used so the stay time in onWebViewClose is not affected by
        // wall-clock changes.
        webviewLoadFinishTime = SystemClock.elapsedRealtime();
        mIsWebviewLoadFinished = true;
        WebViewStatHelper.reportWebViewLoadTime(dur, getUrl(), YSDKWebBrowser.BrowserScene.FLOAT_MENU == mScene);
    }

    @Override
    public void pageLoadStart(String url) {
        String pureUrl = url;
        if (null != mExtraData) {
            String pushId = mExtraData.get("pushId");
            String msgId = mExtraData.get("businessId");
            pureUrl = WebViewStatHelper.appendPushID(url, pushId, msgId);
        }
        WebViewStatHelper.reportWebviewLoadStart(pureUrl, YSDKWebBrowser.BrowserScene.FLOAT_MENU == mScene, "3");
    }

    @Override
    public void setExtraData(HashMap<String, String> data) {
        this.mExtraData = data;
    }

    @Override
    public void setFailingUrl(WebView webView, String url) {
        mErrorPageView.setFailingUrl(webView, url);
    }

    @Override
    public void setPresenter(WebBrowserContract.Presenter presenter) {
        this.mPresenter = presenter;
        // start is called at once, so the presenter begins work as soon as it is attached.
        mPresenter.start();
    }

    /**
     * 设置WebView场景
     *
     * @param scene
     */
    public void setScene(YSDKWebBrowser.BrowserScene scene) {
        this.mScene = scene;
    }

    /**
     * 设置WebView大小
     *
     * @param percentW 宽
     * @param percentH 高
     */
    @Override
    public void setSize(float percentW, float percentH) {
        mScreenWidth = getScreenWidth();
        mStatusBarHeight = getStatusBarHeight();
        mScreenHeight = ViewUtils.getScreenWindowHeightByActivity(YSDKSystem.getInstance().getActivity());
        // A 0 in either dimension replaces both, so (0, -1) gives the presets, not full screen.
        // Portrait uses 90% by 70%, landscape 70% by 85%.
        if (0 == percentW || 0 == percentH) {
            int orientation = mContext.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                percentW = 90f;
                percentH = 70f;
            } else {
                percentW = 70f;
                percentH = 85f;
            }
        }

        // A -1 in either dimension makes the view fill the screen with no margins.
        if (percentW == FULL_SCREEN_WEBVIEW_SIZE || percentH == FULL_SCREEN_WEBVIEW_SIZE) { //使用-1标记全屏显示
            width = mScreenWidth;
            height = mScreenHeight;
            isFullScreen = true;
            mMarginLeft = 0;
            mMarginTop = 0;
        } else {
            // Each margin is half of the leftover space, which centres the box. Example: portrait
            // presets on a 1080x2000 screen give width 972, height 1400, left margin 1080*10/200 =
            // 54 and top margin 2000*30/200 = 300.
            width = (int) (mScreenWidth * percentW / 100);
            height = (int) (mScreenHeight * percentH / 100);
            isFullScreen = false;
            mMarginLeft = (int) (mScreenWidth * (100 - percentW) / 200);
            mMarginTop = (int) (mScreenHeight * (100 - percentH) / 200);
        }
    }

    /**
     * 显示错误页面
     *
     * @param isNetError
     */
    @Override
    public void showErrorPage(boolean isNetError) {
        if (null != mWebView) {
            // INVISIBLE keeps the WebView's place in the layout while the error page covers it;
            // GONE removes the error page from the layout once the page loads again.
            mWebView.setVisibility(isNetError ? INVISIBLE : VISIBLE);
        }

        if (null != mErrorPageView) {
            mErrorPageView.setVisibility(isNetError ? VISIBLE : GONE);
        }
    }
}
