/*
 * Stand-in for the ad network's banner view: a placeholder box with the word "AD". loadAD answers
 * on the main thread with onADReceive then onADExposure (or onNoAD when a test asked for no fill);
 * a tap is a click; every refresh interval the banner is received again, until destroy.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.AdPlaceholder;

public class UnifiedBannerView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UnifiedBannerADListener listener;
    private boolean valid;
    private int refreshSeconds;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
        View ad = AdPlaceholder.create(activity, Color.rgb(0x15, 0x65, 0xc0), "AD");
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, 60, Gravity.CENTER));
        ad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UnifiedBannerView.this.listener.onADClicked();
            }
        });
    }

    public boolean isValid() {
        return valid;
    }

    public void setRefresh(int seconds) {
        refreshSeconds = seconds;
    }

    public void destroy() {
        valid = false;
        handler.removeCallbacksAndMessages(null);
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
                valid = true;
                listener.onADReceive();
                listener.onADExposure();
                if (refreshSeconds > 0) {
                    handler.postDelayed(this, refreshSeconds * 1000L);
                }
            }
        });
    }
}
