package com.tencent.ysdk.shell.module.immersiveicon.impl;

/**
 * Holds one feature entry from the server list. desc is the tag games pass in and receive in
 * callbacks, iconID keys the red point state, jmpUrl is the jump target, isRed marks items that
 * take part in red points, and ts is sent with iconID to the red point manager.
 */
public class FeatureItem {
    private String desc;
    private String iconID;
    private String jmpUrl;
    private boolean isRed;
    private String ts;

    public String getDesc() {
        return desc;
    }

    public String getIconID() {
        return iconID;
    }

    public String getJmpUrl() {
        return jmpUrl;
    }

    public String getTs() {
        return ts;
    }

    public boolean isRed() {
        return isRed;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIconID(String iconID) {
        this.iconID = iconID;
    }

    public void setJmpUrl(String jmpUrl) {
        this.jmpUrl = jmpUrl;
    }

    public void setRed(boolean red) {
        isRed = red;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }
}
