/*
 * Shows a full-width banner ad at the bottom centre of the activity's window. initAd stores the
 * activity, builds the layout params and takes the decor view as the container, then calls
 * loadBanner. loadBanner depends on those three having been set first. It keeps a banner that is
 * still valid. Otherwise it tears the old one down and requests a new one, which the receive
 * callback attaches to the container.
 */
package org.cocos2dx.javascript;

import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.Locale;

public class MyBannerAd {
    private static final String TAG = "MyBannerAdTAG";

    /**
     * Static, so it is shared by all instances and replaced on every initAd.
     */
    private  static AppActivity app;
    private static String Banner_ID = "YOUR_BANNER_POS_ID";

    private UnifiedBannerView mBannerView;
    private ViewGroup mBannerContainer;
    private FrameLayout.LayoutParams params;

    public void initAd(AppActivity _app){
        app = _app;
        //设置广告在底部居中
        params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER; //设置广告在布局中的对齐方式
        // The decor view is the window's top-level view, so the banner is drawn over all activity
        // content.
        mBannerContainer = ( ViewGroup ) app.getWindow().getDecorView();
        loadBanner();
    }

    public void loadBanner(){
        // A valid banner is kept and no request is made; an invalid one is detached and destroyed
        // first, so at most one banner view is attached.
        if (mBannerView != null) {
            if (mBannerView.isValid()) {
                return;
            }
            mBannerContainer.removeView(mBannerView);
            mBannerView.destroy();
            mBannerView = null;
        }
        // The view is attached only in onADReceive, so a failed load leaves nothing on screen.
        mBannerView = new UnifiedBannerView(app, Banner_ID, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError error) {
                Log.d(TAG, "onNoAD: Banner广告加载失败回调" + String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s", error.getErrorCode(), error.getErrorMsg()));
            }

            @Override
            public void onADReceive() {
                Log.d(TAG, "onADReceive: Banner广告加载成功回调");
                //先移除再添加，避免重复添加
                mBannerContainer.removeView(mBannerView);
                mBannerContainer.addView(mBannerView, params);
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClosed() {
            }

            @Override
            public void onADClicked() {
                Log.d(TAG, "onADClicked: Banner广告关闭回调");
            }

            @Override
            public void onADLeftApplication() {
            }
        });
        // The request starts here, and the view appears only after the SDK calls onADReceive.
        mBannerView.loadAD();
        /* 设置广告轮播时的刷新间隔 */
        mBannerView.setRefresh(30);
    }


}
