// Stand-in for the hex helper of the RPC serialization library: plain hex text <-> bytes.
package com.qq.taf.jce;

public class HexUtil {
    private HexUtil() {
    }

    /**
     * "0a1B" -> {0x0a, 0x1b}; an odd length or a non-hex character throws IllegalArgumentException
     */
    public static byte[] hexStr2Bytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + hex.length());
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not a hex string");
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
