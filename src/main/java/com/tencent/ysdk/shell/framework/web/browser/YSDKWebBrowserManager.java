/*
 * Keeps a static map from webview type to browser, so each type has at most one live browser.
 * Callers get or create one through getInstance, and the Context overload resizes an existing
 * browser instead of rebuilding it. closeForOut removes the entry and then closes the browser,
 * while destroyByType only drops the entry. Pause, resume and activity results are passed to every
 * registered browser. initPreLoadSW creates a browser of the preload type once the calling
 * thread's queue goes idle; WebBrowserView never adds that type to a window, so its page loads
 * without being shown.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.util.concurrent.ConcurrentHashMap;

/**
 * WebBrowser创建,销毁,管理类
 */
public class YSDKWebBrowserManager {

    public static final String TAG = "YSDKWebBrowserManager";

    /**
     * 维护一个单例MAP
     */
    private static ConcurrentHashMap<Integer, YSDKWebBrowser> sInstanceMap = new ConcurrentHashMap<Integer, YSDKWebBrowser>();

    private static YSDKWebBrowser swWebview;

    private static final String SW_URL = "https://qzs.qq.com/open/yyb/halo-sw-page/preload.html";

    /**
     * 浏览器创建时内部使用,场景定义请参考 {@link WebViewType}
     *
     * @param view      webbrowser对应的view
     * @param sceneType 创建的场景
     */
    @NonNull
    public synchronized static YSDKWebBrowser getInstance(@WebViewType int sceneType, WebBrowserView view) {
        YSDKWebBrowser instance = sInstanceMap.get(sceneType);
        if (instance == null) {
            // An existing entry wins, so the given view is ignored if this type already has a
            // browser.
            instance = new YSDKWebBrowser(view, sceneType);
            sInstanceMap.put(sceneType, instance);
        }
        return instance;
    }

    /**
     * 获取浏览器
     *
     * @param sceneType
     * @return 如果不存在此场景的浏览器，则返回null
     */
    @Nullable
    public static YSDKWebBrowser getInstance(@WebViewType int sceneType) {
        return sInstanceMap.get(sceneType);
    }

    public static boolean closeForOut(int sceneType) {
        // The entry is removed before closing, so isHasWebView and getInstance stop seeing it
        // right away. Returns false when nothing of that type was registered.
        YSDKWebBrowser browser = sInstanceMap.remove(sceneType);
        if (browser != null) {
            browser.closeFromOuter();
            return true;
        }
        return false;
    }

    /**
     * 销毁指定类型的webview
     *
     * @param sceneType
     */
    public static void destroyByType(@WebViewType int sceneType) {
        // Only forgets the browser; it does not close it or remove its window.
        sInstanceMap.remove(sceneType);
    }

    public static boolean isHasWebView() {//判断是否有打开的webView
        // Counts every registered type, including a preloaded browser that is never shown.
        if (sInstanceMap.size() > 0) {//有打开的webView则返回
            return true;
        } else {
            return false;
        }
    }

    public static void onPause() {
        for (Integer key : sInstanceMap.keySet()) {
            // The value is read again because it may have been removed since the key was listed.
            YSDKWebBrowser instance = sInstanceMap.get(key);
            if (instance != null) {
                instance.onPause();
            }
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (YSDKWebBrowser instance : sInstanceMap.values()) {
            instance.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onResume() {
        for (Integer key : sInstanceMap.keySet()) {
            YSDKWebBrowser instance = sInstanceMap.get(key);
            if (instance != null) {
                instance.onResume();
            }
        }
    }

    /**
     * 浮标 占位
     */
    public static final int FLOAT_MENU_WEBVIEW_TYPE = 1;

    /**
     * 客户端主动拉起的webview
     */
    public static final int LOAD_URL_WEBVIEW_TYPE = 2;
    /**
     * 第三方拉起的弹框
     */
    public static final int POP_WINDOW_WEBVIEW_TYPE = 4;
    /**
     * 推送消息触发的webview
     */
    public static final int PUSH_MSG_WEBVIEW_TYPE = 8;

    /**
     * 沉浸式webview
     */
    public static final int IMMERSIVE_WEBVIEW_TYPE = 32;

    /**
     * 预加载的webview
     */
    public static final int PUSH_PRE_WEBVIEW_TYPE = 16;

    /**
     * Manager用此来定义webview类型,参见 {@link #LOAD_URL_WEBVIEW_TYPE}
     */
    @IntDef({FLOAT_MENU_WEBVIEW_TYPE,
            LOAD_URL_WEBVIEW_TYPE,
            POP_WINDOW_WEBVIEW_TYPE, PUSH_MSG_WEBVIEW_TYPE, IMMERSIVE_WEBVIEW_TYPE, PUSH_PRE_WEBVIEW_TYPE})
    public @interface WebViewType {
    }

    /**
     * 外部申请创建ysdkwebview 对外接口
     *
     * @param context
     * @param sceneType 需要创建场景类型的定义 {@link #LOAD_URL_WEBVIEW_TYPE} 等
     * @param width     需要创建的webview 宽
     * @param height    需要创建 webview 高
     * @return
     */
    @NonNull
    public synchronized static YSDKWebBrowser getInstance(@WebViewType int sceneType, Context context, float width, float height) {
        YSDKWebBrowser instance = sInstanceMap.get(sceneType);
        if (instance == null) {
            instance = new YSDKWebBrowser(context, width, height, sceneType);
            sInstanceMap.put(sceneType, instance);
        } else {
            // Reusing an entry only recomputes its size; buildWindow must run again for the new
            // size to appear on screen.
            instance.setSize(width, height);
        }
        return instance;
    }

    /**
     * 是否已预加载过sw的URL
     */
    private static volatile boolean isPreloaded = false;

    /**
     * 在主线程空闲时预加载sw页面
     */
    public static synchronized void initPreLoadSW() {
        // The flag is set before the idle task is queued, so later calls do nothing even if that
        // task throws.
        if(isPreloaded) {
            return;
        }
        Log.d(TAG, "initPreLoadSW start");
        isPreloaded = true;
        MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                try {
                    // Passing 1.0f for width and height asks for 1% of the screen in each
                    // direction, e.g. 10 px of a 1080 px width.
                    swWebview = getInstance(PUSH_PRE_WEBVIEW_TYPE, YSDKSystem.getInstance().getPluginContext(), 1.0f, 1.0f);
                    swWebview.loadURL(SW_URL);
                    Log.d(TAG, "initPreLoadSW executed");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false removes the idle handler after this single run.
                return false;
            }
        };
        // Uses the queue of the calling thread, so this must be called on a thread that has a
        // Looper, normally the main thread.
        Looper.myQueue().addIdleHandler(idleHandler);
        Log.d(TAG, "initPreLoadSW end");
    }
}
