/*
 * Stores and reads notification rows for tasks in a local SQLite table. Each row is turned into a
 * NotifyInternal, and every outcome is reported through a ReturnData code rather than by throwing.
 * Each public method takes its own database handle from the DBManager and runs either one query or
 * one batch of writes. A finally block then closes the cursor and hands the handle back through
 * dbManager.close. Reads go through getInternal, which depends on the column order fixed in
 * QUERY_COLUMNS. Writes either flag rows as deleted, remove rows outright, upsert a batch inside a
 * transaction, or patch single columns while setting sync_state and update_time.
 */
package com.sellelor.tasksdk.core.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.NumberUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * DAO for notification rows, built on SyncDAO; dbManager and tableName used throughout are
 * inherited rather than declared here.
 */
public class NotifyDAO extends SyncDAO<NotifyInternal> {
    private static final String TAG = "NotifyDAO";
    /**
     * Column list shared by every full-row read. getInternal reads by position, so index 0 is uid
     * and index 19 is sync_state, and inserting or reordering a name here shifts every field it
     * fills.
     */
    private static final String[] QUERY_COLUMNS = new String[]{
            "uid", "internal_id", "data_id", "data_type",
            "data_sub_id", "data_sub_type", "action", "msg_type",
            "data_content", "mf_id", "conv_id",
            "operate_user_id", "operate_user_name", "is_deleted",
            "msg_state", "unread_count", "create_time",
            "update_time", "action_type", "sync_state"
    };

    /**
     * Passes the table name to the superclass. getNotifyList names notify_msg directly instead of
     * using tableName, so a rename must touch both places.
     */
    public NotifyDAO(DBManager dbManager) {
        super(dbManager, "notify_msg");
        setTAG(TAG);
    }

    @Override
    protected String[] getQueryColumns() {
        return QUERY_COLUMNS;
    }

    /**
     * Maps the cursor's current row to a new NotifyInternal by column index, so the cursor must
     * have been queried with QUERY_COLUMNS in that order and already moved onto a row. Integer
     * columns stored into byte fields are narrowed, so a stored 200 comes back as -56. is_deleted
     * becomes true for any nonzero value, and action_type goes through setAction rather than a
     * field write.
     */
    @Override
    public NotifyInternal getInternal(Cursor c) {
        NotifyInternal data = new NotifyInternal();

        data.uid = c.getString(0);
        data.internalId = c.getLong(1);
        data.internalTaskId = c.getLong(2);
        data.dataType = (byte) c.getInt(3);
        data.dataSubId = c.getLong(4);
        data.dataSubType = (byte) c.getInt(5);
        data.dataAction = (byte) c.getInt(6);
        data.msgType = (byte) c.getInt(7);
        data.dataContent = c.getString(8);

        data.internalMfId = c.getLong(9);
        data.convId = c.getLong(10);
        data.operateUserId = c.getLong(11);
        data.operateUserName = c.getString(12);
        data.isDeleted = c.getInt(13) != 0;
        data.msgState = (byte) c.getInt(14);
        data.unreadCount = c.getInt(15);
        data.createTime = c.getLong(16);
        data.updateTime = c.getLong(17);
        data.setAction((byte) c.getInt(18));
        data.syncState = c.getInt(19);

        return data;
    }

    /**
     * Lists notifications for one task, matched on data_id, skipping rows flagged deleted, ordered
     * by create_time. Zero or negative arguments switch off their filter, so getNotifyList(id, 0,
     * 0, 0, 0, false) returns every live row for the task, newest first. Unlike the
     * queryNotifyList methods, each row has convertUTCTimeToLocal applied before it is returned,
     * and the list holds NotifyInternal instances typed as Notify.
     */
    public ReturnData<List<Notify>> getNotifyList(long taskId, int dataSubType, long maxSeq, long minSeq, int limit, boolean isAsc) {
        ReturnData<List<Notify>> result = new ReturnData<>();
        Cursor c = null;
        SQLiteDatabase readableDb = null;

        try {
            readableDb = dbManager.getReadableDatabase();
            if (readableDb == null) {
                LogUtil.w(TAG, "unexpected db null");
                result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return result;
            }

            StringBuilder whereClause = new StringBuilder();
            List<String> args = new ArrayList<>();

            // is_deleted is matched inline as 0, while caller values are bound through ?
            // placeholders. Each entry in args must be added in the same order as its placeholder.
            whereClause.append("is_deleted").append(" = ").append(0);

            whereClause.append(" AND ").append("data_id").append(" = ?");
            args.add(String.valueOf(taskId));

            // A dataSubType of 0 or less means rows of every sub type are returned.
            if (dataSubType > 0) {
                whereClause.append(" AND ").append("data_sub_type")
                        .append(" = ?");
                args.add(String.valueOf(dataSubType));
            }

            // maxSeq and minSeq bound create_time exclusively from below and above. For example,
            // maxSeq=100 and minSeq=200 keep only rows whose create_time lies strictly between 100
            // and 200.
            if (maxSeq > 0L) {
                whereClause.append(" AND ").append("create_time").append(" > ?");
                args.add(String.valueOf(maxSeq));
            }

            if (minSeq > 0L) {
                whereClause.append(" AND ").append("create_time").append(" < ?");
                args.add(String.valueOf(minSeq));
            }
            String orderBy = "create_time" + (isAsc ? " ASC" : " DESC");
            // A null limit string means SQLite applies no LIMIT clause.
            String limitBy = limit > 0 ? String.valueOf(limit) : null;

            c = readableDb.query("notify_msg", QUERY_COLUMNS, whereClause.toString(),
                    args.toArray(new String[args.size()]), null, null, orderBy, limitBy);

            List<Notify> dataList = new ArrayList<>();
            while (c.moveToNext()) {
                NotifyInternal data = getInternal(c);
                data.convertUTCTimeToLocal();
                dataList.add(data);
            }

            result.setCode(ErrCode.CODE_SUCCESS).setData(dataList);
            LogUtil.i(TAG, "get data list success: count = %d", dataList.size());

        } catch (Exception e) {
            LogUtil.e(TAG, "get data list exception: %s", e.getMessage());
            result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (c != null) {
                c.close();
            }
            if (readableDb != null) {
                dbManager.close(readableDb);
            }
        }
        return result;
    }

    /**
     * Counts live rows for a task whose data_sub_type is 15; rows of other sub types are not
     * counted.
     */
    public ReturnData<Integer> getNotifyCount(long taskId) {
        ReturnData<Integer> result = new ReturnData<>();
        Cursor c = null;
        SQLiteDatabase readableDb = null;
        try {
            readableDb = dbManager.getReadableDatabase();
            if (readableDb == null) {
                LogUtil.w(TAG, "unexpected db null");
                result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return result;
            }

            String selection = "is_deleted" + " = " + 0 + " AND "
                    + "data_id" + " = ?" + " AND " + "data_sub_type" + " = " + 15;
            String[] args = {String.valueOf(taskId)};
            // Passing count(*) as the only column makes the query return a single aggregate row.
            c = readableDb.query(tableName, new String[]{"count(*)"}, selection, args, null, null, null, null);

            int count = 0;
            // count(*) yields one row even when nothing matches, so count is 0 then; the guard
            // also keeps 0 if the cursor is empty.
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }

            result.setCode(ErrCode.CODE_SUCCESS).setData(count);
            LogUtil.i(TAG, "get notify count success: count = %d", count);

        } catch (Exception e) {
            LogUtil.e(TAG, "get notify count exception: %s", e.getMessage());
            result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (c != null) {
                c.close();
            }
            if (readableDb != null) {
                dbManager.close(readableDb);
            }
        }
        return result;
    }

    /**
     * Counts live rows for a task whose msg_state is below 3. This is the same msg_state filter
     * that queryNotifyList applies when isAll is true.
     */
    public ReturnData<Integer> getNotifyUnreadCount(long taskId) {
        ReturnData<Integer> result = new ReturnData<>();
        Cursor c = null;
        SQLiteDatabase readableDb = null;
        try {
            readableDb = dbManager.getReadableDatabase();
            if (readableDb == null) {
                LogUtil.w(TAG, "unexpected db null");
                result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return result;
            }

            String selection = "is_deleted" + " = " + 0 + " AND "
                    + "data_id" + " = ?" + " AND " + "msg_state" + " < "
                    + 3;
            String[] args = {String.valueOf(taskId)};
            c = readableDb.query(tableName, new String[]{"count(*)"}, selection, args, null, null, null, null);

            int count = 0;
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }

            result.setCode(ErrCode.CODE_SUCCESS).setData(count);
            LogUtil.i(TAG, "get unread count success: count = %d", count);

        } catch (Exception e) {
            LogUtil.e(TAG, "get unread count exception: %s", e.getMessage());
            result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (c != null) {
                c.close();
            }
            if (readableDb != null) {
                dbManager.close(readableDb);
            }
        }
        return result;
    }

    /**
     * Soft delete: the row stays in the table with is_deleted set, sync_state set to
     * DATA_SYNC_OVER, action_type set to DATA_ACTION_DEL and update_time refreshed, so reads that
     * filter on is_deleted stop returning it. String.valueOf turns a null uid into the text
     * "null", which matches only a row stored with that text.
     */
    @Override
    public ReturnData delete(String uid) {
        ReturnData result = new ReturnData<>();
        SQLiteDatabase writeableDb = null;
        try {
            writeableDb = dbManager.getWritableDatabase();
            if (writeableDb == null) {
                LogUtil.w(TAG, "unexpected db null, uid = %s", uid);
                result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return result;
            }

            ContentValues values = new ContentValues();
            values.put("is_deleted", Constants.COMMON_TRUE_INT);
            values.put("sync_state", Constants.DATA_SYNC_OVER);
            values.put("update_time", DateUtil.getCurrentTimeMillis());

            values.put("action_type", Constants.DATA_ACTION_DEL);

            String whereClause = "uid" + "= ?";
            String[] args = {String.valueOf(uid)};

            // update returns the number of changed rows. A result of 0 means no row has this uid,
            // and it is reported as CODE_LOCAL_DB_OPERATE_FAILED rather than success.
            int count = writeableDb.update(tableName, values, whereClause, args);
            if (count <= 0) {
                result.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
                LogUtil.w(TAG, "delete data failed for uid = %s", uid);
                return result;
            }

            // On success the data carries the uid back, not the row count.
            result.setCode(ErrCode.CODE_SUCCESS).setData(uid);
            LogUtil.i(TAG, "delete data success, uid = %s, count: %d", uid, count);

        } catch (Exception e) {
            LogUtil.e(TAG, "delete data exception: %s", e.getMessage());
            result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (writeableDb != null) {
                dbManager.close(writeableDb);
            }

        }
        return result;
    }

    /**
     * Removes rows physically rather than flagging them. Only live rows of one task with
     * sync_state 0 and create_time in the inclusive range [startTime, endTime] are affected. A
     * range matching nothing still succeeds, with data 0.
     */
    public ReturnData<Integer> deleteByTime(long taskId, long startTime, long endTime) {
        ReturnData<Integer> result = new ReturnData<>();

        SQLiteDatabase readableDb = null;
        try {
            readableDb = dbManager.getReadableDatabase();
            if (readableDb == null) {
                LogUtil.w(TAG, "unexpected db null");
                result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return result;
            }

            String whereClause = "is_deleted" + " = " + 0 + " AND "
                    + "sync_state" + " = " + 0 + " AND "
                    + "data_id" + " = ?" + " AND "
                    + "create_time" + " >= ?" + " AND " + "create_time" + " <= ?";
            String[] args = {String.valueOf(taskId), String.valueOf(startTime), String.valueOf(endTime)};
            // The number of rows removed is passed back as the result data.
            int count = readableDb.delete(tableName, whereClause, args);

            result.setCode(ErrCode.CODE_SUCCESS).setData(count);
            LogUtil.i(TAG, "delete notify count success: count = %d", count);

        } catch (Exception e) {
            LogUtil.e(TAG, "delete notify count exception: %s", e.getMessage());
            result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (readableDb != null) {
                dbManager.close(readableDb);
            }
        }
        return result;
    }

    /**
     * Inserts or updates each item by internal_id inside one transaction and returns how many
     * items were written. With isDuplicate false, items whose internal_id already exists are
     * skipped. With true, the update only touches a row whose sync_state and is_deleted are both
     * 0, so other rows keep their stored content. Example: with isDuplicate true, three items (one
     * new, one existing with sync_state 0, one existing with sync_state 1) give a count of 2.
     * Failures on single items are logged and skipped, not returned as errors.
     */
    @Override
    public ReturnData saveInternalList(List<NotifyInternal> dataList, boolean isDuplicate) {
        ReturnData result = new ReturnData<>();

        // A null or empty list is rejected before any database handle is taken, so no transaction
        // is opened.
        if (TxtUtil.isEmpty(dataList)) {
            LogUtil.w(TAG, "save internal list failed, invalid param of dataList empty");
            return result.setCode(ErrCode.CODE_PARAM_ERROR).setMessage("invalid param of datalist empty");
        }

        SQLiteDatabase writeableDb = null;

        try {
            writeableDb = dbManager.getWritableDatabase();
            if (writeableDb == null) {
                result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                LogUtil.w(TAG, "unexpected db null");
                return result;
            }

            // The transaction groups all inserts and updates. If an exception escapes the loop,
            // setTransactionSuccessful is never reached, and endTransaction in finally rolls back
            // every item written so far.
            writeableDb.beginTransaction();
            int count = 0;
            for (NotifyInternal data : dataList) {
                // 根据internalId查询数据库中是否存在相同数据
                boolean isExist;
                // The existence check looks up internal_id using the item's getDataId value, the
                // same value bound in the update's where clause below.
                Cursor c = writeableDb.rawQuery("select " + "uid" + " from " + tableName
                        + " where " + "internal_id" + " = ?", new String[]{String.valueOf(data.getDataId())});
                isExist = c.getCount() > 0;
                c.close();

                if (isExist) { // 存在
                    if (!isDuplicate) {
                        LogUtil.i(TAG, "data already exist, can't update: %s", data);
                        continue;
                    }

                    String whereClause = "internal_id" + "=?" + " AND "
                            + "sync_state" + "=?" + " AND "
                            + "is_deleted" + "=?";
                    String[] args = {String.valueOf(data.getDataId()), String.valueOf(0),
                            String.valueOf(0)};

                    ContentValues values = DBUtil.getInternalUpdateValues(data);

                    int row = writeableDb.update(tableName, values, whereClause, args);
                    // The row was found just above, so zero here means it did not meet the
                    // sync_state and is_deleted condition. It is skipped without counting.
                    if (row <= 0) {
                        LogUtil.w(TAG, "update row failed: %s", data);
                        continue;
                    }

                    ++count;
                } else { // 不存在
                    ContentValues values = DBUtil.getInternalInsertValues(data);

                    long rowId = writeableDb.insert(tableName, null, values);
                    // insert returns -1 on failure instead of throwing, so the item is only logged
                    // and not counted.
                    if (rowId < 0) {
                        LogUtil.w(TAG, "insert row failed : %s", data);
                        continue;
                    }

                    ++count;
                }

            }
            writeableDb.setTransactionSuccessful();

            result.setCode(ErrCode.CODE_SUCCESS).setData(count);
            LogUtil.i(TAG, "save data list success, dataList.size: %d, success count: %d", dataList.size(), count);

        } catch (Exception e) {
            LogUtil.e(TAG, "save data list exception: %s", e.getMessage());
            result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            // endTransaction must run before the handle is returned; it commits only when
            // setTransactionSuccessful was reached.
            if (writeableDb != null) {
                writeableDb.endTransaction();
                dbManager.close(writeableDb);
            }
        }
        return result;
    }

    /**
     * Returns full rows whose sync_state is 1 and whose uid is in the given list, oldest
     * update_time first. The uids are not bound as parameters; they are written into the IN clause
     * as text produced by StrUtil.listToStr. Only the sync_state value is a bound argument.
     */
    public ReturnData<List<NotifyInternal>> queryUnSyncedList(List<String> uidList) {
        ReturnData<List<NotifyInternal>> result = new ReturnData<>();

        // A null or empty list fails with CODE_PARAM_ERROR before the IN clause is built.
        if (TxtUtil.isEmpty(uidList)) {
            LogUtil.w(TAG, "invalid param of uidList empty");
            return result.setCode(ErrCode.CODE_PARAM_ERROR);
        }

        Cursor c = null;
        SQLiteDatabase readableDb = null;
        try {
            readableDb = dbManager.getReadableDatabase();
            if (readableDb == null) {
                LogUtil.w(TAG, "unexpected db null");
                result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return result;
            }

            String whereClause = "sync_state" + "= ?"
                    + " AND " + "uid" + " in (" + StrUtil.listToStr(uidList) + ")";
            String[] args = new String[]{String.valueOf(1)};

            c = readableDb.query(tableName, getQueryColumns(), whereClause, args, null, null,
                    "update_time" + " ASC", null);

            List<NotifyInternal> dataList = new ArrayList<>();
            while (c.moveToNext()) {
                NotifyInternal data = getInternal(c);
                if (data == null) {
                    continue;
                }

                dataList.add(data);
            }

            result.setCode(ErrCode.CODE_SUCCESS).setData(dataList);
            LogUtil.i(TAG, "get unsynced data success: count = %d", dataList.size());

        } catch (Exception e) {
            LogUtil.e(TAG, "get unsynced data exception: %s, params: %s", e.getMessage(), StrUtil.listToStr(uidList));
            result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (c != null) {
                c.close();
            }
            if (readableDb != null) {
                dbManager.close(readableDb);
            }
        }
        return result;
    }

    /**
     * Sets unread_count for each map key, matching the key against internal_id, and refreshes
     * update_time while leaving sync_state unchanged. All updates share one transaction. The
     * result data is the number of keys that matched a row; a key with no row is logged and
     * skipped.
     */
    public ReturnData saveUnreadCountList(Map<String, Integer> dataList) {
        ReturnData result = new ReturnData<>();

        if (TxtUtil.isEmpty(dataList)) {
            LogUtil.w(TAG, "save internal list failed, invalid param of dataList empty");
            return result.setCode(ErrCode.CODE_PARAM_ERROR).setMessage("invalid param of datalist empty");
        }

        SQLiteDatabase writeableDb = null;

        try {
            writeableDb = dbManager.getWritableDatabase();
            if (writeableDb == null) {
                result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                LogUtil.w(TAG, "unexpected db null");
                return result;
            }

            writeableDb.beginTransaction();
            int count = 0;
            Set<String> notifyIdSet = dataList.keySet();
            for (String notifyId : notifyIdSet) {
                String whereClause = "internal_id" + "= ?";
                String[] args = {notifyId};

                ContentValues values = new ContentValues();
                // The count comes straight from the map, and a null value is stored as SQL NULL.
                values.put("unread_count", dataList.get(notifyId));
                values.put("update_time", DateUtil.getCurrentTimeMillis());

                int row = writeableDb.update(tableName, values, whereClause, args);
                if (row <= 0) {
                    LogUtil.w(TAG, "update row failed: %s", notifyId);
                    continue;
                }

                ++count;
            }
            // Reached only if no update threw; otherwise endTransaction in finally rolls back
            // every unread count written in this call.
            writeableDb.setTransactionSuccessful();

            result.setCode(ErrCode.CODE_SUCCESS).setData(count);
            LogUtil.i(TAG, "save data list success, dataList.size: %d, success count: %d", dataList.size(), count);

        } catch (Exception e) {
            LogUtil.e(TAG, "save data list exception: %s", e.getMessage());
            result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (writeableDb != null) {
                writeableDb.endTransaction();
                dbManager.close(writeableDb);
            }
        }
        return result;
    }

    /**
     * Shortcut for all rows of a task whose msg_state is below 3, with no internal_id bounds.
     */
    public ReturnData<List<NotifyInternal>> queryUnreadNotifyList(long taskId) {
        return queryNotifyList(taskId, 0L, 0L, true);
    }

    /**
     * Lists rows for one data_id ordered by update_time ascending, limited to msg_state below 3
     * when isAll is true. smallSeq and bigSeq bound internal_id inclusively, and a value of 0 or
     * less drops that bound; for example, smallSeq=10 and bigSeq=20 return ids 10 through 20. The
     * where clause has no is_deleted condition, so rows flagged by delete are included, and times
     * are returned as stored.
     */
    public ReturnData<List<NotifyInternal>> queryNotifyList(long dataId, long smallSeq, long bigSeq, boolean isAll) {
        ReturnData<List<NotifyInternal>> result = new ReturnData<>();
        Cursor c = null;

        SQLiteDatabase readableDb = null;
        try {
            readableDb = dbManager.getReadableDatabase();
            if (readableDb == null) {
                LogUtil.w(TAG, "unexpected db null");
                result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return result;
            }

            StringBuilder whereClause = new StringBuilder();
            List<String> args = new ArrayList<>(3);

            whereClause.append("data_id").append("= ?");
            args.add(String.valueOf(dataId));

            if (isAll) {
                // 查询所有未读消息
                whereClause.append(" AND ").append("msg_state").append(" < ").append(3);
            }

            if (smallSeq > 0L) {
                whereClause.append(" AND ").append("internal_id").append(">= ?");
                args.add(String.valueOf(smallSeq));
            }

            if (bigSeq > 0L) {
                whereClause.append(" AND ").append("internal_id").append("<= ?");
                args.add(String.valueOf(bigSeq));
            }

            c = readableDb.query(tableName, getQueryColumns(), whereClause.toString(),
                    args.toArray(new String[args.size()]), null, null,
                    "update_time" + " ASC", null);

            List<NotifyInternal> dataList = new ArrayList<>();
            while (c.moveToNext()) {
                NotifyInternal data = getInternal(c);
                if (data == null) {
                    continue;
                }

                dataList.add(data);
            }

            result.setCode(ErrCode.CODE_SUCCESS).setData(dataList);
            LogUtil.i(TAG, "get datalist by taskId success: count = %d", dataList.size());

        } catch (Exception e) {
            LogUtil.e(TAG, "get datalist by taskId exception: %s, taskId: %d, startSeq = %d, endSeq = %d",
                    e.getMessage(), dataId, smallSeq, bigSeq);
            result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (c != null) {
                c.close();
            }
            if (readableDb != null) {
                dbManager.close(readableDb);
            }
        }
        return result;
    }

    /**
     * Same query as the range version, but internal_id must be one of the values in seqList,
     * written into the IN clause as text from StrUtil.longArrayToStr. When NumberUtil.isEmpty
     * reports seqList empty, no id condition is added. Every row for dataId is then returned,
     * subject only to the isAll filter.
     */
    public ReturnData<List<NotifyInternal>> queryNotifyList(long dataId, long[] seqList, boolean isAll) {
        ReturnData<List<NotifyInternal>> result = new ReturnData<>();
        Cursor c = null;

        SQLiteDatabase readableDb = null;
        try {
            readableDb = dbManager.getReadableDatabase();
            if (readableDb == null) {
                LogUtil.w(TAG, "unexpected db null");
                result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return result;
            }

            StringBuilder whereClause = new StringBuilder();
            List<String> args = new ArrayList<>(3);

            whereClause.append("data_id").append("= ?");
            args.add(String.valueOf(dataId));

            if (isAll) {
                // 查询所有未读消息
                whereClause.append(" AND ").append("msg_state").append(" < ").append(3);
            }

            if (!NumberUtil.isEmpty(seqList)) {
                String seqStr = StrUtil.longArrayToStr(seqList);
                whereClause.append(" AND ").append("internal_id").append(" in (").append(seqStr).append(")");
            }

            c = readableDb.query(tableName, getQueryColumns(), whereClause.toString(),
                    args.toArray(new String[args.size()]), null, null,
                    "update_time" + " ASC", null);

            List<NotifyInternal> dataList = new ArrayList<>();
            while (c.moveToNext()) {
                NotifyInternal data = getInternal(c);
                if (data == null) {
                    continue;
                }

                dataList.add(data);
            }

            result.setCode(ErrCode.CODE_SUCCESS).setData(dataList);
            LogUtil.i(TAG, "get datalist by taskId success: count = %d", dataList.size());

        } catch (Exception e) {
            LogUtil.e(TAG, "get datalist by taskId exception: %s, taskId: %d, seqList = %s",
                    e.getMessage(), dataId, StrUtil.longArrayToStr(seqList));
            result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (c != null) {
                c.close();
            }
            if (readableDb != null) {
                dbManager.close(readableDb);
            }
        }
        return result;
    }

    /**
     * Patches one row found by uid with the caller's values, adding update_time and, when isSync
     * is true, sync_state DATA_SYNC_NOT. The passed ContentValues is modified in place, so the
     * caller sees any removed action_type and the added keys afterwards. A missing uid or a
     * zero-row update returns CODE_LOCAL_DB_OPERATE_FAILED.
     */
    @Override
    public ReturnData update(String uid, ContentValues values, boolean isSync) {
        ReturnData result = new ReturnData<>();
        Cursor c = null;

        SQLiteDatabase writeableDb = null;
        try {
            writeableDb = dbManager.getWritableDatabase();
            if (writeableDb == null) {
                LogUtil.w(TAG, "unexpected db null");
                result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return result;
            }

            String[] args = {String.valueOf(uid)};

            // 根据uid查询数据库中是否存在相同数据
            c = writeableDb.query(tableName, new String[]{"action_type", "sync_state"},
                    "uid" + "= ?", args, null, null, null);
            if (!c.moveToFirst()) { // 不存在
                LogUtil.w(TAG, "not found data by uid: %s", uid);
                result.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
                return result;
            }

            // When the stored sync_state is 1 and the stored action is DATA_ACTION_CREATE, the
            // caller's action_type is dropped so the stored action is kept. A stored
            // DATA_ACTION_UP_PARENT is kept the same way, but only when tableName is task.
            int action = c.getInt(0);
            if (c.getInt(1) == 1) {
                if (action == Constants.DATA_ACTION_CREATE) {
                    values.remove("action_type");
                } else if (action == Constants.DATA_ACTION_UP_PARENT && "task".equals(tableName)) {
                    values.remove("action_type");
                }
            }

            if (isSync) {
                values.put("sync_state", Constants.DATA_SYNC_NOT);
            }
            values.put("update_time", DateUtil.getCurrentTimeMillis());

            // The lookup cursor stays open until finally, and the update reuses the same uid
            // argument array as the lookup.
            int count = writeableDb.update(tableName, values, "uid" + "= ?", args);
            if (count <= 0) {
                result.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
                LogUtil.w(TAG, "update data failed for uid = %s", uid);
                return result;
            }

            result.setCode(ErrCode.CODE_SUCCESS).setData(count);
            LogUtil.i(TAG, "update data success, count: %d", count);

        } catch (Exception e) {
            LogUtil.e(TAG, "update data exception: %s", e.getMessage());
            result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (c != null) {
                c.close();
            }
            if (writeableDb != null) {
                dbManager.close(writeableDb);
            }
        }
        return result;
    }
}
