/*
 * Wraps one private preferences file reached through YSDKSystem's application Context, which is
 * fetched anew on each call. put picks the typed setter from the runtime class of value and
 * commits with apply, so a get right afterwards already sees the new value while the disk write
 * may finish later. get mirrors this typing using the class of the default.
 */
package com.tencent.ysdk.shell.libware.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * SDK 全局 SharedPreferences ("ysdk_app_share"); get 按默认值的类型读取
 */
public class AppSharePreferenceMgr {
    private static final String FILE_NAME = "ysdk_app_share";

    private AppSharePreferenceMgr() {
    }

    private static SharedPreferences prefs() {
        Context context = YSDKSystem.getInstance().getApplicationContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 支持 String/Integer/Boolean/Float/Long, 其他类型按 toString 存为字符串
     */
    public static void put(String key, Object value) {
        SharedPreferences sp = prefs();
        // Both a missing context and a null key end here without writing anything.
        if (sp == null || key == null) {
            Logger.w("YSDK_SP", "put ignored, no context: " + key);
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            // Any other object is stored through toString, e.g. a Double 1.5 becomes the String
            // "1.5" and later reads back as a String.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * 按 defaultValue 的类型读取; 不存在、无 Context 或类型不符时返回 defaultValue
     */
    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = prefs();
        // contains is checked first, so a missing key returns defaultValue itself, including a
        // null default.
        if (sp == null || key == null || !sp.contains(key)) {
            return defaultValue;
        }
        try {
            if (defaultValue instanceof Integer) {
                return sp.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Float) {
                return sp.getFloat(key, (Float) defaultValue);
            } else if (defaultValue instanceof Long) {
                return sp.getLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof String) {
                return sp.getString(key, (String) defaultValue);
            }
            // With a null default or one of an unlisted class, getAll returns whatever type was
            // stored, e.g. an Integer for a key written with put(key, 5).
            Object value = sp.getAll().get(key);
            return value == null ? defaultValue : value;
        } catch (ClassCastException e) {
            Logger.w("YSDK_SP", "type mismatch for " + key);
            return defaultValue;
        }
    }

    public static void remove(String key) {
        SharedPreferences sp = prefs();
        if (sp != null && key != null) {
            sp.edit().remove(key).apply();
        }
    }
}
