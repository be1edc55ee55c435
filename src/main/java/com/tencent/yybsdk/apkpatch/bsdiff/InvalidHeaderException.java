package com.tencent.yybsdk.apkpatch.bsdiff;

import java.io.IOException;

/**
 * The patch stream does not start with a valid header (see d).
 */
public class InvalidHeaderException extends IOException {

    public InvalidHeaderException(String message) {
        super(message);
    }
}
