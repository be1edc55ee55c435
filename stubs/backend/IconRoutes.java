/*
 * Part of the SDK backend's stand-in: the floating icon's and the message box's paths.
 * /icon/myapp_game_assist_menu hands out the icon's menu (cmd=get_menu: the tabs with their red
 * points, the icon picture and a menu tag made from the tabs) or the immersive features
 * (cmd=get_game_menu); both paths answer only a token that the login paths or the QQ sign-in
 * issued to the request's openid. /msg/msg_push hands out the messages put in for the request's
 * scene, leaving out those the request lists as used up (msg_list), those past their end_time and
 * those already handed out to the openid show_frequency times (at least once), with the pay switch; /icon/pic serves a placeholder PNG of one colour for every picture URL it hands out;
 * /icon/page serves a small page for the tab and feature URLs.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class IconRoutes {
    /**
     * The menu's tabs (id, title) and the immersive features (desc, has a red point). A tab and a
     * feature of the same name share one red point ("red_" + name): seeing one sees the other.
     */
    private static final String[][] TABS = {{"gift", "Gifts"}, {"news", "News"}};
    private static final String[][] FEATURES = {{"gift", "1"}, {"news", "0"}, {"launchGift", "1"}};

    /** When the server published its tabs and features (epoch seconds): the red points' last_ts. */
    private static final long PUBLISHED = System.currentTimeMillis() / 1000;

    private static final List<JSONObject> messages = new ArrayList<JSONObject>();
    /** How often each message went out, by openid and message_id. */
    private static final Map<String, Integer> handedOut = new HashMap<String, Integer>();
    private static volatile String payOffText;

    /** Puts a message in for a scene ("login", "afterpay", "afterpayFailed"): fields as the SDK reads them. */
    public static void putMessage(String scene, JSONObject message) throws Exception {
        synchronized (messages) {
            messages.add(new JSONObject(message.toString()).put("scene", scene));
        }
    }

    /** Switches pay off (with the text the pay_data message shows) or, with null, on. */
    public static void setPayOff(String text) {
        payOffText = text;
    }

    static void add(final BackendServer server) {
        final String base = server.getBaseUrl();
        server.route("/icon/myapp_game_assist_menu", new BackendServer.Route() {
            @Override
            public Object answer(BackendServer.Call call) throws Exception {
                if (!call.param("openid").equals(LoginRoutes.ownerOfToken(call.param("access_token")))) {
                    return new JSONObject().put("ret", 1).put("msg", "token not issued to this openid");
                }
                if ("get_game_menu".equals(call.param("cmd"))) {
                    return ok(new JSONObject().put("menu_list", features(base, call.param("openid"))));
                }
                if (!"get_menu".equals(call.param("cmd"))) {
                    return new JSONObject().put("ret", 1).put("msg", "unknown cmd " + call.param("cmd"));
                }
                JSONArray list = new JSONArray();
                StringBuilder tag = new StringBuilder();
                for (String[] tab : TABS) {
                    String page = base + "/icon/page?uniq_id=" + tab[0] + "&openid=" + enc(call.param("openid"));
                    list.put(new JSONObject().put("uniq_id", tab[0]).put("title", tab[1]).put("jmp_url", page)
                            .put("pic_url", pic(base, tab[0], "9E9E9E")).put("click_pic_url", pic(base, tab[0], "1E88E5"))
                            .put("dark_pic_url", pic(base, tab[0], "BDBDBD")).put("dark_click_pic_url", pic(base, tab[0], "42A5F5"))
                            .put("light_pic_url", pic(base, tab[0], "616161")).put("light_click_pic_url", pic(base, tab[0], "1565C0"))
                            .put("red_point", new JSONObject().put("show_me", 1).put("has_red", 1)
                                    .put("id", "red_" + tab[0]).put("last_ts", String.valueOf(PUBLISHED))));
                    tag.append(tab[0]).append(PUBLISHED);
                }
                JSONObject menu = new JSONObject().put("icon_can_be_showed", 1).put("menu_list", list)
                        .put("menu_tag", Integer.toHexString(tag.toString().hashCode()))
                        .put("yyb_pic_url", pic(base, "icon", "1E88E5"))
                        .put("menu_buff_level_pic_url", pic(base, "level", "FFB300"))
                        .put("menu_is_dark_mode", 1).put("menu_is_preload", 0).put("icon_pic_source", 1);
                return ok(new JSONObject().put("static", menu));
            }
        });
        server.route("/msg/msg_push", new BackendServer.Route() {
            @Override
            public Object answer(BackendServer.Call call) throws Exception {
                if (!call.param("openid").equals(LoginRoutes.ownerOfToken(call.param("access_token")))) {
                    return new JSONObject().put("ret", 1).put("msg", "token not issued to this openid");
                }
                List<String> usedUp = Arrays.asList(call.param("msg_list").split("_"));
                long now = System.currentTimeMillis() / 1000;
                JSONArray data = new JSONArray();
                synchronized (messages) {
                    for (JSONObject message : messages) {
                        long end = message.optLong("end_time", 0);
                        String key = call.param("openid") + " " + message.optString("message_id");
                        int count = handedOut.containsKey(key) ? handedOut.get(key) : 0;
                        if (message.getString("scene").equals(call.param("scene"))
                                && !usedUp.contains(message.optString("message_id")) && (end == 0 || end > now)
                                && count < Math.max(1, message.optInt("show_frequency"))) {
                            handedOut.put(key, count + 1);
                            data.put(message);
                        }
                    }
                }
                String off = payOffText;
                JSONObject pay = new JSONObject().put("pay_enable", off == null ? "1" : "0")
                        .put("message_type", 3).put("text", off == null ? "" : off);
                return new JSONObject().put("ret", 0).put("msg", "").put("data", data).put("pay_data", pay);
            }
        });
        server.route("/icon/pic", new BackendServer.Route() {
            @Override
            public Object answer(BackendServer.Call call) throws Exception {
                return png(16, 16, Integer.parseInt(call.param("color"), 16));
            }
        });
        server.route("/icon/page", new BackendServer.Route() {
            @Override
            public Object answer(BackendServer.Call call) throws Exception {
                String name = call.param("uniq_id").isEmpty() ? call.param("feature") : call.param("uniq_id");
                return "<html><body><h1>" + name.replace("<", "&lt;") + "</h1></body></html>";
            }
        });
    }

    private static JSONArray features(String base, String openid) throws Exception {
        JSONArray list = new JSONArray();
        for (String[] feature : FEATURES) {
            list.put(new JSONObject().put("desc", feature[0])
                    .put("jmp_url", base + "/icon/page?feature=" + feature[0] + "&openid=" + enc(openid))
                    .put("red_point", new JSONObject().put("has_red", Integer.parseInt(feature[1]))
                            .put("id", "red_" + feature[0]).put("last_ts", String.valueOf(PUBLISHED))));
        }
        return list;
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("ret", 0).put("msg", "").put("data", data);
    }

    private static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    private static String pic(String base, String name, String color) {
        return base + "/icon/pic?name=" + name + "&color=" + color;
    }

    /** An opaque RGB PNG of one colour. */
    static byte[] png(int width, int height, int rgb) throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream pixels = new DeflaterOutputStream(raw);
        for (int y = 0; y < height; y++) {
            pixels.write(0);
            for (int x = 0; x < width; x++) {
                pixels.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        pixels.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        d.write(type.getBytes("US-ASCII"));
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
