/*
 * Reads rows that link tasks from the task_relevance table, building on SyncDAO, which receives
 * the table name and gets the column list from getQueryColumns. getInternal maps one cursor row,
 * in QUERY_COLUMNS order, into a TaskRelevanceInternal. Both lookups select non-deleted rows where
 * the task is on either the from side or the to side, ordered by create_time, and judge the
 * outcome by how many rows came back. isTaskRelevance also restricts to relation_type 0 and treats
 * zero rows as a valid answer, while getTaskRelevance accepts any relation type and requires
 * exactly one row. Each lookup opens a readable database from the inherited dbManager and closes
 * the cursor and the database in finally.
 */
package com.sellelor.tasksdk.core.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.entity.TaskRelevance;
import com.sellelor.tasksdk.core.entity.internal.TaskRelevanceInternal;

import java.util.ArrayList;
import java.util.List;

public class TaskRelevanceDAO extends SyncDAO<TaskRelevanceInternal> {
    private static final String TAG = "TaskRelevanceDAO";

    /**
     * getInternal reads by position, so this order and its indexes must stay in step with that
     * method.
     */
    private final static String[] QUERY_COLUMNS = new String[] {
        "uid",                 // 0
        "internal_id",         // 1
        "from_data_type",      // 2
        "from_tid",            // 3
        "from_mf_id",          // 4
        "to_tid",              // 5
        "to_mf_id",            // 6
        "is_deleted",          // 7
        "relation_type",       // 8
        "create_time",         // 9
        "update_time",         // 10
        "no_send_msg",         // 11
        "action_type",         // 12
        "sync_state",          // 13
    };

    /**
     * Hands the table name to SyncDAO and registers this class's log tag through setTAG.
     */
    protected TaskRelevanceDAO(DBManager dbHelper) {
        super(dbHelper, "task_relevance");
        setTAG(TAG);
    }

    @Override
    protected String[] getQueryColumns() {
        return QUERY_COLUMNS;
    }

    @Override
    public TaskRelevanceInternal getInternal(Cursor cursor) {
        TaskRelevanceInternal internal = new TaskRelevanceInternal();
        internal.uid = cursor.getString(0);
        internal.internalId = cursor.getLong(1);
        internal.fromDataType = cursor.getInt(2);
        internal.fromTaskId = cursor.getLong(3);
        internal.fromMfId = cursor.getLong(4);
        internal.toTaskId = cursor.getLong(5);
        internal.toMfId = cursor.getLong(6);
        internal.isDeleted = cursor.getInt(7) != 0;
        internal.relationType = cursor.getInt(8);
        internal.createTime = cursor.getLong(9);
        internal.updateTime = cursor.getLong(10);
        internal.noSendMsg = cursor.getInt(11);
        // action_type is narrowed to a byte, so stored values outside -128..127 wrap; for example,
        // 200 reads back as -56.
        internal.action = (byte) cursor.getInt(12);
        internal.syncState = cursor.getInt(13);
        return internal;
    }

    /***
     * 根据任务ID判断是否存在任务关系
     *
     * @param taskId  任务ID
     */
    public ReturnData<Boolean> isTaskRelevance(long taskId) {
        ReturnData<Boolean> returnData = new ReturnData<Boolean>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbManager.getReadableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null");
                returnData.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return returnData;
            }

            // taskId is a long, so concatenation yields a numeric literal; for taskId 42 this
            // gives "is_deleted=0 AND relation_type=0 AND (from_tid=42 OR to_tid=42)", matching
            // the task on either side of a link.
            String selection = "is_deleted=0 AND relation_type=0 AND (from_tid=" + taskId
                    + " OR to_tid=" + taskId + ")";

            cursor = db.query("task_relevance",
                    QUERY_COLUMNS,
                    selection,
                    null,
                    null,
                    null,
                    "create_time ASC");

            List<TaskRelevanceInternal> internalList = new ArrayList<TaskRelevanceInternal>();
            // A fresh cursor sits before the first row, so the first moveToNext lands on row 0 and
            // the loop ends after the last row.
            while (cursor.moveToNext()) {
                TaskRelevanceInternal internal = getInternal(cursor);
                internalList.add(internal);
            }

            LogUtil.i(TAG, "get task relevance success: count = %d", internalList.size());
            // One row gives true and zero rows give false, both with CODE_SUCCESS; two or more
            // rows set an error code and leave the data unset.
            if (internalList.size() == 1) {
                returnData.setCode(ErrCode.CODE_SUCCESS);
                returnData.setData(true);
            } else if (internalList.size() == 0) {
                returnData.setCode(ErrCode.CODE_SUCCESS);
                returnData.setData(false);
            } else {
                LogUtil.w(TAG, "get task relevance count wrong");
                returnData.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get  task relevance exception: %s", e.getMessage());
            // Any exception from the query or row mapping is reported as CODE_LOCAL_SQL_EXCEPTION
            // instead of propagating.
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


    /***
     * 根据任务ID获取任务关系
     *
     * @param taskId  任务ID
     */
    public ReturnData<TaskRelevance> getTaskRelevance(long taskId) {
        ReturnData<TaskRelevance> returnData = new ReturnData<TaskRelevance>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbManager.getReadableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null");
                returnData.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return returnData;
            }

            // Unlike isTaskRelevance, there is no relation_type filter, so links of every type
            // count toward the row total.
            String selection = "is_deleted=0 AND (from_tid=" + taskId + " OR to_tid=" + taskId + ")";

            cursor = db.query("task_relevance",
                QUERY_COLUMNS,
                selection,
                null,
                null,
                null,
                "create_time ASC");

            List<TaskRelevanceInternal> internalList = new ArrayList<TaskRelevanceInternal>();
            while (cursor.moveToNext()) {
                TaskRelevanceInternal internal = getInternal(cursor);
                internalList.add(internal);
            }

            LogUtil.i(TAG, "get task relevance success: count = %d", internalList.size());
            // Only a single match is returned; the internal row can be stored directly because
            // setData takes a TaskRelevance. Zero rows and several rows both end in the error
            // branch, so a task with one link of each of two types yields no data.
            if (internalList.size() == 1) {
                returnData.setCode(ErrCode.CODE_SUCCESS);
                returnData.setData(internalList.get(0));
            } else {
                LogUtil.w(TAG, "get task relevance count wrong");
                returnData.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get  task relevance exception: %s", e.getMessage());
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
}
