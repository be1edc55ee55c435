/*
 * An Activity that requests a splash ad into its own decor view when created. It finishes when the
 * ad is dismissed or fails to load. fetchDelay goes to the SplashAD constructor as the fetch time
 * limit. mCanJump gates next(): onPause clears it and onResume sets it. next() finishes only when
 * the flag is already set; otherwise it sets the flag so that the following call finishes.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class SplashADActivity extends Activity {
    private static final String TAG = "SplashADActivityTAG";
    /**
     * Static; onCreate sets it and it serves as the ad's context, replaced by each new instance.
     */
    private static Activity app;

    //开屏容器
    private ViewGroup adContainer;

    //开屏广告id
    private String SplashAdID = "YOUR_SPLASH_POS_ID";
    //拉取超时时间4s
    private int fetchDelay = 4000;
    /**
     * 是否可以跳转
     */
    private boolean mCanJump = false;

    private void initSplashAd() {
        Log.d(TAG, "initSplashAd: 1111111111111111111111111");
        if (app != null) {
            Log.d(TAG, "initSplashAd: app");
        }
        // Built in every onCreate, so a recreated activity requests a new ad.
        SplashAD splashAD = new SplashAD(app, SplashAdID,  new SplashADListener() {
            @Override
            public void onADDismissed() {
                Log.d(TAG, "onADDismissed: 广告关闭时调用，可能是用户关闭或者展示时间到。此时需要跳过开屏的Activity，进入游戏页面");
                // Setting the flag before next() makes a dismissal finish the activity at once,
                // whatever the pause state.
                mCanJump = true;
                next();
            }

            @Override
            public void onNoAD(AdError error) {
                Log.d(TAG, "onNoAD: 广告加载失败，" + error.getErrorCode());
                // With no ad the activity finishes straight away, without waiting for the fetch
                // timeout.
                finish();
            }

            @Override
            public void onADPresent() {
                Log.d(TAG, "onADPresent: 广告成功展示时调用，成功展示不等于有效展示（广告容器高度不够等）");
            }

            @Override
            public void onADClicked() {
                Log.d(TAG, "onADClicked: 广告被点击时调用，不代表满足计费条件");
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                Log.d(TAG, "onADTick: 倒计时回调，返回广告还讲被展示的剩余时间，单位是ms" + millisUntilFinished);
            }

            @Override
            public void onADExposure() {
                Log.d(TAG, "onADExposure: 广告曝光时调用");
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                Log.d(TAG, "onADLoaded: 广告加载成功的回调，在fetchAdOnly的情况下，表示广告拉取成功可以显示了。广告需要在SystemClock.elapsedRealtime <expireTimestamp前展示，否则在showAd时会返回广告超时错误。");
            }
        },fetchDelay);

        // The ad fills the whole window through the decor view; the inline assignment also keeps
        // the container in adContainer.
        splashAD.fetchAndShowIn(adContainer = (ViewGroup) app.getWindow().getDecorView());
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        app = this;
        super.onCreate(savedInstanceState);
        initSplashAd();
    }


    /**
     * Works in two steps: a call with the flag clear only sets it, and the next call finishes.
     */
    private void next() {
        if (mCanJump) {
            System.out.println(mCanJump + "结束闪屏页面，跳转主页面");
            finish();
        } else {
            mCanJump = true;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so the following onResume skips next(); the ad's dismissal still finishes the
        // activity.
        mCanJump = false;
    }



    @Override
    protected void onResume() {
        Log.i("d", "onResume: ------------------------------------------");
        super.onResume();
        // On the first resume the flag starts false, so only the assignment below runs.
        if (mCanJump) {
            next();
        }
        mCanJump = true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
