/*
 * Main Cocos2d-x activity for the JavaScript game. It initialises the SDK and starts the splash
 * and banner ads on creation, and passes activity results and new intents to the SDK. It also
 * exposes static methods that the script layer calls to show interstitial and rewarded-video ads
 * through the last created instance.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.ysdk.api.YSDKApi;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    private static AppActivity app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static reference lets the static methods called from JavaScript reach the activity;
        // they need onCreate to have run first.
        app = this;
        // SDK 在进程启动时已由 YSDKInitProvider 拿到 Application，这里完成初始化
        YSDKApi.init();
        // 开屏广告盖在游戏上，底部横幅随游戏一起创建
        startActivity(new Intent(this, SplashADActivity.class));
        new MyBannerAd().initAd(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The superclass call comes first, then the SDK gets the same result so that platform
        // logins started from this activity can finish.
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that
        // launched the activity.
        setIntent(intent);
        YSDKApi.handleIntent(intent);
    }

    /**
     * 由js调用：展示插屏广告
     */
    public static void showInterstitialAd() {
        // The ad is created on the UI thread, whatever thread the script call arrives on.
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MyInterstitialAD().initAd(app);
            }
        });
    }

    /**
     * 由js调用：展示激励视频，结果通过 ad.showVideoSuccessFunCallBack / ad.showVideoFailFunCallBack 回调给js
     */
    public static void showRewardVideoAd() {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MyRewardVideoAd().initAd(app);
            }
        });
    }
}
