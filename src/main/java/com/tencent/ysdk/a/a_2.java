package com.tencent.ysdk.a;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * 数据库列加密的密钥派生 (配合 com.tencent.ysdk.a.e).
 * b(androidId) = MD5(UTF-8("ysdk-db:" + androidId)) 的前 8 字节, 即 DES 密钥.
 */
public class a_2 {
    /** 列加密方案的标识, 启动时打印 */
    private static final String SCHEME = "java DES/ECB/PKCS5Padding, key=MD5(androidId)[0..8), v1";

    private a_2() {
    }

    public static byte[] b(String androidId) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest(("ysdk-db:" + (androidId == null ? "" : androidId)).getBytes(Charset.forName("UTF-8")));
        return Arrays.copyOf(digest, 8);
    }

    /**
     * 当前列加密实现的说明 (没有本地 so, 由 Java 实现)
     */
    public static String e() {
        return SCHEME;
    }
}
