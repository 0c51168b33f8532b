/*
 * Stores and reads per-user settings in the user_settings table, with each row addressed by user
 * id, category and key name. The two read methods and the two write methods each take a connection
 * from dbManager, run one statement or transaction, and return the connection through
 * dbManager.close in a finally block, so every exit path releases it. Rows become USetInternal
 * objects through getInternal, which depends on the column order fixed in QUERY_COLUMNS. Outcomes
 * come back as ReturnData carrying an ErrCode instead of as thrown exceptions, and the uid-based
 * operations inherited from SyncDAO are refused.
 */
package com.sellelor.tasksdk.core.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.entity.UserSetting;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.core.entity.internal.USetInternal;
import com.sellelor.tasksdk.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

public class UserSetDAO extends SyncDAO<USetInternal> {
    private final static String TAG = "UserSetDAO";

    /**
     * getInternal reads these columns by position, so index 0 must stay internal_id and index 8
     * must stay sync_state; reordering or inserting a column here needs the same change there.
     */
    private final static String[] QUERY_COLUMNS = new String[]{
            "internal_id",
            "user_id",
            "category",
            "key_name",
            "key_value",
            "value_type",
            "update_time",
            "action_type",
            "sync_state"
    };


    /**
     * Binds the SyncDAO base to the user_settings table name and passes this class's log tag to
     * the base.
     */
    protected UserSetDAO(DBManager dbManager) {
        super(dbManager, "user_settings");
        setTAG(TAG);
    }

    @Override
    protected String[] getQueryColumns() {
        return QUERY_COLUMNS;
    }

    /**
     * Expects a cursor positioned on a row of a query that used QUERY_COLUMNS. value_type and
     * action_type are narrowed to byte, so only their low 8 bits survive; for example, a stored
     * 258 becomes 2.
     */
    @Override
    public USetInternal getInternal(Cursor cursor) {
        USetInternal setInternal = new USetInternal();
        setInternal.internalId = cursor.getLong(0);
        setInternal.userId = cursor.getLong(1);
        setInternal.category = cursor.getString(2);
        setInternal.keyName = cursor.getString(3);
        setInternal.keyValue = cursor.getString(4);
        setInternal.valueType = (byte)cursor.getLong(5);
        setInternal.updateTime = cursor.getLong(6);
        setInternal.action = (byte)cursor.getInt(7);
        setInternal.syncState = cursor.getInt(8);
        return setInternal;
    }

    /**
     * Collects every row for the user and category into a list. When nothing matches, the result
     * is still CODE_SUCCESS with an empty list. Each USetInternal is added directly as a
     * UserSetting.
     */
    public ReturnData<List<UserSetting>> getUserSettingList(long userId, String category) {
        ReturnData<List<UserSetting>> result = new ReturnData<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbManager.getReadableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null");
                result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return result;
            }

            String selection = "user_id" + " = ?"
                    + " AND " + "category" + " = ?";
            String[] selectionArgs = new String[]{String.valueOf(userId), category};
            cursor = db.query(tableName, QUERY_COLUMNS, selection, selectionArgs, null, null, null);
            // Sized from the row count so the adds in the loop do not grow the list.
            List<UserSetting> settings = new ArrayList<>(cursor.getCount());
            while(cursor.moveToNext()) {
                USetInternal internal = getInternal(cursor);
                settings.add(internal);
            }

            result.setCode(ErrCode.CODE_SUCCESS).setData(settings);

            LogUtil.i(TAG, "get setting list success: count = %d", settings.size());
        } catch (Exception e) {
            LogUtil.e(TAG, "get setting list exception: %s", e.getMessage());
            result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
            // The finally block still runs after this return, closing the cursor and releasing the
            // connection.
            return result;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(db != null) {
                dbManager.close(db);
            }
        }
        return result;
    }

    /**
     * Looks up one setting by user, category and key name. Only the first row the cursor yields is
     * used, and the query has no ordering, so if several rows share these three values, which one
     * is returned is not fixed. No match gives CODE_LOCAL_DATA_NOT_EXIST with no data set.
     */
    public ReturnData<UserSetting> getUserSetting(long userId, String category, String keyName) {
        ReturnData<UserSetting> result = new ReturnData<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbManager.getReadableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null");
                result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return result;
            }

            String selection = "user_id" + " = ?"
                    + " AND " + "category" + " = ?"
                    + " AND " + "key_name" + " = ?";
            String[] selectionArgs = new String[]{String.valueOf(userId), category, keyName};
            cursor = db.query(tableName, QUERY_COLUMNS, selection, selectionArgs, null, null, null);
            if(cursor.moveToFirst()) {
                USetInternal internal = getInternal(cursor);
                result.setCode(ErrCode.CODE_SUCCESS).setData(internal);
            } else {
                result.setCode(ErrCode.CODE_LOCAL_DATA_NOT_EXIST);
                LogUtil.w(TAG, "not found user setting by category = %s and key = %s", category, keyName);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get user setting by category = %s and keyName = %s exception: %s", category, keyName, e.getMessage());
            result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
            return result;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(db != null) {
                dbManager.close(db);
            }
        }
        return result;
    }

    /**
     * Writes the setting as a full row through DBUtil.getInternalInsertValues. With
     * CONFLICT_REPLACE, a row that would break a uniqueness constraint of the table replaces the
     * existing row instead of failing, so this call serves as both insert and update. On success,
     * the same object passed in is returned as data.
     */
    public ReturnData updateSetting(USetInternal setting) {
        ReturnData result = new ReturnData();
        SQLiteDatabase db = null;
        try {
            db = dbManager.getWritableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null");
                result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return result;
            }

            ContentValues insert = DBUtil.getInternalInsertValues(setting);
            long outRowId = db.insertWithOnConflict(tableName, null, insert, SQLiteDatabase.CONFLICT_REPLACE);
            // insertWithOnConflict returns -1 when the row could not be written.
            if(outRowId < 0) {
                result.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
                LogUtil.w(TAG, "update data failed for uid = %s");
                return result;
            }
            result.setCode(ErrCode.CODE_SUCCESS).setData(setting);
            LogUtil.i(TAG, "update data success: %s", setting);
        } catch (Exception e) {
            LogUtil.e(TAG, "update data exception: %s", e.getMessage());
            result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
            return result;
        } finally {
            if(db != null) {
                dbManager.close(db);
            }
        }
        return result;
    }

    /**
     * None of the uid-keyed operations apply to this table: each of these overrides only logs and
     * returns CODE_LOCAL_NOT_SUPPORT_OPERATION without opening the database.
     */
    @Override
    public ReturnData delete(String uid) {
        LogUtil.e(TAG, "not support this method, uid: %s", uid);
        return new ReturnData(ErrCode.CODE_LOCAL_NOT_SUPPORT_OPERATION);
    }

    @Override
    public ReturnData update(String uid, ContentValues values) {
        LogUtil.e(TAG, "not support this method, uid: %s", uid);
        return new ReturnData(ErrCode.CODE_LOCAL_NOT_SUPPORT_OPERATION);
    }

    @Override
    public ReturnData<USetInternal> querySingle(String uid) {
        LogUtil.e(TAG, "not support this method, uid: %s", uid);
        return new ReturnData(ErrCode.CODE_LOCAL_NOT_SUPPORT_OPERATION);
    }

    @Override
    public ReturnData<Long> queryInternalIdByUid(String uid) {
        LogUtil.e(TAG, "not support this method, uid: %s", uid);
        return new ReturnData(ErrCode.CODE_LOCAL_NOT_SUPPORT_OPERATION);
    }

    @Override
    public ReturnData<String> queryUidByInternalId(long internalId) {
        LogUtil.e(TAG, "not support this method, uid: %d", internalId);
        return new ReturnData(ErrCode.CODE_LOCAL_NOT_SUPPORT_OPERATION);
    }

    /**
     * Writes a batch of settings inside one transaction, using the same replace-on-conflict insert
     * as updateSetting. A list that TxtUtil.isEmpty reports as empty is rejected with
     * CODE_PARAM_ERROR before any database work.
     */
    @Override
    public ReturnData saveInternalList(List<USetInternal> dataList, boolean isNeedDeleteNotExist) {
        ReturnData result = new ReturnData();
        if(TxtUtil.isEmpty(dataList)) {
            LogUtil.w(TAG, "save internal list failed, invalid param of dataList empty");
            return result.setCode(ErrCode.CODE_PARAM_ERROR).setMessage("invalid param of datalist empty");
        }

        SQLiteDatabase db = null;
        try {
            db = dbManager.getWritableDatabase();
            if (db == null) {
                result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                LogUtil.w(TAG, "unexpected db null");
                return result;
            }
            // A row whose insert returns -1 is logged and left out of the count, but it does not
            // stop the loop. An exception skips setTransactionSuccessful, so endTransaction in
            // finally rolls back every row of the batch.
            db.beginTransaction();
            int saveSuccCount = 0;
            for(Internal saveInternal: dataList) {
                ContentValues insert = DBUtil.getInternalInsertValues(saveInternal);
                long outRowId = db.insertWithOnConflict(tableName, null, insert, SQLiteDatabase.CONFLICT_REPLACE);
                if(outRowId < 0) {
                    LogUtil.w(TAG, "insert row failed : %s", saveInternal);
                } else {
                    saveSuccCount++;
                }
            }
            db.setTransactionSuccessful();
            // Data is the number of rows written. For example, 5 settings with one failed insert
            // give 4, and the code is still CODE_SUCCESS.
            result.setCode(ErrCode.CODE_SUCCESS).setData(saveSuccCount);
            LogUtil.i(TAG, "save data list success, dataList.size: %d, success count: %d", dataList.size(), saveSuccCount);
        } catch (Exception e) {
            LogUtil.e(TAG, "save data list exception: %s", e.getMessage());
            result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
            return result;
        } finally {
            if (db != null) {
                // endTransaction commits only if setTransactionSuccessful ran, and it has to come
                // before the connection is released.
                db.endTransaction();
                dbManager.close(db);
            }
        }
        return result;
    }

}
