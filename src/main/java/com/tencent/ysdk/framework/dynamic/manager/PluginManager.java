package com.tencent.ysdk.framework.dynamic.manager;

import android.content.Context;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.download.DownloadManager;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.File;

/**
 * 插件管理: the plugin folders (files/ysdk_plugins/&lt;version&gt;/&lt;sub&gt;) and which plugin runs.
 * The code that runs is the one built into the app (BUILT_IN_PLUGIN_VERSION): a downloaded plugin
 * can't be swapped into a running process, so loadPlugin(..., preload=true) checks the downloaded
 * file and records it as the plugin to load at the next start.
 */
public class PluginManager {

    private static final String TAG = "YSDK_PLUGIN";
    private static final String PLUGIN_BASE_DIR = "ysdk_plugins";

    /** Version of the plugin code built into the app. */
    public static final int BUILT_IN_PLUGIN_VERSION = 1;
    /** Version of this host (the loader); plugins declare the host versions they fit. */
    public static final int HOST_VERSION = 2;

    private static volatile PluginManager sInstance;
    private static Context sAppContext;

    private final LoadedPluginInfo mLoadedPluginInfo;
    private volatile PluginFileInfo mNextStartPlugin;

    private PluginManager() {
        PluginFileInfo builtIn = new PluginFileInfoBuilder()
                .setPluginVersion(BUILT_IN_PLUGIN_VERSION)
                .setMinHostVersion(HOST_VERSION)
                .setMaxHostVersion(HOST_VERSION)
                .build();
        // No context of its own: resources come from the application.
        mLoadedPluginInfo = new LoadedPluginInfo(builtIn, null);
    }

    public static PluginManager getInstance() {
        if (sInstance == null) {
            synchronized (PluginManager.class) {
                if (sInstance == null) {
                    sInstance = new PluginManager();
                }
            }
        }
        return sInstance;
    }

    private static void remember(Context context) {
        if (sAppContext == null && context != null) {
            Context app = context.getApplicationContext();
            sAppContext = app != null ? app : context;
        }
    }

    private static Context appContext() {
        return sAppContext != null ? sAppContext : YSDKSystem.getInstance().getApplicationContext();
    }

    /** The folder that holds one sub-folder per plugin version. */
    public static String getPluginBaseDir(Context context) {
        remember(context);
        return new File(context.getFilesDir(), PLUGIN_BASE_DIR).getAbsolutePath();
    }

    /** Creates (if needed) and returns &lt;base&gt;/&lt;version&gt;/&lt;sub&gt;. */
    public static String makePluginDir(int version, String sub) {
        File dir = new File(new File(getPluginBaseDir(appContext()), String.valueOf(version)), sub);
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.e(TAG, "makePluginDir failed: " + dir);
        }
        return dir.getAbsolutePath();
    }

    public LoadedPluginInfo getLoadedPluginInfo() {
        return mLoadedPluginInfo;
    }

    public int getLoadedPluginVersion() {
        return mLoadedPluginInfo.getPluginFileInfo().getVersionCode();
    }

    /** The plugin recorded by loadPlugin to be loaded at the next start, or null. */
    public PluginFileInfo getNextStartPlugin() {
        return mNextStartPlugin;
    }

    /**
     * Checks the plugin file: it exists, fits this host and has the recorded md5. With preload it
     * is then recorded for the next start; loading into the running process is refused.
     *
     * @return true when the plugin passed and was recorded
     */
    public boolean loadPlugin(Context context, PluginFileInfo info, boolean preload) {
        remember(context);
        if (info == null || info.getFilePath() == null) {
            Logger.e(TAG, "loadPlugin: no plugin file");
            return false;
        }
        File file = new File(info.getFilePath());
        if (!file.isFile() || file.length() == 0) {
            Logger.e(TAG, "loadPlugin: missing file " + file);
            return false;
        }
        if (HOST_VERSION < info.getMinHostVersion() || HOST_VERSION > info.getMaxHostVersion()) {
            Logger.e(TAG, "loadPlugin: does not fit host " + HOST_VERSION + ": " + info);
            return false;
        }
        String md5 = info.getPluginMd5();
        if (md5 != null && md5.length() > 0 && !md5.equalsIgnoreCase(DownloadManager.fileMd5(file))) {
            Logger.e(TAG, "loadPlugin: md5 mismatch " + file);
            return false;
        }
        if (!preload) {
            Logger.e(TAG, "loadPlugin: can't replace the running plugin " + getLoadedPluginVersion());
            return false;
        }
        mNextStartPlugin = info;
        Logger.d(TAG, "loadPlugin: version " + info.getVersionCode() + " loads at the next start");
        return true;
    }
}
