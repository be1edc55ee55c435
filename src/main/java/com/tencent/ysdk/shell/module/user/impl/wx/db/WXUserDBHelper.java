/*
 * Provides a lazily created singleton SQLite helper for the "WXUser" database. It defines the
 * wx_user_info table, which holds one row per WeChat open_id with tokens, expiries and profile
 * fields. Any version change, up or down, drops the table and creates it again.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.database.BaseDBHelper;

public class WXUserDBHelper extends BaseDBHelper {

	private static final String DB_NAME = "WXUser";
	/**
	 * Raising this number triggers onUpgrade, which discards every stored row.
	 */
	private static final int DB_VERSION = 4;
	private static volatile WXUserDBHelper instance;

	private WXUserDBHelper(Context context, String dbName, int version) {
		super(context, dbName, version);
	}

	/**
	 * 懒汉单例模式
	 */
	public static WXUserDBHelper getInstance() {
		if (instance == null) {
			synchronized (WXUserDBHelper.class) {
				if (instance == null) {
					instance = new WXUserDBHelper(YSDKSystem.getInstance().getApplicationContext(), DB_NAME, DB_VERSION);
				}
			}
		}

		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// open_id is UNIQUE NOT NULL, so a second insert for the same open_id conflicts instead of
		// adding a row. Expiries are stored as REAL, and update_at defaults to the time the row is
		// written.
		String createWxUserInfoTable = 
				"CREATE TABLE IF NOT EXISTS [wx_user_info] (" 
						+ "[open_id] NVARCHAR(128)  UNIQUE NOT NULL," 
						+ "[user_id] NVARCHAR(128)  NULL,"
						+ "[access_token_expire] REAL  NULL," 
						+ "[access_token] VARCHAR(256)  NULL," 
						+ "[refresh_token] VARCHAR(256)  NULL," 
						+ "[refresh_token_expire] REAL  NULL,"
						+ "[pf] NVARCHAR(64)  NULL," 
						+ "[pf_key] NVARCHAR(128)  NULL," 
						+ "[regc] NVARCHAR(64)  NULL," 
						+ "[nickname] NVARCHAR(64)  NULL," 
						+ "[age] INTEGER  NULL,"
						+ "[pictureUrl] VARCHAR(256)  NULL," 
						+ "[gender] INTEGER DEFAULT '''-1''' NULL," 
						+ "[country] NVARCHAR(64)  NULL," 
						+ "[province] NVARCHAR(64)  NULL," 
						+ "[city] NVARCHAR(64)  NULL," 
						+ "[is_active] BOOLEAN  NULL,"
						+ "[create_at] TIMESTAMP  NULL," 
						+ "[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL)"; 
		
		try {
			db.execSQL(createWxUserInfoTable);
		} catch (Exception e) {
			// The error is only printed, so a failed create leaves the database without the table.
			e.printStackTrace();
		}
	}

	@Override
	@SuppressLint("Override")
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Dropping before recreating means the stored login rows are lost on every downgrade.
			db.execSQL("DROP TABLE IF EXISTS wx_user_info");
			onCreate(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Performs the same reset as onDowngrade, whatever oldVersion was.
			db.execSQL("DROP TABLE IF EXISTS wx_user_info");
			onCreate(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
