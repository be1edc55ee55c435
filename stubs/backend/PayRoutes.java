/*
 * Part of the SDK backend's stand-in: the sandbox pay commands (<YSDK_URL>/cmd/<command>, JSON
 * body). /cmd/GetMidasOfferid, when the openkey is one the login paths issued to the openid, hands
 * the app a sandbox offer id (one per app id, kept) and a fresh billing session key, AES/ECB-
 * encrypted with the app's built-in pin plus a token issued with it. /cmd/PayInfoEncode checks the
 * request's md5 and that the pay carries the offer id issued to its app and the caller's openid,
 * then wraps the pay info with the server's signature for the app store; "code" is 1 when it
 * encoded the pay.
 */
package backend;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class PayRoutes {
    /** The pin the app is built with (its SandboxConfig.PIN), shared with this server. */
    private static final String APP_PIN = "YOUR_PIN";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final byte[] SIGN_SECRET = randomHex(16).getBytes();

    /** Sandbox offer id by app id. */
    private static final Map<String, String> OFFER_IDS = new ConcurrentHashMap<String, String>();

    static void add(BackendServer server) {
        server.route("/cmd/GetMidasOfferid", new BackendServer.Route() {
            @Override
            public Object answer(BackendServer.Call call) throws Exception {
                JSONObject req = new JSONObject(new String(call.body, "UTF-8"));
                String appid = req.optString("appid");
                String openid = req.optString("openid");
                if (appid.isEmpty() || openid.isEmpty() || !openid.equals(LoginRoutes.ownerOfToken(req.optString("openkey")))) {
                    return new JSONObject().put("ret", 1).put("msg", "openkey not issued to this openid");
                }
                String offerId = OFFER_IDS.get(appid);
                if (offerId == null) {
                    offerId = String.valueOf(1000000000L + RANDOM.nextInt(1000000000));
                    OFFER_IDS.put(appid, offerId);
                }
                // 8 pin chars + 8 token chars make a 16-byte AES key; the 32-char key needs no padding.
                String token = randomHex(4);
                Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec((APP_PIN + token).getBytes("UTF-8"), "AES"));
                byte[] sealed = cipher.doFinal(randomHex(16).getBytes("UTF-8"));
                JSONObject data = new JSONObject().put("offerid", offerId)
                        .put("midasKey", hex(sealed)).put("midasToken", token);
                return new JSONObject().put("ret", 0).put("msg", "").put("data", data);
            }
        });
        server.route("/cmd/PayInfoEncode", new BackendServer.Route() {
            @Override
            public Object answer(BackendServer.Call call) throws Exception {
                JSONObject req = new JSONObject(new String(call.body, "UTF-8"));
                String openid = req.optString("openid");
                String appid = req.optString("appid");
                String payInfo = req.optString("payInfo");
                String signed = req.optString("imei") + openid + appid + payInfo + req.optString("timestamp");
                if (!hex(MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"))).equals(req.optString("md5"))) {
                    return new JSONObject().put("ret", 1).put("msg", "md5 mismatch");
                }
                JSONObject pay = new JSONObject(new String(Base64.getMimeDecoder().decode(payInfo), "UTF-8"));
                String offerId = pay.optString("offerId");
                if (!offerId.equals(OFFER_IDS.get(appid)) || !openid.equals(pay.optString("openId"))) {
                    return new JSONObject().put("ret", 1).put("msg", "offer id not issued to this app or openid mismatch");
                }
                String ts = String.valueOf(System.currentTimeMillis() / 1000);
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(SIGN_SECRET, "HmacSHA256"));
                String sig = hex(mac.doFinal((payInfo + openid + offerId + ts).getBytes("UTF-8")));
                JSONObject msg = new JSONObject().put("payInfo", payInfo).put("openid", openid)
                        .put("appid", appid).put("offerId", offerId).put("ts", ts).put("sig", sig);
                return new JSONObject().put("ret", 0).put("code", 1).put("msg", "")
                        .put("data", new JSONObject().put("payInfoVertifyMsg", msg));
            }
        });
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
