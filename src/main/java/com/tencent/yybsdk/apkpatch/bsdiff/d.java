package com.tencent.yybsdk.apkpatch.bsdiff;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Reads the patch header. Patch stream format (this program's own):
 * <pre>
 * header  16 bytes: magic "YYBDIFF1" (8 ASCII bytes), new file size (int64, big-endian, 0..2^31-1)
 * then, until the new file is complete, repeated:
 *   control record 24 bytes (see c): add count, copy count, old-file seek (3 x int64 big-endian)
 *   add count bytes:  added (mod 256) to the same number of old-file bytes
 *   copy count bytes: written to the new file as they are
 * </pre>
 * Nothing is compressed. a() leaves the stream at the first control record.
 */
public class d {

    public static final byte[] MAGIC = {'Y', 'Y', 'B', 'D', 'I', 'F', 'F', '1'};
    public static final int HEADER_SIZE = 16;

    private final InputStream mIn;

    public d(InputStream in) {
        mIn = in;
    }

    /**
     * Reads the header.
     *
     * @return the new file's size
     */
    public int a() throws InvalidHeaderException, IOException {
        DataInputStream in = new DataInputStream(mIn);
        byte[] magic = new byte[MAGIC.length];
        long size;
        try {
            in.readFully(magic);
            size = in.readLong();
        } catch (EOFException e) {
            throw new InvalidHeaderException("patch header too short");
        }
        if (!Arrays.equals(magic, MAGIC)) {
            throw new InvalidHeaderException("bad patch magic");
        }
        if (size < 0 || size > Integer.MAX_VALUE) {
            throw new InvalidHeaderException("bad new file size " + size);
        }
        return (int) size;
    }
}
