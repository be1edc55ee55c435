package com.tencent.yybsdk.apkpatch;

/**
 * Resume point of a patch apply (see bsdiff.BsdiffPatcher): where the next control record starts.
 * All 0 for a fresh apply.
 */
public class v {

    /** Target (new) file write offset. */
    public int j;
    /** Source (old) file read offset. */
    public int k;
    /** Patch stream offset, counted from just after the header. */
    public int l;

    public v() {
    }
}
