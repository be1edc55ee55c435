package com.tencent.yybsdk.apkpatch.bsdiff;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One 24-byte control record of the patch stream (format: see d): three int64 big-endian
 * values, read in full by the constructor.
 */
public class c {

    public static final int SIZE = 24;

    private final int mAdd;
    private final int mCopy;
    private final int mSeek;

    public c(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        long add = data.readLong();
        long copy = data.readLong();
        long seek = data.readLong();
        if (add < 0 || add > Integer.MAX_VALUE || copy < 0 || copy > Integer.MAX_VALUE
                || seek < Integer.MIN_VALUE || seek > Integer.MAX_VALUE) {
            throw new IOException("corrupt control record " + add + "/" + copy + "/" + seek);
        }
        mAdd = (int) add;
        mCopy = (int) copy;
        mSeek = (int) seek;
    }

    /** Bytes to add to old-file bytes. */
    public int a() {
        return mAdd;
    }

    /** Bytes to copy from the patch as they are. */
    public int b() {
        return mCopy;
    }

    /** Signed move of the old-file position after the add bytes. */
    public int c() {
        return mSeek;
    }
}
