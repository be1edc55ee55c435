package com.tencent.ysdk.framework.dynamic.manager;

import android.content.Context;

/**
 * What the plugin loader asks the SDK about downloaded plugins (YSDKApi.getPluginDownloadApi()).
 */
public interface IPluginDownloadApi {

    /** The last plugin downloaded and checked, or null. */
    PluginFileInfo getDownloadedPluginInfo(Context context);

    /** The plugin checked and recorded to be loaded at the next start, or null. */
    PluginFileInfo getPreloadedPluginInfo(Context context);
}
