package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.SensorManagerHelper;
import com.tencent.ysdk.shell.framework.web.YYBVersionHelper;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsBridgeProxy
{

    public static final String  STATUS_NO                                   = "0";
    /**
     * STATUS_OK is sent as the "state" extra in onResume.
     */
    public static final String  STATUS_OK                                   = "1";
    /**
     * Selects which browser instance YSDKWebBrowserManager closes or changes in closeWebView and
     * hideH5CloseBtn; the two-argument constructor sets it to 2.
     */
    protected int               mType;
    protected Context           mContext;
    protected WebView           mWebView;
    /**
     * Built over the same web view and context, and every reply to the page goes through it.
     */
    public JsBridge             mJsBridge;

    /**
     * Values of the "type" query parameter in pageControl; a missing or unknown type falls through
     * to reload.
     */
    public static final int     PAGE_CONTROL_RELOAD                         = 0;
    public static final int     PAGE_CONTROL_GO_BACK                        = 1;
    public static final int     PAGE_CONTROL_GO_FORWARD                     = 2;

    /**
     * Fixed callback names for lifecycle and shake events; these are pushed with seqid 0 and a
     * null host, separate from any callback a request supplies.
     */
    private static final String ACTIVITY_STATE_CHANGE_CALLBACK              = "activityStateCallback";
    private static final String ON_SHAKE_CALLBACK                           = "onShakeCallback";

    /**
     * Non-null only while shake detection is on; setShakeState creates and releases it.
     */
    private SensorManagerHelper sensorManagerHelper;

    public BaseJsBridgeProxy(WebView webView, Context context) {
        this.mWebView = webView;
        this.mContext = context;
        this.mJsBridge = new JsBridge(webView, context);
        this.mType = 2;
    }

    public BaseJsBridgeProxy(WebView webView, Context context, int type) {
        this.mWebView = webView;
        this.mContext = context;
        this.mJsBridge = new JsBridge(webView, context);
        this.mType = type;
    }

    /**
     * 通过反射调用JSBridge中注册的方法
     */
    private void callBatchMethod(Uri uri, String requestMethod, int seqid, String callback)
    {
        try {
            if (!YSDKTextUtils.ckIsEmpty(requestMethod)) {
                // getMethod sees only public methods, including inherited ones, so a handler must
                // be public with exactly (Uri, int, String, String), and the private *UiThread
                // helpers can never be called from a page. The method name is also passed as the
                // host argument, and the call runs on the caller's thread.
                BaseJsBridgeProxy.this.getClass().getMethod(requestMethod, new Class[] { Uri.class, int.class, String.class, String.class }).invoke(BaseJsBridgeProxy.this, new Object[] {
                        uri, seqid, requestMethod, callback
                });
            } else {
                // With no method name, a failure is sent only if the page gave a callback to
                // receive it.
                if (!YSDKTextUtils.ckIsEmpty(callback)) {
                    this.mJsBridge.responseFail(callback, seqid, requestMethod, -2);
                }
            }
        } catch (Exception e) {
            Logger.e("JSBridge method has error");
            Logger.d(e.toString());
            if (!YSDKTextUtils.ckIsEmpty(callback)) {
                this.mJsBridge.responseFail(callback, seqid, requestMethod, e instanceof NoSuchMethodException ? -2 : -3);
            }
        }

    }

    private void getClipboardUiThread(Uri url, int seqid, String host, String callback)
    {
        String content = "";
        // API 11 and above use the content ClipboardManager; older releases use the android.text
        // one.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            ClipboardManager clipboard = (ClipboardManager) this.mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                if (clipboard.hasPrimaryClip()) {
                    // Only the first item of the primary clip is read; a clip without text leaves
                    // content as "".
                    java.lang.CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
                    if (text != null) {
                        content = text.toString();
                    }
                }
                JSONObject result = new JSONObject();
                try {
                    result.put("content", content);
                } catch (Exception e) {

                    e.printStackTrace();
                    mJsBridge.responseFail(callback, seqid, host, -3);

                }
                // The reply is {"content": "..."}, and content is an empty string when the
                // clipboard holds no text.
                mJsBridge.response(callback, seqid, host, result.toString());
            } else {
                // No clipboard service gives -2.
                mJsBridge.responseFail(callback, seqid, host, -2);
            }

        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) this.mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            try {
                if (clipboard != null) {
                    if (clipboard.hasText() && clipboard.getText() != null) {
                        content = clipboard.getText().toString();
                    }

                    JSONObject result = new JSONObject();
                    try {
                        result.put("content", content);
                    } catch (Exception e) {

                        e.printStackTrace();
                        mJsBridge.responseFail(callback, seqid, host, -3);

                    }
                    mJsBridge.response(callback, seqid, host, result.toString());
                } else {
                    mJsBridge.responseFail(callback, seqid, host, -2);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    }

    private void invokeAsync(String requestUrl)
    {
        Uri url = Uri.parse(requestUrl);
        String requestMethod = url.getHost();
        // With no method name there is no reply, because no callback has been read yet.
        if (TextUtils.isEmpty(requestMethod))
            return;

        String callback = null;
        int seqId = 0;

        List<String> segments = url.getPathSegments();
        if (segments != null && segments.size() > 0) {

            try {
                // A non-numeric seqid stays 0 and processing continues.
                seqId = Integer.parseInt(segments.get(0));
            } catch (Exception e) {

                e.printStackTrace();
            }
            if (segments.size() > 1) {
                callback = segments.get(1);
            }
        }
        if (!requestMethod.equals("callBatch")) {
            //判断是否是单次请求，兼容每次只可以执行一个指令的情况
            callBatchMethod(url, requestMethod, seqId, callback);
            return;
        }

        try {
            // A JSON error stops the rest of the batch without any reply; entries already
            // dispatched keep their effects.
            invokeAsyncInner(url);
        } catch (Exception e) {
            Logger.d(e.toString());
            e.printStackTrace();
        }

    }

    private void invokeAsyncInner(Uri url) throws JSONException
    {
        // "param" must be a JSON array of objects with method and seqid, plus an optional callback
        // and args; a missing method or seqid throws and ends the loop there.
        String paramString = url.getQueryParameter("param");
        JSONArray params = new JSONArray(paramString);

        int length = params.length();

        //处理批量请求
        for (int i = 0; i < length; i++) {
            JSONObject json = params.getJSONObject(i);
            String method = json.getString("method");
            int seqid = json.getInt("seqid");
            String callback = null;
            if (json.has("callback")) {
                callback = json.optString("callback");
            }

            StringBuilder requestUrl = new StringBuilder();
            requestUrl.append("jsb://").append(method).append("/").append(seqid).append("/");
            // Without a callback the trailing slash is still added, which leaves an empty segment.
            requestUrl.append(YSDKTextUtils.ckIsEmpty(callback) ? "" : callback).append("?");

            if (json.has("args")) {
                JSONObject args = json.getJSONObject("args");
                if (args != null) {
                    Iterator<String> keys = args.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = args.getString(key);
                        requestUrl.append(key).append("=");
                        // Values are decoded before encoding, so a value the page already encoded
                        // is not encoded twice; the trailing "&" does not affect
                        // getQueryParameter.
                        requestUrl.append(Uri.encode(Uri.decode(value))).append("&");
                    }
                }
            }

            Uri requestUri = Uri.parse(requestUrl.toString());
            // The method name comes straight from the JSON entry, not from the host of the rebuilt
            // URL.
            callBatchMethod(requestUri, method, seqid, callback);
        }

    }

    private void setClipboardUiThread(Uri url, int seqid, String host, String callback)
    {
        // A missing or empty "content" puts an empty string on the clipboard; on success the reply
        // is always "".
        String content = url.getQueryParameter("content");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            ClipboardManager clipboard = (ClipboardManager) this.mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard
                        .setPrimaryClip(YSDKTextUtils.ckIsEmpty(content) ? ClipData.newPlainText(null,
                                "") : ClipData.newPlainText(null, content));
                mJsBridge.response(callback, seqid, host, "");
            } else {
                mJsBridge.responseFail(callback, seqid, host, -2);
            }

        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) this.mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                if (YSDKTextUtils.ckIsEmpty(content)) {
                    clipboard.setText("");
                } else {
                    clipboard.setText(content);
                }

                mJsBridge.response(callback, seqid, host, "");
            } else {
                mJsBridge.responseFail(callback, seqid, host, -2);
            }
        }
    }

    private void setShakeState(final boolean shakeOn) {
        // Enabling twice keeps the existing helper and listener; disabling stops the helper and
        // drops it, so a later enable builds a new one.
        if (shakeOn) {
            if (sensorManagerHelper == null) {
                sensorManagerHelper = new SensorManagerHelper(mContext);
                sensorManagerHelper.start();
                sensorManagerHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
                    @Override
                    public void onShake() {
                        // Each shake pushes "onShake" to the fixed onShakeCallback name, not to
                        // the callback of the request that enabled it.
                        mJsBridge.response(ON_SHAKE_CALLBACK, 0, null, "onShake");
                    }
                });
            }
        } else {
            if (sensorManagerHelper != null) {
                sensorManagerHelper.stop();
                sensorManagerHelper = null;
            }
        }
    }

    private void showErrorPageUiThread(Uri url, int seqid, String host, String callback)
    {
        //0: 只显示错误页面. 1：显示错误页面，并且设置网页不可见
        int flag = 0;
        try {
            String flagString = url.getQueryParameter("flag");
            if (!YSDKTextUtils.ckIsEmpty(flagString)) {
                // A non-numeric flag keeps the default 0.
                flag = Integer.parseInt(flagString);
            }
        } catch (NumberFormatException e) {

            e.printStackTrace();
        }
        boolean makeWebViewInVisible;
        switch (flag) {
            case 0:
                makeWebViewInVisible = false;
                break;
            case 1:
                makeWebViewInVisible = true;
                break;
            // Any flag other than 0 or 1 returns without showing anything, and no reply is sent on
            // any path.
            default:
                return;
        }
        IconManager.getInstance().showErrorPage(makeWebViewInVisible);

    }

    //JSBridge 增加关闭webview的方法
    public void closeWebView(Uri url, int seqid, String host, String callback)
    {

        // Closes the browser picked by mType and sends no reply.
        YSDKWebBrowserManager.closeForOut(mType);
    }

    // 获取Channel
    public void getChannel(Uri url, int seqid, String host, String callback)
    {
        String channelId = YSDKSystem.getInstance().getChannelId();
        // The raw channel id string is the reply.
        mJsBridge.response(callback, seqid, host, channelId);
    }

    public void getClipboard(final Uri url, final int seqid, final String host,
            final String callback)
    {
        // Calls from invoke arrive on a worker thread, so clipboard access is posted to the main
        // thread, and the reply is then sent from there.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    getClipboardUiThread(url, seqid, host, callback);
                }
            });
        } else {
            getClipboardUiThread(url, seqid, host, callback);
        }

    }

    public void getGameScreenDir(Uri url, int seqid, String host, String callback)
    {
        // The reply is the numeric value of the screen direction, as a string.
        mJsBridge.response(callback, seqid, host,
                String.valueOf(YSDKSystem.getInstance().getGameScreenDir().val()));
    }

    // 获取YSDKVersion
    public void getYSDKVersion(Uri url, int seqid, String host, String callback)
    {
        String version = YSDKSystem.getInstance().getVersion();
        mJsBridge.response(callback, seqid, host, version);
    }

    public void getYYBLiteVersion(Uri url, int seqid, String host, String callback)
    {
        //get version of the yyb interface
        String version = YYBVersionHelper.getYYBListVersion();

        mJsBridge.response(callback, seqid, host, version);
    }

    public void hideH5CloseBtn(Uri url, int seqid, String host, String callback)
    {
        YSDKWebBrowser webViewInstance = YSDKWebBrowserManager.getInstance(mType);
        if (webViewInstance != null) {
            // With no browser for this mType nothing happens, and no reply is sent in either case.
            webViewInstance.hideCloseButton();
        }
    }

    // native call
    public void invoke(final String requestUrl)
    {

        // 异步执行代码
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                // invoke returns at once, and parsing and dispatch happen on the worker thread.
                invokeAsync(requestUrl);
            }
        });

    }

    public void isMyAPPInstalled(Uri url, int seqid, String host, String callback)
    {
        boolean isInstalled = YSDKSystem.getInstance().isPlatformInstalled(ePlatform.MyApp);
        // The reply is "1" when installed and "0" otherwise.
        mJsBridge.response(callback, seqid, host, String.valueOf(isInstalled ? 1 : 0));
    }

    public void onPause()
    {
        // web onPause
        mJsBridge.response(ACTIVITY_STATE_CHANGE_CALLBACK, 0, null, "onPause");
    }

    public void onResume()
    {
        // web onResume
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("state", STATUS_OK);
        // Unlike onPause, this adds an extra map with state set to STATUS_OK.
        mJsBridge.response(ACTIVITY_STATE_CHANGE_CALLBACK, 0, null, "onResume", extra);
    }

    public void onWebViewClose() {
        // Stops and releases the shake sensor helper when the page's web view closes.
        setShakeState(false);
    }

    public void pageControl(Uri uri, int seqid, String host, String callback)
    {
        int type = 0;
        try {
            // A missing or non-numeric type leaves 0, so type=1 goes back, type=2 goes forward,
            // and 0 or anything else (such as 7) reloads.
            type = Integer.parseInt(uri.getQueryParameter("type"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mWebView != null) {
            if (type == PAGE_CONTROL_GO_BACK) {
                mWebView.goBack();
            } else if (type == PAGE_CONTROL_GO_FORWARD) {
                mWebView.goForward();
            } else {
                mWebView.reload();
            }
        }
        // The empty reply is sent even when mWebView is null and nothing ran.
        mJsBridge.response(callback, seqid, host, "");
    }

    //告诉用户系统，拉起用户实名认证界面
    public void registerRealName(Uri url, int seqid, String host, String callback)
    {
        // Sends no reply to the page.
        AntiAddictionApi.getInstance().registerRealName();
    }

    public void setClipboard(final Uri url, final int seqid, final String host,
            final String callback)
    {
        // Same main-thread switch as getClipboard.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    setClipboardUiThread(url, seqid, host, callback);
                }
            });
        } else {
            setClipboardUiThread(url, seqid, host, callback);
        }

    }

    public void setShake(Uri uri, int seqid, String host, String callback)
    {
        try {
            String enableStr = uri.getQueryParameter("enable");
            boolean enable = false;
            if (!TextUtils.isEmpty(enableStr)) {
                // Only the exact string "true" enables; "TRUE", "1" or a missing value give false,
                // which also turns an active detection off. The reply echoes "true" or "false".
                enable = "true".equals(enableStr);
            }
            setShakeState(enable);
            mJsBridge.response(callback, seqid, host, String.valueOf(enable));
        } catch (Exception e) {
            e.printStackTrace();
            mJsBridge.responseFail(callback, seqid, host, -3);
        }
    }

    public void showErrorPage(final Uri url, final int seqid, final String host,
            final String callback)
    {
        // 异步执行代码
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            // Posted to the main thread when called off it, as from a batch on the worker thread.
            YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    showErrorPageUiThread(url, seqid, host, callback);
                }
            });
        } else {
            showErrorPageUiThread(url, seqid, host, callback);
        }

    }

    public void toast(Uri url, int seqid, String host, String callback)
    {

        // Only duration=1 gives LENGTH_LONG; a missing, non-numeric or other value gives
        // LENGTH_SHORT.
        int duration = 0;
        try {
            String durationString = url.getQueryParameter("duration");
            if (!YSDKTextUtils.ckIsEmpty(durationString)) {
                duration = Integer.parseInt(durationString);
            }
        } catch (NumberFormatException e) {

            e.printStackTrace();
        }
        // The toast uses the activity from YSDKSystem rather than mContext, and no reply is sent.
        final String text = url.getQueryParameter("text");
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            final int theDuration = duration;
            YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(
                            YSDKSystem.getInstance().getActivity(),
                            text,
                            theDuration == 1 ? Toast.LENGTH_LONG
                                    : Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(YSDKSystem.getInstance().getActivity(), text,
                    duration == 1 ? Toast.LENGTH_LONG
                            : Toast.LENGTH_SHORT).show();
        }
    }

    public void userLogout(Uri url, int seqid, String host, String callback)
    {

        Logger.d("YSDK_LOGIN_ANTI_ADDICTION", "logout");

        // Reporting, logout and the login notification all run in this order on the main thread;
        // the page gets no reply.
        YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
            public void run()
            {
                StatHelper.reportEventData("YSDK_User_Logout", 0, "user logout", null,
                        System.currentTimeMillis(), true, StatConstants.EventType.Click, "");
                YSDKApi.logout();
                // A result object carrying ret 1, login type 3 and flag 3105 tells login listeners
                // through notifyLoginAsync that the user logged out.
                UserLoginRet ret = new UserLoginRet();
                ret.setLoginType(3);
                ret.ret = 1;
                ret.setLoginType(3);
                ret.flag = 3105;
                ret.msg = "user logout";
                UserApi.getInstance().notifyLoginAsync(ret);
            }
        });
    }

    //JSBridge 增加免实名注册能力
    public void visitorLogin(Uri url, int seqid, String host, String callback)
    {
        // Sends no reply to the page.
        AntiAddictionApi.getInstance().visitorLogin();
    }

}
