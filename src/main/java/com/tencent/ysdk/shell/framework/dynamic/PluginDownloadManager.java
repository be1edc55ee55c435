/*
 * Decides whether the plugin package described by a PluginDownloadInfo must be fetched, downloads
 * it on a background thread after a random delay, records it in the "sp_download_plugin"
 * preferences, preloads it through PluginManager, and deletes version directories that are neither
 * loaded nor recorded. startDownload is the entry point: it reads the recorded info and prunes old
 * directories, then either preloads the existing package or schedules a download. That download's
 * listener matches the item by MD5, then records, preloads and prunes again. Recorded and
 * preloaded state is shared only through SharedPreferences, so pluginOdex and clearPlugins depend
 * on what recordDownloadInfo wrote. Other helpers copy a bundled asset package and extract native
 * libraries from a package file.
 */
package com.tencent.ysdk.shell.framework.dynamic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.ysdk.framework.dynamic.manager.LoadedPluginInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfoBuilder;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.innerapi.DynamicInnerApi;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.download.DownloadManager;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 下载管理类
 */
class PluginDownloadManager {

    private static final String TAG = "YSDK_PLUGIN";

    /**
     * Lazily created single instance handed out by getInstance.
     */
    private static PluginDownloadManager mInstance;
    /**
     * Map key for the milliseconds elapsed between the download task starting and its success or
     * failure callback.
     */
    private static final String DOWNLOAD_COST_TIME = "costTime";

    public static final String RESOLVE_SUCCESS = "ResolveSuccess";
    /**
     * Event names passed as the event argument of PluginStatHelper.reportDownloadEvent for the
     * start, success and failure of a download.
     */
    private static final String START_DOWNLOAD = "StartDownload";
    private static final String DOWNLOAD_SUCCESS = "DownloadSuccess";
    private static final String DOWNLOAD_FAILED = "DownloadFailed";

    private PluginDownloadManager() {
    }

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static PluginDownloadManager getInstance() {
        if (mInstance == null) {
            synchronized (PluginDownloadManager.class) {
                mInstance = new PluginDownloadManager();
            }
        }
        return mInstance;
    }

    /**
     * 获取插件文件信息
     *
     * @param context
     */
    private PluginFileInfo getLocalPluginInfos(Context context) {
        // The context is not read: the result is always a fixed description of plugin version 1
        // for host versions 1 to 10, whose file path is the version-1 apk path from
        // getPluginApkPath.
        Logger.d(TAG, "getLocalPluginInfos enter..");
        PluginFileInfo pluginFileInfo = new PluginFileInfoBuilder()
                .setMaxHostVersion(10)
                .setMinHostVersion(1)
                .setFilePath(getPluginApkPath(1))
                .setPluginVersion(1)
                .build();
        Logger.d(TAG, "getLocalPluginInfos from SharedPreferences is empty. construct default plugin info.");
        return pluginFileInfo;
    }


    private boolean fitHostVersion(@NonNull PluginFileInfo pluginFileInfo) {
        // Delegates the range test to PluginConfigInfoResolver, passing the upper bound first and
        // the lower bound second.
        return PluginConfigInfoResolver.isFitHostVersion(pluginFileInfo.getMaxHostVersion(), pluginFileInfo.getMinHostVersion());
    }

    /**
     * 删除文件 包括目录以及子目录
     *
     * @param file
     */
    private void deleteFile(File file) {
        // A path that does not exist is a no-op. A file is removed at once; a directory is emptied
        // child by child through recursion, then removed itself by the delete after this branch.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else { // 为目录时
                File[] files = file.listFiles();
                // listFiles gives null when the directory cannot be listed; returning here leaves
                // that directory in place.
                if (files == null) {
                    return;
                }
                for (File f : files) {
                    // 递归删除目录中的子目录下
                    deleteFile(f);
                }
            }
            file.delete();
        }
    }

    /**
     * 检查本地下载信息是否符合宿主版本，且版本号不低于新的下载信息
     *
     * @param pluginFileInfo 本地下载信息
     * @return true 若已下载并符合条件， false 不符合条件。
     */
    private boolean checkLocalDownloadInfo(Context context,PluginDownloadInfo newDownloadInfo, PluginFileInfo pluginFileInfo) {
        // The local record is accepted only when it exists, fits the host version and is at least
        // as new as the offer. For example, local 3 against offered 3 gives true and no download
        // happens; local 2 against offered 3 gives false.
        if (pluginFileInfo == null) {
            return false;
        }
        if (!fitHostVersion(pluginFileInfo)) {
            // 与当前的包不符合
            return false;
        }

        return pluginFileInfo.getVersionCode() >= newDownloadInfo.getPluginVersion();
    }

    /**
     * 异步开始下载插件
     *
     * @param context            上下文关联对象
     * @param pluginDownloadInfo 下载必要参数
     */
    public void startDownload(Context context, @NonNull PluginDownloadInfo pluginDownloadInfo) {
        // 判断是否已经拉取过配置信息，对比版本更新
        PluginFileInfo localDownloadInfo = getLocalDownloadPluginInfo(context);
        // When a record exists, old directories are pruned first. If the record still satisfies
        // the offer, the method only makes sure it is preloaded and never downloads.
        if (localDownloadInfo != null) {
            Logger.d(TAG, "localDownloadInfo not null");
            clearPlugins(context);
            if (checkLocalDownloadInfo(context,pluginDownloadInfo,localDownloadInfo)) {
                Logger.d(TAG, "plugin had downloaded " + localDownloadInfo.isHasPreload());
                // isHasPreload stays false until pluginOdex succeeds for this package, because
                // only that success sets the flag and rewrites sp_download_plugin.
                if (!localDownloadInfo.isHasPreload()){
                    // 下载过但未进行预加载，需要重新预加载
                    pluginOdex(context,localDownloadInfo);
                }
                return;
            }
        }
        final String downloadUrl = pluginDownloadInfo.getDownloadUrl();
        final String md5 = pluginDownloadInfo.getPluginMd5();
        Logger.d(TAG, "startDownload: downloadUrl" + downloadUrl);
        Logger.d(TAG, "startDownload: md5" + md5);
        // The target path comes from the offered version, so each version lands in its own
        // directory; clearPlugins recognises these directories by their version-number names.
        final String filePath = getPluginApkPath(pluginDownloadInfo.getPluginVersion());
        // 预处理，获取一个随机下载时间
        final int randomTime = com.tencent.ysdk.shell.libware.util.Math.getRandNumByLimit(0, pluginDownloadInfo.getRandomTime());
        Logger.d(TAG, "startDownload: randomTime=" + randomTime);

        // 判断配置参数的正确性
        if (!pluginDownloadInfo.checkParam()) {
            return;
        }

        // Inside the task the listener is added before the item is queued, so it is already
        // registered when the download manager reports the result.
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.d(TAG, "run: start download");
                    // Captured once and read by both callbacks to compute the reported cost time.
                    final long startTime = System.currentTimeMillis();
                    Map<String, String> map = new HashMap<>();
                    map.put("plugin_ver", String.valueOf(pluginDownloadInfo.getPluginVersion()));
                    PluginStatHelper.reportDownloadEvent(true, START_DOWNLOAD, map);
                    final DownloadManager downloadManager = DownloadManager.getInstance();
                    downloadManager.addListener(new DownloadManager.DownloadListener() {
                        @Override
                        public void onSuccess(DownloadManager.DownloadItem item) {
                            // The listener sits on the shared DownloadManager and can be told
                            // about other items, so only the item whose hash equals this MD5 is
                            // handled.
                            if (!item.mHashValue.equals(md5)) {
                                return;
                            }
                            Logger.d(TAG, "onSuccess: " + item.mHashValue);
                            Map<String, String> map = new HashMap<>();
                            map.put(DOWNLOAD_COST_TIME, String.valueOf(System.currentTimeMillis() - startTime));
                            map.put("plugin_ver", String.valueOf(pluginDownloadInfo.getPluginVersion()));
                            PluginStatHelper.reportDownloadEvent(true, DOWNLOAD_SUCCESS, map);
                            // 下载完成，保存必要信息以及 dex2oat 操作
                            PluginFileInfo pluginFileInfo = recordDownloadInfo(context, pluginDownloadInfo, item.mLocalFilePath);
                            pluginOdex(context,pluginFileInfo);
                            downloadManager.removeListener(this);
                            // 下载成功后需要清理不用的插件了
                            clearPlugins(context);
                        }

                        @Override
                        public void onErr(DownloadManager.DownloadItem item) {
                            if (!item.mHashValue.equals(md5)) {
                                return;
                            }
                            Logger.d(TAG, "onErr: " + item.mHashValue);
                            Map<String, String> map = new HashMap<>();
                            map.put(DOWNLOAD_COST_TIME, String.valueOf(System.currentTimeMillis() - startTime));
                            map.put("plugin_ver", String.valueOf(pluginDownloadInfo.getPluginVersion()));
                            PluginStatHelper.reportDownloadEvent(false, DOWNLOAD_FAILED, map);
                            // On failure nothing is recorded, so the next startDownload still
                            // finds the old record, or none, and can try again.
                            downloadManager.removeListener(this);
                        }
                    });
                    // A malformed URL throws here and is caught below, so nothing is queued.
                    downloadManager.addToDownloadQueue(new URL(downloadUrl), filePath, md5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, randomTime);
    }

    /**
     * 获取plugin apk存储路径
     *
     * @param newPluginVersion
     * @return
     */
    private String getPluginApkPath(int newPluginVersion) {
        // For example, version 3 gives makePluginDir(3, "apk") followed by the separator and
        // base.apk.
        return PluginManager.makePluginDir(newPluginVersion, "apk") + File.separator + "base.apk";
    }

    /**
     * 记录下载配置信息
     *
     * @param pluginDownloadInfo
     * @param filePath
     */
    private PluginFileInfo recordDownloadInfo(Context context, PluginDownloadInfo pluginDownloadInfo, String filePath) {
        // Combines the offered metadata with the path reported by the finished download item, then
        // writes it to sp_download_plugin, the same store getLocalDownloadPluginInfo and
        // clearPlugins read.
        PluginFileInfo downloadFileInfo = new PluginFileInfoBuilder()
                .setMaxHostVersion(pluginDownloadInfo.getMaxHostVersion())
                .setMinHostVersion(pluginDownloadInfo.getMinHostVersion())
                .setPluginMd5(pluginDownloadInfo.getPluginMd5())
                .setFilePath(filePath)
                .setPluginVersion(pluginDownloadInfo.getPluginVersion())
                .setDownloadUrl(pluginDownloadInfo.getDownloadUrl())
                .build();
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_download_plugin", Context.MODE_PRIVATE);
        downloadFileInfo.writeToSp(sharedPreferences);
        return downloadFileInfo;
    }

    /**
     * 将 assets 中的插件拷贝到 PluginFileInfo 指定的路径
     *
     * @param context
     * @param pluginFileInfo
     * @return
     */
    private boolean copyFromAsset(Context context, PluginFileInfo pluginFileInfo) {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Returns true only when the whole asset has been copied and flushed. Any IOException,
            // such as a missing asset or an unwritable target, yields false. Both streams are
            // closed in the finally block whatever happens.
            String filesName = "ysdkcore-debug" + ".apk";
            AssetManager manager = context.getAssets();
            in = manager.open(filesName);
            out = new FileOutputStream(pluginFileInfo.getFilePath());

            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at the end of the stream, and this loop condition also ends on a
            // read of 0.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 将assets中插件转存保存
     *
     * @param context
     * @return
     */
    private PluginFileInfo copyPluginInAssets(Context context) {
        // The returned info is the fixed version-1 description whether or not the copy worked; the
        // copy result is only logged.
        Logger.d(TAG, "start copyFromAsset");
        // 插件的信息
        PluginFileInfo pluginFileInfo = getLocalPluginInfos(context);
        boolean result = copyFromAsset(context, pluginFileInfo);
        Logger.d(TAG, "copyFromAsset result " + result);
        return pluginFileInfo;
    }

    /**
     * 获取本地下载插件包信息
     *
     * @return
     */
    public static PluginFileInfo getLocalDownloadPluginInfo(Context context) {
        // Returns whatever readFromSp builds from the "sp_download_plugin" store; what that is
        // when nothing has been stored depends on PluginFileInfo.
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_download_plugin", Context.MODE_PRIVATE);
        return new PluginFileInfo().readFromSp(sharedPreferences);
    }

    /**
     * 上报dex时间成功
     * @param costTime
     */
    private void reportLoadSuccess(long costTime){
        // Reports a preload success with result 0, error code 0, isPreload true and the elapsed
        // milliseconds passed in.
        Map<String, String> map = new HashMap<String, String>();
        map.put("loadResult", String.valueOf(0));
        map.put("loadTime", String.valueOf(costTime));
        map.put("isPreload", String.valueOf(true));
        map.put("errorCode", String.valueOf(0));
        DynamicInnerApi.reportApiEventWithDeviceInfo("YSDK_PLUGIN_LOAD", 0, "loadSuccess", map);
    }
    /**
     * 开始dex检查
     * @param context
     * @param pluginFileInfo
     */
    public void pluginOdex(Context context,PluginFileInfo pluginFileInfo){
        Logger.d(TAG, "load odex false");
        // Preloading is skipped when the currently loaded plugin has the same version code. For
        // example, loaded 3 and file 3 returns here; loaded 2 and file 3 goes on to preload.
        LoadedPluginInfo loadedPluginInfo = PluginManager.getInstance().getLoadedPluginInfo();
        if (loadedPluginInfo != null){
            if (pluginFileInfo.getVersionCode() == loadedPluginInfo.getPluginFileInfo().getVersionCode()){
                Logger.d(TAG,"版本相同,不做预加载");
                return;
            }
        }
        final long startTime = System.currentTimeMillis();
        // Only a successful load marks the info as preloaded and writes it to both
        // "sp_preload_plugin" and "sp_download_plugin". A failed load writes nothing and reports
        // nothing, so isHasPreload stays false and startDownload retries the preload later.
        boolean preLoadResult = PluginManager.getInstance().loadPlugin(context, pluginFileInfo, true);
        if (preLoadResult) {
            Logger.d(TAG, "preLoadPlugin: success:" + pluginFileInfo.getVersionCode());
            pluginFileInfo.setPreload(true);
            SharedPreferences sharedPreferences = context.getSharedPreferences("sp_preload_plugin", Context.MODE_PRIVATE);
            pluginFileInfo.writeToSp(sharedPreferences);
            pluginFileInfo.writeToSp(context.getSharedPreferences("sp_download_plugin", Context.MODE_PRIVATE));
            reportLoadSuccess(System.currentTimeMillis()-startTime);
        }
    }
    private void clearPlugins(Context context){
        PluginFileInfo pluginFileInfo = getLocalDownloadPluginInfo(context);
        LoadedPluginInfo loadedPluginInfo = PluginManager.getInstance().getLoadedPluginInfo();
        // A missing loaded plugin or missing record maps to version 0, which protects only a
        // directory literally named "0".
        int loadVersion = loadedPluginInfo != null ? loadedPluginInfo.getPluginFileInfo().getVersionCode() : 0;
        int downloadVersion = pluginFileInfo != null ? pluginFileInfo.getVersionCode() : 0;
        clearPlugins(loadVersion,downloadVersion);
    }
    /**
     * 清理新老的插件
     * @param loadVersion 已经加载的插件
     * @param downloadVersion 下载的插件
     */
    private void clearPlugins(int loadVersion ,int downloadVersion){
        Logger.d(TAG, "clearPlugins start");
        // The base directory is resolved from the application context held by YSDKSystem, not from
        // a context passed in.
        String path = PluginManager.getPluginBaseDir(YSDKSystem.getInstance().getApplicationContext());
        Logger.d(TAG, "clearPlugins: path="+path);
        File file = new File(path);
        if (!file.exists()){
            return;
        }
        File[] files = file.listFiles();
        if (files == null){
            return;
        }
        // Each entry whose name is not the loaded or the recorded version number is deleted
        // recursively, including entries with non-numeric names. For example, with directories 1,
        // 2 and 3, loaded 2 and recorded 3, only 1 is removed.
        for (File preFile:files){
            String dirName = preFile.getName();
            Logger.d(TAG, "clearPlugins: dirName="+dirName);
            // 过滤不用删除的
            if (dirName.equals(String.valueOf(loadVersion))){
                continue;
            } else if (dirName.equals(String.valueOf(downloadVersion))){
                continue;
            }
            Logger.d(TAG, "delete plugins: "+dirName);
            deleteFile(preFile);
        }
    }
    /**
     * 插件so拷贝
     *
     * @param apkFilePath             插件路径
     * @param extractLibSaveToDirPath 拷贝路径
     */
    private void extractSoToFilePath(String apkFilePath, String extractLibSaveToDirPath) {
        // Each entry whose name contains a slash is reduced to its last path segment, and those
        // ending in .so are written straight into the target directory. Root-level entries are
        // skipped. Names that repeat across folders overwrite one another, e.g.
        // lib/arm64-v8a/libx.so and lib/armeabi-v7a/libx.so both end up as libx.so.
        String apkFileName = apkFilePath;
        String extractLibSaveToPath = extractLibSaveToDirPath;
        Logger.d("YSDKPlugin", "sourceFilePath: " + apkFileName);
        Logger.d("YSDKPlugin", "targetSaveSoDir: " + extractLibSaveToPath);
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(apkFileName);
            Enumeration<JarEntry> e = jarFile.entries();
            byte[] buf = new byte[1024];
            while (e.hasMoreElements()) {
                FileOutputStream fos = null;
                InputStream in = null;
                JarEntry je = e.nextElement();
                String name = je.getName();
                if (TextUtils.isEmpty(name)) {
                    continue;
                }

                if (name.lastIndexOf('/') >= 0) {
                    name = name.substring(name.lastIndexOf('/') + 1);
                } else {
                    continue;
                }

                if (!name.endsWith(".so")) {
                    continue;
                }
                Logger.d("YSDKPlugin", "extractSoToFilePath: " + name);
                // A failure on one entry is logged and both of its streams are closed; the loop
                // then moves on to the next entry.
                try {
                    in = jarFile.getInputStream(je);
                    fos = new FileOutputStream(extractLibSaveToPath + File.separator + name);
                    int len = 0;
                    Logger.d(TAG, "extract so:" + name + " to path:" + extractLibSaveToPath);
                    while ((len = in.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

        } catch (Throwable e) {
            // Failure to open or enumerate the package ends the extraction; the package file is
            // still closed in the finally block.
            e.printStackTrace();
        } finally {
            try {
                if (jarFile != null) jarFile.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }
}
