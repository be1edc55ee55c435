/*
 * Tells the phone maker from Build.MANUFACTURER and Build.BRAND. Each isX method passes its
 * accepted names to one shared matcher, which returns true if any name equals either field,
 * ignoring case.
 */
package com.tencent.ysdk.shell.libware.device;

import android.os.Build;

/**
 * 按 Build.MANUFACTURER / Build.BRAND 判断手机厂商 ROM
 */
public class RomUtils {
    private RomUtils() {
    }

    private static boolean is(String... names) {
        // A null field becomes the empty string, so equalsIgnoreCase never receives null and an
        // unset field simply matches no name.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String brand = Build.BRAND == null ? "" : Build.BRAND;
        for (String name : names) {
            if (name.equalsIgnoreCase(manufacturer) || name.equalsIgnoreCase(brand)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHuawei() {
        return is("HUAWEI", "HONOR");
    }

    public static boolean isMeizu() {
        return is("Meizu");
    }

    public static boolean isOppo() {
        return is("OPPO", "realme");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    public static boolean isXiaomi() {
        return is("Xiaomi", "Redmi");
    }
}
