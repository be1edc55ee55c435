/*
 * Stores at most one Weixin login row per open_id in the wx_user_info table through
 * WXUserDBHelper, holding tokens, platform fields and profile data. Login results and person info
 * are saved the same way: hasUserLoginRet checks whether a row with that open_id exists, then the
 * matching update or insert runs. Both ContentValues builders include only non-empty fields, so an
 * update leaves omitted columns as they were. Token, profile and channel strings are written with
 * putEnValues and read back with getDesStringByName, while open_id and timestamps use the plain
 * put and get helpers. clearUserLoginRet blanks tokens on every row without deleting any rows.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.database.BaseTableModel;
import com.tencent.ysdk.shell.framework.database.DBQueryParams;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.user.impl.UserInnerPersonInfo;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserLoginRet;

public class WXUserTableModel extends BaseTableModel {
	public static final String TAG = "WXUserTableModel";
	
	public static final String TABLE_NAME = "wx_user_info";
	/**
	 * open_id is UNIQUE NOT NULL, so a second insert for the same open_id fails; the save methods
	 * avoid this by checking hasUserLoginRet first and updating instead.
	 */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE IF NOT EXISTS [wx_user_info] ("  
		+"[open_id] NVARCHAR(128)  UNIQUE NOT NULL,"
		+"[user_id] NVARCHAR(128)  NULL,"
		+"[access_token_expire] REAL  NULL,"
		+"[access_token] VARCHAR(256)  NULL,"
		+"[refresh_token] VARCHAR(256)  NULL,"
		+"[refresh_token_expire] REAL  NULL,"
		+"[pf] NVARCHAR(64)  NULL,"
		+"[pf_key] NVARCHAR(128)  NULL,"
		+"[regc] NVARCHAR(64)  NULL,"
		+"[nickname] NVARCHAR(64)  NULL,"
		+"[age] INTEGER  NULL,"
		+"[pictureUrl] VARCHAR(256)  NULL,"
		+"[gender] INTEGER DEFAULT '''-1''' NULL,"
		+"[country] NVARCHAR(64)  NULL,"
		+"[province] NVARCHAR(64)  NULL,"
		+"[city] NVARCHAR(64)  NULL,"
		+"[is_active] BOOLEAN  NULL,"
		+"[create_at] TIMESTAMP  NULL,"
		+"[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL"
		+")";
	public static final String TABLE_DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * These names must match the column identifiers in TABLE_CREATE_SQL exactly, since they are
     * used both as ContentValues keys and inside where clauses.
     */
    private static final String col_open_id = "open_id";
    private static final String col_user_id  = "user_id";
    private static final String col_access_token_expire = "access_token_expire";
    private static final String col_access_token = "access_token";
    private static final String col_refresh_token = "refresh_token";
    private static final String col_refresh_token_expire = "refresh_token_expire";
    private static final String col_pf = "pf";
    private static final String col_pf_key = "pf_key";
    private static final String col_nickname = "nickname";
    private static final String col_age = "age";
    private static final String col_pic = "pictureUrl";
    private static final String col_gender = "gender";
    private static final String col_country = "country";
    private static final String col_province = "province";
    private static final String col_city = "city";
    private static final String col_is_active = "is_active";
	private static final String col_regChannel = "regc";
	private static final String col_create_at = "create_at";
	private static final String col_update_at = "update_at";
	
	     
    /**
     * Builds the values for a person-info write: open_id is always set, while each profile field
     * is added only when non-empty, so an update never overwrites a stored nickname or city with a
     * blank one. Both create_at and update_at are set to the current time; the update path removes
     * create_at again.
     */
    private static ContentValues personInfo2CV(UserInnerPersonInfo userInnerPersonInfo) {

        ContentValues cv = new ContentValues();
        BaseTableModel.putValues(cv, col_open_id, userInnerPersonInfo.openId);

        if (!YSDKTextUtils.ckIsEmpty(userInnerPersonInfo.userId)) {
            BaseTableModel.putEnValues(cv, col_user_id, userInnerPersonInfo.userId);
        }

        if (!YSDKTextUtils.ckIsEmpty(userInnerPersonInfo.nickName)) {
            BaseTableModel.putEnValues(cv, col_nickname, userInnerPersonInfo.nickName);
        }

        if (!YSDKTextUtils.ckIsEmpty(userInnerPersonInfo.gender)) {
            BaseTableModel.putEnValues(cv, col_gender, userInnerPersonInfo.gender);
        }

        if (!YSDKTextUtils.ckIsEmpty(userInnerPersonInfo.pictureURL)) {
            BaseTableModel.putEnValues(cv, col_pic, userInnerPersonInfo.pictureURL);
        }
        if (!YSDKTextUtils.ckIsEmpty(userInnerPersonInfo.country)) {
            BaseTableModel.putEnValues(cv, col_country, userInnerPersonInfo.country);
        }
        if (!YSDKTextUtils.ckIsEmpty(userInnerPersonInfo.province)) {
            BaseTableModel.putEnValues(cv, col_province, userInnerPersonInfo.province);
        }
        if (!YSDKTextUtils.ckIsEmpty(userInnerPersonInfo.city)) {
            BaseTableModel.putEnValues(cv, col_city, userInnerPersonInfo.city);
        }
        BaseTableModel.putValues(cv, col_create_at, System.currentTimeMillis());
        BaseTableModel.putValues(cv, col_update_at, System.currentTimeMillis());

        return cv;
    }
    
    /**
     * Returns the row with the newest update_at, which every writer in this class sets to the
     * current time, so this is the most recently saved account. On an empty table it returns a
     * fresh WXUserLoginRet rather than null.
     */
    public static WXUserLoginRet readLastUserLoginRet() {
        DBQueryParams params = new DBQueryParams();
        params.setTable(TABLE_NAME);
        params.setOrderBy(" `update_at` DESC ");
        params.setLimit("1");
		Cursor cursor = WXUserDBHelper.getInstance().queryInfo(params);
		WXUserLoginRet userLoginRet = getLoginInfoFromColumnData(cursor);
		// The cursor is closed only after parsing, because getLoginInfoFromColumnData reads from
		// it.
		if (cursor != null) {
			cursor.close();
		}
		return userLoginRet;
	}
    
    /**
     * A null result or a null open_id is rejected with false, since open_id is the key for both
     * the existence check and the update's where clause.
     */
    public static boolean saveUserLoginRet(WXUserLoginRet userLoginRet) {
        if (userLoginRet == null || userLoginRet.open_id == null) {
            return false;
        }

        if (hasUserLoginRet(userLoginRet.open_id)) {
            return updateUserLoginRet(userLoginRet);
        } else {
            return insertUserLoginRet(userLoginRet);
        }
    }
    
    private static boolean insertUserLoginRet(WXUserLoginRet userLoginRet) {
        ContentValues cv = userLoginRet2CV(userLoginRet);
        long rowId = WXUserDBHelper.getInstance().insert(TABLE_NAME, null, cv);
        // A row id of -1 is treated as a failed insert, for example a UNIQUE conflict on open_id.
        return (rowId != -1);
    }
    private static boolean updateUserLoginRet(WXUserLoginRet userLoginRet) {
        ContentValues cv = userLoginRet2CV(userLoginRet);
        String where = " `open_id` = ? ";
        String[] whereArgs = { userLoginRet.open_id };
        int rows = WXUserDBHelper.getInstance().update(TABLE_NAME, cv, where, whereArgs);
        // True only when at least one row matched the open_id.
        return rows != 0;
    }
    /**
     * Reads only the first row of the cursor. A null or empty cursor yields a default
     * WXUserLoginRet, and an exception part-way through leaves the fields already read in place
     * and returns the partly filled object.
     */
    private static WXUserLoginRet getLoginInfoFromColumnData(Cursor c) {
        WXUserLoginRet userLoginRet = new WXUserLoginRet();

        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    String str;
                    str = BaseTableModel.getStringByName(c, col_open_id);
                    // Null column values become empty strings so callers can test with ckIsEmpty
                    // without null checks.
                    userLoginRet.open_id = str == null ? "" : str;
                    str = BaseTableModel.getDesStringByName(c, col_access_token);
                    userLoginRet.access_token = str == null ? "" : str;
                    userLoginRet.access_token_expire = BaseTableModel.getLongByName(c, col_access_token_expire);
                    str= BaseTableModel.getDesStringByName(c, col_refresh_token);
                    userLoginRet.refresh_token = str == null ? "" : str;
                    userLoginRet.refresh_token_expire = BaseTableModel.getLongByName(c, col_refresh_token_expire);
                    str = BaseTableModel.getDesStringByName(c, col_pf);
                    userLoginRet.pf = str == null ? "" : str;
                    str = BaseTableModel.getDesStringByName(c, col_pf_key);
                    userLoginRet.pf_key = str == null ? "" : str;
					str = BaseTableModel.getDesStringByName(c, col_regChannel);
					// A missing or empty reg channel is read back as "00000000", so the returned
					// object always carries a non-empty channel.
					userLoginRet.setRegChannel(YSDKTextUtils.ckIsEmpty(str) ? "00000000" : str);
					userLoginRet.create_timestamp = BaseTableModel.getLongByName(c, col_create_at);
					userLoginRet.update_timestamp = BaseTableModel.getLongByName(c, col_update_at);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userLoginRet;
    }
    /**
     * Mirrors saveUserLoginRet: a person-info save for an open_id with no row yet inserts one that
     * has no tokens, and a later login save then updates that same row.
     */
    public static boolean savePersonInfo(UserInnerPersonInfo userInnerPersonInfo) {
		Logger.d(TAG, "savePersonInfo:");
        if (userInnerPersonInfo != null && userInnerPersonInfo.openId != null) {
            if (hasUserLoginRet(userInnerPersonInfo.openId)) {
                return updateUserPersonInfo(userInnerPersonInfo);
            } else {
                return insertUserPersonInfo(userInnerPersonInfo);
            }
        } else {
            return false;
        }
    }
	
	private static boolean updateUserPersonInfo(UserInnerPersonInfo userInnerPersonInfo) {
		Logger.d(TAG, "updateUserPersonInfo:");
        ContentValues cv = personInfo2CV(userInnerPersonInfo);
        // An existing row keeps its original create_at.
        cv.remove(col_create_at);
        String where = " `" + col_open_id + "` = ? ";
        String[] whereArgs = { userInnerPersonInfo.openId };
        int rows = WXUserDBHelper.getInstance().update(TABLE_NAME, cv, where, whereArgs);
        return rows != 0;
    }
	
	private static boolean insertUserPersonInfo(UserInnerPersonInfo userInnerPersonInfo) {
		Logger.d(TAG, "insertUserPersonInfo:");
        ContentValues cv = personInfo2CV(userInnerPersonInfo);
        long rowId = WXUserDBHelper.getInstance().insert(TABLE_NAME, null, cv);
        return (rowId != -1);
    }
	
    /**
     * Each token is written together with its expiry and only when the token is non-empty, so a
     * result without a refresh token keeps the stored refresh token and its expiry unchanged on
     * update.
     */
    private static ContentValues userLoginRet2CV(WXUserLoginRet userLoginRet) {

        ContentValues cv = new ContentValues();
        BaseTableModel.putValues(cv, col_open_id, userLoginRet.open_id);

        if (!YSDKTextUtils.ckIsEmpty(userLoginRet.access_token)) {
            BaseTableModel.putEnValues(cv, col_access_token, userLoginRet.access_token);
            BaseTableModel.putValues(cv, col_access_token_expire, userLoginRet.access_token_expire);
        }

        if (!YSDKTextUtils.ckIsEmpty(userLoginRet.refresh_token)) {
            BaseTableModel.putEnValues(cv, col_refresh_token, userLoginRet.refresh_token);
            BaseTableModel.putValues(cv, col_refresh_token_expire, userLoginRet.refresh_token_expire);
        }

        if (!YSDKTextUtils.ckIsEmpty(userLoginRet.pf)) {
            BaseTableModel.putEnValues(cv, col_pf, userLoginRet.pf);
        }

        if (!YSDKTextUtils.ckIsEmpty(userLoginRet.pf_key)) {
            BaseTableModel.putEnValues(cv, col_pf_key, userLoginRet.pf_key);
        }

        // The reg channel is stored only when isDefauleChannel rejects it, so a default channel
        // never overwrites a stored one.
        if (!YSDKSystem.getInstance().isDefauleChannel(userLoginRet.getRegChannel())) {
            BaseTableModel.putEnValues(cv, col_regChannel, userLoginRet.getRegChannel());
        }

        // A create_timestamp of 0 marks a result never read from the table and gets the current
        // time; a non-zero value read earlier, say 1500, is written back as 1500 so the original
        // creation time survives updates.
        BaseTableModel.putValues(cv, col_create_at, (userLoginRet.create_timestamp == 0) ?
                System.currentTimeMillis() : userLoginRet.create_timestamp);
        BaseTableModel.putValues(cv, col_update_at, System.currentTimeMillis());

        // is_active is set to 1 on every login save; clearUserLoginRet is the only method here
        // that sets it to 0.
        BaseTableModel.putValues(cv, col_is_active, 1);

        return cv;
    }
    
    /**
     * Returns true only when a query for this open_id yields at least one row. The initial true is
     * always replaced, and any exception from the cursor counts as no row.
     */
    private static boolean hasUserLoginRet(String openId) {
        DBQueryParams params = new DBQueryParams();
        params.setTable(TABLE_NAME);

        StringBuffer buff = new StringBuffer();
        buff.append(" "+ col_open_id +" = ? ");
        params.setSelection(buff.toString());

        String[] selectionArgs = new String[] { openId };
        params.setSelectionArgs(selectionArgs);

        Cursor c = WXUserDBHelper.getInstance().queryInfo(params);
        boolean result = true;

        try
        {
            result = c != null && c.getCount() > 0; 
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = false;
        }

        // The cursor is closed on both the success and exception paths, after the count has been
        // read.
        if (c != null)
            c.close();

        return result;
    }
    
    /**
     * Writes these values with cv.put directly rather than putEnValues: empty tokens, zero
     * expiries and is_active 0. open_id and profile columns are left alone, so later profile reads
     * still work.
     */
    public static int clearUserLoginRet() {

        ContentValues cv = new ContentValues();

        cv.put(col_access_token, "");
        cv.put(col_access_token_expire, 0);
        cv.put(col_refresh_token, "");
        cv.put(col_refresh_token_expire, 0);
        cv.put(col_pf, "");
        cv.put(col_pf_key, "");
        cv.put(col_is_active, 0);
        cv.put(col_update_at, System.currentTimeMillis());

        // A null where clause applies the update to every row, not just the active account; the
        // return value is the number of rows changed.
        int result = WXUserDBHelper.getInstance().update(TABLE_NAME, cv, null, null);
        Logger.d(TAG, "clearUserLoginRet rows:" + result);

        return result;
    }
    
	/**
	 * Removes every row through BaseTableModel.deleteAll and passes its count through unchanged.
	 */
	public static int deleteAll() {
		int result = BaseTableModel.deleteAll(WXUserDBHelper.getInstance(), TABLE_NAME);
		return result;
	}
	
    /**
     * Looks up a single row by open_id with a bound argument. It returns an empty
     * UserInnerPersonInfo, never null, when no row matches, and closes the cursor after parsing.
     */
    public static UserInnerPersonInfo readPersonInfoByOpenId(String openId) {
        DBQueryParams params = new DBQueryParams();
        params.setTable(TABLE_NAME);

        StringBuffer buff = new StringBuffer();
        buff.append(" `" + col_open_id + "` = ? ");

        params.setSelection(buff.toString());
        String[] selectionArgs = new String[] { openId };
        params.setSelectionArgs(selectionArgs);
        params.setLimit("1");

        Cursor c = WXUserDBHelper.getInstance().queryInfo(params);
        UserInnerPersonInfo info = getUserInfoFromColumnData(c);

        if (c != null) {
            c.close();
        }

        return info;
    }
    
    
	/**
	 * A null or empty cursor gives a blank object. Otherwise any exception while reading is
	 * logged, and the fields read before it stay set.
	 */
	private static UserInnerPersonInfo getUserInfoFromColumnData(Cursor c) {

        if (c == null || c.getCount() == 0) {
            return new UserInnerPersonInfo();

        }
        UserInnerPersonInfo userInfo = new UserInnerPersonInfo();
        try {
            getUserInfoFromColumnDataInner(c, userInfo);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        return userInfo;
    }
    /**
     * Expects a cursor with at least one row and reads only the first. The picture URL goes
     * through setPicURLs tagged with ePlatform.WX instead of a plain field, and null columns
     * become empty strings as in the login reader.
     */
    private static void getUserInfoFromColumnDataInner(Cursor c, UserInnerPersonInfo userInfo) {
        c.moveToFirst();
        String str;
        str = BaseTableModel.getStringByName(c, col_open_id);
        userInfo.openId = str == null ? "" : str;
        str = BaseTableModel.getDesStringByName(c, col_user_id);
        userInfo.userId = str == null ? "" : str;
        str = BaseTableModel.getDesStringByName(c, col_nickname);
        userInfo.nickName = str == null ? "" : str;
        // gender is read back as a string through getDesStringByName, matching how personInfo2CV
        // writes it with putEnValues.
        str = BaseTableModel.getDesStringByName(c, col_gender);
        userInfo.gender = str == null ? "" : str;
        str = BaseTableModel.getDesStringByName(c, col_pic);
        userInfo.setPicURLs(ePlatform.WX, str == null ? "" : str);
        str = BaseTableModel.getDesStringByName(c, col_country);
        userInfo.country = str == null ? "" : str;
        str = BaseTableModel.getDesStringByName(c, col_province);
        userInfo.province = str == null ? "" : str;
        str = BaseTableModel.getDesStringByName(c, col_city);
        userInfo.city = str == null ? "" : str;

    }
	
}
