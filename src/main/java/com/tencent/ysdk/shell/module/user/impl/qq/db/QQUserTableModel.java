/*
 * Stores QQ login results and QQ profile data in one SQLite table with one row per open id,
 * reached through the QQUserDBHelper singleton. Each save method first asks hasUserLoginRet
 * whether a row exists for the open id, then updates that row or inserts a new one. Login and
 * profile writes share the same row, and each writes only its own non-empty columns plus
 * timestamps. Columns written with putEnValues are read back with getDesStringByName, while
 * open_id goes through plain putValues and getStringByName. readLastUserLoginRet returns the row
 * with the newest update_at, and clearUserLoginRet blanks the login columns of every row.
 */
package com.tencent.ysdk.shell.module.user.impl.qq.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.database.BaseTableModel;
import com.tencent.ysdk.shell.framework.database.DBQueryParams;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.user.impl.UserInnerPersonInfo;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserLoginRet;

/**
 * All members are static, so callers use the class directly and never create an instance; the
 * table lives in the database that QQUserDBHelper opens.
 */
public class QQUserTableModel extends BaseTableModel
{
    /**
     * The unique, non-null key of the table; every lookup, update and existence check matches on
     * this column.
     */
    private static final String col_open_id = "open_id";

    private static final String col_user_id="user_id";

    private static final String col_access_token_expire = "access_token_expire";
    private static final String col_access_token = "access_token";

    private static final String col_pay_token="pay_token";
    private static final String col_pay_token_expire="pay_token_expire";

    private static final String col_pf="pf";
    private static final String col_pf_key="pf_key";
    private static final String col_regChannel="regc";

    private static final String col_qq = "qq";
    private static final String col_nickname = "nickname";
    private static final String col_age = "age";
    private static final String col_pic = "pictureUrl";
    private static final String col_gender = "gender";
    private static final String col_country = "country";
    private static final String col_province ="province";
    private static final String col_city = "city";

    /**
     * Set to 1 each time a login result is saved and to 0 by clearUserLoginRet.
     */
    private static final String col_is_active = "is_active";
    private static final String col_create_at = "create_at";
    /**
     * Holds milliseconds written by this class on each save or clear, and readLastUserLoginRet
     * sorts on it to find the most recent row.
     */
    private static final String col_update_at = "update_at";

    public static final String TAG = "QQUserTableModel";
    public static final String TABLE_NAME = "qq_user_info";
    // 数据表不存在时创建该表
    public final static String TABLE_CREATE_SQL = "CREATE TABLE IF NOT EXISTS ["
            + TABLE_NAME
            + "] ("
            + "["+col_open_id+"] NVARCHAR(128)  UNIQUE NOT NULL,"
            + "["+col_user_id+"] NVARCHAR(128)  NULL,"
            + "["+col_access_token_expire+"] REAL  NULL,"
            + "["+col_access_token+"] VARCHAR(256)  NULL,"

            + "["+col_pay_token+"] VARCHAR(256)  NULL,"
            + "["+col_pay_token_expire+"] REAL  NULL,"

            + "["+col_pf+"] NVARCHAR(64)  NULL,"
            + "["+col_pf_key+"] NVARCHAR(128)  NULL,"
            + "["+col_regChannel+"] NVARCHAR(64)  NULL,"

            + "["+col_qq+"] REAL  NULL,"
            + "["+col_nickname + "] NVARCHAR(64)  NULL,"
            + "["+col_age+"] INTEGER  NULL,"
            + "["+col_pic+"] VARCHAR(256)  NULL,"
            + "["+col_gender+"] NVARCHAR(16)  NULL,"

            + "["+col_country+"] NVARCHAR(64)  NULL,"
            + "["+col_province+"] NVARCHAR(64)  NULL,"
            + "["+col_city+"] NVARCHAR(64)  NULL,"

            + "[" + col_is_active + "] BOOLEAN  NULL,"
            + "[" + col_create_at + "] TIMESTAMP  NULL,"
            + "[" + col_update_at + "] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL" + ")";

    public final static String TABLE_DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Blanks tokens, pf values and the registration channel, zeroes both expiries and marks every
     * row inactive. It keeps open_id and the profile columns, and returns the number of rows
     * changed.
     */
    public static int clearUserLoginRet()
    {
        QQUserDBHelper sd = QQUserDBHelper.getInstance();

        ContentValues cv = new ContentValues();
        cv.put(col_access_token, "");
        cv.put(col_access_token_expire, 0);
        cv.put(col_pay_token, "");
        cv.put(col_pay_token_expire, 0);
        cv.put(col_pf, "");
        cv.put(col_pf_key, "");
        cv.put(col_is_active, 0);
        cv.put(col_regChannel,"");

        cv.put(col_update_at, System.currentTimeMillis());
        // A null where clause makes the update apply to every row in the table, not only to the
        // current user.
        int rows = sd.update(TABLE_NAME, cv, null, null);
        Logger.d(TAG, "clearUserLoginRet rows:" + rows);
        return rows;
    }

    /**
     * Removes every row, both login and profile data, through the base class helper.
     */
    public static int deleteAll()
    {
        QQUserDBHelper sd = QQUserDBHelper.getInstance();
        return deleteAll(sd, TABLE_NAME);
    }


    /**
     * Never returns null: a null or empty cursor yields a fresh QQUserLoginRet. An exception
     * during reading is only printed, so the caller may get an object that is partly filled.
     */
    private static QQUserLoginRet getColumnData(Cursor cs)
    {
        QQUserLoginRet qqUserInfo = new QQUserLoginRet();
        if (cs != null)
        {
            try
            {
                // 数据库记录是否存在
                if (cs.getCount() > 0)
                {
                    String temp;

                    // Only the first row is read; the caller's query already limits the result to
                    // one row.
                    cs.moveToFirst();
                    temp = getStringByName(cs, col_open_id);
                    qqUserInfo.open_id = temp == null?  "" : temp;

                    temp = getDesStringByName(cs, col_access_token);
                    qqUserInfo.access_token = temp == null?  "" : temp;
                    // The expiry columns are declared REAL but are read back as longs.
                    qqUserInfo.access_token_expire = getLongByName(cs, col_access_token_expire);

                    temp = getDesStringByName(cs, col_pay_token);
                    qqUserInfo.pay_token= temp == null?  "" : temp;
                    qqUserInfo.pay_token_expire= getLongByName(cs, col_pay_token_expire);

                    temp = getDesStringByName(cs, col_pf);
                    qqUserInfo.pf= temp == null?  "" : temp;

                    temp = getDesStringByName(cs, col_pf_key);
                    qqUserInfo.pf_key= temp == null?  "" : temp;

                    temp = getDesStringByName(cs, col_regChannel);
                    // Unlike the other columns, this uses TextUtils.isEmpty, so both null and an
                    // empty stored value fall back to the "00000000" channel.
                    qqUserInfo.setRegChannel( TextUtils.isEmpty(temp)?  
                    		"00000000" : temp );

                    qqUserInfo.create_timestamp = getLongByName(cs, col_create_at);
                    qqUserInfo.update_timestamp = getLongByName(cs, col_update_at);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return qqUserInfo;
    }

    /**
     * Returns true when at least one row has this open id. An exception while counting leaves the
     * result false, and the cursor is closed either way.
     */
    private static boolean hasUserLoginRet(String openId)
    {
        boolean result = false;

        DBQueryParams dbQueryParams = new DBQueryParams();
        dbQueryParams.setTable(TABLE_NAME);
        // The open id is bound as a selection argument rather than joined into the SQL text.
        dbQueryParams.setSelection(" " + col_open_id + " = ? ");
        dbQueryParams.setSelectionArgs(new String[] { openId });
        QQUserDBHelper sd = QQUserDBHelper.getInstance();

        Cursor c = sd.queryInfo(dbQueryParams);
        try
        {
            if (c != null && c.getCount() > 0)
            {
                result = true;
            }
            else
            {
                result = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (c != null)
        {
            c.close();
        }
        return result;
    }

    /**
     * Writes the same values an update would use; an insert result of -1 counts as failure.
     */
    private static boolean insertUserLoginRet(QQUserLoginRet loginRet)
    {
        ContentValues cv = userLoginRet2CV(loginRet);

        long rowId = QQUserDBHelper.getInstance().insert(TABLE_NAME, null, cv);

        boolean result = (rowId != -1);
        return result;
    }

    /**
     * Creates a row holding only profile columns, so its token, pf and is_active columns stay NULL
     * until a login result is saved for this open id.
     */
    private static boolean insertUserPersonInfo(UserInnerPersonInfo userInfo){
        Logger.d(TAG,"insertUserPersonInfo:" );

        ContentValues cv = personInfo2CV(userInfo);
        long row = QQUserDBHelper.getInstance().insert(TABLE_NAME, null, cv);
        return row != -1;
    }

    /**
     * Only non-empty fields are added, so on an update any column whose new value is empty keeps
     * its stored value. create_at is set to now on every call, so an update through this path also
     * replaces the stored creation time.
     */
    private static ContentValues personInfo2CV(UserInnerPersonInfo userInfo){
        ContentValues cv = new ContentValues();
        putValues(cv, col_open_id, userInfo.openId );

        if (!YSDKTextUtils.ckIsEmpty(userInfo.userId)){
            putEnValues(cv,col_user_id,userInfo.userId);
        }

        if (!YSDKTextUtils.ckIsEmpty(userInfo.gender)){
            putEnValues(cv,col_gender,userInfo.gender);
        }

        if (!YSDKTextUtils.ckIsEmpty(userInfo.nickName)){
            putEnValues(cv,col_nickname,userInfo.nickName);
        }

        if (!YSDKTextUtils.ckIsEmpty(userInfo.pictureURL)){
            putEnValues(cv,col_pic,userInfo.pictureURL);
        }

        if (!YSDKTextUtils.ckIsEmpty(userInfo.country)){
            putEnValues(cv,col_country,userInfo.country);
        }

        if (!YSDKTextUtils.ckIsEmpty(userInfo.province)){
            putEnValues(cv,col_province,userInfo.province);
        }

        if (!YSDKTextUtils.ckIsEmpty(userInfo.city)){
            putEnValues(cv,col_city,userInfo.city);
        }

        putValues(cv, col_create_at,    System.currentTimeMillis());
        putValues(cv, col_update_at,    System.currentTimeMillis());

        return cv;
    }

    /**
     * Always returns an object: if no row matches the open id, every field keeps the default of a
     * new UserInnerPersonInfo.
     */
    public static UserInnerPersonInfo readPersonInfoByOpenId(String openId){
        DBQueryParams dbQueryParams = new DBQueryParams();
        dbQueryParams.setTable(TABLE_NAME);
        dbQueryParams.setSelection(" `" + col_open_id + "` = ? ");
        dbQueryParams.setSelectionArgs(new String[] { openId });
        dbQueryParams.setLimit("1");
        QQUserDBHelper sd = QQUserDBHelper.getInstance();

        Cursor cursor = sd.queryInfo(dbQueryParams);
        UserInnerPersonInfo userInnerPersonInfo = getUserInfoFromColumnData(cursor);

        if (cursor != null)
        {
            cursor.close();
        }

        return userInnerPersonInfo;
    }

    /**
     * An empty cursor returns early, so the inner reader can call moveToFirst without checking for
     * a row.
     */
    private static UserInnerPersonInfo getUserInfoFromColumnData(Cursor cs){
        if (cs == null || cs.getCount() == 0){
            return new UserInnerPersonInfo();
        }

        UserInnerPersonInfo userInnerPersonInfo = new UserInnerPersonInfo();
        try {
            getUserInfoFromColumnDataInner(cs, userInnerPersonInfo);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }

        return userInnerPersonInfo;
    }

    /**
     * Expects a non-null cursor with at least one row. Each null column becomes an empty string,
     * and the picture URL is stored under the QQ platform.
     */
    private static void getUserInfoFromColumnDataInner(Cursor cs, UserInnerPersonInfo userInnerPersonInfo) {
        String temp;
        cs.moveToFirst();
        temp = getStringByName(cs, col_open_id);
        userInnerPersonInfo.openId = temp == null?  "" : temp;

        temp = getDesStringByName(cs, col_user_id);
        userInnerPersonInfo.userId = temp == null?  "" : temp;

        temp = getDesStringByName(cs, col_nickname);
        userInnerPersonInfo.nickName = temp == null?  "" : temp;

        temp = getDesStringByName(cs, col_gender);
        userInnerPersonInfo.gender = temp == null?  "" : temp;

        temp = getDesStringByName(cs, col_pic);
        userInnerPersonInfo.setPicURLs(ePlatform.QQ, temp == null?  "" : temp);

        temp = getDesStringByName(cs, col_country);
        userInnerPersonInfo.country = temp == null?  "" : temp;

        temp = getDesStringByName(cs, col_province);
        userInnerPersonInfo.province = temp == null?  "" : temp;

        temp = getDesStringByName(cs, col_city);
        userInnerPersonInfo.city = temp == null?  "" : temp;
    }

    /**
     * Returns false without touching the database when the info or its open id is null; otherwise
     * the existence check chooses update or insert.
     */
    public static boolean savePersonInfo(UserInnerPersonInfo userInfo){
        Logger.d(TAG,"savePersonInfo:");
        if (userInfo == null || userInfo.openId == null){
            return false;
        }
        return   hasUserLoginRet(userInfo.openId)?
                      updateUserPersonInfo(userInfo) :
                      insertUserPersonInfo(userInfo);
    }

    /**
     * Same flow as savePersonInfo but for login data: a null result or null open id returns false,
     * and otherwise the row is updated or inserted.
     */
    public static boolean saveUserLoginRet(QQUserLoginRet loginRet)
    {
        if (loginRet == null || loginRet.open_id == null)
        {
            return false;
        }
        return hasUserLoginRet(loginRet.open_id)?  updateUserLoginRet(loginRet) : insertUserLoginRet(loginRet);
    }

    /**
     * Matches on open id only, so it changes at most the one row with that unique key; returns
     * true when a row was changed.
     */
    private static boolean updateUserPersonInfo(UserInnerPersonInfo userInfo){
        Logger.d(TAG,"updateUserPersonInfo:" );

        ContentValues cv = personInfo2CV(userInfo);
        String existArgs[] = {userInfo.openId};

        QQUserDBHelper sd = QQUserDBHelper.getInstance();
        int rows = sd.update(TABLE_NAME, cv, " `" + col_open_id + "` = ? ", existArgs);
        return rows != 0;
    }

    /**
     * Returns false when no row matched, which can happen if the row was deleted after the
     * existence check.
     */
    private static boolean updateUserLoginRet(QQUserLoginRet loginRet)
    {

        ContentValues cv = userLoginRet2CV(loginRet);

        String existArgs[] = { loginRet.open_id };
        QQUserDBHelper sd = QQUserDBHelper.getInstance();

        int rows = sd.update(TABLE_NAME, cv, " `" + col_open_id + "` = ? ", existArgs);
        boolean result = (rows != 0);

        return result;
    }

    /**
     * Each expiry is written only together with its non-empty token. A save without a new access
     * token therefore keeps both the stored token and its stored expiry.
     */
    private static ContentValues userLoginRet2CV(QQUserLoginRet loginRet) {
        ContentValues cv = new ContentValues();
        putValues(cv, col_open_id, loginRet.open_id );

        if (!YSDKTextUtils.ckIsEmpty(loginRet.access_token)){
            putEnValues(cv,col_access_token,loginRet.access_token);
            putValues(cv,col_access_token_expire,loginRet.access_token_expire);
        }

        if (!YSDKTextUtils.ckIsEmpty(loginRet.pay_token)){
            putEnValues(cv,col_pay_token,loginRet.pay_token);
            putValues(cv,col_pay_token_expire,loginRet.pay_token_expire);
        }

        if (!YSDKTextUtils.ckIsEmpty(loginRet.pf)){
            putEnValues(cv,col_pf,loginRet.pf);
        }

        if (!YSDKTextUtils.ckIsEmpty(loginRet.pf_key)){
            putEnValues(cv,col_pf_key,loginRet.pf_key);
        }

        // A default registration channel is not written, so a non-default channel saved earlier is
        // not overwritten by the default one.
        if(! YSDKSystem.getInstance().isDefauleChannel(loginRet.getRegChannel())  ){
            putEnValues(cv,col_regChannel,loginRet.getRegChannel());
        }

        // A nonzero create_timestamp, for example one read back by readLastUserLoginRet, is kept;
        // a new result with 0 gets the current time.
        putValues(cv, col_create_at,    loginRet.create_timestamp == 0? System.currentTimeMillis():loginRet.create_timestamp);
        putValues(cv, col_update_at,    System.currentTimeMillis());

        // Marks the row active on every login save, reversing the 0 set by clearUserLoginRet.
        putValues(cv, col_is_active,    1);
        return cv;
    }

    /**
     * Sorting by update_at descending with a limit of 1 selects the row saved or cleared most
     * recently. An empty table gives an empty QQUserLoginRet, not null.
     */
    public static QQUserLoginRet readLastUserLoginRet()
    {
        QQUserLoginRet result;

        DBQueryParams dbQueryParams = new DBQueryParams();
        dbQueryParams.setTable(TABLE_NAME);
        dbQueryParams.setOrderBy(" `" + col_update_at + "` DESC ");
        dbQueryParams.setLimit("1");
        QQUserDBHelper sd = QQUserDBHelper.getInstance();

        Cursor c = sd.queryInfo(dbQueryParams);

        result = getColumnData(c);

        if (c != null)
        {
            c.close();
        }
        return result;
    }

}
