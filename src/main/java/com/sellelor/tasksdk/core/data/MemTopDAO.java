/*
 * Stores and reads member_top rows, each linking a user id to a member id together with the sync
 * bookkeeping that SyncDAO works with (action type, sync state, update time). Rows are addressed
 * only by the user id and member id pair, so the uid-based overrides from the base class log an
 * error and report an unsupported operation. Deletion is soft: a row gets is_deleted set and is
 * marked unsynced, and the list queries return only rows with is_deleted = 0. Each public method
 * gets its own database from dbManager, closes it in finally, and reports its outcome as an
 * ErrCode in a ReturnData; failures are not thrown.
 */
package com.sellelor.tasksdk.core.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.entity.internal.MemTopInternal;
import com.sellelor.tasksdk.util.DBUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:置顶参与者DB操作
 */
public class MemTopDAO extends SyncDAO<MemTopInternal> {

    private final static String TAG = MemTopDAO.class.getSimpleName();

    /**
     * The order here is a contract with getInternal, which reads columns by position, so any query
     * that feeds getInternal must use exactly this projection.
     */
    private static final String[] QUERY_COLUMNS = {"internal_id", "user_id", "member_id", "is_deleted", "update_time", "action_type", "sync_state"};

    /**
     * The table name member_top is passed to SyncDAO, and the queries below refer to it through
     * tableName.
     */
    protected MemTopDAO(DBManager dbManager) {
        super(dbManager, "member_top");
        this.setTAG(TAG);
    }

    @Override
    protected String[] getQueryColumns() {
        return QUERY_COLUMNS;
    }

    @Override
    public MemTopInternal getInternal(Cursor cursor) {
        // Reads columns by index in QUERY_COLUMNS order: index 0 (internal_id) becomes mtId, index
        // 1 becomes userId, and so on, so the cursor must come from a query projected with
        // QUERY_COLUMNS.
        MemTopInternal dataObj = new MemTopInternal();
        int columnIndex = 0;

        dataObj.mtId = cursor.getLong(columnIndex++);
        dataObj.userId = cursor.getLong(columnIndex++);
        dataObj.memberId = cursor.getLong(columnIndex++);
        // Any nonzero stored value counts as deleted, not only 1.
        dataObj.isDeleted = cursor.getInt(columnIndex++) != 0;
        dataObj.updateTime = cursor.getLong(columnIndex++);
        // The int is narrowed to a byte, so a stored value outside -128..127 would wrap rather
        // than fail.
        dataObj.action = (byte) cursor.getInt(columnIndex++);
        dataObj.syncState = cursor.getInt(columnIndex++);

        return dataObj;
    }

    @Override
    public ReturnData<MemTopInternal> querySingle(String uid) {
        LogUtil.e(TAG, "not support this method, uid: %s", uid);
        return new ReturnData<MemTopInternal>(ErrCode.CODE_LOCAL_NOT_SUPPORT_OPERATION);
    }

    @Override
    public ReturnData<Long> queryInternalIdByUid(String uid) {
        LogUtil.e(TAG, "not support this method, uid: %s", uid);
        return new ReturnData<Long>(ErrCode.CODE_LOCAL_NOT_SUPPORT_OPERATION);
    }

    @Override
    public ReturnData<String> queryUidByInternalId(long internalId) {
        LogUtil.e(TAG, "not support this method, uid: %d", internalId);
        return new ReturnData<String>(ErrCode.CODE_LOCAL_NOT_SUPPORT_OPERATION);
    }

    @Override
    public ReturnData delete(String uid) {
        LogUtil.e(TAG, "not support this method, uid: %s", uid);
        return new ReturnData(ErrCode.CODE_LOCAL_NOT_SUPPORT_OPERATION);
    }


    @Override
    public ReturnData update(String uid, ContentValues contentValues) {
        LogUtil.e(TAG, "not support this method, uid: %s", uid);
        return new ReturnData(ErrCode.CODE_LOCAL_NOT_SUPPORT_OPERATION);
    }

    /**
     * Inserts one new row per member id, all inside one transaction, each with a fresh local
     * internal id, not deleted, create action and unsynced state. On success the data is the
     * number of rows written; an empty array gives success with 0. A null array throws inside the
     * try and comes back as CODE_LOCAL_SQL_EXCEPTION.
     */
    public ReturnData save(long userId, long memIds[]) {
        ReturnData returnData = new ReturnData();
        SQLiteDatabase writeDB = null;
        try {
            writeDB = dbManager.getWritableDatabase();
            if (null == writeDB) {
                LogUtil.w(TAG, "unexpected db null");
                returnData.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return returnData;
            }
            int count = 0;
            // The transaction starts only after the null check, so the finally block's
            // endTransaction always has a transaction to end; without setTransactionSuccessful it
            // rolls back.
            writeDB.beginTransaction();
            ContentValues values = new ContentValues();
            long memId;
            long lastModifyTime;
            for (int i = 0, size = memIds.length; i < size; i++) {
                memId = memIds[i];
                // The timestamp is taken per row, so rows in one batch can differ by a few
                // milliseconds.
                lastModifyTime = DateUtil.getCurrentTimeMillis();
                values.put("internal_id", DBUtil.genLocalInternalId());
                values.put("user_id", userId);
                values.put("member_id", memId);
                values.put("is_deleted", Constants.COMMON_FALSE_INT);
                values.put("action_type", Constants.DATA_ACTION_CREATE);
                values.put("sync_state", Constants.DATA_SYNC_NOT);
                values.put("update_time", lastModifyTime);

                // With CONFLICT_REPLACE, a row that violates a uniqueness constraint of the table
                // replaces the old row instead of failing. A return of -1 still aborts, and the
                // early return skips setTransactionSuccessful, so every row inserted earlier in
                // this call is rolled back.
                if (writeDB.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
                    returnData.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
                    LogUtil.w(TAG, "update data failed for userid = %d, memberIds = %s", userId, StrUtil.longArrayToStr(memIds));
                    return returnData;
                }
                // The same ContentValues object is reused on every pass, so it is emptied once
                // each row is written.
                values.clear();

                ++count;
            }
            writeDB.setTransactionSuccessful();
            returnData.setCode(ErrCode.CODE_SUCCESS).setData(count);
            LogUtil.i(TAG, "update data success, userId = %d, memIds = %s, resultCount: %d", userId, StrUtil.longArrayToStr(memIds), count);
        } catch (Exception e) {
            LogUtil.e(TAG, "update data exception: %s", e.getMessage());
            returnData.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (null != writeDB) {
                writeDB.endTransaction();
                dbManager.close(writeDB);
            }
        }
        return returnData;
    }

    /**
     * Soft-deletes by updating every row that matches the user and member id, recording the
     * caller's actionType and marking the row unsynced so it will be synced again. The row is
     * kept, so the list queries stop returning it while querySingle still finds it. An update that
     * matches no row returns CODE_LOCAL_DB_OPERATE_FAILED. No transaction is used here, so only
     * close runs in finally.
     */
    public ReturnData delete(long userId, long memId, int actionType) {
        ReturnData returnData = new ReturnData();
        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = dbManager.getWritableDatabase();
            if (null == writableDatabase) {
                LogUtil.w(TAG, "unexpected db null, userId = %d, memId = %d", userId, memId);
                returnData.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return returnData;
            }

            ContentValues values = new ContentValues();

            values.put("action_type", actionType);
            values.put("is_deleted", Constants.COMMON_TRUE_INT);
            values.put("sync_state", Constants.DATA_SYNC_NOT);
            values.put("update_time", DateUtil.getCurrentTimeMillis());

            // The ids are passed as bound arguments in the order user_id, then member_id.
            String whereClause = "user_id" + "= ? AND " + "member_id" + " = ?";
            String[] whereArgs = {String.valueOf(userId), String.valueOf(memId)};
            int count = writableDatabase.update(tableName, values, whereClause, whereArgs);
            if (count <= 0) {
                returnData.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
                LogUtil.w(TAG, "del failed for userId = %d, memberId = %d", userId, memId);
            } else {
                returnData.setCode(ErrCode.CODE_SUCCESS).setData(count);
                LogUtil.i(TAG, "del data success, userId = %d, memId = %d, count: %d", userId, memId, count);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "update data exception: %s", e.getMessage());
            returnData.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (null != writableDatabase) {
                dbManager.close(writableDatabase);
            }
        }
        return returnData;
    }

    @Override
    public ReturnData saveInternalList(List<MemTopInternal> dataList, boolean clearSrc) {
        ReturnData returnData = new ReturnData();
        if (TxtUtil.isEmpty(dataList)) {
            LogUtil.w(TAG, "save internal list failed, invalid param of dataList empty");
            returnData.setCode(ErrCode.CODE_PARAM_ERROR);
            returnData.setMessage("invalid param of datalist empty");
            return returnData;
        }

        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = dbManager.getWritableDatabase();
            if (null == writableDatabase) {
                returnData.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                LogUtil.w(TAG, "unexpected db null");
                return returnData;
            }

            String sql;
            Cursor cursor;
            boolean isExsit;
            writableDatabase.beginTransaction();
            int successCount = 0;
            for (MemTopInternal item : dataList) {
                // The statement is the same on every pass; only the bound ids change.
                sql = "select " + "internal_id" + " from " + tableName + " where " + "user_id" + " = ? AND " + "member_id" + " = ?";
                String[] sqls = new String[]{String.valueOf(item.userId), String.valueOf(item.memberId)};
                cursor = writableDatabase.rawQuery(sql, sqls);
                // The cursor is closed right after the count is read, before any write runs on the
                // same connection.
                isExsit = cursor.getCount() > 0;
                cursor.close();

                boolean success;
                if (isExsit) {
                    // The same argument array used for the existence check selects the rows to
                    // update, so the update reaches every row matching the pair.
                    success = writableDatabase.update(tableName, DBUtil.getInternalUpdateValues(item), "user_id" + " = ? AND " + "member_id" + " = ?", sqls) > 0;
                    if (!success) {
                        LogUtil.w(TAG, "update row failed: %s", item);
                    } else {
                        ++successCount;
                    }
                    continue;
                }
                // insert returns -1 on error and the new row id otherwise, so any value of 0 or
                // more counts as success.
                success = writableDatabase.insert(tableName, null, DBUtil.getInternalInsertValues(item)) >= 0;
                if (!success) {
                    LogUtil.w(TAG, "insert row failed : %s", item);
                } else {
                    ++successCount;
                }
            }
            writableDatabase.setTransactionSuccessful();
            returnData.setCode(ErrCode.CODE_SUCCESS).setData(successCount);
            LogUtil.i(TAG, "save data list success, dataList.size: %d, success count: %d", dataList.size(), successCount);
        } catch (Exception e) {
            LogUtil.e(TAG, "save data list exception: %s", e.getMessage());
            returnData.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (null != writableDatabase) {
                writableDatabase.endTransaction();
                dbManager.close(writableDatabase);
            }
        }
        return returnData;
    }

    /**
     * Returns the member ids of all non-deleted rows for the user, in whatever order the database
     * yields them, since the query has no ORDER BY. A user with no such rows gets CODE_SUCCESS
     * with a zero-length array, not an error.
     */
    public ReturnData<long[]> queryMemTopIds(long userId) {
        ReturnData<long[]> returnData = new ReturnData<long[]>();
        long result[] = null;
        Cursor cursor = null;
        SQLiteDatabase readableDatabase = null;
        try {
            readableDatabase = dbManager.getReadableDatabase();
            if (null == readableDatabase) {
                LogUtil.w(TAG, "unexpected db null, userId = %d", userId);
                returnData.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return returnData;
            }
            // The deleted flag is compared with the literal 0, so rows with any nonzero is_deleted
            // are excluded.
            String selection = "user_id" + "= ?" + " AND " + "is_deleted" + " = " + 0;
            String[] selectionArgs = {String.valueOf(userId)};
            String columns[] = {"member_id"};
            cursor = readableDatabase.query(tableName, columns, selection, selectionArgs, null, null, null);
            // The array is sized from the cursor's row count, so every row has a slot and index
            // never passes the end.
            result = new long[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext()) {
                result[index++] = cursor.getLong(0);
            }
            returnData.setCode(ErrCode.CODE_SUCCESS).setData(result);
            LogUtil.i(TAG, "get queryMemTopIds success, userId = %d, memberIds = %s", userId, StrUtil.longArrayToStr(result));
        } catch (Exception e) {
            LogUtil.e(TAG, "get queryMemTopIds exception: %s", e.getMessage());
            returnData.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != readableDatabase) {
                dbManager.close(readableDatabase);
            }
        }
        return returnData;
    }


    /**
     * Reports, for each requested member id, whether a non-deleted row exists for this user. A
     * null or empty array, or a userId of 0 or less, is rejected with CODE_PARAM_ERROR before the
     * database is touched. For example, for memIds {5, 7} where only 7 has a live row, the result
     * is {5=false, 7=true}; duplicate ids collapse into one map key.
     */
    public ReturnData<Map<Long, Boolean>> queryMemTopByMemberIds(long userId, long[] memIds) {
        ReturnData<Map<Long, Boolean>> returnData = new ReturnData<Map<Long, Boolean>>();
        if (null == memIds || memIds.length <= 0 || userId <= 0) {
            LogUtil.w(TAG, "invalid param of userId: %d, memberIds: %s", userId, StrUtil.longArrayToStr(memIds));
            return returnData.setCode(ErrCode.CODE_PARAM_ERROR);
        }

        Cursor cursor = null;
        SQLiteDatabase readableDatabase = null;
        try {
            readableDatabase = dbManager.getReadableDatabase();
            if (null == readableDatabase) {
                LogUtil.w(TAG, "unexpected db null");
                returnData.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return returnData;
            }
            String memberIdStr = StrUtil.longArrayToStr(memIds);
            // one placeholder per member id, each bound separately
            StringBuilder placeholders = new StringBuilder();
            // Slot 0 holds the user id and the member ids follow, matching the order of the ?
            // marks in the selection. For 3 ids the placeholders read "?, ?, ?" and the array has
            // 4 entries.
            String[] selectionArgs = new String[memIds.length + 1];
            selectionArgs[0] = String.valueOf(userId);
            for (int i = 0; i < memIds.length; i++) {
                placeholders.append(i == 0 ? "?" : ", ?");
                selectionArgs[i + 1] = String.valueOf(memIds[i]);
            }
            String selection = "user_id" + " = ?" + " AND " + "member_id" + " in (" + placeholders + ")" + " AND " + "is_deleted" + " = " + 0;
            String columns[] = {"member_id"};
            cursor = readableDatabase.query(tableName, columns, selection, selectionArgs, null, null, null);
            // Every requested id starts as false, so ids with no matching row still appear in the
            // map; the cursor loop then sets only the ids it finds to true.
            Map<Long, Boolean> valueMap = new HashMap<Long, Boolean>(memIds.length);
            for (long memId : memIds) {
                valueMap.put(memId, false);
            }
            long currMemId = 0;
            while (cursor.moveToNext()) {
                currMemId = cursor.getLong(0);
                valueMap.put(currMemId, true);
            }

            returnData.setCode(ErrCode.CODE_SUCCESS).setData(valueMap);
            LogUtil.i(TAG, "get membertop success, memberIdStr = %s", memberIdStr);
        } catch (Exception e) {
            LogUtil.e(TAG, "get membertop exception: %s", e.getMessage());
            returnData.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != readableDatabase) {
                dbManager.close(readableDatabase);
            }
        }
        return returnData;
    }

    /**
     * Fetches the full row for one user and member pair. There is no is_deleted filter, so a
     * soft-deleted row is still returned, and callers must check isDeleted. If the pair has no
     * row, the result is CODE_LOCAL_DATA_NOT_EXIST. Only the first matching row is read.
     */
    public ReturnData<MemTopInternal> querySingle(long userId, long memId) {
        ReturnData<MemTopInternal> returnData = new ReturnData<MemTopInternal>();
        Cursor cursor = null;
        SQLiteDatabase readableDatabase = null;
        try {
            readableDatabase = dbManager.getReadableDatabase();
            if (null == readableDatabase) {
                LogUtil.w(TAG, "unexpected db null, userId = %d", userId);
                returnData.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return returnData;
            }

            String selection = "user_id" + "= ?" + " AND " + "member_id" + "= ?";
            String[] selectionArgs = {String.valueOf(userId), String.valueOf(memId)};

            // This projection must be QUERY_COLUMNS so that getInternal's positional reads line up
            // with the columns.
            cursor = readableDatabase.query(tableName, QUERY_COLUMNS, selection, selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                MemTopInternal dataObj = getInternal(cursor);
                returnData.setCode(ErrCode.CODE_SUCCESS).setData(dataObj);
                LogUtil.i(TAG, "get MemTopInternal success, userId = %d, memId = %d", userId, memId);
            } else {
                LogUtil.i(TAG, "MemTopInternal not found by userId = %d, memId = %d", userId, memId);
                returnData.setCode(ErrCode.CODE_LOCAL_DATA_NOT_EXIST);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get MemTopInternal exception: %s", e.getMessage());
            returnData.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != readableDatabase) {
                dbManager.close(readableDatabase);
            }
        }
        return returnData;
    }
}
