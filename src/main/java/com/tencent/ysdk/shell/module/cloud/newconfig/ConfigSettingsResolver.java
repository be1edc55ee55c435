package com.tencent.ysdk.shell.module.cloud.newconfig;

import android.text.TextUtils;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.framework.dynamic.PluginConfigInfoResolver;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

class ConfigSettingsResolver {

    private static final String TAG = "YSDK_NEW_CONFIG";

    private static final String PLUGIN_RULES = "plugin_rules";

    private static final HashMap<String, Class<?>> name2Resolver = new HashMap<>();

    static {
        name2Resolver.put(PLUGIN_RULES, PluginConfigInfoResolver.class);
    }

    private void resolveByName(String name, JSONArray jsonArray) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (jsonArray == null) {
            return;
        }

        Class<?> clazz = name2Resolver.get(name);
        if (clazz == null) {
            return;
        }

        try {
            Object obj = clazz.newInstance();
            if (obj instanceof IConfigSettingsResolver) {
                IConfigSettingsResolver resolver = (IConfigSettingsResolver) obj;
                resolver.resolve(jsonArray);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    public void resolveConfig(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        Logger.d(TAG, "resolveConfig: " + jsonObject.toString());

        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String name = keys.next();
            JSONArray jsonArray = jsonObject.optJSONArray(name);
            resolveByName(name, jsonArray);
        }
    }
}
