package com.tencent.ysdk.framework.dynamic.manager;

import android.content.Context;

/**
 * The plugin whose code is running, and the context its resources come from (null: the
 * application's own).
 */
public class LoadedPluginInfo {

    public Context mPluginContext;
    private final PluginFileInfo mPluginFileInfo;

    public LoadedPluginInfo(PluginFileInfo pluginFileInfo, Context pluginContext) {
        mPluginFileInfo = pluginFileInfo;
        mPluginContext = pluginContext;
    }

    public PluginFileInfo getPluginFileInfo() {
        return mPluginFileInfo;
    }
}
