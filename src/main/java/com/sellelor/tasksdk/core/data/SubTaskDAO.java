/*
 * Reads and updates rows of the sub_task table, extending SyncDAO with SubTaskInternal as its row
 * type. getInternal maps one cursor row in QUERY_COLUMNS order and is reused by both
 * getSubTaskList overloads. Those return only non-deleted subtasks of one task, oldest created
 * first, and call convertUTCTimeToLocal on each row before adding it. getCompletePercent reads
 * only the is_complete column to derive an integer percentage. onMemberQuitMf sets executor_id to
 * 0 on matching subtasks of the given tasks. Every method opens its own database handle, closes it
 * and any cursor in finally, and reports failures as ErrCode values in the returned ReturnData.
 */
package com.sellelor.tasksdk.core.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.core.entity.internal.SubTaskInternal;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 子任务数据库操作
 */
public class SubTaskDAO extends SyncDAO<SubTaskInternal> {
    private static final String TAG = "SubTaskDAO";

    /**
     * getInternal reads these by position, from 0 (uid) to 13 (sync_state). The end_time column
     * fills the deadline field, and task_id fills internalTaskId.
     */
    private static final String[] QUERY_COLUMNS = {
            "uid",
            "internal_id",
            "subtask_name",
            "task_id",
            "executor_id",
            "end_time",
            "is_complete",
            "is_deleted",
            "create_time",
            "complete_time",
            "update_time",
            "no_send_msg",
            "action_type",
            "sync_state"
    };

    protected SubTaskDAO(DBManager dbManager) {
        super(dbManager, "sub_task");
        setTAG(TAG);
    }

    @Override
    protected String[] getQueryColumns() {
        return QUERY_COLUMNS;
    }

    @Override
    public SubTaskInternal getInternal(Cursor cursor) {
        SubTaskInternal internal = new SubTaskInternal();
        internal.uid = cursor.getString(0);
        internal.internalId = cursor.getLong(1);
        internal.subtaskName = cursor.getString(2);
        internal.internalTaskId = cursor.getLong(3);
        internal.executorId = cursor.getLong(4);
        internal.deadline = cursor.getLong(5);
        // Any nonzero stored integer counts as true for both flags.
        internal.isComplete = cursor.getInt(6) == 0 ? false : true;
        internal.isDeleted = cursor.getInt(7) == 0 ? false : true;
        internal.createTime = cursor.getLong(8);
        internal.completeTime = cursor.getLong(9);
        internal.updateTime = cursor.getLong(10);
        internal.noSendMsg = cursor.getInt(11);
        internal.action = (byte) cursor.getInt(12);
        internal.syncState = cursor.getInt(13);
        return internal;
    }

    /**
     * 根据任务内部id查询其对应的所有子任务
     */
    public ReturnData<List<SubTask>> getSubTaskList(long taskInternalId) {
        ReturnData<List<SubTask>> retData = new ReturnData<List<SubTask>>();
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = dbManager.getReadableDatabase();
            if (db != null) {
                // The task id is a long concatenated into the text, so it adds only digits and an
                // optional minus sign. No selection arguments are passed.
                String selection = "is_deleted= 0" + " AND " + "task_id" + "=" + taskInternalId;
                String orderBy = "create_time" + " ASC";
                cursor = db.query("sub_task", QUERY_COLUMNS, selection, null, null, null, orderBy);
                List<SubTask> dataList = new ArrayList<SubTask>();
                while (cursor.moveToNext()) {
                    SubTaskInternal internal = getInternal(cursor);
                    // Conversion is done on each object before it is added, so the list holds only
                    // converted rows.
                    internal.convertUTCTimeToLocal();
                    dataList.add(internal);
                }
                // A task with no live subtasks, or an id that matches nothing, returns success
                // with an empty list.
                retData.setCode(ErrCode.CODE_SUCCESS).setData(dataList);
                LogUtil.i(TAG, "get unsynced mf success: count = %d", dataList.size());
            } else {
                LogUtil.w(TAG, "unexpected db null");
                retData.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get unsynced mf exception: %s", e.getMessage());
            retData.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbManager.close(db);
            }
        }
        return retData;
    }

    /**
     * 根据任务uid查询其对应的所有子任务
     */
    public ReturnData<List<SubTask>> getSubTaskList(String taskUid) {
        // Same query as the overload above, but the task's internal id is looked up by its uid in
        // the task table, and the uid is bound as a selection argument.
        ReturnData<List<SubTask>> retData = new ReturnData<List<SubTask>>();
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = dbManager.getReadableDatabase();
            if (db != null) {
                // The subquery finds task rows by uid. If no task has that uid, nothing matches
                // and the result is success with an empty list. If several task rows share the
                // uid, the subtasks of all of them are returned.
                String selection = "is_deleted= 0" + " AND " + "task_id" + " in (select " + "internal_id" + " from " + "task" + " where " + "uid" + " = ?" + ")";
                String[] selectionArgs = new String[]{taskUid};
                String orderBy = "create_time" + " ASC";
                cursor = db.query("sub_task", QUERY_COLUMNS, selection, selectionArgs, null, null, orderBy);
                List<SubTask> dataList = new ArrayList<SubTask>();
                while (cursor.moveToNext()) {
                    SubTaskInternal internal = getInternal(cursor);
                    internal.convertUTCTimeToLocal();
                    dataList.add(internal);
                }
                retData.setCode(ErrCode.CODE_SUCCESS).setData(dataList);
                LogUtil.i(TAG, "get unsynced mf success: count = %d", dataList.size());
            } else {
                LogUtil.w(TAG, "unexpected db null");
                retData.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get unsynced mf exception: %s", e.getMessage());
            retData.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbManager.close(db);
            }
        }
        return retData;
    }

    /**
     * 获取指定taskId的完成进度
     */
    public ReturnData<Integer> getCompletePercent(long innerTaskId) {
        ReturnData<Integer> retData = new ReturnData<Integer>();
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = dbManager.getReadableDatabase();
            if (db != null) {
                // Uses the same filter as getSubTaskList(long). The ordering has no effect on the
                // counts.
                String selection = "is_deleted= 0" + " AND " + "task_id" + "=" + innerTaskId;
                String orderBy = "create_time" + " ASC";
                String[] columns = new String[]{"is_complete"};
                cursor = db.query("sub_task", columns, selection, null, null, null, orderBy);
                int completeSubTasks = 0;
                int incompleteSubTasks = 0;
                while (cursor.moveToNext()) {
                    // A nonzero stored value counts as complete, matching getInternal.
                    boolean isComplete = cursor.getInt(0) == 0 ? false : true;
                    if (isComplete) {
                        completeSubTasks += 1;
                    } else {
                        incompleteSubTasks += 1;
                    }
                }
                int percent = 0;
                // Checking for at least one completed subtask also avoids dividing by zero when
                // the task has no live subtasks. Integer division truncates: 1 of 3 complete gives
                // 100/3 = 33, and 2 of 3 gives 200/3 = 66.
                if (completeSubTasks > 0) {
                    percent = completeSubTasks * 100 / (completeSubTasks + incompleteSubTasks);
                }
                // The result is always between 0 and 100, and reaches 100 only when every counted
                // subtask is complete.
                retData.setCode(ErrCode.CODE_SUCCESS).setData(percent);
                LogUtil.i(TAG, "get percent success: percent = %d", percent);
            } else {
                LogUtil.w(TAG, "unexpected db null");
                retData.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get percent exception: %s", e.getMessage());
            retData.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbManager.close(db);
            }
        }
        return retData;
    }

    /**
     * 子任务执行者退出某个MF时，将这些MF下所有执行者为该用户的子任务中的执行者置为0
     *
     * @param smartMF2InnerTaskIdsMap 指定的MF对应任务的内部id
     * @param oprUid                  待更新的被执行者id
     * @return 受影响的数据数
     */
    public ReturnData<Integer> onMemberQuitMf(long[] smartMF2InnerTaskIdsMap, long oprUid) {
        ReturnData<Integer> returnData = new ReturnData<Integer>();
        SQLiteDatabase db = null;

        try {
            db = dbManager.getWritableDatabase();
            if (db != null) {
                // 更新条件
                String strMap = StrUtil.longArrayToStr(smartMF2InnerTaskIdsMap);
                // The task ids are inlined as text produced by StrUtil.longArrayToStr from the
                // long array. Only the executor id is bound as an argument.
                String whereClause = "task_id" + " in (" + strMap + ")";
                whereClause += " AND " + "executor_id" + " = ?";

                String[] whereArgs = new String[]{String.valueOf(oprUid)};

                // 待更新的字段
                ContentValues values = new ContentValues();
                // Besides clearing the executor, the update stamps update_time with the current
                // millis from DateUtil, marks the row with the executor-update action, and sets
                // sync_state to Constants.DATA_SYNC_OVER.
                values.put("executor_id", 0);
                values.put("sync_state", Constants.DATA_SYNC_OVER);
                values.put("update_time", DateUtil.getCurrentTimeMillis());
                values.put("action_type", Constants.DATA_ACTION_UP_EXECUTOR);

                // tableName comes from the base class and is "sub_task" here. update returns the
                // number of matched rows, and a count of 0 still gives CODE_SUCCESS.
                int resultCount = db.update(tableName, values, whereClause, whereArgs);
                returnData.setCode(ErrCode.CODE_SUCCESS).setData(resultCount);
                LogUtil.i(TAG, "update data success, count: %d", resultCount);
            } else {
                LogUtil.w(TAG, "unexpected db null");
                returnData.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "update data exception: %s", e.getMessage());
            returnData.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (db != null) {
                dbManager.close(db);
            }
        }
        return returnData;
    }

}
