/*
 * Stores and reads app entries in the app_info table through the helper returned by
 * DBHelper.getInstance, and reports each outcome as a ReturnMessage whose errorCode is 0 on
 * success and whose body holds the queried AppInfo or list. Each query and write method follows
 * the same path: get a database, check that it is non-null and that isDBNotLock passes, do its
 * work, then release any cursor and the database in finally. Exceptions are mapped to fixed codes.
 * The three write methods run their statement inside a transaction and take their final code from
 * DBHelper.endTransaction. The read methods rely on APPINFO_QUERY_COLUMNS and
 * createAppInfoFromCursor agreeing on column order.
 */
package com.sellelor.uc.base.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.settings.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class is used to interact with the app database.
 */
public class AppInfoDAO {
	private static final String TAG = AppInfoDAO.class.getSimpleName();

    /**
     * Taken from DBHelper.getInstance in the constructor; every method opens and closes its own
     * database through it and keeps no other state between calls.
     */
    protected DBHelper dbHelper;

    /**
     * The order here fixes the cursor indices read in createAppInfoFromCursor (appId at 0 up to
     * url at 4), so reordering or inserting a column shifts every field read there.
     */
    private static final String[] APPINFO_QUERY_COLUMNS = new String[] {
                "appId",
                "title",
                "desc",
                "logoUrl",
                "url"
        };

	/**
	 * With "insert or replace", a row that conflicts on a unique or primary key replaces the
	 * stored row instead of failing, which is what makes the save methods also update. The five
	 * placeholders are bound in the order appId, name, desc, logoUrl, androidUrl.
	 */
	private static final String INSERT_APPINFO_SQL = "insert or replace into "
            + "app_info"
            + "(" + "appId" + ","
            + "title" + ","
            + "desc" + ","
            + "logoUrl" + ","
            + "url"
            + ") values(?,?,?,?,?)";

    /**
     * Constructor
     *
     * @param context Context.
     */
    public AppInfoDAO(Context context){
        this.dbHelper = DBHelper.getInstance(context);
        LogUtil.i(TAG, "Constructor->create AppInfoDAO instance for db: %s", dbHelper);
    }

    /**
     * Save or update App info list to local database.
     *
     * @param appInfoList List of AppInfo.
     * @return Return success if inserted or updated successfully.
     */
    public ReturnMessage saveOrUpdateAppList(List<AppInfo> appInfoList) {
        ReturnMessage msg = new ReturnMessage();

        // Starts at 156, the same value the generic catch sets, so a path that leaves the try
        // without assigning a code still hands endTransaction a failure code rather than 0.
        int errCode = 156;
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            if (database != null) {
                if (dbHelper.isDBNotLock(database)) {
                    // The whole list is written in one transaction. setTransactionSuccessful is
                    // reached only after every row has executed, so an exception on any row leaves
                    // the transaction unmarked, and Android's SQLiteDatabase rolls back an
                    // unmarked transaction when it ends.
                    database.beginTransaction();

                    int rows = 0;
                    // An empty list commits an empty transaction and returns 0 with rows = 0. A
                    // null list, or a null element, throws NullPointerException, which is caught
                    // as Exception and returns 156 after rolling back any rows already written.
                    for (AppInfo info : appInfoList) {
                        database.execSQL(INSERT_APPINFO_SQL,
                                new Object[] { info.appId, info.name, info.desc, info.logoUrl, info.androidUrl });
                        ++rows;
                    }
                    database.setTransactionSuccessful();

                    errCode = 0;

                    LogUtil.d(TAG, "saveOrUpdateAppList -> insert rows = %d", rows);
                } else {
                    errCode = 155;
                    LogUtil.d(TAG, "saveOrUpdateAppList->db is null or locked");
                }
            } else {
                errCode = 155;
                LogUtil.d(TAG, "saveOrUpdateAppList->db is null or locked");
            }
        } catch (SQLiteConstraintException e) {
            errCode = 154;
            LogUtil.e(TAG, "saveOrUpdateAppList-> constraint exception:", e);
        } catch (SQLiteFullException e) {
            errCode = 151;
            LogUtil.e(TAG, "saveOrUpdateAppList-> sqlite full exception: %s", e.getMessage());
        } catch (IllegalStateException e) {
            errCode = 150;
            LogUtil.e(TAG, "saveOrUpdateAppList->IllegalStateException=>", e);
        } catch (Exception e) {
            errCode = 156;
            LogUtil.e(TAG, "saveOrUpdateAppList-> exception", e);
        } finally {
            if (database != null) {
                // A failed commit replaces a success code; other failures while ending the
                // transaction or closing are swallowed so the code chosen above is still returned.
                try {
                    // The inTransaction check keeps endTransaction from running on the locked
                    // branch, or when an exception came before beginTransaction.
                    if (database.inTransaction()) {
                        errCode = DBHelper.endTransaction(database, errCode, TAG);
                    }
                    dbHelper.close(database);
                } catch (Exception e) {
                    // ignored, the result code stays as it is
                }
            }
        }

        // Write methods set only errorCode; body is left untouched.
        msg.errorCode = errCode;
        return msg;
    }

    /**
     * Query list of all stored AppInfo from local database.
     *
     * @return Return the list of AppInfo in body field if data found, otherwise an error code.
     */
    public ReturnMessage queryAppListFromLocal() {
        ReturnMessage msg = new ReturnMessage();

        // Left unassigned on purpose: every branch and catch below assigns it, so the compiler's
        // definite-assignment check flags any new path that forgets a code.
        int errCode;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            if (database != null && dbHelper.isDBNotLock(database)) {
                cursor = database.query("app_info", APPINFO_QUERY_COLUMNS, null, null, null, null, null);
                // An empty table makes moveToFirst return false, so it is reported as 157 with no
                // body rather than as an empty list. Callers must treat 157 as "nothing stored" as
                // well as a cursor failure.
                if (cursor != null && cursor.moveToFirst()) {
                    // getCount sizes the list exactly, so it does not grow while rows are copied.
                    List<AppInfo> appInfoList = new ArrayList<>(cursor.getCount());
                    do {
                        appInfoList.add(createAppInfoFromCursor(cursor));
                    } while (cursor.moveToNext());

                    errCode = 0;
                    msg.body = appInfoList;
                } else {
                    errCode = 157;
                    LogUtil.d(TAG, "queryAppListFromLocal->cursor access error");
                }
            } else {
                errCode = 155;
                LogUtil.w(TAG, "queryAppListFromLocal->db is null or locked");
            }
        } catch (IllegalStateException e) {
            errCode = 150;
            LogUtil.e(TAG, "queryAppListFromLocal->IllegalStateException=>", e);
        } catch (Exception e) {
            errCode = 156;
            LogUtil.d(TAG, "queryAppListFromLocal->exception", e);
        } finally {
            if (cursor != null) {
                // The cursor is closed before the database it reads from is released.
                cursor.close();
            }
            if (database != null) {
                dbHelper.close(database);
            }
        }

        msg.errorCode = errCode;
        return msg;
    }

    /**
     * Query the AppInfo info details by the specified app id from local database.
     *
     * @param appId App id.
     * @return Return the AppInfo detail info in body field if found, otherwise an error code.
     */
    public ReturnMessage queryAppInfo(int appId){
        // Locale.ROOT keeps the digits ASCII whatever the default locale is, so the SQL stays
        // valid; for example, appId 42 gives "appId = 42" and -7 gives "appId = -7".
        String selectionStr = String.format(Locale.ROOT, "%s = %d", "appId", appId);
        ReturnMessage msg = new ReturnMessage();

        int errCode;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            if (database != null) {
                if (dbHelper.isDBNotLock(database)) {
                    cursor = database.query("app_info", APPINFO_QUERY_COLUMNS, selectionStr, null,
                            null, null, null);
                    // Only the first matching row is read, and any further matches are ignored. No
                    // match gives 157 with body unset.
                    if (cursor != null && cursor.moveToFirst()) {
                        errCode = 0;
                        msg.body = createAppInfoFromCursor(cursor);
                    } else {
                        errCode = 157;
                        LogUtil.w(TAG, "queryAppInfo->cursor is null or move to first fail");
                    }
                } else {
                    errCode = 155;
                    LogUtil.w(TAG, "queryAppInfo->db is null or locked");
                }
            } else {
                errCode = 155;
                LogUtil.w(TAG, "queryAppInfo->db is null or locked");
            }
        } catch (IllegalStateException e) {
            errCode = 150;
            LogUtil.e(TAG, "queryAppInfo->IllegalStateException=>", e);
        } catch (Exception e) {
            errCode = 156;
            LogUtil.e(TAG, "queryAppInfo->exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                dbHelper.close(database);
            }
        }

        msg.errorCode = errCode;
        return msg;
    }

    // create AppInfo instance from the specified cursor object.
    private AppInfo createAppInfoFromCursor(Cursor cursor) {
        // Fields are read by position, not by name, so this depends on the query using
        // APPINFO_QUERY_COLUMNS. The title column fills name and the url column fills androidUrl,
        // mirroring the bind order used by the insert.
        AppInfo mAppInfo = new AppInfo();

        mAppInfo.appId = cursor.getInt(0);
        mAppInfo.name = cursor.getString(1);
        mAppInfo.desc = cursor.getString(2);
        mAppInfo.logoUrl = cursor.getString(3);
        mAppInfo.androidUrl = cursor.getString(4);

        return mAppInfo;
    }

    /**
     * Save or update app info to local database.
     *
     * @param appInfo Instance of the AppInfo.
     * @return Return success if inserted or updated successfully.
     */
    public ReturnMessage saveOrUpdateApp(AppInfo appInfo) {
        ReturnMessage msg = new ReturnMessage();

        // Same starting value and reasoning as in the list version, so endTransaction sees a
        // failure code unless the write reaches setTransactionSuccessful.
        int errCode = 156;
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            if (database != null) {
                if (dbHelper.isDBNotLock(database)) {
                    database.beginTransaction();
                    // A null appInfo throws NullPointerException here, after beginTransaction, so
                    // the unmarked transaction is ended in finally and 156 is returned.
                    database.execSQL(INSERT_APPINFO_SQL,
                            new Object[] {appInfo.appId, appInfo.name, appInfo.desc, appInfo.logoUrl, appInfo.androidUrl });
                    database.setTransactionSuccessful();

                    errCode = 0;
                } else {
                    errCode = 155;
                    LogUtil.d(TAG, "saveOrUpdateAppList->db is null or locked");
                }
            } else {
                errCode = 155;
                LogUtil.d(TAG, "saveOrUpdateAppList->db is null or locked");
            }
        } catch (SQLiteConstraintException e) {
            errCode = 154;
            LogUtil.e(TAG, "saveOrUpdateAppList-> constraint exception:", e);
        } catch (SQLiteFullException e) {
            errCode = 151;
            LogUtil.e(TAG, "saveOrUpdateAppList-> sqlite full exception: %s", e.getMessage());
        } catch (IllegalStateException e) {
            errCode = 150;
            LogUtil.e(TAG, "saveOrUpdateAppList->IllegalStateException=>", e);
        } catch (Exception e) {
            errCode = 156;
            LogUtil.e(TAG, "saveOrUpdateAppList-> exception", e);
        } finally {
            if (database != null) {
                try {
                    if (database.inTransaction()) {
                        errCode = DBHelper.endTransaction(database, errCode, TAG);
                    }
                    dbHelper.close(database);
                } catch (Exception e) {
                    // ignored, the result code stays as it is
                }
            }
        }

        msg.errorCode = errCode;
        return msg;
    }

    /**
     * Remove the specified AppInfo instance from local database.
     *
     * @param appInfo the specified AppInfo instance.
     * @return Return success if the app is removed successfully.
     */
    public ReturnMessage removeApp(AppInfo appInfo) {
        ReturnMessage msg = new ReturnMessage();

        int errCode = 156;
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            // Both the null and the locked case fall into the same else branch and give 155.
            if (database != null && dbHelper.isDBNotLock(database)) {
                database.beginTransaction();
                // execSQL reports no affected-row count, so deleting an appId that is not stored
                // still returns 0.
                database.execSQL("delete from app_info where appId = " + appInfo.appId);
                database.setTransactionSuccessful();

                errCode = 0;
            } else {
                errCode = 155;
                LogUtil.d(TAG, "saveOrUpdateAppList->db is null or locked");
            }
        } catch (SQLiteConstraintException e) {
            errCode = 154;
            LogUtil.e(TAG, "saveOrUpdateAppList-> constraint exception:", e);
        } catch (SQLiteFullException e) {
            errCode = 151;
            LogUtil.e(TAG, "saveOrUpdateAppList-> sqlite full exception: %s", e.getMessage());
        } catch (IllegalStateException e) {
            errCode = 150;
            LogUtil.e(TAG, "saveOrUpdateAppList->IllegalStateException=>", e);
        } catch (Exception e) {
            errCode = 156;
            LogUtil.e(TAG, "saveOrUpdateAppList-> exception", e);
        } finally {
            if (database != null) {
                try {
                    if (database.inTransaction()) {
                        // As in the save methods, a success code can still be replaced here by
                        // whatever endTransaction returns.
                        errCode = DBHelper.endTransaction(database, errCode, TAG);
                    }
                    dbHelper.close(database);
                } catch (Exception e) {
                    // ignored, the result code stays as it is
                }
            }
        }

        msg.errorCode = errCode;
        return msg;
    }
}
