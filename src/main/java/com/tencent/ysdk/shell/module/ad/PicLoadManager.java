package com.tencent.ysdk.shell.module.ad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.encrypt.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 图片请求加载帮助类
 *
 */
public class PicLoadManager {

    /**
     * This is the memory level of a two-level cache keyed by URL. Soft references let the
     * collector free bitmaps under memory pressure, and a cleared entry is read again from the
     * file cache.
     */
    private static ConcurrentHashMap<String, SoftReference<Bitmap>> cache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();



    /**
     * 图片加载监听器
     */
    public interface PicLoadListener {

        void onSuccess();

        void onError();
    }


    /**
     * 异步缓存图片
     *
     * @param url
     * @param listener
     */
    public static void asyncCacheImage(final String url, final PicLoadListener listener) {
        // An empty URL fails at once on the caller's thread, without starting a task.
        if (TextUtils.isEmpty(url)) {
            Logger.d("Image url is empty");
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        // This fills the memory and file caches without displaying anything. onSuccess means the
        // bitmap is now held in memory.
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                Bitmap loadBitmap = null;
                try {
                    loadBitmap = loadFromMemoryCache(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError();
                    }
                }
                return loadBitmap;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // A null result covers a failed download, a file that cannot be decoded, and an
                // exception in the background step.
                if (result == null || (!(result instanceof Bitmap))) {
                    Logger.e("Image can`t be load");
                    Logger.e("Url:" + url);
                    if (listener != null) {
                        listener.onError();
                    }
                } else {
                    Logger.d("Image cached: " + url);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Logger.d("Image cache: " + url);
            }
        }.execute();

    }


    /**
     * 异步加载图片并显示到view
     *
     * @param url
     * @param view
     */
    public static void asyncLoadImage(final String url, final ImageView view, final PicLoadListener listener) {
        if (TextUtils.isEmpty(url)) {
            Logger.d("Image url is empty");
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                Bitmap loadBitmap = null;
                try {
                    loadBitmap = loadFromMemoryCache(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError();
                    }
                }
                return loadBitmap;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // This runs on the main thread. An exception from the view or from the listener is
                // caught and only printed.
                try {
                    if (result == null || (!(result instanceof Bitmap))) {
                        if (listener != null) {
                            listener.onError();
                        }
                        Logger.e("Image can`t be load");
                        Logger.e("Url:" + url);
                    } else {
                        view.setImageBitmap((Bitmap) result);
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * 计算图片是否需要缩放的计量
     *
     * @param options   The BitmapFactory.Options used to decode asset
     * @param reqWidth  {@code int} The requested width of the resulting bitmap
     * @param reqHeight {@code int} The requested height of the resulting bitmap
     * @return If set to a value > 1, requests the decoder to subsample the original image,
     * returning a smaller image to save memory
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Creates a scaled bitmap and deallocates memory of the original bitmap
     *
     * @param bitmap          The original bitmap need to be scaled
     * @param requestedWidth  The requested width of the resulting bitmap
     * @param requestedHeight The requested height of the resulting bitmap
     * @param ratio           Not used
     * @return A new bitmap scaled
     */
    private static Bitmap createScaleBitmap(Bitmap bitmap, int requestedWidth, int requestedHeight, int ratio) {

        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, requestedWidth, requestedHeight, false);
        if (bitmap != scaled) {
            bitmap.recycle();
        }
        return scaled;
    }

    private static Bitmap decodeSampledBitmapFromFile(File file) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The file is decoded at full size with no subsampling. decodeFile returns null when the
        // file is not a decodable image.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * File to Bitmap
     *
     * @param file
     * @return Bitmap from File
     */
    private static Bitmap file2Bitmap(File file) {
        // A null file means the download failed, which gives a null bitmap.
        if (file == null) {
            return null;
        }
        return decodeSampledBitmapFromFile(file);
    }

    /**
     * 从缓存目录中获取图片文件，不存在时下载
     *
     */
    private static File loadFromFileCache(String url) {
        // The MD5 of the URL names the file, so each URL maps to one file in the app cache
        // directory, which the system may clear.
        String fileName = MD5.toMD5(url);
        File baseDir = YSDKSystem.getInstance().getApplicationContext().getCacheDir();
        File filePath = new File(baseDir.toString(), fileName);
        // A file that already exists is returned without downloading again. The download is
        // written to a new temporary file and renamed into place only when complete; the
        // temporary file is removed if the download fails, so the next call retries.
        if (!filePath.exists()) {
            File tmpFile;
            try {
                tmpFile = File.createTempFile(fileName, ".tmp", baseDir);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            //下载文件到缓存目录
            InputStream is = null;
            OutputStream os = null;
            try {
                URL aURL = new URL(url);
                URLConnection conn = aURL.openConnection();
                is = conn.getInputStream();
                byte[] buf = new byte[1024];
                int ch;
                os = new FileOutputStream(tmpFile);
                while ((ch = is.read(buf)) != -1) {
                    os.write(buf, 0, ch);
                }
                os.close();
                is.close();
                if (!tmpFile.renameTo(filePath)) {
                    tmpFile.delete();
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // 下载失败时不保留不完整的缓存文件
                tmpFile.delete();
                return null;
            } finally {
                Closer.closeStream(os);
                Closer.closeStream(is);
            }
        }
        return filePath;
    }

    /**
     * 从内存缓存和文件缓存中获取图片
     *
     * @param url 图片的url
     * @return 图片，获取失败时为null
     */
    private static Bitmap loadFromMemoryCache(String url) {
        Bitmap b = null;
        // The memory cache is checked first, then the file cache, which downloads on a miss.
        SoftReference<Bitmap> ref = cache.get(url);
        if (null != ref)
            b = ref.get();
        if (null == b) {
            File cacheFile = loadFromFileCache(url);
            b = file2Bitmap(cacheFile);
            // Only decoded bitmaps are cached, so a failure is retried on the next call.
            if (b != null) {
                cache.put(url, new SoftReference<Bitmap>(b));
            }
        }
        return b;
    }

}
