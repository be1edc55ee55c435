/*
 * Stand-in for the ad network's reward video: loadAD answers on the main thread with onADLoad and
 * onVideoCached (or onError when a test asked for no fill). showAD puts a placeholder box with the
 * word "AD" over the activity (onADShow, onADExpose); the "video" plays for VIDEO_MILLIS, then
 * onVideoComplete and onReward with a map holding a transId; its "X" closes it (onADClose), with
 * or without the reward. A loaded ad is valid once, for VALID_MILLIS.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.AdPlaceholder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RewardVideoAD {
    public static final long VIDEO_MILLIS = 15000;
    private static final long VALID_MILLIS = 30 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final RewardVideoADListener listener;
    private long expireAt;
    private TextView adView;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadAD() {
        final AdError error = AdError.takeNextLoadError();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(error);
                    return;
                }
                expireAt = SystemClock.elapsedRealtime() + VALID_MILLIS;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public boolean isValid() {
        return adView == null && SystemClock.elapsedRealtime() < expireAt;
    }

    public void showAD() {
        if (!isValid()) {
            listener.onError(new AdError(5002, "ad expired or already shown"));
            return;
        }
        final ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        adView = AdPlaceholder.create(context, Color.rgb(0x2e, 0x7d, 0x32), "AD");
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClick();
            }
        });
        final TextView close = AdPlaceholder.create(context, Color.BLACK, "X");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacksAndMessages(null);
                decor.removeView(adView);
                decor.removeView(close);
                listener.onADClose();
            }
        });
        decor.addView(adView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        decor.addView(close, new FrameLayout.LayoutParams(80, 80, Gravity.TOP | Gravity.END));
        listener.onADShow();
        listener.onADExpose();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
                Map<String, Object> reward = new HashMap<String, Object>();
                reward.put("transId", UUID.randomUUID().toString().replace("-", ""));
                listener.onReward(reward);
            }
        }, VIDEO_MILLIS);
    }
}
