/*
 * Each queued item goes through download, then fileMd5 on the temporary file, then a rename, and
 * the boolean result picks onSuccess or onErr for the listeners. The singleton is created lazily
 * with double-checked locking over a volatile field. Listener registration can happen from any
 * thread, because the list is read only as a snapshot during dispatch.
 */
package com.tencent.ysdk.shell.libware.download;

import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 下载管理: downloads queued URLs one at a time on its own thread, into a temporary file next to
 * the target, checks the md5 and then renames it into place. Every listener hears the end of
 * every item (onSuccess or onErr) on the download thread and tells items apart by mHashValue; a
 * listener may remove itself while being called.
 */
public class DownloadManager {

    private static final String TAG = "YSDK_DOWNLOAD";
    /**
     * Used as both connect and read timeout, in milliseconds: a stalled connection or read fails
     * with an IOException after 30 s.
     */
    private static final int TIMEOUT_MS = 30000;

    private static volatile DownloadManager sInstance;

    /**
     * Copy-on-write list: the dispatch loop iterates a snapshot, so a listener removing itself
     * during a callback causes no ConcurrentModificationException. A listener added mid-dispatch
     * is not told about that item.
     */
    private final List<DownloadListener> mListeners = new CopyOnWriteArrayList<DownloadListener>();
    /**
     * Daemon thread, so a pending download doesn't keep the JVM alive. Having a single thread
     * means tasks run strictly in the order they were queued.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ysdk-download");
            t.setDaemon(true);
            return t;
        }
    });

    public interface DownloadListener {
        void onSuccess(DownloadItem item);

        void onErr(DownloadItem item);
    }

    public static class DownloadItem {
        /** The md5 the file must have; it also names the item. */
        public String mHashValue;
        public String mLocalFilePath;
        public URL mUrl;
    }

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        // The unsynchronized first check skips locking once the instance exists. The second check
        // inside the lock stops two racing threads from building two managers, and volatile makes
        // the finished object visible to other threads.
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager();
                }
            }
        }
        return sInstance;
    }

    public void addListener(DownloadListener listener) {
        // The contains check keeps duplicates out, so one listener is never told twice about one
        // item. A null listener is ignored.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        mListeners.remove(listener);
    }

    /** Queues a download of url to filePath; the file must have the given md5 (hex). */
    public void addToDownloadQueue(URL url, String filePath, String md5) {
        // A fresh item per call is captured by the task, so later calls can't change what an
        // earlier queued download uses.
        final DownloadItem item = new DownloadItem();
        item.mUrl = url;
        item.mLocalFilePath = filePath;
        item.mHashValue = md5;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = download(item);
                for (DownloadListener listener : mListeners) {
                    try {
                        if (ok) {
                            listener.onSuccess(item);
                        } else {
                            listener.onErr(item);
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, "listener failed: " + e);
                    }
                }
            }
        });
    }

    private boolean download(DownloadItem item) {
        File target = new File(item.mLocalFilePath);
        // Bytes land in the path plus ".tmp" first, e.g. /sdcard/a.apk is written as
        // /sdcard/a.apk.tmp. This way a half-written or wrong-md5 file never replaces the target.
        File temp = new File(item.mLocalFilePath + ".tmp");
        HttpURLConnection conn = null;
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                // The mkdirs result is not checked. If the directory can't be made, opening the
                // temp file throws FileNotFoundException, an IOException, and the item fails.
                dir.mkdirs();
            }
            conn = (HttpURLConnection) item.mUrl.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // getResponseCode performs the request. Any status other than 200, such as 206 or 404,
            // fails the item without writing anything.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.e(TAG, "download " + item.mUrl + " http " + code);
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The finally block closes both streams even if a read or write throws. The output
                // is closed before hashing, so fileMd5 sees every written byte.
                out.close();
                in.close();
            }
            String md5 = fileMd5(temp);
            // A null expected hash always fails. Ignoring case lets an upper-case hex hash match
            // the lower-case output of fileMd5.
            if (item.mHashValue == null || !item.mHashValue.equalsIgnoreCase(md5)) {
                Logger.e(TAG, "download " + item.mUrl + " md5 " + md5 + " != " + item.mHashValue);
                return false;
            }
            if (target.exists()) {
                // The old target is deleted first because renameTo's behaviour over an existing
                // file depends on the platform.
                target.delete();
            }
            if (!temp.renameTo(target)) {
                Logger.e(TAG, "download: can't move to " + target);
                return false;
            }
            Logger.d(TAG, "downloaded " + item.mUrl + " to " + target);
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "download " + item.mUrl + " failed: " + e);
            return false;
        } finally {
            // This finally always runs: it releases the connection and deletes a leftover temp
            // file. After a successful rename the temp file no longer exists, so only failed
            // attempts leave one to remove.
            if (conn != null) {
                conn.disconnect();
            }
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    /** The file's md5 as lower-case hex, or "" when it can't be read. */
    public static String fileMd5(File file) {
        InputStream in = null;
        try {
            // Streams the file through the digest in 8 KB chunks, so large files are never held in
            // memory whole. Any exception, including a missing file or missing algorithm, lands in
            // the catch below.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff turns a negative byte such as -1 into 255, printed as ff, and %02x pads
                // 10 to 0a, so a successful result always has 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
