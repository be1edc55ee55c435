/*
 * Reads the offer id reply: offerid comes from the data object, and the key is made by
 * hex-decoding midasKey and then AES-decrypting it with SandboxConfig.PIN followed by the returned
 * midasToken. If data or offerid is missing, both fields stay null. If the key step fails,
 * mMidasKey is an empty string.
 */
package com.tencent.ysdk.shell.module.sandbox.business;

import com.qq.taf.jce.HexUtil;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.sandbox.SandboxConfig;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMidasOfferIdResponse extends HttpResponse  {
    private static final String TAG = "sandbox_pay";
    public String mOfferId;
    public String mMidasKey;

    public GetMidasOfferIdResponse() { }

    @Override
    public void parseJson(SafeJSONObject obj) {
        try {
            Logger.d(TAG,"parseJson");
            JSONObject data = obj.getJSONObject("data");
            mOfferId = data.getString("offerid");
            mMidasKey = getMidasKeyFromJson(data);
        } catch (JSONException e) {
            Logger.e(TAG,e);
        }
    }

    public static String getMidasKeyFromJson (JSONObject data) {
        Logger.d(TAG,"getMidasKeyFromJson");
        if(data == null) {
            return "";
        }
        String midasKey = "";
        try {
            String midasKeyHex = data.getString("midasKey");
            String midasToken = data.getString("midasToken");
            Logger.d(TAG,"getMidasKeyFromJson: midasToken and midasKeyHex received");
            // The key bytes are PIN plus the token in the platform's default charset; AES accepts
            // only 16, 24 or 32 bytes, so any other length makes init throw, and decrypt then
            // returns an empty string.
            midasKey =  decrypt(HexUtil.hexStr2Bytes(midasKeyHex), SandboxConfig.PIN + midasToken);
        } catch (Exception e) {
            Logger.e(TAG,e);
            return "";
        }
        return midasKey ;
    }

    public static String decrypt(byte[] cipherText, String pin) {
        try {
            Key secKey = new SecretKeySpec(pin.getBytes(), "AES");
            // ECB with NoPadding needs a cipher text whose length is a multiple of 16 bytes, and
            // no padding is removed, so every decrypted byte ends up in the returned string.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secKey);
            byte[] decode = cipher.doFinal(cipherText);
            return new String(decode, "utf-8");
        } catch (Exception e) {
            Logger.e(TAG,e);
            return "";
        }
    }
}
