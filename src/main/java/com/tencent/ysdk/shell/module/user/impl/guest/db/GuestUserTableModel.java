/*
 * Keeps guest login results in the guest_user_info table and reads back the most recently updated
 * one. saveUserLoginRet checks for the open_id and then inserts or updates, both built by
 * userLoginRet2CV, which stamps the times and marks the row active. readLastUserLoginRet turns the
 * newest row into a GuestUserLoginRet through getColumnData. pf, pf_key and regc are written with
 * putEnValues and read with getDesStringByName, so those two must stay paired. Every access goes
 * through the GuestUserDBHelper singleton.
 */
package com.tencent.ysdk.shell.module.user.impl.guest.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.database.BaseTableModel;
import com.tencent.ysdk.shell.framework.database.DBQueryParams;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.user.impl.guest.GuestUserLoginRet;

public class GuestUserTableModel extends BaseTableModel {
    public static final String TAG = "GuestUserTableModel";

    public static final String TABLE_NAME = "guest_user_info";
    /**
     * open_id is UNIQUE NOT NULL, so at most one row exists per guest, and an insert for an
     * existing id fails with row id -1.
     */
    public static final String TABLE_CREATE_SQL =
            "CREATE TABLE IF NOT EXISTS [guest_user_info]" +
            " ([open_id] NVARCHAR(128)  UNIQUE NOT NULL," +//用户唯一标识
            "[pf] NVARCHAR(64)  NULL," +//平台
            "[pf_key] NVARCHAR(128)  NULL," +//票据
            "[regc] NVARCHAR(64)  NULL," +//渠道
            "[is_active] BOOLEAN  NULL," +
            "[create_at] TIMESTAMP  NULL," +
            "[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL)";
    public static final String TABLE_DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private static final String col_open_id = "open_id";
    private static final String col_pf = "pf";
    private static final String col_pf_key = "pf_key";
    private static final String col_regChannel = "regc";
    private static final String col_is_active = "is_active";
    private static final String col_create_at = "create_at";
    private static final String col_update_at = "update_at";

    public GuestUserTableModel() {
    }

    /**
     * Null data or a null open_id returns false without touching the database. Otherwise the
     * result is true when the insert gave a row id or the update changed a row. The check and the
     * write are separate calls, not one transaction.
     */
    public static boolean saveUserLoginRet(GuestUserLoginRet data) {
        if (data == null || data.open_id == null) {
            return false;
        }

        boolean hasThisRet = hasUserLoginRet(data.open_id);

        return (hasThisRet) ? updateUserLoginRet(data) : insertUserLoginRet(data);
    }

    // 读取最新的用户数据
    public static GuestUserLoginRet readLastUserLoginRet() {
        // 查询最新的数据
        DBQueryParams queryParams = new DBQueryParams();
        queryParams.setTable(TABLE_NAME);
        // Sorting by update_at descending with LIMIT 1 picks the last saved or cleared guest. On
        // an empty table getColumnData finds no rows and returns an object left at its defaults.
        queryParams.setOrderBy(" `" + col_update_at + "` DESC ");
        queryParams.setLimit("1");

        // 查询并取得查询结果
        Cursor c = GuestUserDBHelper.getInstance().queryInfo(queryParams);
        GuestUserLoginRet ret = getColumnData(c);

        if (c != null) {
            c.close();
        }
        return ret;
    }

    /**
     * The update has no where clause, so every row gets blank pf, pf_key and regc and is marked
     * inactive. open_id and create_at are kept, and the count of changed rows is returned.
     */
    public static int clearUserLoginRet() {
        ContentValues values = new ContentValues();
        values.put(col_pf, "");
        values.put(col_pf_key, "");
        values.put(col_is_active, 0);
        values.put(col_regChannel, "");

        values.put(col_update_at, System.currentTimeMillis());

        int rows = GuestUserDBHelper.getInstance().update(TABLE_NAME, values, null, null);
        Logger.d("GuestUserDBHelper", "clearUserLoginRet rows:" + rows);
        return rows;
    }

    public static int deleteAll() {
        return BaseTableModel.deleteAll(GuestUserDBHelper.getInstance(), TABLE_NAME);
    }

    private static boolean hasUserLoginRet(String open_id) {
        DBQueryParams queryParams = new DBQueryParams();
        queryParams.setTable(TABLE_NAME);//guest_user_info
        queryParams.setSelection(" " + col_open_id + " = ? ");
        queryParams.setSelectionArgs(new String[]{open_id});

        Cursor c = GuestUserDBHelper.getInstance().queryInfo(queryParams);

        boolean hasThisRet = false;
        if (c != null) {
            try {
                hasThisRet = c.getCount() > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (c != null) {
            c.close();
        }
        return hasThisRet;
    }

    private static boolean insertUserLoginRet(GuestUserLoginRet data) {
        ContentValues values = userLoginRet2CV(data);
        long rowId = GuestUserDBHelper.getInstance().insert(TABLE_NAME, null, values);
        return (rowId != -1);
    }

    private static boolean updateUserLoginRet(GuestUserLoginRet data) {
        ContentValues values = userLoginRet2CV(data);

        // The update is keyed on open_id; zero changed rows is reported as a failed save.
        String whereClause = " `" + col_open_id + "` = ? ";
        String[] whereArgs = new String[]{data.open_id};
        int rows = GuestUserDBHelper.getInstance().update(TABLE_NAME, values, whereClause, whereArgs);
        return (rows != 0);
    }

    // 转换为数据库记录，并设置数据更新/添加的时间
    private static ContentValues userLoginRet2CV(GuestUserLoginRet data) {
        ContentValues values = new ContentValues();

        putValues(values, col_open_id, data.open_id);
        // An empty pf or pf_key is left out of the values, so an update keeps the stored value and
        // an insert leaves the column NULL.
        if (!YSDKTextUtils.ckIsEmpty(data.pf)) {
            putEnValues(values, col_pf, data.pf);
        }
        if (!YSDKTextUtils.ckIsEmpty(data.pf_key)) {
            putEnValues(values, col_pf_key, data.pf_key);
        }
        // regc is written only for a non-default channel, so a default channel is never stored.
        if (!YSDKSystem.getInstance().isDefauleChannel(data.getRegChannel())) {
            putEnValues(values, col_regChannel, data.getRegChannel());
        }
        // A create_timestamp of 0 is replaced by the current time; a nonzero value, such as one
        // read back by readLastUserLoginRet, is kept, so updates preserve the first creation time.
        long create_at = data.create_timestamp == 0 ? System.currentTimeMillis() : data.create_timestamp;
        putValues(values, col_create_at, create_at);
        putValues(values, col_update_at, System.currentTimeMillis());
        // Each save sets is_active back to 1, undoing clearUserLoginRet.
        putValues(values, col_is_active, 1);

        return values;
    }

    /**
     * Reads only the first row. A null cursor or no rows gives an object with default fields, and
     * an exception keeps whatever was filled before it. Null strings become "", so callers need
     * not null-check open_id, pf or pf_key.
     */
    private static GuestUserLoginRet getColumnData(Cursor c) {
        GuestUserLoginRet ret = new GuestUserLoginRet();
        if (c == null) {
            return ret;
        }
        try {
            if (c.getCount() > 0) {
                c.moveToFirst();
                // 设置渠道ID
                String channelId = getDesStringByName(c, col_regChannel);
                // An empty stored channel, which includes any default channel skipped on save, is
                // replaced by a fixed default string.
                ret.setRegChannel(YSDKTextUtils.ckIsEmpty(channelId) ? "00000000" : channelId);

                String open_id = getStringByName(c, col_open_id);
                ret.open_id = (open_id != null) ? open_id : "";

                String pf = getDesStringByName(c, col_pf);
                ret.pf = (pf != null) ? pf : "";

                String pf_key = getDesStringByName(c, col_pf_key);
                ret.pf_key = (pf_key != null) ? pf_key : "";

                ret.create_timestamp = getLongByName(c, col_create_at);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
