/*
 * Null-tolerant close helper, called from finally blocks such as those in MD5 and ViewUtils. A
 * close IOException only logs a warning, so it never hides an exception that is already
 * propagating.
 */
package com.tencent.ysdk.shell.libware.file;

import java.io.Closeable;
import java.io.IOException;

/**
 * 安全关闭流, null 或关闭失败都被忽略
 */
public class Closer {
    private Closer() {
    }

    public static void closeStream(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            Logger.w("YSDK_Closer", "close failed: " + e.getMessage());
        }
    }
}
