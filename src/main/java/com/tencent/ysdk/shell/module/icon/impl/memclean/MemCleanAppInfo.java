package com.tencent.ysdk.shell.module.icon.impl.memclean;

/**
 * One scanned package: its name, label, whether it is a system app, and the PSS of all its
 * processes in bytes.
 */
public class MemCleanAppInfo {

    public String packageName;
    public String appName;
    public boolean isSystem;
    /** 占用内存总数（字节） */
    public long totlaMemory;

    @Override
    public String toString() {
        return packageName + "(" + appName + ", system=" + isSystem + ", " + totlaMemory + "B)";
    }
}
