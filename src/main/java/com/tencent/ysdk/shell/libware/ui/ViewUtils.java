/*
 * Converts dp to pixels, measures the whole display and the app window, and fetches images over
 * HTTP. The difference between the whole-screen size and the window size gives the navigation bar.
 * loadBitmap does the GET and decoding for both image entry points: downloadBitmap blocks its
 * caller, while setBitmapToImageView runs it on a YSDKThreadManager worker and posts the result to
 * the view.
 */
package com.tencent.ysdk.shell.libware.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 屏幕尺寸换算与网络图片加载
 */
public class ViewUtils {
    private static final String TAG = "YSDK_ViewUtils";
    private static final int TIMEOUT_MS = 15000;

    /**
     * 图片下载结果回调, 在下载所在线程回调
     */
    public interface DownloadBitmapListener {
        void onBitmapDownloadSuccess(Bitmap bitmap);

        void onBitmapDownloadFail();
    }

    private ViewUtils() {
    }

    public static int dip2px(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest, e.g. 10 dp at density 2.75 gives 27.5
        // + 0.5 = 28 px instead of 27.
        return (int) (dip * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return getRealSize(context).x;
    }

    public static int getScreenHeight(Context context) {
        return getRealSize(context).y;
    }

    /**
     * 整个屏幕(含系统栏)的像素尺寸
     */
    private static Point getRealSize(Context context) {
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager, the size falls back to the resources' DisplayMetrics.
        if (wm != null) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            point.set(dm.widthPixels, dm.heightPixels);
        }
        return point;
    }

    /**
     * 应用窗口可用宽度(不含导航栏)
     */
    public static int getScreenWindowWidth(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return point.x;
    }

    /**
     * 应用窗口可用高度(不含导航栏)
     */
    public static int getScreenWindowHeightByActivity(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return point.y;
    }

    /**
     * 导航栏高度: 整屏尺寸与窗口可用尺寸之差(横屏时取宽度差), 没有导航栏时为 0
     */
    public static int getNavigationBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        Point real = getRealSize(activity);
        Point usable = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(usable);
        // Width is compared first because in landscape the bar sits at the side, e.g. real
        // 2400x1080 against usable 2280x1080 gives 120. Otherwise the height gap is used, never
        // below 0.
        if (real.x > usable.x) {
            return real.x - usable.x;
        }
        return Math.max(0, real.y - usable.y);
    }

    /**
     * 在当前线程同步下载图片, 结果通过 listener 返回; 不要在主线程调用
     */
    public static void downloadBitmap(String url, DownloadBitmapListener listener) {
        // The download runs even when listener is null; the result is then dropped.
        Bitmap bitmap = loadBitmap(url);
        if (listener == null) {
            return;
        }
        if (bitmap != null) {
            listener.onBitmapDownloadSuccess(bitmap);
        } else {
            listener.onBitmapDownloadFail();
        }
    }

    /**
     * 在工作线程下载图片, 成功后在 ImageView 所在线程设置
     */
    public static void setBitmapToImageView(final ImageView imageView, final String url) {
        if (imageView == null || url == null || url.length() == 0) {
            return;
        }
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url);
                // A failed load leaves the ImageView unchanged. View.post moves setImageBitmap
                // onto the view's UI thread, because the worker may not touch the view.
                if (bitmap == null) {
                    return;
                }
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap loadBitmap(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("GET");
            // Any status other than 200 fails. The second getResponseCode call only feeds the log
            // line.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.w(TAG, "download bitmap http " + conn.getResponseCode() + ": " + url);
                return null;
            }
            in = conn.getInputStream();
            // decodeStream returns null for data it can't decode, which both callers treat like a
            // failed download.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.w(TAG, "download bitmap failed: " + url + " " + e);
            return null;
        } finally {
            // The stream and the connection are released on every path, including the early return
            // above.
            Closer.closeStream(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
