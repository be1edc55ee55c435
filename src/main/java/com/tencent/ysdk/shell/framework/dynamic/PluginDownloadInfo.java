/*
 * Holds one plugin download request: host version bounds, plugin version, MD5, URL and random
 * time. The values are filled through DownloadInfoBuilder and read through getters.
 */
package com.tencent.ysdk.shell.framework.dynamic;

import android.text.TextUtils;

class PluginDownloadInfo
{
    private int mMaxHostVersion;
    private int mMinHostVersion;
    private int mPluginVersion;
    private String mPluginMd5;
    private String mDownloadUrl;
    private int mRandomTime;

    /**
     * Each setter returns the builder for chaining; a field never set keeps its default of 0 or
     * null, and build copies it as is.
     */
    public static class DownloadInfoBuilder
    {
        int maxHostVersion;
        int minHostVersion;
        int pluginVersion;
        String pluginMd5;
        String downloadUrl;
        int randomTime;

        public DownloadInfoBuilder setMaxHostVersion(int maxHostVersion)
        {
            this.maxHostVersion = maxHostVersion;
            return this;
        }

        public DownloadInfoBuilder setMinHostVersion(int minHostVersion)
        {
            this.minHostVersion = minHostVersion;
            return this;
        }

        public DownloadInfoBuilder setPluginVersion(int pluginVersion)
        {
            this.pluginVersion = pluginVersion;
            return this;
        }

        public DownloadInfoBuilder setPluginMd5(String pluginMd5)
        {
            this.pluginMd5 = pluginMd5;
            return this;
        }

        public DownloadInfoBuilder setDownloadUrl(String downloadUrl)
        {
            this.downloadUrl = downloadUrl;
            return this;
        }

        public DownloadInfoBuilder setRandomTime(int randomTime)
        {
            this.randomTime = randomTime;
            return this;
        }

        public PluginDownloadInfo build()
        {
            return new PluginDownloadInfo(this);
        }
    }

    /**
     * Copies each builder field once; the object has no setters, so these values stay fixed after
     * construction and later builder changes do not reach it.
     */
    public PluginDownloadInfo(DownloadInfoBuilder builder)
    {
        mMaxHostVersion = builder.maxHostVersion;
        mMinHostVersion = builder.minHostVersion;
        mPluginVersion = builder.pluginVersion;
        mPluginMd5 = builder.pluginMd5;
        mDownloadUrl = builder.downloadUrl;
        mRandomTime = builder.randomTime;
    }

    /**
     * TextUtils.isEmpty rejects both null and empty strings, so this catches a URL or MD5 that
     * exists as a key but is blank, which the resolver's key-presence check lets through. The
     * versions and random time are not checked here.
     */
    public boolean checkParam()
    {
        if (TextUtils.isEmpty(mDownloadUrl))
            return false;
        if (TextUtils.isEmpty(mPluginMd5))
            return false;

        return true;
    }

    public String getDownloadUrl()
    {
        return mDownloadUrl;
    }

    public int getMaxHostVersion()
    {
        return mMaxHostVersion;
    }

    public int getMinHostVersion()
    {
        return mMinHostVersion;
    }

    public String getPluginMd5()
    {
        return mPluginMd5;
    }

    public int getPluginVersion()
    {
        return mPluginVersion;
    }

    /**
     * Returned exactly as stored from the config; no range is enforced on it.
     */
    public int getRandomTime()
    {
        return mRandomTime;
    }
}
