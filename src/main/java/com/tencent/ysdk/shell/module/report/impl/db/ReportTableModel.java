/*
 * Stores pending report items by type as Java-serialized blobs in one SQLite table, reached
 * through the ReportDBHelper singleton. Saving replaces all rows of a type with up to
 * REPORT_MAX_DB_SIZE items inside one transaction. Reading turns each row of a type back into an
 * object and skips rows that can't be restored; counting and clearing also work by type. Every
 * public method is synchronized on the class, so these methods never run at the same time as each
 * other.
 */
package com.tencent.ysdk.shell.module.report.impl.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.database.BaseTableModel;
import com.tencent.ysdk.shell.framework.database.DBQueryParams;
import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportTableModel extends BaseTableModel {
    public static final String TAG = "YSDK_ReportTableModel";
    public static final String TABLE_NAME = "report_cgi";
    private static final String COL_KEY = "key";
    private static final String COL_TYPE = "type";
    private static final String COL_BLOB = "blob";
    /**
     * Cap on how many items one save writes for a type; given 25 items, only the first 20 are
     * stored.
     */
    protected static final int REPORT_MAX_DB_SIZE = 20;

    /**
     * Counting fetches only the key column, since getReportSize needs just the number of rows.
     */
    protected static final String[] COLS_SIZE = new String[]{COL_KEY};

    /**
     * IF NOT EXISTS makes this statement do nothing when the table is already there; the INTEGER
     * PRIMARY KEY id is filled in by SQLite, because inserts never set it.
     */
    public static final String TABLE_CREATE_SQL = "CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] (" +
            "[ _id ] INTEGER PRIMARY KEY," +
            COL_KEY + " TEXT," +
            COL_TYPE + " TEXT," +
            COL_BLOB + " BLOB);";

    public static final String TABLE_DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    //清除指定类型的上报
    public synchronized static void clearReportItem(String type) {
        // An empty type returns at once and deletes nothing.
        if(YSDKTextUtils.ckIsEmpty(type)) {
            return;
        }

        try {
            ReportDBHelper.getInstance().delete(TABLE_NAME, COL_TYPE + " = ?", new String[] { type });
        } catch (Exception e) {
        	Logger.e(TAG,e);
        }
    }

    /**
     * 从数据库查询指定类型的上报
     */
    public synchronized static List<Serializable> getReportItemFromDB(String type) {
        // This list is returned even for an empty type or a failed query, so callers get an empty
        // list and never null.
        List<Serializable> reportList = Collections.synchronizedList(new ArrayList<Serializable>());
        if(YSDKTextUtils.ckIsEmpty(type)) {
            return reportList;
        }

        Cursor cursor = null;
        try {
            DBQueryParams params = new DBQueryParams();
            params.setTable(TABLE_NAME);
            params.setSelection(COL_TYPE + " = ?");
            params.setSelectionArgs(new String[]{type});
            cursor = ReportDBHelper.getInstance().queryInfo(params);

            // The do-while reads a row before it checks for the next one, so an empty cursor has
            // to be ruled out first.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    //把BLOB转为类型
                    byte[] blob = cursor.getBlob(cursor.getColumnIndex(COL_BLOB));
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(blob);
                    ObjectInputStream objectInputStream = null;
                    Serializable serializable = null;

                    try {
                        objectInputStream = new ObjectInputStream(byteArrayInputStream);
                        serializable = (Serializable) objectInputStream.readObject();
                    } catch (Exception e) {
                        // 无法还原的记录直接跳过
                    } finally {
                        Closer.closeStream(objectInputStream);
                        Closer.closeStream(byteArrayInputStream);
                    }

                    // A row whose blob can't be deserialized leaves serializable null and is
                    // dropped, so the result can be shorter than getReportSize for the same type.
                    if (serializable != null) {
                        reportList.add(serializable);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        	// If an error happens partway through the loop, the items already added are kept and
        	// returned.
        	Logger.e(TAG,e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return  reportList;
    }

    /**
     * 从数据库查询指定类型的上报size
     */
    public synchronized static int getReportSize(String type){
        if(YSDKTextUtils.ckIsEmpty(type)) {
            return 0;
        }

        int size = 0;
        Cursor cursor = null;
        try {
            DBQueryParams params = new DBQueryParams();
            params.setTable(TABLE_NAME);
            params.setColumns(COLS_SIZE);
            params.setSelection(COL_TYPE + " = ?");
            params.setSelectionArgs(new String[]{type});
            cursor = ReportDBHelper.getInstance().queryInfo(params);
            if (cursor != null) {
                // The row count for the type; the method returns 0 for an empty type, a null
                // cursor or a query error.
                size = cursor.getCount();
            }
        } catch (Exception e) {
        	Logger.e(TAG,e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return size;
    }

    /**
     * 批量保存指定类型的上报
     */
    public synchronized static void saveReportItemToDB(String type, List<Serializable> serializableList) {
        // size() runs before any check, so a null list throws; an empty list returns without
        // touching the stored rows.
        int size = serializableList.size();
        if(size == 0) {
            return;
        }

        if(size > REPORT_MAX_DB_SIZE) {
            size = REPORT_MAX_DB_SIZE;
        }

        if(YSDKTextUtils.ckIsEmpty(type)) {
            return;
        }
        // Existing rows of this type are deleted outside the transaction below, so if the inserts
        // are rolled back the type has no rows left.
        clearReportItem(type);

        SQLiteDatabase db = ReportDBHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();

            // Only the first size entries are visited and null entries are skipped, so fewer than
            // size rows may be written.
            for(int i = 0; i < size; i++){
                Serializable serializable = serializableList.get(i);
                if(serializable == null) {
                    continue;
                }

                // values is reused for every row, so type is put in again each time and everything
                // is cleared after each insert.
                values.put(COL_TYPE, type);

                ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream(512);
                ObjectOutputStream objectOutputStream = null;

                try {
                    objectOutputStream = new ObjectOutputStream(arrayOutputStream);
                    objectOutputStream.writeObject(serializable);
                } catch (IOException e) {
                    // 序列化失败时仍写入已得到的数据
                } finally {
                    Closer.closeStream(objectOutputStream);
                    Closer.closeStream(arrayOutputStream);
                }

                // ByteArrayOutputStream keeps its buffer after close, so toByteArray still returns
                // the written bytes here.
                values.put(COL_BLOB, arrayOutputStream.toByteArray());
                db.insert(TABLE_NAME, null, values);
                values.clear();
            }

            // Reached only when no insert threw; otherwise endTransaction rolls back every insert
            // made by this call.
            db.setTransactionSuccessful();
        } catch (Exception e) {
        	Logger.e(TAG,e);
        } finally {
            db.endTransaction();
        }
    }
}
