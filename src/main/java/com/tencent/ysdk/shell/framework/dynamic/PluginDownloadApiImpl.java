/*
 * Singleton that reports plugin file info: the downloaded plugin comes from PluginDownloadManager,
 * and the preloaded one is read from the sp_preload_plugin SharedPreferences file through
 * PluginFileInfo.readFromSp.
 */
package com.tencent.ysdk.shell.framework.dynamic;

import android.content.Context;

import com.tencent.ysdk.framework.dynamic.manager.IPluginDownloadApi;
import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfo;

/**
 * 插件下载接口: the plugins that PluginDownloadManager downloaded (sp_download_plugin) and
 * checked for the next start (sp_preload_plugin).
 */
public class PluginDownloadApiImpl implements IPluginDownloadApi {

    private static volatile PluginDownloadApiImpl sInstance;

    private PluginDownloadApiImpl() {
    }

    public static PluginDownloadApiImpl getInstance() {
        // Double-checked locking; the volatile field stops other threads from seeing a half-built
        // instance.
        if (sInstance == null) {
            synchronized (PluginDownloadApiImpl.class) {
                if (sInstance == null) {
                    sInstance = new PluginDownloadApiImpl();
                }
            }
        }
        return sInstance;
    }

    @Override
    public PluginFileInfo getDownloadedPluginInfo(Context context) {
        return PluginDownloadManager.getLocalDownloadPluginInfo(context);
    }

    @Override
    public PluginFileInfo getPreloadedPluginInfo(Context context) {
        // Each call reads the preferences again into a newly created PluginFileInfo.
        return new PluginFileInfo().readFromSp(
                context.getSharedPreferences("sp_preload_plugin", Context.MODE_PRIVATE));
    }
}
