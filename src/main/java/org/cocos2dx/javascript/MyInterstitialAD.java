/*
 * Loads an interstitial ad on each initAd call and shows it as soon as it arrives. The listener
 * runs the whole cycle: onADReceive shows the ad, and a click or close destroys it. Load and
 * render failures are only logged.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

public class MyInterstitialAD {
    private static final String TAG = "MyInterstitialADTAG";

    /**
     * Static and replaced on every initAd call.
     */
    private static AppActivity app;
    private static String Interstitial_ID = "YOUR_INTERSTITIAL_POS_ID";
    /**
     * The callbacks read this field, and the constructor result is assigned before loadAD runs, so
     * they see it set.
     */
    private UnifiedInterstitialAD intersAD;

    public void initAd(AppActivity _app) {
        Log.d(TAG, "initAd: 初始化插屏广告啊");
        app = _app;
        intersAD = new UnifiedInterstitialAD(_app, Interstitial_ID, new UnifiedInterstitialADListener() {
            /**
             * 广告加载成功，加载后直接展示
             **/
            @Override
            public void onADReceive() {
                Log.d(TAG, "onADReceive: 广告加载成功");
                // Showing from the receive callback means the game needs no separate show call.
                intersAD.show();

            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onNoAD(AdError error) {
                Log.d(TAG, "onNoAD: 插屏广告加载失败");
            }

            @Override
            public void onADOpened() {

            }

            /**
             * 广告曝光时回调
             **/
            @Override
            public void onADExposure() {

            }

            /**
             * 广告点击时回调
             **/
            @Override
            public void onADClicked() {
                Log.d(TAG, "onADClicked: 插屏广告关闭回调");

                //点击后销毁广告
                intersAD.destroy();
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADClosed() {
                // A destroyed ad is not reused, so showing another interstitial takes a new initAd
                // call.
                intersAD.destroy();
            }

            @Override
            public void onRenderSuccess() {
                Log.d(TAG, "onRenderSuccess: 插屏广告渲染成功");

            }

            @Override
            public void onRenderFail() {
                Log.d(TAG, "onRenderFail: 插屏广告渲染失败");

            }
        });
        // Without this call no callback fires and nothing is shown.
        intersAD.loadAD();
    }
}
