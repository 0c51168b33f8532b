/*
 * Maps rows of the attach table to AttachInternal objects and runs task-scoped reads and deletes
 * on them: a paged list, a count, and a time-ranged delete, each filtered by task_id and limited
 * to rows with is_deleted equal to 0. The class plugs into SyncDAO by passing the table name and a
 * tag to its constructor and by supplying QUERY_COLUMNS and getInternal, which must list and read
 * columns in the same order. Each method opens a handle from the inherited dbManager, closes it
 * and any cursor in finally, and reports the outcome as a ReturnData code, with caught exceptions
 * mapped to CODE_LOCAL_SQL_EXCEPTION.
 */
package com.sellelor.tasksdk.core.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.entity.Attach;
import com.sellelor.tasksdk.core.entity.internal.AttachInternal;

import java.util.ArrayList;
import java.util.List;

/**
 * Attach data access object
 */
public class AttachDAO extends SyncDAO<AttachInternal> {
    private static final String TAG = AttachDAO.class.getSimpleName();
    /**
     * Position in this array is the cursor index getInternal reads, from uid at 0 to sync_state at
     * 19; adding or reordering a column means updating every index there.
     */
    private static final String[] QUERY_COLUMNS = {
            "uid",
            "internal_id",
            "file_name",
            "file_thumb",
            "file_thumb_type",
            "content_type",
            "file_url",
            "file_duration",
            "file_size",
            "file_type",
            "file_suffix",
            "file_owner",
            "file_owner_name",
            "is_deleted",
            "is_temp",
            "task_id",
            "create_time",
            "update_time",
            "action_type",
            "sync_state"
    };

    /**
     * Passes the attach table name up to SyncDAO, whose inherited dbManager and tableName fields
     * the methods below use.
     */
    public AttachDAO(DBManager dbHelper) {
        super(dbHelper, "attach");
        setTAG(TAG);
    }

    @Override
    protected String[] getQueryColumns() {
        return QUERY_COLUMNS;
    }

    @Override
    public AttachInternal getInternal(Cursor cursor) {
        AttachInternal attachInternal = new AttachInternal();
        attachInternal.uid = cursor.getString(0);
        attachInternal.internalId = cursor.getLong(1);
        attachInternal.fileName = cursor.getString(2);
        attachInternal.fileThumb = cursor.getString(3);
        // The byte casts keep only the low 8 bits of the stored int, so a stored value outside
        // -128 to 127 wraps around.
        attachInternal.fileThumbType = (byte) cursor.getInt(4);
        attachInternal.contentType = (byte) cursor.getInt(5);
        attachInternal.fileUrl = cursor.getString(6);
        attachInternal.fileDuration = cursor.getInt(7);
        attachInternal.fileSize = cursor.getLong(8);
        attachInternal.fileType = (byte) cursor.getInt(9);
        attachInternal.fileSuffix = cursor.getString(10);
        attachInternal.fileOwner = cursor.getLong(11);
        attachInternal.fileOwnerName = cursor.getString(12);
        //isDeleted字段值不为零即为true
        attachInternal.isDeleted = cursor.getInt(13) != 0;
        //isTmp字段值不为零即为true
        attachInternal.isTemp = cursor.getInt(14) != 0;
        // The task_id column fills internalTaskId, the same value the query methods filter on.
        attachInternal.internalTaskId = cursor.getLong(15);
        attachInternal.createTime = cursor.getLong(16);
        attachInternal.updateTime = cursor.getLong(17);
        attachInternal.action = (byte) cursor.getInt(18);
        attachInternal.syncState = cursor.getInt(19);
        return attachInternal;
    }

    /**
     * Returns one page of the task's attachments with is_deleted 0, latest create_time first, each
     * passed through convertUTCTimeToLocal before it is added; pages start at 1 and pageSize is
     * used as given.
     */
    public ReturnData<List<Attach>> getAttachList(long internalTaskId, int page, int pageSize) {
        ReturnData<List<Attach>> returnData = new ReturnData<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbManager.getReadableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null");
                return returnData.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
            String selection = "is_deleted"
                    + " = " + 0
                    + " AND "
                    + "task_id"
                    + " = ?";
            // Example: a page of 0 or below becomes 1, giving limit "0,20" for pageSize 20; page 3
            // gives "40,20", which SQLite reads as skip 40 rows and return the next 20.
            page = page > 0 ? page : 1;
            String limit = (page - 1) * pageSize + "," + pageSize;
            cursor = db.query("attach", QUERY_COLUMNS, selection, new String[]{String.valueOf(internalTaskId)}, null, null, "create_time" + " " + "DESC", limit);
            List<Attach> attachList = new ArrayList<>();
            AttachInternal attach;
            // A fresh cursor sits before the first row, so moveToNext visits every row from the
            // first; each AttachInternal goes into a List<Attach>, so it is used as an Attach.
            while (cursor.moveToNext()) {
                attach = getInternal(cursor);
                attach.convertUTCTimeToLocal();
                attachList.add(attach);
            }
            returnData.setCode(ErrCode.CODE_SUCCESS).setData(attachList);
            LogUtil.i(TAG, "get data list success: count = %d", attachList.size());
        } catch (Exception e) {
            LogUtil.e(TAG, "get data list exception: %s", e.getMessage());
            returnData.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbManager.close(db);
            }
        }
        return returnData;
    }

    /**
     * Counts the task's attachments with is_deleted 0; count(*) yields a single row, and count
     * stays 0 only when that row is absent.
     */
    public ReturnData<Integer> getAttachCount(long internalTaskId) {
        ReturnData<Integer> returnData = new ReturnData<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbManager.getReadableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null");
                return returnData.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
            String selection = "is_deleted"
                    + " = " + 0
                    + " AND "
                    + "task_id"
                    + " = ?";
            cursor = db.query(tableName, new String[]{"count(*)"}, selection, new String[]{String.valueOf(internalTaskId)}, null, null, null, null);
            int count = 0;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            returnData.setCode(ErrCode.CODE_SUCCESS).setData(count);
            LogUtil.i(TAG, "get attach count success: count = %d", count);
        } catch (Exception e) {
            LogUtil.e(TAG, "get attach count exception: %s", e.getMessage());
            returnData.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbManager.close(db);
            }
        }
        return returnData;
    }

    /**
     * Deletes the task's attachments whose create_time lies between utcStartTime and utcEndTime
     * inclusive, limited to rows with is_deleted, is_temp and sync_state all 0; the result data is
     * the number removed. The bounds are compared raw against create_time, so they must use the
     * same units the column stores.
     */
    public ReturnData<Integer> deleteByTime(long internalTaskId, long utcStartTime, long utcEndTime) {
        ReturnData<Integer> returnData = new ReturnData<>();
        SQLiteDatabase db = null;
        try {
            db = dbManager.getReadableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null");
                return returnData.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
            String whereClause = "is_deleted" + " = " + 0 +
                    " AND " + "sync_state" + " = " + 0 +
                    " AND " + "task_id" + " = ?" +
                    " AND " + "is_temp" + " = " + 0 +
                    " AND " + "create_time" + " >= ?" +
                    " AND " + "create_time" + " <= ?";

            // The order must match the three ? placeholders: task id, then start time, then end
            // time.
            String[] whereArgs = new String[]{String.valueOf(internalTaskId), String.valueOf(utcStartTime), String.valueOf(utcEndTime)};

            int count = db.delete(tableName, whereClause, whereArgs);
            returnData.setCode(ErrCode.CODE_SUCCESS).setData(count);
            LogUtil.i(TAG, "delete attach by time success: count = %d", count);
        } catch (Exception e) {
            LogUtil.e(TAG, "delete attach by time exception: %s", e.getMessage());
            returnData.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (db != null) {
                dbManager.close(db);
            }
        }
        return returnData;
    }
}
