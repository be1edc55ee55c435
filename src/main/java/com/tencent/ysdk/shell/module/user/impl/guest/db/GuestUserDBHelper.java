/*
 * Opens the guest-user SQLite database as a lazily built, process-wide singleton and keeps its one
 * table, whose SQL comes from GuestUserTableModel, in step with DB_VERSION. Any version change, up
 * or down, drops the table and recreates it empty, so stored guest logins are discarded rather
 * than migrated.
 */
package com.tencent.ysdk.shell.module.user.impl.guest.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.database.BaseDBHelper;

public class GuestUserDBHelper extends BaseDBHelper {

    private static volatile GuestUserDBHelper instance = null;
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "GuestUser";

    private GuestUserDBHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    /**
     * Double-checked locking on the volatile field builds the helper once; the context is read
     * from YSDKSystem, so that system must be set up before the first call.
     */
    public static GuestUserDBHelper getInstance() {
        if (instance == null) {
            synchronized (GuestUserDBHelper.class) {
                if (instance == null) {
                    instance = new GuestUserDBHelper(YSDKSystem.getInstance().getApplicationContext(), DB_NAME, DB_VERSION);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(GuestUserTableModel.TABLE_CREATE_SQL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("Override")
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // The drop has to come first because the create statement uses IF NOT EXISTS and would
            // otherwise leave the old table as it was.
            db.execSQL(GuestUserTableModel.TABLE_DROP_SQL);
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL(GuestUserTableModel.TABLE_DROP_SQL);
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
