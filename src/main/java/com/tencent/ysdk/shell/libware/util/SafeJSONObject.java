package com.tencent.ysdk.shell.libware.util;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject for server answers. It can be built from text or copied from another object, and
 * a JSON null read with optString gives the fallback instead of the text "null".
 */
public class SafeJSONObject extends JSONObject {

    public SafeJSONObject() {
        super();
    }

    public SafeJSONObject(String json) throws JSONException {
        super(json == null ? "" : json);
    }

    /**
     * Copies every top-level pair of source (a shallow copy); a null source gives an empty object.
     */
    public SafeJSONObject(JSONObject source) {
        super();
        if (source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                put(key, source.opt(key));
            } catch (JSONException e) {
                // a key copied from a valid object is always accepted
            }
        }
    }

    @Override
    public String optString(String name) {
        return optString(name, "");
    }

    @Override
    public String optString(String name, String fallback) {
        if (isNull(name)) {
            return fallback;
        }
        return super.optString(name, fallback);
    }
}
