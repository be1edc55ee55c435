/*
 * Stand-in part of the ad network: the plain placeholder that each stand-in ad shows, one solid
 * box with the word "AD" in it.
 */
package com.qq.e.comm.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdPlaceholder {
    public static TextView create(Context context, int color, String label) {
        TextView view = new TextView(context);
        view.setBackgroundColor(color);
        view.setTextColor(Color.WHITE);
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        view.setText(label);
        return view;
    }
}
