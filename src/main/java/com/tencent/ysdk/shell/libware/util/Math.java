package com.tencent.ysdk.shell.libware.util;

import java.util.Random;

/**
 * 数学工具.
 */
public class Math {

    private static final Random RANDOM = new Random();

    /** A random number in [min, max]; min when max &lt;= min. */
    public static int getRandNumByLimit(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + (int) (RANDOM.nextDouble() * ((long) max - min + 1));
    }
}
