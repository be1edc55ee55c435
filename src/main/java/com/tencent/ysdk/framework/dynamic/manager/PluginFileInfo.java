/*
 * Holds one plugin apk's version, host version range, file path, md5, download url and preload
 * flag, and moves them to and from a SharedPreferences file. readFromSp treats the version key as
 * the sign that a plugin is stored. writeToSp clears the file before writing every key, so the
 * file holds exactly one plugin. The fields are package-private so PluginFileInfoBuilder in the
 * same package can fill them; hasPreload changes only through setPreload.
 */
package com.tencent.ysdk.framework.dynamic.manager;

import android.content.SharedPreferences;

/**
 * 插件文件信息: one plugin apk on disk and the host versions it fits. Stored in a
 * SharedPreferences file of its own (sp_download_plugin, sp_preload_plugin) under the KEY_* keys.
 */
public class PluginFileInfo {

    /**
     * readFromSp tests only this key; each other key falls back to 0, null or false when absent.
     */
    static final String KEY_VERSION = "plugin_version";
    static final String KEY_MIN_HOST_VERSION = "plugin_min_host_version";
    static final String KEY_MAX_HOST_VERSION = "plugin_max_host_version";
    static final String KEY_FILE_PATH = "plugin_file_path";
    static final String KEY_MD5 = "plugin_md5";
    static final String KEY_DOWNLOAD_URL = "plugin_download_url";
    static final String KEY_HAS_PRELOAD = "plugin_has_preload";

    int versionCode;
    int minHostVersion;
    int maxHostVersion;
    String filePath;
    String pluginMd5;
    String downloadUrl;
    boolean hasPreload;

    public PluginFileInfo() {
    }

    /**
     * Fills this object from sp.
     *
     * @return this, or null when sp holds no plugin
     */
    public PluginFileInfo readFromSp(SharedPreferences sp) {
        if (sp == null || !sp.contains(KEY_VERSION)) {
            return null;
        }
        versionCode = sp.getInt(KEY_VERSION, 0);
        minHostVersion = sp.getInt(KEY_MIN_HOST_VERSION, 0);
        maxHostVersion = sp.getInt(KEY_MAX_HOST_VERSION, 0);
        filePath = sp.getString(KEY_FILE_PATH, null);
        pluginMd5 = sp.getString(KEY_MD5, null);
        downloadUrl = sp.getString(KEY_DOWNLOAD_URL, null);
        hasPreload = sp.getBoolean(KEY_HAS_PRELOAD, false);
        return this;
    }

    /** Replaces whatever sp held with this plugin (written synchronously). */
    public void writeToSp(SharedPreferences sp) {
        // Clearing first drops any keys left from an earlier plugin. putString with a null value
        // removes that key, which readFromSp turns back into null. commit blocks until the file is
        // written, and its result is ignored.
        sp.edit().clear()
                .putInt(KEY_VERSION, versionCode)
                .putInt(KEY_MIN_HOST_VERSION, minHostVersion)
                .putInt(KEY_MAX_HOST_VERSION, maxHostVersion)
                .putString(KEY_FILE_PATH, filePath)
                .putString(KEY_MD5, pluginMd5)
                .putString(KEY_DOWNLOAD_URL, downloadUrl)
                .putBoolean(KEY_HAS_PRELOAD, hasPreload)
                .commit();
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getMinHostVersion() {
        return minHostVersion;
    }

    public int getMaxHostVersion() {
        return maxHostVersion;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getPluginMd5() {
        return pluginMd5;
    }

    public boolean isHasPreload() {
        return hasPreload;
    }

    public void setPreload(boolean preload) {
        hasPreload = preload;
    }

    @Override
    public String toString() {
        // downloadUrl is left out of this text.
        return "PluginFileInfo{version=" + versionCode + ", host=" + minHostVersion + ".." + maxHostVersion
                + ", file=" + filePath + ", md5=" + pluginMd5 + ", preload=" + hasPreload + "}";
    }
}
