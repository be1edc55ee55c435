/*
 * Drives a plugin hot-update through the SDK and a local backend. It waits until start-up has
 * handled its first cloud config, then seeds three plugin entries on the server and a stray folder
 * "7" in the plugin directory, and asks for config again. It steps the main looper's clock until
 * the download is requested, then waits for version 3 to be preloaded and for the directory to
 * hold only its folder. After checking the stored entries, server calls and report logs, it
 * disables the entries and asks again so that both stored records are dropped. The two helpers
 * count matches among every log item ShadowLog holds and every call the backend has recorded.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.dynamic.manager.IPluginDownloadApi;
import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.PluginRoutes;

@RunWith(RobolectricTestRunner.class)
public class PluginHotUpdateTest {

    /**
     * Counts log items whose message contains the text anywhere; a message counts once, however
     * often the text appears in it.
     */
    private static int logs(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            count += item.msg.contains(text) ? 1 : 0;
        }
        return count;
    }

    /**
     * Matches by prefix, so "/plugin/download" also counts the same path with a query string, such
     * as the "?version=3" call checked below.
     */
    private static int calls(String path) {
        int count = 0;
        for (String call : BackendServer.get().getCalls()) {
            count += call.startsWith(path) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void newestFitPluginIsDownloadedCheckedAndPreloaded_disabledRuleClearsIt() throws Exception {
        final Context app = AppHost.start().get().getApplicationContext();
        // Waits for a "resolveConfig: " log line, so the plugin entries are put on the server only
        // after start-up's config answer has been handled.
        AppHost.waitFor("the init's cloud config", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logs("resolveConfig: ") > 0;
            }
        });
        final File base = new File(PluginManager.getPluginBaseDir(app));
        // The assertion fails if the folder already exists; the later single-folder checks show
        // that this stray folder is removed.
        assertTrue(new File(base, "7").mkdirs());
        // Of the three entries, the checks below expect the one put with first argument 3 ("plugin
        // three") to be downloaded and preloaded, while the other two are never fetched.
        PluginRoutes.putPlugin(2, 1, 3, 0, "plugin two".getBytes());
        PluginRoutes.putPlugin(3, 2, 2, 60000, "plugin three".getBytes());
        PluginRoutes.putPlugin(4, 3, 4, 0, "plugin four".getBytes());

        YSDKApi.sendConfigRequest();
        // The download waits a random time of up to 60 s: advance the clock until it is asked for.
        AppHost.waitFor("the plugin download", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll moves the clock 60 s, the longest random wait, so the delayed download
                // falls due within one poll.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
                return calls("/plugin/download") > 0;
            }
        });
        final IPluginDownloadApi api = YSDKApi.getPluginDownloadApi();
        AppHost.waitFor("the plugin preloaded and the other folders removed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are needed: the preload record can appear before the other
                // folders are deleted.
                return api.getPreloadedPluginInfo(app) != null && base.list().length == 1;
            }
        });
        PluginFileInfo preloaded = api.getPreloadedPluginInfo(app);
        assertEquals(3, preloaded.getVersionCode());
        assertTrue(preloaded.isHasPreload());
        assertEquals("plugin three", new String(Files.readAllBytes(new File(preloaded.getFilePath()).toPath())));
        assertEquals(3, api.getDownloadedPluginInfo(app).getVersionCode());
        // The next-start plugin is version 3, while the loaded version stays 1, so the running
        // session keeps its plugin.
        assertEquals(3, PluginManager.getInstance().getNextStartPlugin().getVersionCode());
        assertEquals(1, PluginManager.getInstance().getLoadedPluginVersion());
        assertArrayEquals(new String[] {"3"}, base.list());
        // Exactly one download call in all, for version 3.
        assertEquals(1, calls("/plugin/download"));
        assertEquals(1, calls("/plugin/download?version=3"));
        assertEquals(1, logs("event=YSDK_PLUGIN_DOWNLOAD ret=0 msg=StartDownload"));
        assertEquals(1, logs("event=YSDK_PLUGIN_DOWNLOAD ret=0 msg=DownloadSuccess"));
        assertEquals(1, logs("event=YSDK_PLUGIN_LOAD ret=0"));

        // Disabling both entries and pulling config again must clear the preloaded and the
        // downloaded records; the wait is the check.
        PluginRoutes.disablePlugin(2);
        PluginRoutes.disablePlugin(3);
        YSDKApi.sendConfigRequest();
        AppHost.waitFor("the plugin entries cleared", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return api.getPreloadedPluginInfo(app) == null && api.getDownloadedPluginInfo(app) == null;
            }
        });
    }
}
