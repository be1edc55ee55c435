/*
 * Stand-in for the ad network's splash: fetchAndShowIn answers on the main thread with onADLoaded,
 * then shows a placeholder box with the word "AD" in the container (onADPresent, onADExposure),
 * ticks each second for SHOW_MILLIS and then takes it away (onADDismissed); a tap is a click. With
 * no fill (only when a test asked for it) onNoAD comes instead.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.AdPlaceholder;

public class SplashAD {
    public static final long SHOW_MILLIS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final SplashADListener listener;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        final AdError error = AdError.takeNextLoadError();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onNoAD(error);
                    return;
                }
                listener.onADLoaded(SystemClock.elapsedRealtime() + SHOW_MILLIS);
                final View ad = AdPlaceholder.create(activity, Color.rgb(0xe6, 0x51, 0x00), "AD");
                ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                });
                container.addView(ad, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onADPresent();
                listener.onADExposure();
                tick(container, ad, SHOW_MILLIS);
            }
        });
    }

    private void tick(final ViewGroup container, final View ad, final long left) {
        if (left <= 0) {
            container.removeView(ad);
            listener.onADDismissed();
            return;
        }
        listener.onADTick(left);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tick(container, ad, left - 1000);
            }
        }, 1000);
    }
}
