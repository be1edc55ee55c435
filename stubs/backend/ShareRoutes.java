/*
 * Part of the SDK backend's stand-in: the share picture paths. /share/upload_pic takes a signed-in
 * player's PNG (the request body; share_type and is_from_cap in the query), keeps it and answers
 * with the address it is served at; /share/pic serves a kept picture by the id in that address.
 * /iconshare/query_icon_logo/ serves the share panel's community icon for an app id: a placeholder
 * circle whose colour is made from the id.
 */
package backend;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

class ShareRoutes {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
    private static final List<String> PICTURE_SHARE_TYPES =
            Arrays.asList("QQFriend", "QZone", "WXFriend", "WXTimeLine", "BBS");

    static void add(final BackendServer server) {
        final Map<String, byte[]> pictures = new ConcurrentHashMap<String, byte[]>();
        server.route("/share/upload_pic", new BackendServer.Route() {
            @Override
            public Object answer(BackendServer.Call call) throws Exception {
                String refused = null;
                if (call.param("openid").isEmpty()) {
                    refused = "not signed in";
                } else if (!PICTURE_SHARE_TYPES.contains(call.param("share_type"))) {
                    refused = "bad share_type";
                } else if (!call.param("is_from_cap").matches("[01]")) {
                    refused = "bad is_from_cap";
                } else if (call.body.length <= PNG_SIGNATURE.length
                        || !Arrays.equals(Arrays.copyOf(call.body, PNG_SIGNATURE.length), PNG_SIGNATURE)) {
                    refused = "body is not a PNG";
                }
                if (refused != null) {
                    return new JSONObject().put("ret", 1).put("flag", 1).put("msg", refused);
                }
                String id = UUID.randomUUID().toString().replace("-", "");
                pictures.put(id, call.body);
                return new JSONObject().put("ret", 0).put("msg", "")
                        .put("imgUrl", server.getBaseUrl() + "/share/pic?id=" + id);
            }
        });
        server.route("/share/pic", new BackendServer.Route() {
            @Override
            public Object answer(BackendServer.Call call) throws Exception {
                byte[] picture = pictures.get(call.param("id"));
                if (picture == null) {
                    throw new FileNotFoundException("no picture " + call.param("id"));
                }
                return picture;
            }
        });
        server.route("/iconshare/query_icon_logo/", new BackendServer.Route() {
            @Override
            public Object answer(BackendServer.Call call) throws Exception {
                String appId = call.param("appid");
                if (!appId.matches("\\d+")) {
                    throw new IllegalArgumentException("bad appid " + appId);
                }
                BufferedImage icon = new BufferedImage(54, 54, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = icon.createGraphics();
                g.setColor(new Color(appId.hashCode() & 0xffffff));
                g.fillOval(0, 0, 54, 54);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(icon, "png", png);
                return png.toByteArray();
            }
        });
    }
}
