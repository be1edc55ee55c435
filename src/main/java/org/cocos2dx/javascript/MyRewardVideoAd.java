/*
 * Loads a reward video ad, shows it as soon as it loads, and reports the outcome to the game's
 * JavaScript. onReward and onError each report a result and set isShowVideoComplete. A close with
 * the flag still false reports failure, so one shown ad gets one close-time report at most.
 * Reports are evaluated as JS strings on the GL thread through the Cocos2d-x bridge. Toasts are
 * posted to the UI thread.
 */
package org.cocos2dx.javascript;

import android.util.Log;
import android.widget.Toast;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class MyRewardVideoAd {
    private  static  final String TAG ="MyRewardVideoAdTAG";

    /**
     * Static, so showToast can reach it; replaced on every initAd.
     */
    private  static AppActivity app;
    private static String Video_ID = "YOUR_REWARD_VIDEO_POS_ID";

    private RewardVideoAD rewardVideoAD;
    private boolean adLoaded = false;

    private  boolean isShowVideoComplete = false;

    /**
     * The JS string is evaluated inside runOnGLThread, not on the calling thread; true runs
     * ad.showVideoSuccessFunCallBack and false runs ad.showVideoFailFunCallBack.
     */
    private void jsShowVideoFunCallBack(final boolean isSuccess){
        Log.d(TAG, "jsShowVideoFunCallBack: java->js回调"+isSuccess);

        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                final String jsStr = isSuccess?"ad.showVideoSuccessFunCallBack()":"ad.showVideoFailFunCallBack()";
                Cocos2dxJavascriptJavaBridge.evalString(jsStr);
            }
        });
    }

    // 在UI线程弹出提示
    private static void showToast(final String message) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, message,Toast.LENGTH_LONG).show();
            }
        });
    }


    public void initAd(AppActivity _app) {
        app = _app;
        if (!adLoaded) {
            // Reset for each new ad so that its close reports failure unless a reward or error
            // comes first.
            isShowVideoComplete = false;
            rewardVideoAD = new RewardVideoAD(app, Video_ID, new RewardVideoADListener() {

                @Override
                public void onVideoComplete() {
                    Log.d(TAG, "onVideoComplete: 视频广告完成回调");
                }



                @Override
                public void onVideoCached() {
                    Log.d(TAG, "onVideoCached: 视频素材缓存成功，可在此回调后进行广告展示");
                }


                @Override
                public void onReward(Map<String, Object> map) {
                    Log.i(TAG, "onReward " + map.get("transId"));
                    Log.d(TAG, "onReward: 视频广告奖励回调");
                    // 回调给js
                    jsShowVideoFunCallBack(true);
                    // Setting the flag keeps onADClose from also reporting failure after a
                    // success.
                    isShowVideoComplete = true;
                }

                @Override
                public void onError(AdError error) {
                    Log.d(TAG, "onError: 视频广告错误回调"+String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s", error.getErrorCode(), error.getErrorMsg()));
                    // Errors report failure at once; the flag keeps a later close from reporting again.
                    jsShowVideoFunCallBack(false);
                    isShowVideoComplete = true;
                }


                @Override
                public void onADLoad() {
                    Log.d(TAG, "onADLoad: 视频广告加载成功，可在此回调后进行广告展示");
                    // The ad is shown straight from the load callback; an invalid ad gets a toast
                    // and a failure report instead.
                    if (rewardVideoAD.isValid()) {
                        rewardVideoAD.showAD();
                    } else {
                        showToast("广告错误");
                        jsShowVideoFunCallBack(false);
                    }
                }

                @Override
                public void onADExpose() {
                    Log.d(TAG, "onADExpose: 视频广告曝光");
                }

                @Override
                public void onADShow() {
                    Log.d(TAG, "onADShow: 视频广告页面展示");

                }


                @Override
                public void onADClose() {
                    Log.d(TAG, "onADClose: 视频广告关闭回调");

                    // Reports failure only when neither onReward nor onError ran for this ad.
                    if (!isShowVideoComplete) {
                        jsShowVideoFunCallBack(false);
                    }

                    // Dropping the reference means the next initAd builds a fresh ad object.
                    rewardVideoAD = null;
                }

                @Override
                public void onADClick() {
                    Log.d(TAG, "onADClick: 视频广告点击回调");

                }

            });
            rewardVideoAD.loadAD();

        }
    }
}
