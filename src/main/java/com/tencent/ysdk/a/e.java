package com.tencent.ysdk.a;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 数据库字符串列的 DES 加解密 (DES/ECB/PKCS5Padding), 密文以 Base64 (无换行) 文本保存.
 * f3 加密, f2 解密; 密钥由 a_2.b(androidId) 派生.
 */
public class e {
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private final SecretKey mKey;

    /**
     * @param key 至少 8 字节, 否则抛出 InvalidKeyException
     */
    public e(byte[] key) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        mKey = factory.generateSecret(new DESKeySpec(key));
    }

    /**
     * 加密为 Base64 文本
     */
    public String f3(byte[] plain) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, mKey);
        return Base64.encodeToString(cipher.doFinal(plain), Base64.NO_WRAP);
    }

    /**
     * 解密 f3 的输出; 不是本密钥的密文 (例如明文) 会抛出异常
     */
    public byte[] f2(String encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, mKey);
        return cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
    }
}
