package com.tencent.ysdk.shell.module.msgbox.impl;

import android.content.Context;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;

/**
 * Persistent object store: each value is Java-serialised into its own file under the app's files
 * directory ("ysdk_objects/"), named by the URL-encoded key. A value survives restarts until it is
 * saved again; saving null removes it. Values must be Serializable (Integer, HashMap of MsgItem...).
 */
public class ObjectStorageHelper {

    private static final String TAG = "ObjectStorageHelper";
    private static final String DIR_NAME = "ysdk_objects";

    private ObjectStorageHelper() {
    }

    /**
     * @return the value saved under key, or null when there is none or it can't be read
     */
    public static synchronized Object read(String key) {
        File file = getFile(key);
        if (file == null || !file.isFile()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            return in.readObject();
        } catch (Exception e) {
            Logger.e(TAG, "read " + key + " failed: " + e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Writes to a temporary file first and renames it, so a failed write keeps the old value.
     */
    public static synchronized void save(String key, Object value) {
        File file = getFile(key);
        if (file == null) {
            return;
        }
        if (value == null) {
            file.delete();
            return;
        }
        if (!(value instanceof Serializable)) {
            Logger.e(TAG, "save " + key + ": not serializable " + value.getClass().getName());
            return;
        }
        File tmp = new File(file.getPath() + ".tmp");
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
            out.writeObject(value);
            out.flush();
            out.close();
            out = null;
            if (!tmp.renameTo(file)) {
                file.delete();
                if (!tmp.renameTo(file)) {
                    Logger.e(TAG, "save " + key + ": rename failed");
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "save " + key + " failed: " + e);
            tmp.delete();
        } finally {
            closeQuietly(out);
        }
    }

    private static File getFile(String key) {
        if (key == null) {
            return null;
        }
        Context context = YSDKSystem.getInstance().getApplicationContext();
        if (context == null) {
            Logger.e(TAG, "no context, key " + key);
            return null;
        }
        File dir = new File(context.getFilesDir(), DIR_NAME);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger.e(TAG, "can't create " + dir);
            return null;
        }
        try {
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
                // nothing to do
            }
        }
    }
}
