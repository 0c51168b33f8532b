/*
 * Reads the source record of a task from the task_source table, building on SyncDAO, which
 * receives the table name and gets the column list from getQueryColumns. getInternal maps a cursor
 * row, in QUERY_COLUMNS order, into a TaskSourceInternal. getTaskSourceByTaskId collects every
 * non-deleted row for one task and reports by count: no row gives CODE_LOCAL_DATA_EMPTY, exactly
 * one gives success with that row, and more than one gives CODE_FAILURE. The database handle comes
 * from the inherited dbManager and, with the cursor, is closed in finally.
 */
package com.sellelor.tasksdk.core.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.entity.internal.TaskSourceInternal;

import java.util.ArrayList;
import java.util.List;

public class TaskSourceDAO extends SyncDAO<TaskSourceInternal> {
    private static final String TAG = "TaskSourceDAO";

    /**
     * Indexes noted here are the positions getInternal reads, so reordering or adding a column
     * means updating both.
     */
    private final static String[] QUERY_COLUMNS = new String[] {
        "uid",                    // 0
        "internal_id",            // 1

        "task_id",                // 2
        "mf_id",                  // 3
        "source_type",            // 4
        "source_id",              // 5
        "is_deleted",             // 6
        "update_time",            // 7

        "no_send_msg",            // 8
        "action_type",            // 9
        "sync_state",             // 10
    };

    protected TaskSourceDAO(DBManager dbHelper) {
        super(dbHelper, "task_source");
        setTAG(TAG);
    }

    @Override
    protected String[] getQueryColumns() {
        return QUERY_COLUMNS;
    }

    @Override
    public TaskSourceInternal getInternal(Cursor cursor) {
        TaskSourceInternal internal = new TaskSourceInternal();
        internal.uid = cursor.getString(0);
        internal.internalId = cursor.getLong(1);
        internal.taskId = cursor.getLong(2);
        internal.mfId = cursor.getLong(3);
        // source_type is read as a long, matching the field type rather than an int.
        internal.sourceType = cursor.getLong(4);
        internal.sourceId = cursor.getLong(5);
        internal.isDeleted = cursor.getInt(6) != 0;
        internal.updateTime = cursor.getLong(7);
        internal.noSendMsg = cursor.getInt(8);
        // The action code is narrowed to a byte, so values outside -128..127 wrap.
        internal.action = (byte) cursor.getInt(9);
        internal.syncState = cursor.getInt(10);
        return internal;
    }

    /***
     * 根据任务ID获取任务来源
     */
    public ReturnData<TaskSourceInternal> getTaskSourceByTaskId(long taskId) {
        ReturnData<TaskSourceInternal> data = new ReturnData<TaskSourceInternal>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbManager.getReadableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null");
                // setCode returns the ReturnData itself, which lets the error result be returned
                // in one statement.
                return data.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }

            // taskId is concatenated as a numeric literal; for taskId 7 the selection reads
            // "is_deleted = 0 AND task_id = 7".
            String selection = "is_deleted = 0 AND task_id = " + taskId;

            cursor = db.query("task_source",
                    QUERY_COLUMNS,
                    selection,
                    null,
                    null,
                    null,
                    "update_time ASC");

            List<TaskSourceInternal> internalList = new ArrayList<TaskSourceInternal>();
            while (cursor.moveToNext()) {
                TaskSourceInternal internal = getInternal(cursor);
                internalList.add(internal);
            }

            // An empty result is its own code, not success with null, so callers can tell "no
            // source" apart from a failed lookup.
            if (internalList.size() == 0) {
                LogUtil.i(TAG, "get task source success: empty");
                data.setCode(ErrCode.CODE_LOCAL_DATA_EMPTY);
            } else if (internalList.size() == 1) {
                LogUtil.i(TAG, "get task source success");
                data.setData(internalList.get(0)).setCode(ErrCode.CODE_SUCCESS);
            } else {
                LogUtil.w(TAG, "get task source failed: count = %d", internalList.size());
                data.setCode(ErrCode.CODE_FAILURE);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get task source exception: %s", e.getMessage());
            // Exceptions from the query or from row mapping become CODE_LOCAL_SQL_EXCEPTION, with
            // no data set.
            data.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                dbManager.close(db);
            }
        }

        return data;
    }

}
