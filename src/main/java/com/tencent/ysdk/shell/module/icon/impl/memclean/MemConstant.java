package com.tencent.ysdk.shell.module.icon.impl.memclean;

/**
 * Processes the memory accelerator never touches.
 */
public class MemConstant {

    /**
     * System uids (root, system, phone, bluetooth, media, shell, nfc...): processes of these uids
     * are never scanned. Boxed, because the manager looks uids up in a HashSet built from this array.
     */
    public static final Integer[] STSTEM_UIDS = {0, 1000, 1001, 1002, 1010, 1013, 1019, 1027, 2000};

    /**
     * Packages never killed even when running in the background.
     */
    public static final String[] INNER_WHITE_LIST = {
            "android",
            "system",
            "com.android.systemui",
            "com.android.phone",
            "com.android.launcher",
            "com.android.launcher3",
            "com.android.inputmethod.latin",
            "com.android.providers.media",
            "com.android.bluetooth"
    };

    private MemConstant() {
    }
}
