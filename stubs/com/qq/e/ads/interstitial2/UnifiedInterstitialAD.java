/*
 * Stand-in for the ad network's interstitial: loadAD answers on the main thread with onADReceive
 * and onRenderSuccess (or onNoAD when a test asked for no fill); show puts a placeholder box with
 * the word "AD" over the activity (onADOpened, onADExposure); a tap on it is a click, its "X"
 * closes it (onADClosed); destroy takes it away.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.AdPlaceholder;

public class UnifiedInterstitialAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final UnifiedInterstitialADListener listener;
    private FrameLayout adView;
    private boolean loaded;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAD() {
        final AdError error = AdError.takeNextLoadError();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onNoAD(error);
                    return;
                }
                loaded = true;
                listener.onADReceive();
                listener.onRenderSuccess();
            }
        });
    }

    public void show() {
        if (!loaded || adView != null) {
            return;
        }
        adView = new FrameLayout(activity);
        // At most 600x480 px, within the window, so that the "X" shows.
        int width = Math.min(600, activity.getResources().getDisplayMetrics().widthPixels);
        int height = Math.min(480, activity.getResources().getDisplayMetrics().heightPixels);
        View ad = AdPlaceholder.create(activity, Color.rgb(0x6a, 0x1b, 0x9a), "AD");
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
        adView.addView(ad, new FrameLayout.LayoutParams(width, height - 80, Gravity.BOTTOM));
        TextView close = AdPlaceholder.create(activity, Color.BLACK, "X");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroy();
                listener.onADClosed();
            }
        });
        adView.addView(close, new FrameLayout.LayoutParams(80, 80, Gravity.TOP | Gravity.END));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(adView,
                new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        listener.onADOpened();
        listener.onADExposure();
    }

    public void destroy() {
        loaded = false;
        if (adView != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
            adView = null;
        }
    }
}
