/*
 * Part of the SDK backend's stand-in: the settings paths. /conf/get_ysdk_update_conf hands out the
 * cloud settings of the layers that fit the request ("all", the request's platform, its openid);
 * /conf/get_conf hands out the new-style settings: plugin_rules when plugins were put in (PluginRoutes).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

class ConfRoutes {
    static void add(final BackendServer server) {
        server.route("/conf/get_ysdk_update_conf", new BackendServer.Route() {
            @Override
            public Object answer(BackendServer.Call call) throws Exception {
                JSONObject sdkConf = new JSONObject();
                sdkConf.put("all", server.cloudConfigArray("all"));
                if (!call.param("platform").isEmpty()) {
                    sdkConf.put("plat", server.cloudConfigArray("plat:" + call.param("platform")));
                }
                if (!call.param("openid").isEmpty()) {
                    sdkConf.put("openid", server.cloudConfigArray("openid:" + call.param("openid")));
                }
                JSONObject data = new JSONObject().put("sdk_conf", sdkConf.toString());
                return new JSONObject().put("ret", 0).put("msg", "")
                        .put("time", String.valueOf(System.currentTimeMillis() / 1000)).put("data", data);
            }
        });
        server.route("/conf/get_conf", new BackendServer.Route() {
            @Override
            public Object answer(BackendServer.Call call) throws Exception {
                JSONObject sdkConf = new JSONObject();
                JSONArray pluginRules = PluginRoutes.rules(server);
                if (pluginRules.length() > 0) {
                    sdkConf.put("plugin_rules", pluginRules);
                }
                JSONObject data = new JSONObject().put("sdk_conf", sdkConf);
                return new JSONObject().put("ret", 0).put("msg", "").put("data", data);
            }
        });
    }
}
