/*
 * Part of the SDK backend's stand-in: the login and user-info paths. Guest openids, guest pay
 * tokens and the WeChat access/refresh tokens are issued here and checked when they come back;
 * QQ tokens are checked against what the QQ sign-in stand-in issued, WeChat sign-in codes against
 * what the WeChat stand-in issued (each code once). "first" is 1 only the first time an openid is
 * seen. The free-login command checks the request's HMAC digest with the cloud-game key and
 * records the host's cloud token as the player's.
 */
package backend;

import android.util.Base64;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LoginRoutes {
    /** Life of a WeChat access token, in seconds. */
    static final int WX_ATK_LIFE = 7200;
    /** The life of the next WeChat access token issued, when a test asked for another one. */
    private static volatile int sNextWXAtkLife = WX_ATK_LIFE;
    static final String CLOUD_SECRET_KEY = "YOUR_CLOUD_GAME_SECRET_KEY";
    /** The server's failure flag for a token, code or id it did not issue (or no longer honours). */
    static final int FLAG_BAD_TOKEN = 110001;

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Issued token -> openid (guest pay tokens, WX access and refresh tokens, free-login tokens). */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<String, String>();
    /** WX access token -> its end, in ms. */
    private static final Map<String, Long> ATK_ENDS = new ConcurrentHashMap<String, Long>();
    private static final Set<String> GUEST_IDS = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** openid -> the channel it registered with; holds every openid seen. */
    private static final Map<String, String> REG_CHANNELS = new ConcurrentHashMap<String, String>();

    /**
     * The openid a token belongs to, when this server or the QQ sign-in issued it, or null (the
     * one token check of the other paths).
     */
    public static String ownerOfToken(String token) {
        String openId = token == null ? null : TOKENS.get(token);
        return openId != null ? openId : Tencent.ownerOfToken(token);
    }

    /** Test hook: the next WX access token issued lives this many seconds (not 7200). */
    public static void setNextWXAccessTokenLife(int seconds) {
        sNextWXAtkLife = seconds;
    }

    static void add(final BackendServer server) {
        server.route("/auth/guest_verify_login", new BackendServer.Route() {
            @Override
            public Object answer(BackendServer.Call call) throws Exception {
                String openId = call.param("openid");
                if (openId.isEmpty()) {
                    openId = "G_" + randomHex(12).toUpperCase();
                    GUEST_IDS.add(openId);
                } else if (!GUEST_IDS.contains(openId)) {
                    return fail("unknown guest openid");
                }
                String token = issue(openId);
                String pf = "desktop_m_guest-" + call.param("appid") + "-android-" + call.param("channel");
                return account(openId, call, pf).put("openkey", token).put("pfKey", md5(pf + openId + token));
            }
        });
        server.route("/auth/qq_verify_login", new BackendServer.Route() {
            @Override
            public Object answer(BackendServer.Call call) throws Exception {
                String openId = call.param("openid");
                if (openId.isEmpty() || !openId.equals(Tencent.ownerOfToken(call.param("atk")))
                        || !openId.equals(Tencent.ownerOfToken(call.param("ptk")))) {
                    return fail("QQ tokens not valid for this openid");
                }
                String pf = "qq_m_qq-" + call.param("appid") + "-android-" + call.param("channel");
                return account(openId, call, pf).put("pfKey", md5(pf + openId + call.param("ptk")))
                        .put("nick_name", "QQ" + openId.substring(0, 6));
            }
        });
        server.route("/relation/qq_userinfo", new BackendServer.Route() {
            @Override
            public Object answer(BackendServer.Call call) throws Exception {
                String openId = call.param("openid");
                if (openId.isEmpty() || !openId.equals(Tencent.ownerOfToken(call.param("openkey")))) {
                    return fail("QQ token not valid for this openid");
                }
                String pic = server.getBaseUrl() + "/face/" + openId + "/";
                return ok().put("nickname", "QQ" + openId.substring(0, 6))
                        .put("gender", openId.charAt(0) % 2 == 0 ? "男" : "女").put("figureurl", pic + "100")
                        .put("country", "中国").put("province", "广东").put("city", "深圳");
            }
        });
        server.route("/auth/wx_verify_code", new BackendServer.Route() {
            @Override
            public Object answer(BackendServer.Call call) throws Exception {
                String account = WXAPIFactory.consumeCode(call.param("code"));
                if (account == null) {
                    return fail("WX code not valid");
                }
                return wxLogin("o" + account.toUpperCase(), call, null);
            }
        });
        server.route("/auth/wx_verify_login", new BackendServer.Route() {
            @Override
            public Object answer(BackendServer.Call call) throws Exception {
                String openId = call.param("openid");
                String atk = call.param("atk");
                if (openId.isEmpty() || !openId.equals(TOKENS.get(call.param("rtk")))) {
                    return fail("WX refresh token not valid for this openid");
                }
                if ("1".equals(call.param("isCheckATK"))) {
                    Long end = ATK_ENDS.get(atk);
                    if (!openId.equals(TOKENS.get(atk)) || end == null || end <= System.currentTimeMillis()) {
                        return fail("WX access token not valid");
                    }
                    return wxLogin(openId, call, atk);
                }
                return wxLogin(openId, call, null);
            }
        });
        server.route("/relation/wx_userinfo", new BackendServer.Route() {
            @Override
            public Object answer(BackendServer.Call call) throws Exception {
                String openId = call.param("openid");
                Long end = ATK_ENDS.get(call.param("atk"));
                if (openId.isEmpty() || !openId.equals(TOKENS.get(call.param("atk")))
                        || end == null || end <= System.currentTimeMillis()) {
                    return fail("WX access token not valid");
                }
                return ok().put("nickname", "WX" + openId.substring(1, 7)).put("openid", openId)
                        .put("sex", openId.charAt(1) % 2 == 0 ? "1" : "2")
                        .put("picture", server.getBaseUrl() + "/face/" + openId + "/132")
                        .put("province", "广东").put("city", "深圳").put("country", "中国");
            }
        });
        server.route("/auth/wx_scan_code_login", new BackendServer.Route() {
            @Override
            public Object answer(BackendServer.Call call) throws Exception {
                String appId = call.param("wx_appid");
                if (appId.isEmpty() || call.param("scope").isEmpty() || call.param("noncestr").isEmpty()) {
                    return fail("missing parameters");
                }
                String time = String.valueOf(System.currentTimeMillis() / 1000);
                String signature = sha1("appid=" + appId + "&noncestr=" + call.param("noncestr")
                        + "&timestamp=" + time);
                return ok().put("appid", appId).put("openappid", call.param("openappid"))
                        .put("scope", call.param("scope")).put("noncestr", call.param("noncestr"))
                        .put("timestamp", time).put("signature", signature);
            }
        });
        server.route("/cmd/CloudCheckLoginV2", new BackendServer.Route() {
            @Override
            public Object answer(BackendServer.Call call) throws Exception {
                String body = new String(call.body, "UTF-8");
                String time = header(call, "Auth-Request-Time");
                String text = "POST\n/cmd/CloudCheckLoginV2\njson\n" + header(call, "Auth-Secret-ID")
                        + "\n" + time + "\n" + body;
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(CLOUD_SECRET_KEY.getBytes("UTF-8"), "HmacSHA256"));
                String digest = Base64.encodeToString(mac.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
                if (!digest.equals(header(call, "Auth-Secret-Digest").trim())) {
                    return fail("bad digest");
                }
                JSONObject info = new JSONObject(body);
                int platform = "2".equals(info.optString("loginPlatform")) ? 2 : 1;
                String openId = "C" + md5(info.optString("hostAppid") + ":" + info.optString("hostUserID")).toUpperCase();
                String pf = "yybcloudgame-" + info.optString("openappid") + "-android-" + info.optString("channel");
                String token = issue(openId);
                // The host's cloud token stands for the player too (the sandbox pay sends it as openkey).
                if (!info.optString("cloudToken").isEmpty()) {
                    TOKENS.put(info.optString("cloudToken"), openId);
                }
                boolean first = !REG_CHANNELS.containsKey(openId);
                if (first) {
                    REG_CHANNELS.put(openId, info.optString("channel"));
                }
                JSONObject data = new JSONObject().put("openid", openId).put("accessToken", token)
                        .put("platform", platform).put("pf", pf).put("pfKey", md5(pf + openId + token))
                        .put("regChannel", REG_CHANNELS.get(openId)).put("first", first ? 1 : 0);
                return ok().put("data", data);
            }
        });
    }

    /** A WX login answer for openId; a new access token unless one is given to keep. */
    private static JSONObject wxLogin(String openId, BackendServer.Call call, String keepAtk) throws Exception {
        String atk = keepAtk;
        if (atk == null) {
            atk = issue(openId);
            ATK_ENDS.put(atk, System.currentTimeMillis() + sNextWXAtkLife * 1000L);
            sNextWXAtkLife = WX_ATK_LIFE;
        }
        String rtk = call.param("rtk");
        if (rtk.isEmpty()) {
            rtk = issue(openId);
        }
        int left = (int) ((ATK_ENDS.get(atk) - System.currentTimeMillis()) / 1000);
        String pf = "wechat_wx-" + call.param("appid") + "-android-" + call.param("channel");
        return account(openId, call, pf).put("atk", atk).put("atk_expire", left).put("rtk", rtk)
                .put("pfKey", md5(pf + openId + atk)).put("nick_name", "WX" + openId.substring(1, 7));
    }

    /** The common account fields: first (1 only when the openid is new), regChannel, pf. */
    private static JSONObject account(String openId, BackendServer.Call call, String pf) throws Exception {
        boolean first = !REG_CHANNELS.containsKey(openId);
        if (first) {
            String reg = call.param("regChannel");
            REG_CHANNELS.put(openId, reg.isEmpty() ? call.param("channel") : reg);
        }
        JSONObject answer = ok().put("first", first ? 1 : 0).put("openid", openId)
                .put("regChannel", REG_CHANNELS.get(openId)).put("pf", pf);
        AntiAddictRoutes.loginRules(answer, openId, call.param("visitor_switch"));
        return answer;
    }

    private static String issue(String openId) {
        String token = randomHex(16).toUpperCase();
        TOKENS.put(token, openId);
        return token;
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("ret", 0).put("flag", 0).put("msg", "success");
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("ret", 1).put("flag", FLAG_BAD_TOKEN).put("msg", msg);
    }

    private static String header(BackendServer.Call call, String name) {
        java.util.List<String> values = call.headers.get(name);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String md5(String s) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
    }

    private static String sha1(String s) throws Exception {
        return hex(MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8")));
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
