/*
 * Static helpers for table classes. They read Cursor columns by name and write ContentValues
 * without nulls. They also pass string values through one shared object of type e, built once from
 * a key that a_2.b makes from the device's Android ID. putEnValues stores the f3 output of a
 * value, and getDesStringByName reads a column back through f2; both fall back to the plain text
 * when the call fails or returns nothing.
 */
package com.tencent.ysdk.shell.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.ysdk.a.a_2;
import com.tencent.ysdk.a.e;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;

/**
 * 数据库 表结构  基本类, 供数据库子类使用提供基本方法
 */
public abstract class BaseTableModel
{
    protected static e desCipher = null;

    /**
     * 获取 des cipher, 以 android id 派生的密钥初始化
     */
    protected static e getDesCipher()
    {
        try
        {
            // If construction throws, null is returned and creation is retried on the next call.
            // Both callers wrap the use in try blocks, so they fall back to plain text.
            if (desCipher == null)
            {
                desCipher = new e(getAndroidIdKey());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return desCipher;
    }

    protected static byte[] getAndroidIdKey()
    {
        String androidId = "";
        try
        {
            final Context mcontext = YSDKSystem.getInstance().getApplicationContext();
            androidId = DeviceUtils.getAndroidId(mcontext);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // If conversion throws, the error is logged and an empty array is returned instead.
        byte[] key = new byte[0];
        try
        {
            key = a_2.b(androidId);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return key;
    }


    protected static String getDesString(String src)
    {
        try
        {
            if (!TextUtils.isEmpty(src))
            {
                byte[] res = getDesCipher().f2(src);
                // A null result, an exception or an empty src all return src unchanged.
                if (res != null)
                {
                    return new String(res);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return src;
    }

    protected static int deleteAll(BaseDBHelper helper, String tableName)
    {
        int num = 0;
        try
        {
            SQLiteDatabase db = helper.getWritableDatabase();
            // A null where clause removes every row. The number of removed rows is returned, or 0
            // if opening or deleting fails.
            num = db.delete(tableName, null, null);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return num;
    }

    // 以下方法块 用于简化 从 Cursor 中倒数据的过程， 也可以用定义 BaseInfo<T> 然后在泛型里面用 class 的方法解决
    protected static int getIntByName(Cursor cursor, String name)
    {
        // name must be one of the cursor's columns, because getColumnIndex gives -1 otherwise.
        return cursor.getInt(cursor.getColumnIndex(name));
    }

    protected static long getLongByName(Cursor cursor, String name)
    {
        return cursor.getLong(cursor.getColumnIndex(name));
    }

    protected static String getStringByName(Cursor cursor, String name)
    {
        return cursor.getString(cursor.getColumnIndex(name));
    }

    protected static String getDesStringByName(Cursor cursor, String name)
    {
        String encryedSTr = getStringByName(cursor, name);
        return getDesString(encryedSTr);
    }

    protected static void putEnValues(ContentValues value, String key, String date)
    {
        String finaDate;
        try
        {
            if (!TextUtils.isEmpty(date))
            {
                finaDate = getDesCipher().f3(date.getBytes());
                // An empty result stores the plain value, and null or empty input stores "", so
                // the column never receives null.
                if (TextUtils.isEmpty(finaDate))
                {
                    finaDate = date;
                }
            } else
            {
                finaDate = "";
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            finaDate = TextUtils.isEmpty(date) ? "" : date;
        }
        value.put(key, finaDate);
    }

    protected static void putValues(ContentValues values, String key, int date)
    {
        values.put(key, date);
    }

    protected static void putValues(ContentValues values, String key, long date)
    {
        values.put(key, date);
    }
    protected static void putValues(ContentValues values, String key, String date)
    {
        // Null or empty text is stored as "" rather than SQL NULL.
        values.put(key, TextUtils.isEmpty(date) ? "" : date);
    }
}
