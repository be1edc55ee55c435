/*
 * Owns the SQLite database "QQUser", which holds QQ user records in the qq_user_info table, as a
 * lazily created singleton bound to the application context. onCreate creates the table. Any
 * version change, up or down, drops the table and creates it again, so stored rows are lost
 * whenever DB_VERSION differs from the version on disk.
 */
package com.tencent.ysdk.shell.module.user.impl.qq.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.database.BaseDBHelper;

public class QQUserDBHelper extends BaseDBHelper {

	private static volatile QQUserDBHelper instance = null;
	private static final String DB_NAME = "QQUser";
	/**
	 * Changing this number triggers onUpgrade or onDowngrade, and both wipe qq_user_info.
	 */
	private static final int DB_VERSION = 4;

	private QQUserDBHelper(Context context, String name,int version) {
		super(context, name, version);
	}

	public static QQUserDBHelper getInstance() {

		if (instance == null) {
			synchronized (QQUserDBHelper.class) {
				if (instance == null) {
					// Uses the application context from YSDKSystem, which must be initialised
					// before the first call.
					Context context = YSDKSystem.getInstance().getApplicationContext();
					instance = new QQUserDBHelper(context, DB_NAME, DB_VERSION);
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// open_id is UNIQUE NOT NULL, so each user has at most one row. An exception here is only
		// printed, which leaves the database without the table.
		try {
			// 创建qq用户相关表 qq_user_info
			db.execSQL("CREATE TABLE IF NOT EXISTS [qq_user_info] (" + "[open_id] NVARCHAR(128)  UNIQUE NOT NULL,"
					+ "[user_id] NVARCHAR(128)  NULL," + "[access_token_expire] REAL  NULL,"
					+ "[access_token] VARCHAR(256)  NULL," + "[pay_token] VARCHAR(256)  NULL,"
					+ "[pay_token_expire] REAL  NULL," + "[pf] NVARCHAR(64)  NULL," + "[pf_key] NVARCHAR(128)  NULL,"
					+ "[regc] NVARCHAR(64)  NULL," + "[qq] REAL  NULL," + "[nickname] NVARCHAR(64)  NULL,"
					+ "[age] INTEGER  NULL," + "[pictureUrl] VARCHAR(256)  NULL," + "[gender] NVARCHAR(16)  NULL,"
					+ "[country] NVARCHAR(64)  NULL," + "[province] NVARCHAR(64)  NULL," + "[city] NVARCHAR(64)  NULL,"
					+ "[is_active] BOOLEAN  NULL," + "[create_at] TIMESTAMP  NULL,"
					+ "[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL)");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	@SuppressLint("Override")
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {

			// The table is discarded rather than migrated, because rebuilding it from onCreate is
			// the only schema path.
			db.execSQL("DROP TABLE IF EXISTS qq_user_info");
			onCreate(db);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {

			db.execSQL("DROP TABLE IF EXISTS qq_user_info");
			onCreate(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
