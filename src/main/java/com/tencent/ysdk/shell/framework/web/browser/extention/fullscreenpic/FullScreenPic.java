package com.tencent.ysdk.shell.framework.web.browser.extention.fullscreenpic;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * 全屏看图入口: lays the picture pager over the activity, starting at startPos. Tap a picture or
 * press back to close it.
 */
public class FullScreenPic {

    public static String TAG = "YSDK_FullScreenPic";

    public static void show(final Activity activity, final ArrayList<String> urls, final int startPos) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(activity, urls, startPos);
                }
            });
            return;
        }
        FullScreenPicView view = new FullScreenPicView(activity);
        view.setPresenter(new FullScreenPicPresenter());
        view.showPic(urls, startPos);
    }
}
