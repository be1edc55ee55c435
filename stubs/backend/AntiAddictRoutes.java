/*
 * Part of the SDK backend's stand-in: the anti-addiction paths and the login ad. An account is an
 * adult with its real name given unless a test marks it as unverified or as a minor (with the
 * seconds it may play a day). The login paths add the account's login rules through loginRules:
 * an unverified account gets the real-name page (or, when it asks for it, the visitor login), a
 * minor a tip with the time left or, with none left, a forced logout. /hope/judgeTiming adds each
 * slice to the account's play time, hands out a context that the next slice brings back, and
 * tells a minor past its allowance to log out. /hope/queryCertification answers for the account
 * whose token the login paths issued; /hope/realname is the real-name page, whose two links call the
 * browser's JS bridge (registerRealName, visitorLogin). /ad/getadinfo hands out an ad: a picture
 * this server serves at /ad/pic, an action page at /ad/page, and a start and end time around now.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class AntiAddictRoutes {
    /** certStatus values. */
    public static final int UNVERIFIED = 0;
    public static final int ADULT = 1;
    public static final int MINOR = 2;

    private static final Map<String, Integer> STATUS = new ConcurrentHashMap<String, Integer>();
    private static final Map<String, Integer> ALLOWANCE = new ConcurrentHashMap<String, Integer>();
    private static final Map<String, Integer> PLAYED = new ConcurrentHashMap<String, Integer>();
    private static final Set<String> CONTEXTS = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private static final Set<String> AD_IDS = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private static final AtomicInteger IDS = new AtomicInteger();

    /** Test hook: the account has not given its real name. */
    public static void markUnverified(String openId) {
        STATUS.put(openId, UNVERIFIED);
    }

    /** Test hook: the account belongs to a minor who may play this many seconds a day. */
    public static void markMinor(String openId, int secondsADay) {
        STATUS.put(openId, MINOR);
        ALLOWANCE.put(openId, secondsADay);
    }

    /** Test hook: the account has given the real name of an adult (as the real-name page does). */
    public static void markAdult(String openId) {
        STATUS.put(openId, ADULT);
    }

    /** The seconds the account has played, as the slices reported them. */
    public static int played(String openId) {
        Integer played = PLAYED.get(openId);
        return played == null ? 0 : played;
    }

    private static int status(String openId) {
        Integer status = STATUS.get(openId);
        return status == null ? ADULT : status;
    }

    /** Adds the account's login rules to a login answer; visitorSwitch 1 asks for a visitor login. */
    static void loginRules(JSONObject answer, String openId, String visitorSwitch) throws Exception {
        if (status(openId) == UNVERIFIED) {
            JSONObject visitor = "1".equals(visitorSwitch) ? new JSONObject().put("visitor", 1)
                    : new JSONObject().put("url", BackendServer.get().getBaseUrl() + "/hope/realname?openid=" + openId);
            answer.put("visitorLoginData", visitor.toString());
        } else if (status(openId) == MINOR) {
            int left = ALLOWANCE.get(openId) - played(openId);
            JSONObject instruction = left > 0
                    ? instruction(1, "Play time", "You may play " + left + " more seconds today.", 0)
                    : instruction(2, "No play time left", "You have played " + played(openId) + " seconds today.", 1);
            answer.put("judgeLoginData", new JSONObject().put("traceId", "T" + IDS.incrementAndGet())
                    .put("instructions", new JSONArray().put(instruction)).toString());
        }
    }

    private static JSONObject instruction(int type, String title, String msg, int modal) throws Exception {
        return new JSONObject().put("type", type).put("title", title).put("msg", msg).put("modal", modal)
                .put("ruleFamily", "minor_daily_limit").put("url", "");
    }

    static void add(final BackendServer server) {
        server.route("/hope/judgeTiming", new BackendServer.Route() {
            @Override
            public Object answer(BackendServer.Call call) throws Exception {
                String openId = call.param("openid");
                String context = call.param("context");
                if (openId.isEmpty() || !"12".equals(call.param("factType"))
                        || !(context.isEmpty() || CONTEXTS.contains(context))) {
                    return new JSONObject().put("ret", 1).put("msg", "bad openid, factType or context");
                }
                int played = played(openId) + Integer.parseInt(call.param("duration"));
                PLAYED.put(openId, played);
                JSONArray instructions = new JSONArray();
                if (status(openId) == MINOR && played >= ALLOWANCE.get(openId)) {
                    instructions.put(instruction(2, "No play time left", "You have played " + played
                            + " seconds today.", 1));
                }
                String next = "C" + IDS.incrementAndGet();
                CONTEXTS.add(next);
                return new JSONObject().put("ret", 0).put("msg", "").put("traceId", "T" + IDS.incrementAndGet())
                        .put("context", next).put("duration", played).put("instructions", instructions);
            }
        });
        server.route("/hope/queryCertification", new BackendServer.Route() {
            @Override
            public Object answer(BackendServer.Call call) throws Exception {
                String openId = LoginRoutes.ownerOfToken(call.param("atk"));
                if (openId == null || !openId.equals(call.param("openid"))) {
                    return new JSONObject().put("ret", 1).put("msg", "token not valid for this openid");
                }
                int status = status(openId);
                String msg = status == UNVERIFIED ? "not registered" : status == MINOR ? "minor" : "adult";
                return new JSONObject().put("ret", 0).put("msg", "").put("certStatus", status).put("certMsg", msg);
            }
        });
        server.route("/ad/getadinfo", new BackendServer.Route() {
            @Override
            public Object answer(BackendServer.Call call) throws Exception {
                if (call.param("openappid").isEmpty()) {
                    return new JSONObject().put("ret", 1).put("msg", "no openappid");
                }
                String id = String.valueOf(IDS.incrementAndGet());
                AD_IDS.add(id);
                long now = System.currentTimeMillis();
                JSONObject data = new JSONObject().put("pic_url", server.getBaseUrl() + "/ad/pic?id=" + id)
                        .put("action", server.getBaseUrl() + "/ad/page?id=" + id)
                        .put("start_time", now - 60 * 1000L).put("end_time", now + 10 * 60 * 1000L);
                return new JSONObject().put("ret", 0).put("msg", "").put("data", data);
            }
        });
        server.route("/hope/realname", new BackendServer.Route() {
            @Override
            public Object answer(BackendServer.Call call) throws Exception {
                return "<html><body><h1>Real name</h1><p><a href=\"jsb://registerRealName/1/onRealName\">Give your real name</a></p>"
                        + "<p><a href=\"jsb://visitorLogin/1/onVisitor\">Play as a visitor</a></p></body></html>";
            }
        });
        server.route("/ad/page", new BackendServer.Route() {
            @Override
            public Object answer(BackendServer.Call call) throws Exception {
                if (!AD_IDS.contains(call.param("id"))) {
                    throw new IllegalArgumentException("no such ad");
                }
                return "<html><body><h1>Ad " + call.param("id") + "</h1></body></html>";
            }
        });
        server.route("/ad/pic", new BackendServer.Route() {
            @Override
            public Object answer(BackendServer.Call call) throws Exception {
                if (!AD_IDS.contains(call.param("id"))) {
                    throw new IllegalArgumentException("no such ad");
                }
                BufferedImage image = new BufferedImage(64, 96, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = image.getGraphics();
                g.setColor(new Color(0xFF8800));
                g.fillRect(0, 0, 64, 96);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                return png.toByteArray();
            }
        });
    }
}
