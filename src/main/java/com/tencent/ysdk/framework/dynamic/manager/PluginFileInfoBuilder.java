/*
 * Fills a single PluginFileInfo through chained setters that write its package-private fields,
 * then hands it out with build.
 */
package com.tencent.ysdk.framework.dynamic.manager;

/**
 * Builds a PluginFileInfo.
 */
public class PluginFileInfoBuilder {

    /**
     * Any int not set stays 0 and any string not set stays null.
     */
    private final PluginFileInfo mInfo = new PluginFileInfo();

    public PluginFileInfoBuilder setMaxHostVersion(int maxHostVersion) {
        mInfo.maxHostVersion = maxHostVersion;
        return this;
    }

    public PluginFileInfoBuilder setMinHostVersion(int minHostVersion) {
        mInfo.minHostVersion = minHostVersion;
        return this;
    }

    public PluginFileInfoBuilder setFilePath(String filePath) {
        mInfo.filePath = filePath;
        return this;
    }

    public PluginFileInfoBuilder setPluginVersion(int pluginVersion) {
        mInfo.versionCode = pluginVersion;
        return this;
    }

    public PluginFileInfoBuilder setPluginMd5(String pluginMd5) {
        mInfo.pluginMd5 = pluginMd5;
        return this;
    }

    public PluginFileInfoBuilder setDownloadUrl(String downloadUrl) {
        mInfo.downloadUrl = downloadUrl;
        return this;
    }

    /**
     * Returns the same object on every call, so setters called after build change the info already
     * handed out; hasPreload stays false here.
     */
    public PluginFileInfo build() {
        return mInfo;
    }
}
