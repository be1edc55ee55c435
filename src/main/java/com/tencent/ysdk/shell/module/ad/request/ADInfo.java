/*
 * Plain mutable holder for one ad entry: a picture URL, an action string and a start and end time.
 * Fields the response parser never sets keep their defaults, which are null strings and zero
 * times.
 */
package com.tencent.ysdk.shell.module.ad.request;

public class ADInfo {
    private String mAction;
    private long mEndTime;
    private String mPicUrl;
    private long mStartTime;

    public String getAction() {
        return mAction;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setAction(String action) {
        this.mAction = action;
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    public void setPicUrl(String picUrl) {
        this.mPicUrl = picUrl;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }
}
