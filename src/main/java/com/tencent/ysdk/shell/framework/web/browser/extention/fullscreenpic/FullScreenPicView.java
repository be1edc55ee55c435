/*
 * Presents the gallery as an overlay added straight onto the activity's root view. The constructor
 * inflates the layout, finds the pager and its container, then attaches itself, sizes the
 * container to the area below the status bar and becomes visible. A presenter is supplied with
 * setPresenter. showPic checks the input and lets the presenter fill the pager through setAdapter
 * and setCurrentView. Pressing back or calling close() hides the overlay and detaches it.
 */
package com.tencent.ysdk.shell.framework.web.browser.extention.fullscreenpic;

import android.app.Activity;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.res.Res;

import java.util.ArrayList;

public class FullScreenPicView extends LinearLayout implements FullScreenPicContract.View {
    private Activity mActivity;
    private LinearLayout mContainer;
    private FullScreenPicContract.Presenter mPresenter;
    private ViewPager mViewPager;
    /**
     * Holds the root of the activity's decor view, cached on first use by getWindowManager.
     */
    private ViewGroup mWindowManager;

    public FullScreenPicView(Activity activity) {
        super(activity);
        this.mActivity = activity;
        initView();
        initEvents();
    }

    private int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    private int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    // Returns 0 when the activity window is fullscreen
    private int getStatusBarHeight() {
        int height = 0;
        try {
            Resources resources = getContext().getResources();
            // Reads the platform's "status_bar_height" dimension from the "android" package.
            int dimensionPixelSize = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
            int flags;
            try {
                flags = this.mActivity.getWindow().getAttributes().flags;
            } catch (Exception e) {
                // If the window attributes cannot be read, the full status-bar height is used.
                height = dimensionPixelSize;
                Logger.e("Browser", e.toString());
                return height;
            }
            // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN; with it clear, a 72 px status
            // bar yields 72.
            if ((flags & 1024) != 1024) {
                height = dimensionPixelSize;
            }
            try {
                Logger.w("Browser", "status_bar_height:" + height);
                return height;
            } catch (Exception e) {
                Logger.e("Browser", e.toString());
                return height;
            }
        } catch (Exception e) {
            Logger.e("Browser", e.toString());
            return height;
        }
    }

    private ViewGroup getWindowManager() {
        if (this.mWindowManager == null) {
            this.mWindowManager = (ViewGroup) this.mActivity.getWindow().getDecorView().getRootView();
        }
        return this.mWindowManager;
    }

    private void initEvents() {
        // Runs from the constructor, so the overlay is attached and visible before any presenter
        // or images are set, and it takes focus to receive the back key.
        buildWindow();
        requestFocus();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(Res.layout("con_tencent_ysdk_fullscreenpic_view"), this);
        this.mViewPager = (ViewPager) findViewById(Res.id("fullscreenpic_viewpager"));
        this.mContainer = (LinearLayout) findViewById(Res.id("fullscreenpic_container"));
    }

    public void buildWindow() {
        this.mWindowManager = getWindowManager();
        this.mWindowManager.addView(this);
        // These are LinearLayout params because the container's parent is this LinearLayout.
        LayoutParams layoutParams = (LayoutParams) this.mContainer.getLayoutParams();
        layoutParams.width = getScreenWidth();
        // On a 1920 px tall screen with a 72 px status bar, height becomes 1848 with a 72 px top
        // margin; 48 is Gravity.TOP.
        layoutParams.height = getScreenHeight() - getStatusBarHeight();
        layoutParams.topMargin = getStatusBarHeight();
        layoutParams.gravity = 48;
        this.mContainer.setLayoutParams(layoutParams);
        // 0 is View.VISIBLE.
        setVisibility(0);
    }

    public void close() {
        // 8 is View.GONE; mWindowManager is already cached because buildWindow ran in the
        // constructor.
        setVisibility(8);
        this.mWindowManager.removeView(this);
    }

    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Only the back key (4) on ACTION_DOWN (0) closes the overlay and consumes the event; the
        // key-up and all other keys go to the normal dispatch.
        if (keyEvent.getKeyCode() != 4 || keyEvent.getAction() != 0) {
            return super.dispatchKeyEvent(keyEvent);
        }
        close();
        return true;
    }

    public void setAdapter(FullScreenPicPresenter.FullPicAdapter fullPicAdapter) {
        this.mViewPager.setAdapter(fullPicAdapter);
        // The adapter is also the page-change listener, so its onPageSelected updates the counter.
        this.mViewPager.setOnPageChangeListener(fullPicAdapter);
    }

    public void setCurrentView(int position) {
        this.mViewPager.setCurrentItem(position);
    }

    public void setPresenter(FullScreenPicContract.Presenter presenter) {
        this.mPresenter = presenter;
        // The presenter is started as soon as it is set.
        this.mPresenter.start();
    }

    public void showPic(ArrayList<String> urls, int startPos) {
        // Rejects a null or empty list and a startPos at or past its end; a negative startPos is
        // not checked.
        if (urls == null || urls.size() == 0 || urls.size() <= startPos) {
            Logger.e(FullScreenPic.TAG, "PicUrls size error");
            return;
        }
        this.mPresenter.showPic(this, urls, startPos);
        // A limit equal to the URL count keeps every page instantiated, so pages are not destroyed
        // and downloaded again while swiping.
        this.mViewPager.setOffscreenPageLimit(urls.size());
    }
}
