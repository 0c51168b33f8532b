/*
 * Stores and reads two kinds of records in the SQLite file device.db through one shared helper:
 * recent login accounts in history_account and country dialing codes in country_code. Every data
 * method follows the same sequence: open the database, wait in isDBNotLock until no other thread
 * holds the lock, run one query, insert, update or delete, turn the result or any exception into a
 * numeric error code or an empty value, then call close(db). Account rows are written with a
 * column set that getHistoryAccountFromCursor reads back by position, in the order fixed by
 * ACCOUNT_QUERY_COLUMNS. The helper creates no tables itself, so both tables must already exist in
 * the file.
 */
package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.settings.CountryCode;
import com.sellelor.uc.biz.settings.HistoryAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers get the single instance through getInstance or replace it through setInstance; the
 * constructor is private.
 */
public class DeviceDBHelper extends SQLiteOpenHelper
{
    private static final String TAG = "DeviceDBHelper";

    /**
     * Marked volatile so the double-checked locking in getInstance never hands out a partly built
     * helper to another thread.
     */
    private static volatile DeviceDBHelper instance = null;

    private DeviceDBHelper(Context context)
    {
        // Version 8 is passed to SQLiteOpenHelper; a file at another version triggers onUpgrade or
        // onDowngrade, and both of those only log.
        super(context, "device.db", null, 8);
        LogUtil.i(TAG, "Constructor->create DeviceDbHelper instance");
    }

    public static DeviceDBHelper getInstance(Context context)
    {
        if (instance == null)
        {
            // Locks on the TAG string constant rather than a class object; the second null check
            // stops two threads that both passed the first check from each building a helper.
            synchronized (TAG)
            {
                if (instance == null)
                {
                    instance = new DeviceDBHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * onCreate
     *
     * @param db
     *            SQLiteDatabase
     */
    @Override
    public void onCreate(final SQLiteDatabase db)
    {
        // Only logs, so no schema is created here; queries against a table that is not in the file
        // throw and are mapped to each method's failure result.
        LogUtil.i(TAG, "onCreate");
    }

    /**
     * Only logs, so the stored data and schema stay unchanged across a version bump.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        LogUtil.i(TAG, "onUpgrade-> oldVersion = %d, newVersion = %d", oldVersion, newVersion);
    }

    /**
     * Overriding this replaces SQLiteOpenHelper's default downgrade handling, which throws;
     * opening a file with a higher version just logs here.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        LogUtil.i(TAG, "onDowngrade-> oldVersion = %d, newVersion = %d", oldVersion, newVersion);
    }

    /**
     * Polls every 10 ms while another thread holds the database lock, and returns true only once
     * it is free, so it never returns false; callers' "locked" branches can therefore only run
     * when db is null.
     */
    public boolean isDBNotLock(SQLiteDatabase db)
    {
        while (db.isDbLockedByOtherThreads())
        {
            Log.w(TAG, "db is locked by other threads!");
            try
            {
                Thread.sleep(10L);
            }
            catch (InterruptedException e)
            {
                // An interrupt is printed and polling continues; the loop only ends when the lock
                // is released.
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Returns 101 for a null account, 0 when the insert yields a positive row id, and -1 when the
     * insert fails or an exception is caught.
     */
    public int saveHistoryAccount(HistoryAccount historyAccount)
    {
        if (historyAccount == null)
        {
            LogUtil.e(TAG, "saveHistoryAccount->param of historyAccount is null");
            return 101;
        }
        int errorCode = -1;
        ContentValues values = new ContentValues();
        values.put("user_account", historyAccount.userAccount);
        // Empty optional fields are left out of the row rather than written as empty strings.
        if (!TextUtils.isEmpty(historyAccount.avatarUrl))
        {
            values.put("avatar_url", historyAccount.avatarUrl);
        }
        if (!TextUtils.isEmpty(historyAccount.password))
        {
            // Base64 of the password's default-charset bytes; getHistoryAccountFromCursor reverses
            // this on read.
            values.put("password", Base64.encodeToString(historyAccount.password.getBytes(), Base64.DEFAULT));
        }
        if (!TextUtils.isEmpty(historyAccount.phoneNumber))
        {
            values.put("phone_number", historyAccount.phoneNumber);
        }
        values.put("login_time", Long.valueOf(historyAccount.loginTime));
        values.put("custom_code", historyAccount.customCode);
        values.put("site_id", Integer.valueOf(historyAccount.siteId));
        // ContentValues stores the Boolean as 1 or 0, which getHistoryAccountFromCursor turns back
        // into a boolean with getInt != 0.
        values.put("phone_confirm_flag", Boolean.valueOf(historyAccount.isConfirmed));
        values.put("last_manual_login_time", Long.valueOf(historyAccount.lastManualLoginTime));
        values.put("server_url", historyAccount.serverUrl);
        values.put("site_url", historyAccount.siteUrl);
        SQLiteDatabase db = null;
        try
        {
            db = this.getReadableDatabase();
            if ((db != null) && (this.isDBNotLock(db)))
            {
                // With CONFLICT_REPLACE, a row that breaks a uniqueness constraint makes SQLite
                // delete the old row first, so columns skipped above take their defaults instead
                // of keeping stored values.
                long rowId = db.insertWithOnConflict("history_account", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (rowId > 0L)
                {
                    errorCode = 0;
                }
                else
                {
                    errorCode = -1;
                }
                LogUtil.i(TAG, "saveHistoryAccount->result = %d, %s", errorCode, historyAccount);
            }
            else
            {
                LogUtil.w(TAG, "saveHistoryAccount->db is null or locked");
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "saveHistoryAccount->exception: %s", e.getMessage());
        }
        finally
        {
            close(db);
        }
        return errorCode;
    }

    /**
     * On success the body is a List of at most 10 accounts, newest login first; errorCode is 158
     * when the table is empty, 155 when no database is returned, and 156 on an exception.
     */
    public ReturnMessage queryHistoryAccountList()
    {
        ReturnMessage result = new ReturnMessage();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = this.getReadableDatabase();
            if ((db != null) && (this.isDBNotLock(db)))
            {
                // Column order comes from ACCOUNT_QUERY_COLUMNS so that
                // getHistoryAccountFromCursor's positional reads line up.
                cursor = db.query("history_account", ACCOUNT_QUERY_COLUMNS, null, null, null, null,
                        String.format("%s desc", new Object[] { "login_time" }), String.valueOf(10));
                if ((cursor != null) && (cursor.moveToFirst()))
                {
                    List<HistoryAccount> data = new ArrayList<HistoryAccount>(cursor.getCount());
                    do
                    {
                        HistoryAccount historyAccount = getHistoryAccountFromCursor(cursor);
                        data.add(historyAccount);
                    }
                    while (cursor.moveToNext());
                    result.errorCode = 0;
                    result.body = data;
                }
                else
                {
                    result.errorCode = 158;
                }
            }
            else
            {
                LogUtil.w(TAG, "queryHistoryAccountList->db is null");
                result.errorCode = 155;
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "queryHistoryAccountList->exception: %s", e.getMessage());
            result.errorCode = 156;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            close(db);
        }
        return result;
    }

    /**
     * Deletes by exact user_account and returns 0 when at least one row went, 158 when none
     * matched, 155 with no database, and 156 on an exception.
     */
    public ReturnMessage deleteHistoryAccount(String userAccount)
    {
        ReturnMessage result = new ReturnMessage();
        SQLiteDatabase db = null;
        String where = null;
        String[] whereArgs = null;
        // When userAccount is null or empty, where and whereArgs stay null and the delete removes
        // every row in history_account.
        if (!TextUtils.isEmpty(userAccount))
        {
            where = "user_account=?";
            whereArgs = new String[] { userAccount };
        }
        try
        {
            db = this.getReadableDatabase();
            if ((db != null) && (this.isDBNotLock(db)))
            {
                int rows = db.delete("history_account", where, whereArgs);
                if (rows > 0)
                {
                    result.errorCode = 0;
                }
                else
                {
                    result.errorCode = 158;
                }
            }
            else
            {
                LogUtil.w(TAG, "queryHistoryAccount->db is null or locked, historyAccount = %s", userAccount);
                result.errorCode = 155;
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "queryHistoryAccount->exception: %s", e.getMessage());
            result.errorCode = 156;
        }
        finally
        {
            close(db);
        }
        return result;
    }

    /**
     * Returns the single matching account in body with errorCode 0, or 158 when nothing matches;
     * other codes match queryHistoryAccountList.
     */
    public ReturnMessage queryHistoryAccount(String userAccount)
    {
        ReturnMessage result = new ReturnMessage();
        SQLiteDatabase db = null;
        String limit = String.valueOf(1);
        String selection = null;
        String[] selectionArgs = null;
        // With an empty userAccount there is no filter, so the newest account by login_time is
        // returned.
        if (!TextUtils.isEmpty(userAccount))
        {
            selection = "user_account=?";
            selectionArgs = new String[] { userAccount };
        }
        Cursor cursor = null;
        try
        {
            db = this.getReadableDatabase();
            if ((db != null) && (this.isDBNotLock(db)))
            {
                cursor = db.query("history_account", ACCOUNT_QUERY_COLUMNS, selection, selectionArgs, null, null,
                        String.format("%s desc", new Object[] { "login_time" }), limit);

                if ((cursor != null) && (cursor.moveToFirst()))
                {
                    result.body = getHistoryAccountFromCursor(cursor);
                    result.errorCode = 0;
                }
                else
                {
                    result.errorCode = 158;
                }
            }
            else
            {
                LogUtil.w(TAG, "queryHistoryAccount->db is null or locked, historyAccount = %s", userAccount);
                result.errorCode = 155;
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "queryHistoryAccount->exception: %s", e.getMessage());
            result.errorCode = 156;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            close(db);
        }
        return result;
    }

    /**
     * Positions 0 to 10 here are the indexes getHistoryAccountFromCursor reads; reordering, adding
     * or removing a column means changing both.
     */
    private static final String[] ACCOUNT_QUERY_COLUMNS = { "user_account", "avatar_url", "login_time", "custom_code",
            "site_id", "server_url", "last_manual_login_time", "phone_number", "phone_confirm_flag", "password",
            "site_url" };

    /**
     * Blanks the server and site fields on every account row while keeping the accounts
     * themselves; errorCode is 0 when any row changed and -1 when the table is empty.
     */
    public ReturnMessage clearAllServerUrl()
    {
        ReturnMessage resultMsg = new ReturnMessage();
        SQLiteDatabase db = null;
        ContentValues values = new ContentValues();
        values.put("server_url", "");
        values.put("site_url", "");
        values.put("site_id", Integer.valueOf(0));
        values.put("custom_code", "");
        String where = null;
        String[] whereArgs = null;
        try
        {
            db = this.getWritableDatabase();
            if ((db != null) && (isDBNotLock(db)))
            {
                // where and whereArgs are null, so the update applies to all rows.
                int result = db.update("history_account", values, where, whereArgs);
                if (result > 0)
                {
                    LogUtil.i(TAG, "clearAllServerUrl->clear All server_url success");
                    resultMsg.errorCode = 0;
                }
                else
                {
                    LogUtil.e(TAG, "clearAllServerUrl->clear server_url failure");
                    resultMsg.errorCode = -1;
                }
            }
            else
            {
                resultMsg.errorCode = 155;
            }
        }
        catch (SQLiteConstraintException e)
        {
            // These handlers must stay above the general Exception catch;
            // SQLiteConstraintException and SQLiteFullException are RuntimeExceptions and would
            // otherwise fall into it, giving 156 instead of 154 or 151.
            LogUtil.e(TAG, "clearAllServerUrl-> constraint exception:", e);
            resultMsg.errorCode = 154;
        }
        catch (SQLiteFullException e)
        {
            LogUtil.e(TAG, "clearAllServerUrl-> sqlite full exception: %s", e.getMessage());
            resultMsg.errorCode = 151;
        }
        catch (IllegalStateException e)
        {
            // 150 covers IllegalStateException, which SQLiteDatabase throws when used after its
            // connection has been closed.
            resultMsg.errorCode = 150;
            LogUtil.w(TAG, "clearAllServerUrl -> IllegalStateException=>", e);
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "clearAllServerUrl-> db exception: %s", e.getMessage());
            resultMsg.errorCode = 156;
        }
        finally
        {
            if (db != null)
            {
                close(db);
            }
        }
        return resultMsg;
    }

    /**
     * Expects the cursor to be already positioned on a row and to have columns in
     * ACCOUNT_QUERY_COLUMNS order; it does not move the cursor.
     */
    public HistoryAccount getHistoryAccountFromCursor(Cursor cursor)
    {
        HistoryAccount historyAccount = new HistoryAccount();
        historyAccount.userAccount = cursor.getString(0);
        historyAccount.avatarUrl = cursor.getString(1);
        historyAccount.loginTime = cursor.getLong(2);
        historyAccount.customCode = cursor.getString(3);
        historyAccount.siteId = cursor.getInt(4);
        historyAccount.serverUrl = cursor.getString(5);
        historyAccount.lastManualLoginTime = cursor.getLong(6);
        historyAccount.phoneNumber = cursor.getString(7);
        historyAccount.isConfirmed = (cursor.getInt(8) != 0);
        String encodePassword = cursor.getString(9);
        if (!TextUtils.isEmpty(encodePassword))
        {
            // An empty or null stored password leaves the account's password field untouched
            // rather than decoding it.
            historyAccount.password = new String(Base64.decode(encodePassword, Base64.DEFAULT));
        }
        historyAccount.siteUrl = cursor.getString(10);

        return historyAccount;
    }

    /**
     * Unlike the account methods, the country methods synchronize on this helper, so they run one
     * at a time. Returns null for an empty code, when no database is returned, when there is no
     * exact match, or on an exception.
     */
    public synchronized CountryCode getCountryCodeByStr(String code)
    {
        if (TextUtils.isEmpty(code))
        {
            LogUtil.e(TAG, "getCountryCodeByStr-> invalid param of countrycode null");
            return null;
        }
        CountryCode countryCode = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = getReadableDatabase();
            if (db == null || !isDBNotLock(db))
            {
                LogUtil.e(TAG, "getCountryCodeByStr->db is locked");
                return null;
            }
            String selection = "country_code= ?";
            // Exact match on country_code; if several rows match, only the first one the cursor
            // returns is used.
            cursor = db.query("country_code",
                    new String[] { "_id",
                            "country_code",
                            "country_cn_name",
                            "country_en_name" }, selection, new String[] { code }, null, null, null);
            if (cursor.moveToFirst())
            {
                countryCode = new CountryCode();
                countryCode.index = cursor.getInt(0);
                countryCode.countryCode = cursor.getString(1);
                countryCode.countryCHName = cursor.getString(2);
                countryCode.countryENName = cursor.getString(3);
            }
            else
            {
                LogUtil.d(TAG, "getCountryCodeByStr->cursor is null or data is empty");
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "getCountryCodeByStr->exception", e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (db != null)
            {
                close(db);
            }
        }
        return countryCode;
    }

    /**
     * query all countryCode list
     */
    public synchronized List<CountryCode> queryCountryCodeList()
    {
        // Never returns null: an empty list stands for an empty table, no database, a null cursor,
        // or an exception.
        List<CountryCode> result = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = getReadableDatabase();
            if (db == null || !isDBNotLock(db))
            {
                LogUtil.e(TAG, "queryCountryCodeList->db is locked");
                result = new ArrayList<CountryCode>(0);
                return result;
            }
            // Sorted by English name ascending; the query passes no limit, so the whole table is
            // loaded.
            cursor = db.query("country_code",
                    new String[] { "_id",
                            "country_code",
                            "country_cn_name",
                            "country_en_name" }, null, null, null, null, String
                            .format("%s asc", "country_en_name"));
            if (cursor == null)
            {
                LogUtil.w(TAG, "queryCountryCodeList->cursor is null");
                result = new ArrayList<CountryCode>(0);
            }
            else if (!cursor.moveToFirst())
            {
                LogUtil.d(TAG, "queryCountryCodeList->cursor is null or data is empty");
                result = new ArrayList<CountryCode>(0);
            }
            else
            {
                result = new ArrayList<CountryCode>(cursor.getCount());
                do
                {
                    CountryCode model = new CountryCode();
                    model.index = cursor.getInt(0);
                    model.countryCode = cursor.getString(1);
                    model.countryCHName = cursor.getString(2);
                    model.countryENName = cursor.getString(3);
                    result.add(model);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "queryCountryCodeList->exception", e);
            result = new ArrayList<CountryCode>(0);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (db != null)
            {
                close(db);
            }
        }
        return result;
    }

    /**
     * Case-insensitive for ASCII under SQLite's default LIKE, and matches the key anywhere in the
     * Chinese name, English name or code; the result is an empty list rather than null on any
     * failure.
     */
    public synchronized List<CountryCode> searchCountryCode(String countryCodeKey, int pageIndex, int pageSize)
    {
        List<CountryCode> result = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // An empty key returns right away without opening the database.
        if (TextUtils.isEmpty(countryCodeKey))
        {
            LogUtil.w(TAG, "searchCountryCode->invalid param of keyword empty");
            result = new ArrayList<CountryCode>(0);
            return result;
        }
        try
        {
            db = getReadableDatabase();
            if (db == null || !isDBNotLock(db))
            {
                LogUtil.e(TAG, "queryCountryCodeList->db is locked");
                result = new ArrayList<CountryCode>(0);
                return result;
            }
            String[] columns = new String[] { "_id",
                    "country_code",
                    "country_cn_name",
                    "country_en_name" };
            String orderBy = String.format("%s asc", "country_en_name");
            String where = "country_cn_name like ? or country_en_name like ? or country_code like ? ";
            // The key is wrapped for a substring match; any % or _ inside the key is passed
            // through and acts as a LIKE wildcard.
            String pattern = "%" + countryCodeKey + "%";
            String[] whereArgs = new String[] { pattern, pattern, pattern };
            String limit = null;
            // A pageSize of 0 or less means no limit, so every match is returned.
            if (pageSize > 0)
            {
                int offset = 0;
                if (pageIndex > 0)
                {
                    // pageIndex counts from 1, and values of 0 or below are treated as the first
                    // page; for pageIndex 3 and pageSize 20, offset is (3-1)*20 = 40.
                    offset = (pageIndex - 1) * pageSize;
                }
                // SQLite reads "offset,count", so the example gives "40,20": skip 40 matches and
                // return up to 20.
                limit = offset + "," + pageSize;
            }
            cursor = db.query("country_code", columns, where, whereArgs, null, null, orderBy,
                    limit);
            if (cursor == null)
            {
                LogUtil.w(TAG, "queryCountryCodeList->cursor is null");
                result = new ArrayList<CountryCode>(0);
            }
            else if (!cursor.moveToFirst())
            {
                LogUtil.d(TAG, "queryCountryCodeList->cursor is null or data is empty");
                result = new ArrayList<CountryCode>(0);
            }
            else
            {
                result = new ArrayList<CountryCode>(cursor.getCount());
                do
                {
                    CountryCode model = new CountryCode();
                    model.index = cursor.getInt(0);
                    model.countryCode = cursor.getString(1);
                    model.countryCHName = cursor.getString(2);
                    model.countryENName = cursor.getString(3);
                    result.add(model);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "queryCountryCodeList->exception", e);
            result = new ArrayList<CountryCode>(0);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (db != null)
            {
                close(db);
            }
        }
        return result;
    }

    /**
     * Replaces the shared instance without locking; passing null makes the next getInstance build
     * a new helper.
     */
    public static void setInstance(DeviceDBHelper i)
    {
        instance = i;
    }

    /**
     * The body is empty, so the finally blocks that call this leave the database open and the
     * helper's connection is reused by the next call.
     */
    public void close(SQLiteDatabase db)
    {
    }
}
