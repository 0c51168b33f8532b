/*
 * Reads and writes rows of the mf_mem_relation table, where each row links an mf_id to a
 * member_id, through SQLite databases supplied by dbManager. Every public method opens a database,
 * does its work, and closes it through dbManager.close in a finally block. Failures come back as
 * an ErrCode on the returned ReturnData rather than as exceptions. Deletion is soft: delMember
 * sets is_deleted, and the list and single queries skip such rows. Writes set sync_state to
 * DATA_SYNC_NOT and refresh update_time, and getInternal maps the twelve QUERY_COLUMNS to
 * MfMemInternal by position.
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
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.internal.MfMemInternal;
import com.sellelor.tasksdk.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

public class MfMemDAO extends SyncDAO<MfMemInternal> {

    private static final String TAG = "MfMemDAO";
    /**
     * Starts from the relation rows of one mf_id, bound to the single placeholder, and left-joins
     * member. A relation whose member row is absent therefore still yields a row, with null member
     * columns. The relation's member_id is also selected as mfmem_id, so getMemberList can
     * identify those rows. Rows are sorted by name_pinyin ascending, and SQLite puts nulls first
     * in an ascending sort.
     */
    private static final String MEMBER_QUERY_SQL = "select "
        + "mem." + "user_id"
        + "," + "mem." + "user_account"
        + "," + "mem." + "user_name"
        + "," + "mem." + "name_pinyin"
        + "," + "mem." + "avatar_url"
        + "," + "mem." + "email"
        + "," + "mem." + "mobile"
        + "," + "mem." + "site_id"
        + "," + "mem." + "custom_code"
        + "," + "mem." + "dept_name"
        + "," + "mem." + "position"
        + "," + "mfmem." + "member_id" + " as mfmem_id"
        + " FROM " + "mf_mem_relation" + " mfmem"
        + " left join " + "member" + " mem"
        + " on mem." + "user_id" + "=" + " mfmem." + "member_id"
        + " where mfmem." + "mf_id" + " =  ?"
        + " AND mfmem." + "is_deleted" + "=" + 0
        + " order by " + "name_pinyin" + " ASC";

    /**
     * Order matters: getInternal reads these by index 0 to 11, and buildMfMemSQL emits them in
     * this same order, so reordering or inserting here shifts every field read.
     */
    private static final String[] QUERY_COLUMNS = new String[]{
        "internal_id",
        "mf_id",
        "member_id",
        "mem_state",
        "folder_id",
        "is_deleted",
        "order_num",
        "new_flag",
        "is_disturb",
        "update_time",
        "action_type",
        "sync_state"
    };

    /**
     * Binds this DAO to mf_mem_relation, which becomes the tableName used by every write and by
     * the existence check in saveInternalList.
     */
    protected MfMemDAO(DBManager dbManager) {
        super(dbManager, "mf_mem_relation");
        setTAG(TAG);
    }

    @Override
    protected String[] getQueryColumns() {
        return QUERY_COLUMNS;
    }

    @Override
    public MfMemInternal getInternal(Cursor cursor) {
        MfMemInternal data = new MfMemInternal();
        // internal_id is stored in mfMemId; the integer flag columns below are read as true for
        // any nonzero value.
        data.mfMemId = cursor.getLong(0);
        data.internalMfId = cursor.getLong(1);
        data.memberId = cursor.getLong(2);
        data.memState = cursor.getInt(3) != 0;
        data.internalFolderId = cursor.getLong(4);
        data.isDeleted = cursor.getInt(5) != 0;
        data.orderNum = cursor.getLong(6);
        data.isNewFlag = cursor.getInt(7) != 0;
        data.isDisturb = cursor.getInt(8) != 0;
        data.updateTime = cursor.getLong(9);
        // action_type is narrowed to a byte, so a stored value outside -128 to 127 would wrap.
        data.action = (byte) cursor.getInt(10);
        data.syncState = cursor.getInt(11);
        return data;
    }

    /**
     * Inserts one new relation per member id inside a single transaction and returns the inserted
     * count as data. An empty array commits nothing and still reports success with 0. A null array
     * throws inside the try and comes back as CODE_LOCAL_SQL_EXCEPTION.
     */
    public ReturnData addMember(long mfId, long[] memberIds) {
        ReturnData data = new ReturnData();
        int resultCount = 0;
        SQLiteDatabase db = null;
        try {
            db = dbManager.getWritableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null");
                data.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return data;
            }

            // The transaction makes the batch all-or-nothing; the early return below skips
            // setTransactionSuccessful, so endTransaction rolls back earlier inserts.
            db.beginTransaction();

            // One ContentValues is reused for every member and cleared after each insert.
            ContentValues values = new ContentValues();
            for (long memId : memberIds) {
                // The time is taken once per member, so order_num and update_time of a row agree.
                // Later members get equal or larger order_num values, which preserves the array
                // order.
                long currentTime = DateUtil.getCurrentTimeMillis();
                // Each row gets a fresh local internal id from DBUtil.
                values.put("internal_id", DBUtil.genLocalInternalId());
                values.put("mf_id", mfId);
                values.put("member_id", memId);
                values.put("new_flag", (byte) 0);
                values.put("order_num", currentTime);
                values.put("action_type", Constants.DATA_ACTION_ADD);
                values.put("sync_state", Constants.DATA_SYNC_NOT);
                values.put("update_time", currentTime);
                // CONFLICT_REPLACE deletes any existing row that clashes on a unique or primary
                // key and inserts this one, so columns not put here fall back to their defaults.
                // Examples are is_deleted and folder_id.
                if (db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1L) {
                    data.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
                    LogUtil.w(TAG, "update data failed for mfId = %d, memIds = %s", mfId, StrUtil.longArrayToStr(memberIds));
                    return data;
                }
                values.clear();
                resultCount += 1;
            }
            // Reached only after every insert succeeded; this is the only point where the batch is
            // marked for commit.
            db.setTransactionSuccessful();
            data.setCode(ErrCode.CODE_SUCCESS).setData(resultCount);
            LogUtil.i(TAG, "update data success, mfId = %d, memIds = %s, resultCount: %d", mfId, StrUtil.longArrayToStr(memberIds), resultCount);
        } catch (Exception e) {
            LogUtil.e(TAG, "update data exception: %s", e.getMessage());
            data.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (db != null) {
                // endTransaction runs before close and commits only if marked successful,
                // otherwise rolls back. When the database was never obtained, neither call is
                // made.
                db.endTransaction();
                dbManager.close(db);
            }
        }

        return data;
    }

    /**
     * Soft delete: the row stays in the table with is_deleted set, the caller's actionType, and
     * sync_state reset. The match ignores is_deleted, so deleting an already deleted relation
     * updates it again and reports success. Zero matched rows give CODE_LOCAL_DB_OPERATE_FAILED.
     * No transaction is opened because this is a single update statement.
     */
    public ReturnData delMember(long mfId, long memberId, int actionType) {
        ReturnData data = new ReturnData();
        SQLiteDatabase db = null;
        int resultCount = 0;
        try {
            db = dbManager.getWritableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null, mfId = %d, memId = %d", mfId, memberId);
                data.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return data;
            }
            ContentValues values = new ContentValues();
            values.put("action_type", actionType);
            values.put("is_deleted", Constants.COMMON_TRUE_INT);
            values.put("sync_state", Constants.DATA_SYNC_NOT);
            values.put("update_time", DateUtil.getCurrentTimeMillis());

            String whereClause = "mf_id" + "= ? AND " + "member_id" + " = ?";
            String[] whereArgs = new String[]{String.valueOf(mfId), String.valueOf(memberId)};
            resultCount = db.update(tableName, values, whereClause, whereArgs);
            if (resultCount <= 0) {
                LogUtil.w(TAG, "del failed for mfId = %d, memberId = %d", mfId, memberId);
                data.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
                return data;
            }
            data.setCode(ErrCode.CODE_SUCCESS).setData(resultCount);
            LogUtil.i(TAG, "del data success, mfId = %d, memId = %d, count: %d", mfId, memberId, resultCount);
        } catch (Exception e) {
            LogUtil.e(TAG, "update data exception: %s", e.getMessage());
            data.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (db != null) {
                dbManager.close(db);
            }
        }
        return data;
    }

    /**
     * Applies the caller's column values to the (mfId, memberId) relation, whether or not it is
     * soft-deleted. The caller's ContentValues is changed in place, and any sync_state or
     * update_time it held is overwritten. A null argument throws inside the try and returns
     * CODE_LOCAL_SQL_EXCEPTION.
     */
    public ReturnData updateMfPersonalProperty(long mfId, long memberId, ContentValues propertyValue) {
        ReturnData data = new ReturnData();
        int resultCount = 0;
        SQLiteDatabase db = null;
        try {
            db = dbManager.getWritableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null");
                data.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return data;
            }

            propertyValue.put("sync_state", Constants.DATA_SYNC_NOT);
            propertyValue.put("update_time", DateUtil.getCurrentTimeMillis());

            String whereClause = "mf_id" + "= ? AND " + "member_id" + " = ?";
            String[] whereArgs = new String[]{String.valueOf(mfId), String.valueOf(memberId)};
            resultCount = db.update(tableName, propertyValue, whereClause, whereArgs);
            if (resultCount <= 0) {
                LogUtil.w(TAG, "update data failed for uid = %s");
                data.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
                return data;
            }
            data.setCode(ErrCode.CODE_SUCCESS).setData(resultCount);
            LogUtil.i(TAG, "update data success, count: %d", resultCount);
        } catch (Exception e) {
            LogUtil.e(TAG, "update data exception: %s", e.getMessage());
            data.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (db != null) {
                dbManager.close(db);
            }
        }

        return data;
    }

    /**
     * Returns two lists through setMultiData. Index 0 holds Member objects for relations whose
     * member row exists. Index 1 holds the member ids of relations that have none.
     */
    public ReturnData<List> getMemberList(long mfId) {
        ReturnData<List> data = new ReturnData<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbManager.getReadableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null, mfId = %d", mfId);
                data.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return data;
            }
            String sql = MEMBER_QUERY_SQL;
            cursor = db.rawQuery(sql, new String[]{String.valueOf(mfId)});
            List<Member> memberList = new ArrayList<>();
            // ids of relations whose member row is missing locally
            List<Long> missingMemberIds = new ArrayList<>();
            while (cursor.moveToNext()) {
                Member member = DBUtil.getMemberByCursor(cursor);
                // Only a positive userId counts as a present member. For example, relations to
                // members 5 and 9, with only 5 in the member table, give [member 5] and [9].
                if (member.userId > 0) {
                    memberList.add(member);
                } else {
                    missingMemberIds.add(cursor.getLong(cursor.getColumnIndex("mfmem_id")));
                }
            }
            // The member count is logged, but the missing ids are not.
            data.setCode(ErrCode.CODE_SUCCESS).setMultiData(new List[]{ memberList, missingMemberIds });
            LogUtil.i(TAG, "get member list success: count = %d", memberList.size());
        } catch (Exception e) {
            LogUtil.e(TAG, "get member list exception: %s", e.getMessage());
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

    /**
     * Relation rows are not addressed by a uid here, so each uid-based operation returns
     * CODE_LOCAL_NOT_SUPPORT_OPERATION without opening the database.
     */
    @Override
    public ReturnData delete(String uid) {
        LogUtil.e(TAG, "not support this method, uid: %s", uid);
        return new ReturnData(ErrCode.CODE_LOCAL_NOT_SUPPORT_OPERATION);
    }

    /**
     * Upserts each item keyed by (internalMfId, memberId): it updates the row if one exists and
     * inserts it otherwise, all in one transaction. A null or empty list returns CODE_PARAM_ERROR
     * before any database work.
     */
    @Override
    public ReturnData saveInternalList(List<MfMemInternal> dataList, boolean sync) {
        ReturnData data = new ReturnData();
        if (TxtUtil.isEmpty(dataList)) {
            LogUtil.w(TAG, "save internal list failed, invalid param of dataList empty");
            return data.setCode(ErrCode.CODE_PARAM_ERROR).setMessage("invalid param of datalist empty");
        }

        SQLiteDatabase db = null;
        int successCount = 0;
        try {
            db = dbManager.getWritableDatabase();
            if (db == null) {
                data.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                LogUtil.w(TAG, "unexpected db null");
                return data;
            }

            db.beginTransaction();
            for (MfMemInternal memRelation : dataList) {
                // The existence check does not filter is_deleted, so a soft-deleted relation is
                // overwritten rather than duplicated.
                String sql = "select " + "internal_id" + " from " + tableName
                    + " where " + "mf_id" + " = ? AND " + "member_id" + " = ?";
                String[] selectionArgs = new String[]{String.valueOf(memRelation.internalMfId), String.valueOf(memRelation.memberId)};
                Cursor cursor = db.rawQuery(sql, selectionArgs);

                // The cursor is only needed for its count and is closed at once, inside the loop,
                // so cursors do not pile up across items.
                boolean exist = cursor.getCount() > 0;
                cursor.close();
                if (exist) {
                    ContentValues updateValues = DBUtil.getInternalUpdateValues(memRelation);
                    String whereClause = "mf_id" + " = ? AND " + "member_id" + " = ?";
                    // selectionArgs is reused because the where clause has the same two
                    // placeholders in the same order.
                    int result = db.update(tableName, updateValues, whereClause, selectionArgs);
                    if (result > 0) {
                        successCount += 1;
                    } else {
                        LogUtil.w(TAG, "update row failed: %s", memRelation);
                    }
                } else {
                    ContentValues values = DBUtil.getInternalInsertValues(memRelation);
                    if (db.insert(tableName, null, values) >= 0) {
                        successCount += 1;
                    } else {
                        LogUtil.w(TAG, "insert row failed : %s", memRelation);
                    }
                }
            }

            // A failed row is only logged and left uncounted; the transaction still commits the
            // rest. For example, three items with one failed insert give success with data 2, so
            // callers must compare the count with the list size.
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
    public ReturnData<MfMemInternal> querySingle(long memberId) {
        ReturnData<MfMemInternal> data = new ReturnData<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbManager.getReadableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null, memberId = %d", memberId);
                data.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return data;
            }
            cursor = db.rawQuery(buildMfMemSQL(false), new String[]{String.valueOf(memberId)});
            if (cursor.moveToFirst()) {
                MfMemInternal mfMem = getInternal(cursor);
                // f_uid is null when the relation has no folder or its folder is deleted, because
                // of the left join.
                mfMem.folderUid = cursor.getString(cursor.getColumnIndex("f_uid"));
                data.setCode(ErrCode.CODE_SUCCESS).setData(mfMem);
                LogUtil.i(TAG, "get mfMemRelation success, memId = %d", memberId);
            } else {
                LogUtil.i(TAG, "mfMemRelation not found by memId = %d", memberId);
                // A missing row is reported as CODE_LOCAL_DATA_EMPTY here, while the two-argument
                // overload reports CODE_LOCAL_DATA_NOT_EXIST; callers checking codes must tell
                // them apart.
                data.setCode(ErrCode.CODE_LOCAL_DATA_EMPTY);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get mfMemRelation exception: %s", e.getMessage());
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

    public ReturnData<MfMemInternal> querySingle(long mfId, long memberId) {
        ReturnData<MfMemInternal> data = new ReturnData<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbManager.getReadableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null, mfId = %d", mfId);
                data.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return data;
            }
            // Arguments go member id first, then mf id, matching the placeholder order that
            // buildMfMemSQL produces.
            cursor = db.rawQuery(buildMfMemSQL(true), new String[]{String.valueOf(memberId), String.valueOf(mfId)});
            if (cursor.moveToFirst()) {
                MfMemInternal mfMem = getInternal(cursor);
                mfMem.folderUid = cursor.getString(cursor.getColumnIndex("f_uid"));
                data.setCode(ErrCode.CODE_SUCCESS).setData(mfMem);
                LogUtil.i(TAG, "get mfMemRelation success, mfId = %d, memId = %d", mfId, memberId);
            } else {
                LogUtil.i(TAG, "mfMemRelation not found by mfId = %d, memId = %d", mfId, memberId);
                data.setCode(ErrCode.CODE_LOCAL_DATA_NOT_EXIST);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get mfMemRelation exception: %s", e.getMessage());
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

    @Override
    public ReturnData update(String uid, ContentValues values) {
        LogUtil.e(TAG, "not support this method, uid: %s", uid);
        return new ReturnData(ErrCode.CODE_LOCAL_NOT_SUPPORT_OPERATION);
    }

    @Override
    public ReturnData<MfMemInternal> querySingle(String uid) {
        LogUtil.e(TAG, "not support this method, uid: %s", uid);
        return new ReturnData<>(ErrCode.CODE_LOCAL_NOT_SUPPORT_OPERATION);
    }

    @Override
    public ReturnData<Long> queryInternalIdByUid(String uid) {
        LogUtil.e(TAG, "not support this method, uid: %s", uid);
        return new ReturnData<>(ErrCode.CODE_LOCAL_NOT_SUPPORT_OPERATION);
    }

    @Override
    public ReturnData<String> queryUidByInternalId(long internalId) {
        LogUtil.e(TAG, "not support this method, uid: %d", internalId);
        return new ReturnData<>(ErrCode.CODE_LOCAL_NOT_SUPPORT_OPERATION);
    }

    /**
     * Placeholders bind member_id first and, when byMf is set, mf_id second, so callers pass
     * arguments in that order.
     * The folder filter sits in the ON clause, so a relation with no live folder is still returned
     * and f_uid comes back null. f_uid follows the QUERY_COLUMNS list, so positions 0 to 11 still
     * line up with getInternal.
     */
    private String buildMfMemSQL(boolean byMf) {
        StringBuilder sqlBuilder = new StringBuilder("select ");

        // Each column gets a trailing comma; this is valid SQL only because f.uid is always
        // appended after the loop.
        for (String column : QUERY_COLUMNS) {
            sqlBuilder.append(" mm.");
            sqlBuilder.append(column);
            sqlBuilder.append(",");
        }
        sqlBuilder.append(" f.").append("uid").append(" as f_uid");
        sqlBuilder.append(" from ").append("mf_mem_relation").append(" as mm");
        sqlBuilder.append(" left join ").append("folder").append(" as f ");
        sqlBuilder.append(" on mm.").append("folder_id").append(" = f.").append("internal_id");
        sqlBuilder.append(" and f.").append("is_deleted").append(" = ").append(0);
        sqlBuilder.append(" where mm.").append("is_deleted").append(" = ").append(0);
        sqlBuilder.append(" and mm.").append("member_id").append(" = ?");
        if (byMf) {
            sqlBuilder.append(" and mm.").append("mf_id").append(" = ?");
        }

        return sqlBuilder.toString();
    }

    /**
     * Returns the member ids of the mf's live relations as a primitive array, in no guaranteed
     * order. An mf with no relations yields an empty array with CODE_SUCCESS.
     */
    public ReturnData<long[]> queryMfMemberIds(long mfId) {
        ReturnData data = new ReturnData();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbManager.getReadableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null, mfId = %d", mfId);
                data.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return data;
            }

            String selection = "mf_id" + "= ?" + " AND " + "is_deleted" + " = " + 0;
            String[] selectionArgs = new String[]{String.valueOf(mfId)};
            String[] columns = new String[]{"member_id"};

            cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);
            // The array is sized from the cursor count before iterating, so the index below never
            // passes its end.
            long[] memberIds = new long[cursor.getCount()];

            int index = 0;
            while (cursor.moveToNext()) {
                memberIds[index] = cursor.getLong(0);
                index += 1;
            }
            data.setCode(ErrCode.CODE_SUCCESS).setData(memberIds);
        } catch (Exception e) {
            LogUtil.e(TAG, "get queryMfMemberIds exception: %s", e.getMessage());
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
