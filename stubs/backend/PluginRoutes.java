/*
 * Part of the SDK backend's stand-in: plugin hot update. A test or the start puts plugin files in
 * (putPlugin); /conf/get_conf lists them as plugin_rules, each with the md5 of its file and the
 * address it is served at, /plugin/download?version=N.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class PluginRoutes {
    private static class Plugin {
        int minHost;
        int maxHost;
        int randomTime;
        byte[] file;
        boolean disabled;
    }

    /** The plugins put in, by version (rules are listed oldest first). */
    private static final Map<Integer, Plugin> plugins = new ConcurrentSkipListMap<Integer, Plugin>();

    /** Serves file as plugin version for hosts minHost..maxHost, downloaded within randomTime ms. */
    public static void putPlugin(int version, int minHost, int maxHost, int randomTime, byte[] file) {
        Plugin plugin = new Plugin();
        plugin.minHost = minHost;
        plugin.maxHost = maxHost;
        plugin.randomTime = randomTime;
        plugin.file = file;
        plugins.put(version, plugin);
    }

    /** Marks the version's rule disabled (plugin_disable 1). */
    public static void disablePlugin(int version) {
        plugins.get(version).disabled = true;
    }

    static void add(BackendServer server) {
        server.route("/plugin/download", new BackendServer.Route() {
            @Override
            public Object answer(BackendServer.Call call) throws Exception {
                Plugin plugin = plugins.get(Integer.valueOf(call.param("version")));
                if (plugin == null) {
                    throw new IllegalArgumentException("no plugin version " + call.param("version"));
                }
                return plugin.file;
            }
        });
    }

    /** The plugin_rules of the plugins put in (empty when none). */
    static JSONArray rules(BackendServer server) throws Exception {
        JSONArray rules = new JSONArray();
        for (Map.Entry<Integer, Plugin> entry : plugins.entrySet()) {
            Plugin plugin = entry.getValue();
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(plugin.file)) {
                md5.append(String.format("%02x", b & 0xff));
            }
            rules.put(new JSONObject()
                    .put("plugin_version", entry.getKey())
                    .put("plugin_min_host_version", plugin.minHost)
                    .put("plugin_max_host_version", plugin.maxHost)
                    .put("plugin_download_url", server.getBaseUrl() + "/plugin/download?version=" + entry.getKey())
                    .put("plugin_md5", md5.toString())
                    .put("plugin_random_time", plugin.randomTime)
                    .put("plugin_disable", plugin.disabled ? 1 : 0));
        }
        return rules;
    }
}
