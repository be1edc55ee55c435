/*
 * Opens the SQLite database named by DB_NAME through one lazily built instance for the whole
 * process, and keeps the single report table in it. Creating the database runs the table's create
 * SQL. Both upgrade and downgrade drop that table and build it again empty, so stored reports are
 * lost on any change of version.
 */
package com.tencent.ysdk.shell.module.report.impl.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.database.BaseDBHelper;
import com.tencent.ysdk.shell.module.user.impl.qq.db.QQUserDBHelper;

public class ReportDBHelper extends BaseDBHelper {
   
    //当前数据库版本号
    private static final int DB_VERSION = 1;

    private static final String DB_NAME = "YSDK_R";

    private ReportDBHelper(Context context, String name, int version) {
    	super(context, name, version);
    }

    /**
     * volatile makes the double-checked read in getInstance see a fully built helper when another
     * thread created it.
     */
    private static volatile ReportDBHelper instance = null;

    public static ReportDBHelper getInstance() {
    	if(instance == null) {
            synchronized(QQUserDBHelper.class) {
            	if(instance == null) {
            		// Built with YSDKSystem's application context on the first call only; every
            		// later call returns this same object.
            		instance = new ReportDBHelper(YSDKSystem.getInstance().getApplicationContext(),DB_NAME, DB_VERSION);
                }
            }
    	}
    	return instance;
    }

    /*单独创建表*/
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(ReportTableModel.TABLE_CREATE_SQL);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /*单独升级表*/
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Dropping first and then calling onCreate throws away every stored row; an error is
            // only printed and is not passed to the caller.
            db.execSQL(ReportTableModel.TABLE_DROP_SQL);
            onCreate(db);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("Override")
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL(ReportTableModel.TABLE_DROP_SQL);
            onCreate(db);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
}
