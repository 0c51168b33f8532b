/*
 * Keeps local SQLite records of which members follow which task in the task_attention table, using
 * is_deleted for soft removal and sync_state to mark rows still to be sent. save, delete and
 * onMemberQuitMf stamp update_time and an action_type on local changes, while saveInternalList
 * upserts given entities keyed on task_id plus member_id. getUnSyncedList reads pending rows
 * grouped per task and action, and getBatchInternal turns each group into a batch. Every method
 * that touches the database gets its own handle from dbManager, returns it through dbManager.close
 * in finally, and turns exceptions into CODE_LOCAL_SQL_EXCEPTION. The uuid-based lookups and the
 * generic update and delete are refused with CODE_LOCAL_NOT_SUPPORT_OPERATION.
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
import com.sellelor.tasksdk.core.entity.internal.TaskAttentionBatchInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskAttentionInternal;
import com.sellelor.tasksdk.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 任务关注/取消关注信息的本地维护。<br/>
 * </p>
 */
public class TaskAttentionDAO extends SyncDAO<TaskAttentionInternal> {

    private static final String TAG = TaskAttentionDAO.class.getSimpleName();

    /**
     * The order of these columns is the order of the indices that getInternal reads, from 0
     * (internal_id) through 7 (sync_state). Reordering or inserting a column here means changing
     * every index there, and querySingle also passes this array directly to db.query.
     */
    private static final String[] QUERY_COLUMNS = { "internal_id", "task_id", "member_id",
            "is_deleted", "update_time", "no_send_msg", "action_type",
            "sync_state" };

    /**
     * Binds the base DAO to the task_attention table and passes this class's tag to it. The raw
     * SQL in getUnSyncedList and onMemberQuitMf repeats the table name literally, so renaming it
     * here alone is not enough.
     */
    protected TaskAttentionDAO(DBManager dbManager) {
        super(dbManager, "task_attention");
        setTAG(TAG);
    }

    @Override
    protected String[] getQueryColumns() {
        return QUERY_COLUMNS;
    }

    /**
     * Maps one row queried with QUERY_COLUMNS by column position, not by name. is_deleted becomes
     * true for any non-zero value, and action_type is narrowed to a byte, so only its low eight
     * bits survive.
     */
    @Override
    public TaskAttentionInternal getInternal(Cursor cursor) {
        TaskAttentionInternal object = new TaskAttentionInternal();
        object.ttId = cursor.getLong(0);
        object.internalTaskId = cursor.getLong(1);
        object.memberId = cursor.getLong(2);
        object.isDeleted = (0 != cursor.getInt(3));
        object.updateTime = cursor.getLong(4);
        object.noSendMsg = cursor.getInt(5);
        object.action = (byte) cursor.getInt(6);
        object.syncState = cursor.getInt(7);
        return object;
    }


    /**
     * Parses one row of the grouped query in getUnSyncedList, whose columns are task_id,
     * action_type, max_update_time and the comma-joined "internal_id:member_id" list. Returns null
     * instead of a batch when the list is empty or no entry survives parsing, and the caller skips
     * those rows.
     */
    public TaskAttentionBatchInternal getBatchInternal(Cursor cursor) {
        TaskAttentionBatchInternal batchInternal = new TaskAttentionBatchInternal();
        batchInternal.internalTaskId = cursor.getLong(0);
        batchInternal.action = (byte) cursor.getInt(1);
        batchInternal.updateTime = cursor.getLong(2);
        String memberStr = cursor.getString(3);
        if (TxtUtil.isEmpty(memberStr)) {
            LogUtil.w(TAG, "invalid memberStr empty, taskId: %d", batchInternal.internalTaskId);
            return null;
        }

        // group_concat joins with a comma by default, so splitting on "," recovers the single
        // "internal_id:member_id" pairs built in the inner select.
        String[] memberStrArray = memberStr.split(",");
        if (memberStrArray.length <= 0) {
            LogUtil.w(TAG, "invalid memberStrArray empty, taskId: %d, memberStr: %s", batchInternal.internalTaskId, memberStr);
            return null;
        }

        List<TaskAttentionInternal> attenMemList = new ArrayList<>(memberStrArray.length); // 预设个数
        for (String s : memberStrArray) {
            // 每项格式为 "internal_id:member_id"
            String[] idList = s.split(":");
            // Entries without a colon are skipped silently. Only the first two parts are read, so
            // any extra ":" segment is ignored.
            if (idList.length < 2)
                continue;
            TaskAttentionInternal attenMem = new TaskAttentionInternal();
            attenMem.ttId = StrUtil.stringToLong(idList[0], 0L);
            attenMem.memberId = StrUtil.stringToLong(idList[1], 0L);
            // Keeps an entry only when its internal id is non-zero and its member id is positive.
            // For example, "12:5,abc,7:0" yields just ttId 12 with member 5: "abc" has no colon,
            // and "7:0" fails the member check.
            if (attenMem.ttId != 0 && attenMem.memberId > 0) {
                attenMemList.add(attenMem);
            }
        }
        // A group where every entry was dropped is treated the same as an empty list, so no batch
        // is ever returned without members.
        if (attenMemList.size() <= 0) {
            LogUtil.w(TAG, "invalid attenMemList empty, taskId: %d, memberStr : %s", batchInternal.internalTaskId, memberStr);
            return null;
        }
        batchInternal.attenMemList = attenMemList;
        return batchInternal;
    }

    /**
     * Inserts one live attention row per member of the task inside a single transaction, each row
     * with a newly generated internal_id. Despite the parameter name, isDeleted only selects the
     * sync_state (DATA_SYNC_NOT when true, DATA_SYNC_OVER otherwise). is_deleted itself is always
     * written as false.
     */
    public ReturnData save(long taskId, long[] memberIds, boolean isDeleted, boolean noSendMsg) {
        ReturnData data = new ReturnData();
        SQLiteDatabase db = null;
        try {
            db = dbManager.getWritableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null");
                // This return happens before beginTransaction, and because db is null the finally
                // block skips endTransaction.
                return data.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }

            db.beginTransaction();

            int successCount = 0;
            ContentValues values = new ContentValues();
            // A null memberIds array throws here and is reported as CODE_LOCAL_SQL_EXCEPTION. An
            // empty array commits nothing and returns success with count 0.
            for (long memberId : memberIds) {
                final long currentTime = DateUtil.getCurrentTimeMillis();

                // 内部ID
                long internalId = DBUtil.genLocalInternalId();
                values.put("internal_id", internalId);
                values.put("task_id", taskId);
                values.put("member_id", memberId);
                values.put("is_deleted", Constants.COMMON_FALSE_INT);
                values.put("no_send_msg", noSendMsg ? 1 : 0);
                values.put("action_type", Constants.DATA_ACTION_BATCH_ADD);
                values.put("sync_state", isDeleted ? Constants.DATA_SYNC_NOT : Constants.DATA_SYNC_OVER);
                values.put("update_time", currentTime);

                // CONFLICT_REPLACE makes a row that collides with an existing one on a unique
                // constraint replace it instead of failing the insert.
                long ret = db.insertWithOnConflict(this.tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (ret == -1) {
                    data.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
                    LogUtil.w(TAG, "update data failed for userid = %d, memberIds = %s", taskId, StrUtil.longArrayToStr(memberIds));
                    // Returning before setTransactionSuccessful makes the endTransaction in
                    // finally roll back every row inserted earlier in the loop, so the call either
                    // stores all members or none.
                    return data;
                }
                // Clearing happens only after a successful insert. Every key is put again on the
                // next pass, so no value carries over between members.
                values.clear();
                successCount++;
            }
            db.setTransactionSuccessful();
            data.setCode(ErrCode.CODE_SUCCESS).setData(successCount);
            LogUtil.i(TAG, "update data success, taskid = %d, memIds = %s, resultCount: %d", taskId, StrUtil.longArrayToStr(memberIds), successCount);
        } catch (Exception e) {
            LogUtil.e(TAG, "update data exception: %s", e.getMessage());
            data.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (db != null) {
                db.endTransaction();

                dbManager.close(db);
            }
        }

        return data;
    }

    /**
     * Soft-deletes the (task, member) rows: is_deleted goes to true, sync_state to DATA_SYNC_NOT,
     * action_type to the caller's action, and update_time to the current time. The rows stay in
     * the table, so the sync query can still pick them up.
     */
    public ReturnData delete(long taskId, long[] memberIds, int action) {
        ReturnData data = new ReturnData();
        SQLiteDatabase db = null;
        try {
            String memIds = StrUtil.longArrayToStr(memberIds);
            db = dbManager.getWritableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null, taskid = %d, memId = %s", taskId, memIds);
                return data.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
            db.beginTransaction();
            int successCount = 0;
            ContentValues values = new ContentValues();

            // The same ContentValues is reused, and each pass overwrites all four keys, so only
            // update_time differs between members.
            for (long memberId : memberIds) {
                values.put("action_type", action);
                values.put("is_deleted", Constants.COMMON_TRUE_INT);
                values.put("sync_state", Constants.DATA_SYNC_NOT);
                values.put("update_time", DateUtil.getCurrentTimeMillis());

                String whereClause = "task_id" + "= ?" + " AND " + "member_id" + " = ?";
                String[] whereArgs = { String.valueOf(taskId), String.valueOf(memberId) };

                int ret = db.update(this.tableName, values, whereClause, whereArgs);
                // A member with no matching row is logged and skipped. The transaction is still
                // committed, and the final code is set to success, which replaces the
                // operate-failed code set here. For example, three members where one has no row
                // return success with data 2.
                if (ret <= 0) {
                    data.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
                    LogUtil.w(TAG, "del attention failed for taskid = %d, memberId = %d", taskId, memberId);
                    continue;
                } else  {
                    successCount += ret;
                }
            }
            db.setTransactionSuccessful();
            data.setCode(ErrCode.CODE_SUCCESS).setData(successCount);
            LogUtil.i(TAG, "del data success, taskid = %d, memIds = %s, count: %d", taskId, memIds, successCount);
        } catch (Exception e) {
            LogUtil.e(TAG, "update data exception: %s", e.getMessage());
            data.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (db != null) {
                db.endTransaction();
                dbManager.close(db);
            }
        }
        return data;
    }

    /**
     * Removal is only possible by task and member ids, through the overload above. A uid is
     * refused and the table is not touched.
     */
    @Override
    public ReturnData delete(String uid) {
        LogUtil.e(TAG, "not support this method, uid: %s", uid);
        return new ReturnData<>(ErrCode.CODE_LOCAL_NOT_SUPPORT_OPERATION);
    }

    @Override
    public ReturnData update(String uuid, ContentValues contentValues) {
        LogUtil.e(TAG, "not support this method, uid: %s", uuid);
        return new ReturnData<>(ErrCode.CODE_LOCAL_NOT_SUPPORT_OPERATION);  // 不支持这种方式的更新，仅支持通过信息保存的方式更新。
    }

    /**
     * Upserts each entity by its (internalTaskId, memberId) pair: when a row exists it is updated
     * with DBUtil.getInternalUpdateValues, otherwise it is inserted with getInternalInsertValues.
     * Rows that fail are logged and left out of the count, but the rest are still committed, so
     * the returned count can be lower than dataList.size().
     */
    @Override
    public ReturnData saveInternalList(List<TaskAttentionInternal> dataList, boolean isSyncSelf) {
        ReturnData data = new ReturnData();
        // A list that TxtUtil.isEmpty reports as empty is rejected as CODE_PARAM_ERROR before any
        // database handle is taken.
        if (TxtUtil.isEmpty(dataList)) {
            LogUtil.w(TAG, "save internal list failed, invalid param of dataList empty");
            return data.setCode(ErrCode.CODE_PARAM_ERROR).setMessage("invalid param of datalist empty");
        }
        SQLiteDatabase db = null;
        try {

            db = dbManager.getWritableDatabase();
            if (db == null) {
                data.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                LogUtil.w(TAG, "unexpected db null");
                return data;
            }

            db.beginTransaction();
            int successCount = 0;
            for (TaskAttentionInternal attentionInternal : dataList) {
                String whereClause = "task_id" + " = ?" + " AND " + "member_id" + " = ?";
                String[] whereArgs = {String.valueOf(attentionInternal.internalTaskId), String.valueOf(attentionInternal.memberId)};
                boolean exist = false;
                // The existence check runs on the same handle inside the open transaction, so rows
                // inserted earlier in this loop count as existing. A duplicate pair later in the
                // list therefore becomes an update.
                Cursor cursor = db.rawQuery("select " + "internal_id" + " from " + this.tableName + " where " + whereClause, whereArgs);
                if (cursor.getCount() > 0) {
                    exist = true;
                }
                // The cursor is closed before the write so it is not left open across the update
                // or insert. It is not inside its own finally, though, so an exception from
                // getCount skips this close.
                cursor.close();
                if (exist) {
                    int ret = db.update(this.tableName, DBUtil.getInternalUpdateValues(attentionInternal), whereClause, whereArgs);
                    if (ret <= 0) {
                        LogUtil.w(TAG, "update row failed: %s", attentionInternal);
                    } else {
                        successCount++;
                    }
                } else {
                    long ret = db.insert(this.tableName, null, DBUtil.getInternalInsertValues(attentionInternal));
                    if (ret < 0) {
                        LogUtil.w(TAG, "insert row failed : %s", attentionInternal);
                        continue;
                    }
                    successCount++;
                }
            }
            db.setTransactionSuccessful();
            data.setCode(ErrCode.CODE_SUCCESS).setData(successCount);
            LogUtil.i(TAG, "save data list success, dataList.size: %d, success count: %d", dataList.size(), successCount);
        } catch (Exception e) {
            LogUtil.e(TAG, "save data list exception: %s", e.getMessage());
            data.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (db != null) {
                db.endTransaction();
                dbManager.close(db);
            }
        }

        return data;
    }

    @Override
    public ReturnData<TaskAttentionInternal> querySingle(String uuid) {
        LogUtil.e(TAG, "not support this method, uid: %s", uuid);
        return new ReturnData<>(ErrCode.CODE_LOCAL_NOT_SUPPORT_OPERATION);
    }

    /**
     * Looks up the row for one task and member, reading only the first match found by moveToFirst.
     * A miss is reported as CODE_LOCAL_DATA_NOT_EXIST, not as an error, and data is left unset in
     * that case.
     */
    public ReturnData<TaskAttentionInternal> querySingle(long taskId, long memberId) {
        ReturnData<TaskAttentionInternal> data = new ReturnData<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbManager.getReadableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null, taskid = %d", taskId);
                return data.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
            final String selection = "task_id" + "= ?" + " AND " + "member_id" + "= ?";
            String[] selectionArgs = { String.valueOf(taskId), String.valueOf(memberId) };
            cursor = db.query(this.tableName, QUERY_COLUMNS, selection, selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                TaskAttentionInternal internal = getInternal(cursor);
                data.setCode(ErrCode.CODE_SUCCESS).setData(internal);
                LogUtil.i(TAG, "get TaskAttentionInternal success, taskid = %d, memId = %d", taskId, memberId);
            } else {
                LogUtil.i(TAG, "TaskAttentionInternal not found by taskid = %d, memId = %d", taskId, memberId);
                data.setCode(ErrCode.CODE_LOCAL_DATA_NOT_EXIST);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get TaskAttentionInternal exception: %s", e.getMessage());
            data.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                dbManager.close(db);
        }
        return data;
    }


    /**
     * 查询任务关注成员id
     */
    public ReturnData<long[]> queryTaskAttentionIds(long taskId) {
        ReturnData<long[]> ret = new ReturnData<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbManager.getReadableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null, taskid = %d", taskId);
                return ret.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
            // The literal "is_deleted = 0" restricts the result to live attention, so members
            // soft-deleted by delete or onMemberQuitMf are excluded.
            final String selection = "task_id" + "= ?" + " AND " + "is_deleted" + " = " + 0;
            String[] selectionArgs = { String.valueOf(taskId)};
            String[] col = { "member_id" };
            cursor = db.query(this.tableName, col, selection, selectionArgs, null, null, null);
            // The array is sized from the cursor count before iterating. A task with no live rows
            // therefore yields a zero-length array with CODE_SUCCESS, never null data.
            long[] ids = new long[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext()) {
                ids[index] = cursor.getLong(0);
                index++;
            }
            ret.setCode(ErrCode.CODE_SUCCESS).setData(ids);
            LogUtil.i(TAG, "get queryTaskAttentionIds success, taskid = %d, memberIds = %s", taskId, StrUtil.longArrayToStr(ids));
        } catch (Exception e) {
            LogUtil.e(TAG, "get queryTaskAttentionIds exception: %s", e.getMessage());
            ret.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                dbManager.close(db);
        }

        return ret;
    }

    /**
     * 查询被成员关注的所有任务taskId
     */
    public ReturnData<long[]> queryTaskIds(long memberId) {
       ReturnData<long[]> ret = new ReturnData<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbManager.getReadableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null, userId = %d", memberId);
                return ret.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }

            final String selection = "member_id" + "= ?" + " AND " + "is_deleted" + " = " + 0;
            String[] selectionArgs = { String.valueOf(memberId)};
            String[] col = { "task_id" };
            cursor = db.query(this.tableName, col, selection, selectionArgs, null, null, null);
            long[] taskIds = new long[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext()) {
                taskIds[index] = cursor.getLong(0);
                index++;
            }
            ret.setCode(ErrCode.CODE_SUCCESS).setData(taskIds);
            LogUtil.i(TAG, "get queryTaskIds success, userId = %d, taskIds = %s", memberId, StrUtil.longArrayToStr(taskIds));
        } catch (Exception e) {
            LogUtil.e(TAG, "get queryTaskIds exception: %s", e.getMessage());
            ret.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                dbManager.close(db);
        }

        return ret;
    }

    /**
     * 成员退出 mfId 对应的任务列表，置为取消关注
     */
    public ReturnData<Integer> onMemberQuitMf(long mfId, long memberId) {
        ReturnData<Integer> data = new ReturnData<>();
        int resultCount = 0;
        SQLiteDatabase db = null;
        try {
            db = dbManager.getWritableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null");
                return data.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }

            // The argument order must follow the placeholders in whereClause: mfId fills the
            // subquery's mf_id = ?, and memberId fills member_id = ?.
            String[] selectionArgs = { String.valueOf(mfId), String.valueOf(memberId)};

            final ContentValues values = new ContentValues();
            values.put("is_deleted", Constants.COMMON_TRUE_INT);
            values.put("sync_state", Constants.DATA_SYNC_OVER);
            values.put("update_time", DateUtil.getCurrentTimeMillis());
            values.put("action_type", Constants.DATA_ACTION_BATCH_DEL);

            // The subquery compares task_id against task.internal_id, so this relies on task_id in
            // this table holding the task's internal id.
            String whereClause = "task_id" + " in (select " + "internal_id" + " from " + "task" + " where " + "mf_id" + " = ?" + ") AND " + "member_id" + "= ?";

            resultCount = db.update(this.tableName, values, whereClause, selectionArgs);
            data.setCode(ErrCode.CODE_SUCCESS).setData(resultCount);
            LogUtil.i(TAG, "update data success, count: %d", resultCount);
        } catch (Exception e) {
            LogUtil.e(TAG, "update data exception: %s", e.getMessage());
            data.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (db != null)
                dbManager.close(db);

        }
        return data;
    }

    @Override
    public ReturnData<Long> queryInternalIdByUid(String uuid) {
        LogUtil.e(TAG, "not support this method, uid: %s", uuid);
        return new ReturnData<>(ErrCode.CODE_LOCAL_NOT_SUPPORT_OPERATION);
    }

    @Override
    public ReturnData<String> queryUidByInternalId(long internalId) {
        LogUtil.e(TAG, "not support this method, uid: %d", internalId);
        return new ReturnData<>(ErrCode.CODE_LOCAL_NOT_SUPPORT_OPERATION);
    }

    @Override
    public ReturnData<List<TaskAttentionInternal>> getUnSyncedList(long loginUserId, int count) {
        ReturnData<List<TaskAttentionInternal>> data = new ReturnData<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbManager.getReadableDatabase();
            if (db == null) {
                data.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                LogUtil.w(TAG, "unexpected db null");
                return data;
            }
            // The column array is only checked here for presence. The query below names its own
            // columns, which are the ones getBatchInternal indexes.
            String[] columns = getQueryColumns();
            if (columns == null || columns.length <= 0) {
                LogUtil.w(TAG, "invalid queryColumns empty, Do you implemented it?");
                return data.setCode(ErrCode.CODE_LOCAL_QUERY_FAILED);
            }

            // 按任务和操作类型分组，合并每组的 "internal_id:member_id" 列表
            final String sql = "select task_id, action_type, max(update_time) as max_update_time, group_concat(tt_mem) as atten_mem_list" +
                    " from (select task_id, action_type, update_time, (internal_id || ':' || member_id) as tt_mem" +
                    " from task_attention " +
                    " where update_time > ? and sync_state = ? " +
                    " order by update_time asc)" +
                    " group by task_id, action_type" +
                    " limit " + count;
            // The first placeholder, update_time > ?, is bound to loginUserId, and the second,
            // sync_state = ?, to the string "1". count is concatenated into the SQL text rather
            // than bound.
            String[] selectionArgs = { String.valueOf(loginUserId), String.valueOf(1) };
            cursor = db.rawQuery(sql, selectionArgs);

            List<TaskAttentionInternal> objList = new ArrayList<>();
            while (cursor.moveToNext()) {
                TaskAttentionInternal object = getBatchInternal(cursor);
                if (object == null)
                    continue;
                objList.add(object);
            }
            data.setCode(ErrCode.CODE_SUCCESS).setData(objList);
            LogUtil.d(TAG, "get unsynced data success: count = %d", objList.size());
        } catch (Exception e) {
            LogUtil.e(TAG, "get unsynced data exception: %s", e.getMessage());
            data.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                dbManager.close(db);
        }

        return data;
    }
}
