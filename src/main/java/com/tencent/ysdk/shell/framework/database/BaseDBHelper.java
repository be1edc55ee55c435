package com.tencent.ysdk.shell.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库 辅助器, 供数据库子类使用 提供基础方法
 */
public abstract class BaseDBHelper extends SQLiteOpenHelper
{
    /**
     * 提供数据库的基本信息
     *
     * @param context     环境
     * @param name        数据库名字
     * @param version     数据库版本号
     */
    public BaseDBHelper(Context context, String name, int version)
    {
        // A null cursor factory makes SQLite use its default cursors.
        super(context, name, null, version);
    }

    /**
     * 插入数据
     *
     * @param table         表名
     * @param nullColumnHack   空列名
     * @param values        值
     * @return  {@link SQLiteDatabase#insert(String, String, ContentValues)}
     */
    public synchronized long insert(String table, String nullColumnHack, ContentValues values)
    {
        // -1 is also what SQLiteDatabase.insert returns on failure, so callers see a caught
        // exception and a failed insert alike.
        long num = -1;
        try
        {
            SQLiteDatabase db = getWritableDatabase();
            num = db.insert(table, nullColumnHack, values);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * 更新数据
     *
     * @param table         表名
     * @param values        值
     * @param whereClause   where语句
     * @param whereArgs     whereArgs
     * @return  {@link SQLiteDatabase#update(String, ContentValues, String, String[])}
     */
    public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs)
    {
        // 0 on exception, indistinguishable from an update that matched no rows.
        int num = 0;
        try
        {
            SQLiteDatabase db = getWritableDatabase();
            num = db.update(table, values, whereClause, whereArgs);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * 删除数据
     *
     * @param table         表名
     * @param whereClause   where语句
     * @param whereArgs     whereArgs
     * @return  {@link SQLiteDatabase#delete(String, String, String[])}
     */
    public synchronized int delete(String table, String whereClause, String[] whereArgs)
    {
        // 0 on exception, indistinguishable from a delete that matched no rows.
        int num = 0;
        try
        {
            SQLiteDatabase db = getWritableDatabase();
            num = db.delete(table, whereClause, whereArgs);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * 查询数据库
     *
     * @param params    参数
     * @return  {@link SQLiteDatabase#query(String, String[], String, String[], String, String, String, String)}
     */
    public synchronized Cursor queryInfo(DBQueryParams params)
    {
        // Null on any failure, so callers must check. The caller owns the cursor and must close
        // it. It is read outside this lock.
        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query(params.getTable(), params.getColumns(), params.getSelection(), params.getSelectionArgs(), params.getGroupBy(), params.getHaving(), params.getOrderBy(), params.getLimit());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return cursor;
    }

}
