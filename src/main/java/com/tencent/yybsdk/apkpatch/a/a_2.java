package com.tencent.yybsdk.apkpatch.a;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Random-access output file with a write buffer. Bytes reach the file on a(), on seek() and on
 * close(); a() is called at split points so everything written so far is on disk.
 */
public class a_2 {

    private static final int BUFFER_SIZE = 256 * 1024;

    private final RandomAccessFile mFile;
    private final byte[] mBuffer = new byte[BUFFER_SIZE];
    private int mCount;

    public a_2(String path, String mode) throws IOException {
        mFile = new RandomAccessFile(path, mode);
    }

    public void seek(long pos) throws IOException {
        a();
        mFile.seek(pos);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        if (len >= BUFFER_SIZE) {
            a();
            mFile.write(b, off, len);
            return;
        }
        if (mCount + len > BUFFER_SIZE) {
            a();
        }
        System.arraycopy(b, off, mBuffer, mCount, len);
        mCount += len;
    }

    /** Writes the buffered bytes to the file. */
    public void a() throws IOException {
        if (mCount > 0) {
            mFile.write(mBuffer, 0, mCount);
            mCount = 0;
        }
    }

    public void close() throws IOException {
        try {
            a();
        } finally {
            mFile.close();
        }
    }
}
