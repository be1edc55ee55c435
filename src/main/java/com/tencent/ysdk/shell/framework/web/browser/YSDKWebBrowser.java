/*
 * Pairs one WebBrowserView with a WebBrowserPresenter built on it and forwards calls to one or the
 * other. Size, scene, visibility and close go to the view; loading, lifecycle, listeners and share
 * wiring go to the presenter. The constructors and lifecycle methods are package-private, so
 * YSDKWebBrowserManager creates these browsers and relays activity events to them.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tencent.ysdk.shell.module.share.impl.ShareManagerBBS;

import java.util.HashMap;

/**
 * 浮标,第三方拉起网页,推送等创建的webview,此类通过YSDKWebBrowserManager创建
 */
public class YSDKWebBrowser {

    /**
     * 统一浏览器打印tag
     */
    public static String TAG = "YSDK_Browser";

    /**
     * 场景
     */
    public enum BrowserScene {
        NORMAL, FLOAT_MENU
    }

    private WebBrowserView mView;
    private WebBrowserPresenter mPresenter;

    /**
     * Builds a new view from percentage sizes; see WebBrowserView.setSize for how 0 and -1 are
     * handled.
     */
    YSDKWebBrowser(Context context, float width, float height, int webviewType) {
        mView = new WebBrowserView(context, width, height);
        mPresenter = new WebBrowserPresenter(mView, webviewType);
    }

    /**
     * Wraps a view that already exists, whose size the caller has set.
     */
    YSDKWebBrowser(WebBrowserView view, int webviewType) {
        mView = view;
        mPresenter = new WebBrowserPresenter(view, webviewType);
    }

    public void closeFromOuter() {
        if (null != mView) {
            // Reason 4 marks a close requested from outside, as opposed to 1 (close button), 2
            // (outside tap) and 3 (back key).
            mView.closeH5(4); // 外部调用关闭
        }
    }

    public View getView() {
        return mView;
    }

    public void hideCloseButton() {
        mView.hideCloseButton();
    }

    /**
     * 加载url进入此webview
     *
     * @param url
     */
    public void loadURL(String url) {
        // Loads with no extra data, so no push ids are appended to reported URLs and outside-tap
        // closing stays on.
        loadURL(url, null);
    }

    /**
     * 新增回调通知
     */
    public interface OnBrowserStateChangeListener {
        /**
         * 浏览器开始加载
         */
        public void onPageStart();

        /**
         * 浏览器加载结束
         */
        public void onPageFinish();

        /**
         * 浏览器关闭
         *
         * @param reason 关闭原因
         */
        public void onClose(int reason);
    }

    /**
     * 加载url进入此webview
     *
     * @param url
     * @param extra   附加参数,如pushId、businessId、webview_outer_close
     * @param jsonCfg 占位
     */
    public void loadURL(String url, HashMap<String, String> extra) {
        loadURL(url, extra, null);
    }

    public void loadURL(String url, HashMap<String, String> extra, HashMap<String, String> jsonCfg) {
        mPresenter.loadURL(url, extra, jsonCfg);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    void onPause() {
        mPresenter.onPause();
    }

    void onResume() {
        mPresenter.onResume();
    }

    public void regOnBrowserStateChangeListener(OnBrowserStateChangeListener listener) {
        mPresenter.regOnBrowserStateChangeListener(listener);
    }

    public void regOnShareSceneManager(ShareManagerBBS shareManager) {
        // Lets the page's JavaScript bridge reach the given share manager.
        mPresenter.getJsBridge().regShareManagerBBS(shareManager);
    }

    /**
     * 设置这个webview的用途,BrowserScene用于规定此webview使用的场景
     * 当前场景值定义见 {@link BrowserScene}
     *
     * @param scene 场景值
     */
    public void setScene(BrowserScene scene) {
        if (mView != null) {
            mView.setScene(scene);
        }
    }

    /**
     * 设置webview的大小
     *
     * @param width  宽度百分比,为0时按横竖屏使用预设值,为-1时全屏
     * @param height 高度百分比,为0时按横竖屏使用预设值,为-1时全屏
     */
    public void setSize(float width, float height) {
        if (mView != null) {
            mView.setSize(width, height);
        }
    }

    public void setVisibility(int visibility) {
        // Unlike setSize and setScene, this and showErrorPage do not check the view for null.
        mView.setVisibility(visibility);
    }

    public void showErrorPage(boolean isNetError){
        mView.showErrorPage(isNetError);
    }
}
