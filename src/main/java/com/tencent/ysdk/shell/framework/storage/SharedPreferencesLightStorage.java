/*
 * Wraps an Android SharedPreferences handle as key-value storage, and a null handle turns every
 * call into a no-op that returns the default, false or an empty map. Writes accept only Integer,
 * Boolean, Float, String and Long values, and any other type returns false without changing
 * storage. A single write either queues the change with apply or saves it at once with commit.
 * writeMap stages every entry into one editor and commits once, so a batch is written whole or not
 * at all.
 */
package com.tencent.ysdk.shell.framework.storage;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesLightStorage implements ILightStorage {
    private SharedPreferences mSharedPreferences;

    public SharedPreferencesLightStorage(SharedPreferences preferences) {
        this.mSharedPreferences = preferences;
    }

    /**
     * A null value is rejected before any editor is created, so nothing is staged or saved.
     */
    private boolean write(String key, Object value, boolean commitNow) {
        if (mSharedPreferences == null || value == null) {
            return false;
        }

        return writeInner(key, value, commitNow);
    }

    /**
     * Dispatches on the runtime type of the value; for example a Double matches no branch and
     * returns false, and the editor is dropped without apply or commit, so the stored data is
     * unchanged.
     */
    private boolean writeInner(String key, Object value, boolean commitNow) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        boolean typeMatch = false;

        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
            typeMatch = true;
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
            typeMatch = true;
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
            typeMatch = true;
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
            typeMatch = true;
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
            typeMatch = true;
        }

        if (!typeMatch) {
            return false;
        }

        // commit writes synchronously and apply returns before the disk write; either way the
        // method reports true, since the boolean from commit is not checked.
        if (commitNow) {
            editor.commit();
        } else {
            editor.apply();
        }
        return true;
    }

    /**
     * Stages into the caller's editor but never saves; the caller decides whether to commit, which
     * lets writeMap abandon a partly staged batch.
     */
    private <T> boolean writeMapWithType(SharedPreferences.Editor editor, String key, T value) {
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            return false;
        }
        return true;
    }


    @Override
    public void clear() {
        if (mSharedPreferences == null) {
            return;
        }
        mSharedPreferences.edit().clear().commit();
    }

    @Override
    public boolean contains(String key) {
        if (mSharedPreferences == null) {
            return false;
        }
        return mSharedPreferences.contains(key);
    }

    @Override
    public Map<String, ?> readAll() {
        if (mSharedPreferences == null) {
            // An empty map keeps callers free of null checks when there is no backing store.
            return new HashMap<>();
        }
        return mSharedPreferences.getAll();
    }

    @Override
    public Boolean readBoolean(String key, boolean defaultValue) {
        if (mSharedPreferences == null) {
            return defaultValue;
        }
        // A missing key returns the default before getBoolean is called; the same check guards
        // each typed read below.
        if (!mSharedPreferences.contains(key)) {
            return defaultValue;
        }
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    @Override
    public Float readFloat(String key, Float defaultValue) {
        if (mSharedPreferences == null) {
            return defaultValue;
        }

        if (!mSharedPreferences.contains(key)) {
            return defaultValue;
        }

        return mSharedPreferences.getFloat(key, defaultValue);
    }

    @Override
    public Integer readInt(String key, int defaultValue) {
        if (mSharedPreferences == null) {
            return defaultValue;
        }

        if (!mSharedPreferences.contains(key)) {
            return defaultValue;
        }

        return mSharedPreferences.getInt(key, defaultValue);
    }

    @Override
    public Long readLong(String key, long defaultValue) {
        if (mSharedPreferences == null) {
            return defaultValue;
        }

        if (!mSharedPreferences.contains(key)) {
            return defaultValue;
        }

        return mSharedPreferences.getLong(key, defaultValue);
    }

    @Override
    public String readString(String key, String defaultValue) {
        if (mSharedPreferences == null) {
            return defaultValue;
        }

        if (!mSharedPreferences.contains(key)) {
            return defaultValue;
        }

        return mSharedPreferences.getString(key, defaultValue);
    }

    @Override
    public boolean write(String key, Object value) {
        return write(key, value, false);
    }

    @Override
    public boolean writeAndCommit(String key, Object value) {
        return write(key, value, true);
    }

    @Override
    public <T> boolean writeMap(Map<String, T> dict) {
        // An empty or null map returns false rather than committing an empty edit.
        if (mSharedPreferences == null || dict == null || dict.isEmpty()) {
            return false;
        }

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        boolean res = true;

        // Stops at the first unsupported value; since the editor is then never committed, {a=1,
        // b=2.0d} writes neither key, whatever the iteration order.
        for (Map.Entry<String, T> entry : dict.entrySet()) {
            res = writeMapWithType(editor, entry.getKey(), entry.getValue());
            if (!res) {
                break;
            }
        }

        if (!res) {
            return false;
        }
        editor.commit();
        return true;
    }
}
