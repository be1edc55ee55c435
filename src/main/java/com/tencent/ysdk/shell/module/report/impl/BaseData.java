/*
 * Copies a Bundle into a serializable map of string attributes.
 */
package com.tencent.ysdk.shell.module.report.impl;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 一条上报数据：Bundle 里的字符串字段拷成 attrs，可序列化后存入数据库。
 */
public class BaseData implements Serializable {
    private static final long serialVersionUID = 1L;

    public final HashMap<String, String> attrs = new HashMap<String, String>();

    public BaseData(Bundle bundle) {
        // A null bundle leaves attrs empty.
        if (bundle == null) {
            return;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Non-null values become their String.valueOf text, so an int 5 is stored as "5"; a
            // null value stays null.
            attrs.put(key, value == null ? null : String.valueOf(value));
        }
    }
}
