/*
 * Reads and maintains rows of the manifest table in the local SQLite database on top of SyncDAO.
 * Each read method opens a readable database from dbManager, runs one query, maps the rows through
 * getInternal and reports the outcome as an ErrCode inside a ReturnData. In finally it closes the
 * cursor and then hands the database back to dbManager.close. The list queries join each manifest
 * with the member's mf_mem_relation row and an optional folder row, so the column order fixed by
 * QUERY_COLUMNS is shared between the SQL builders and getInternal. updateInternalFK instead works
 * on a database handle supplied by the caller and repoints child rows when a manifest's internal
 * key changes.
 */
package com.sellelor.tasksdk.core.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for the "manifest" table; the generic SyncDAO base receives the table name and tag, and this
 * class supplies the column list, the row mapping and the foreign-key rewrite.
 */
public class ManifestDAO extends SyncDAO<ManifestInternal> {
    private static final String TAG;
    /**
     * Column names of the manifest table in the exact order getInternal reads them by position;
     * the SQL builders emit them first and in this order, so adding, removing or reordering an
     * entry must be mirrored in getInternal.
     */
    private static final String[] QUERY_COLUMNS;
    private static final String CHECK_SQL;


    /**
     * The static block runs when the class is loaded, before any constructor, so TAG is already
     * set when it is passed on here.
     */
    protected ManifestDAO(DBManager manager) {
        super(manager, "manifest");
        this.setTAG(TAG);
    }

    @Override
    protected String[] getQueryColumns() {
        // Returns the static array itself rather than a copy, so callers must not modify its
        // entries.
        return QUERY_COLUMNS;
    }

    @Override
    public ManifestInternal getInternal(Cursor cursor) {
        // Maps the current cursor row purely by position: index 0 must be uid, 1 internal_id and
        // so on through sync_state at index 17, matching QUERY_COLUMNS. The cursor must already be
        // positioned on a row, since the caller does the moving.
        ManifestInternal manifest = new ManifestInternal();
        int columnIndex = 0;
        // extract data from table 'manifest'
        manifest.uid = cursor.getString(columnIndex++);
        manifest.internalId = cursor.getLong(columnIndex++);
        manifest.mfName = cursor.getString(columnIndex++);
        manifest.creatorId = cursor.getLong(columnIndex++);
        manifest.managerId = cursor.getLong(columnIndex++);
        manifest.taskOrderBy = cursor.getInt(columnIndex++);
        manifest.siteId = cursor.getInt(columnIndex++);
        // Boolean flags are stored as integers; any non-zero value reads as true and only zero
        // reads as false.
        manifest.isShared = cursor.getInt(columnIndex++) != 0;
        manifest.isDeleted = cursor.getInt(columnIndex++) != 0;
        manifest.isSystemDefault = cursor.getInt(columnIndex++) != 0;
        manifest.isArchived = cursor.getInt(columnIndex++) != 0;
        manifest.mfType = cursor.getInt(columnIndex++);
        manifest.relationType = cursor.getInt(columnIndex++);
        manifest.completeCount = cursor.getInt(columnIndex++);
        // extract common data
        manifest.createTime = cursor.getLong(columnIndex++);
        manifest.updateTime = cursor.getLong(columnIndex++);
        // The narrowing cast keeps only the low 8 bits, so a stored value such as 300 would read
        // back as 44; values within -128..127 are unchanged.
        manifest.action = (byte) cursor.getInt(columnIndex++);
        manifest.syncState = cursor.getInt(columnIndex++);

        return manifest;
    }

    /**
     * read manifest list and its relation data from db
     *
     * @param userId user id
     * @return manifest list result
     */
    public ReturnData<List<Manifest>> getManifestList(long userId, boolean isArchived) {
        // Lists the user's non-deleted manifests whose archive flag equals isArchived (true
        // becomes 1, false 0), ordered by creation time. On a missing database the result carries
        // CODE_LOCAL_DB_CONNECT_FAILED, on any exception CODE_LOCAL_SQL_EXCEPTION with no data,
        // and otherwise CODE_SUCCESS with a possibly empty list.
        ReturnData<List<Manifest>> result = new ReturnData<>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = dbManager.getReadableDatabase();
            if (null == database) {
                LogUtil.w(TAG, "unexpected db null");
                result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return result;
            }

            String sql = buildManifestListSQL(userId, null, isArchived ? 1 : 0);
            cursor = database.rawQuery(sql, null);
            List<Manifest> manifests = new ArrayList<Manifest>();
            while (cursor.moveToNext()) {
                ManifestInternal manifest = this.getInternal(cursor);
                // These columns follow the QUERY_COLUMNS block in the select, so they are found by
                // name instead of by position; f_uid comes from a left join and is NULL for a
                // relation without a live folder.
                manifest.isNotDisturb = cursor.getInt(cursor.getColumnIndex("is_disturb")) != 0;
                manifest.isNewFlag = cursor.getInt(cursor.getColumnIndex("new_flag")) != 0;
                manifest.orderNum = cursor.getLong(cursor.getColumnIndex("order_num"));
                manifest.internalFolderId = cursor.getLong(cursor.getColumnIndex("folder_id"));
                manifest.folderUid = cursor.getString(cursor.getColumnIndex("f_uid"));
                manifests.add(manifest);
            }
            result.setCode(ErrCode.CODE_SUCCESS).setData(manifests);
            LogUtil.i(TAG, "get mf list success: count = %d", manifests.size());
        } catch (Exception e) {
            LogUtil.e(TAG, "get mf list exception: %s", e.getMessage());
            result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != database) {
                dbManager.close(database);
            }
        }
        return result;
    }

    /**
      * 通过文件夹id读取manifest
      */
    public ReturnData<List<Manifest>> getManifestListByFolder(long userId, long internalFolderId) {
        // Same mapping and error handling as getManifestList, but the rows come from
        // buildManifestListByFolderSQL, which applies no archive filter, so archived manifests are
        // included.
        ReturnData<List<Manifest>> result = new ReturnData<>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = dbManager.getReadableDatabase();
            if (null == database) {
                LogUtil.w(TAG, "unexpected db null");
                result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return result;
            }

            String sql = buildManifestListByFolderSQL(userId, internalFolderId);
            cursor = database.rawQuery(sql, null);
            List<Manifest> manifests = new ArrayList<Manifest>();
            while (cursor.moveToNext()) {
                ManifestInternal manifest = this.getInternal(cursor);
                manifest.isNotDisturb = cursor.getInt(cursor.getColumnIndex("is_disturb")) != 0;
                manifest.isNewFlag = cursor.getInt(cursor.getColumnIndex("new_flag")) != 0;
                manifest.orderNum = cursor.getLong(cursor.getColumnIndex("order_num"));
                manifest.internalFolderId = cursor.getLong(cursor.getColumnIndex("folder_id"));
                manifest.folderUid = cursor.getString(cursor.getColumnIndex("f_uid"));
                manifests.add(manifest);
            }
            result.setCode(ErrCode.CODE_SUCCESS).setData(manifests);
            LogUtil.i(TAG, "get mf list success: count = %d", manifests.size());
        } catch (Exception e) {
            LogUtil.e(TAG, "get mf list exception: %s", e.getMessage());
            result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != database) {
                dbManager.close(database);
            }
        }
        return result;
    }

    /**
     * update key as foreign key
     *
     * @param db      db object
     * @param oldKey  old key value
     * @param newKey  new key value
     * @return update result
     */
    @Override
    public boolean updateInternalFK(SQLiteDatabase db, long oldKey, long newKey) {
        // Repoints each child row that references oldKey to newKey in mf_mem_relation, task and
        // mf_third, one update per table. It uses the caller's database and does not close it, so
        // the caller owns the handle and any surrounding transaction. Zero matching rows is not an
        // error: the method returns true whenever no exception escapes, and an exception
        // propagates to the caller.
        ContentValues values = new ContentValues();
        // update mf_mem_relation
        values.put("mf_id", newKey);
        int count = db.update("mf_mem_relation", values, "mf_id" + "= ? ",
                new String[]{String.valueOf(oldKey)});
        LogUtil.i(TAG, "update mf_mem_relation.mf_id count: %d", count);

        // update task
        values.clear();
        // The same ContentValues is reused; clearing it before each table keeps exactly one
        // column, mf_id, in every update.
        values.put("mf_id", newKey);
        count = db.update("task", values, "mf_id" + "= ?", new String[]{String.valueOf(oldKey)});
        LogUtil.i(TAG, "update task.mf_id count: %d", count);

        // update mf_third
        values.clear();
        values.put("mf_id", newKey);
        count = db.update("mf_third", values, "mf_id" + "= ?", new String[]{String.valueOf(oldKey)});
        LogUtil.i(TAG, "update mf_third.mf_id count: %d", count);

        return true;
    }
    /**
     * get internal id and uid of the system default manifest of type 2
     *
     * @return internal id and uid as multi data
     */

    public ReturnData<Object> queryToAssignMfId() {
        // Finds the manifest flagged as system default with mf_type 2 and returns its internal id
        // and uid together via setMultiData, in that order. Without a match the result code is
        // CODE_DATA_NOT_EXIST_ERROR and no data is set.
        ReturnData<Object> result = new ReturnData<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbManager.getReadableDatabase();
            if (null == db) {
                LogUtil.w(TAG, "unexpected db null");
                result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return result;
            }
            cursor = db.query("manifest",
                    new String[]{"internal_id", "uid"},
                    "is_system_default" + " = 1 AND " + "mf_type" +" = 2",
                    null,
                    null,
                    null,
                    null);

            // Only the first row is used; the query has no ordering, so if several rows match,
            // which one comes first is left to SQLite.
            if (cursor.moveToFirst()) {
                long mfId = cursor.getLong(0);
                String uid = cursor.getString(1);
                result.setCode(ErrCode.CODE_SUCCESS).setMultiData(mfId, uid);
                LogUtil.i(TAG, "get internal id success, id = %d", mfId);
            } else {
                result.setCode(ErrCode.CODE_DATA_NOT_EXIST_ERROR);
                LogUtil.i(TAG, "get internal id failed, data empty");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get internal id exception: %s", e.getMessage());
            result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                dbManager.close(db);
            }
        }
        return result;
    }

    /**
     * get user manifest id array
     *
     * @param userId user id
     * @return internal ids of the user's manifests that are neither deleted nor archived
     */
    public ReturnData<long[]> queryUserMfIdArray(long userId) {
        // Collects the internal ids of manifests the user is a live member of and that are neither
        // deleted nor archived. Unlike the list builders, the user id is bound as a query
        // parameter rather than concatenated.
        ReturnData<long[]> result = new ReturnData<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbManager.getReadableDatabase();
            if (null == db) {
                LogUtil.w(TAG, "unexpected db null");
                result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return result;
            }
            StringBuilder sql = new StringBuilder();
            sql.append("select ").append("m.").append("internal_id")
                    .append(" from ").append("manifest").append(" as m")
                    .append(" inner join ").append("mf_mem_relation").append(" as mm")
                    .append(" on m.").append("internal_id").append(" = mm.").append("mf_id")
                    .append(" where ").append("m.").append("is_deleted").append(" = ").append(0)
                    .append(" and ").append("m.").append("is_archived").append("=").append(0)
                    .append(" and ").append("mm.").append("is_deleted").append(" = ").append(0)
                    .append(" and ").append("mm.").append("member_id").append(" = ?");
            cursor = db.rawQuery(sql.toString(), new String[]{String.valueOf(userId)});

            // The array is sized from the cursor's row count before iterating, so each row fills
            // one slot, and an empty result yields a zero-length array rather than null.
            long[] array = new long[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext()) {
                array[index] = cursor.getLong(0);
                index++;
            }
            result.setCode(ErrCode.CODE_SUCCESS).setData(array);
            LogUtil.i(TAG, "get mf id array success, result = %s", StrUtil.longArrayToStr(array));
        } catch (Exception e) {
            LogUtil.e(TAG, "get mf id array exception: %s", e.getMessage());
            result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                dbManager.close(db);
            }
        }

        return result;
    }

    /**
     * read the user's manifests with the given internal ids
     *
     * @param userId  user id
     * @param mfIds   manifest internal ids, all of the user's manifests when null or empty
     * @return manifest list result
     */
    public ReturnData<List<Manifest>> getManifestListByMfIds(long userId, long[] mfIds) {
        // Like getManifestList but restricted to the given ids, with the archive filter disabled
        // by passing -1, so archived manifests are returned too. A null or empty mfIds adds no id
        // condition and yields all of the user's non-deleted manifests.
        ReturnData<List<Manifest>> result = new ReturnData<>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = dbManager.getReadableDatabase();
            if (null == database) {
                LogUtil.w(TAG, "unexpected db null");
                result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return result;
            }

            String sql = buildManifestListSQL(userId, mfIds, -1);
            cursor = database.rawQuery(sql, null);
            // The list is pre-sized to the row count; rows are then mapped exactly as in
            // getManifestList.
            List<Manifest> manifests = new ArrayList<Manifest>(cursor.getCount());
            while (cursor.moveToNext()) {
                ManifestInternal manifest = this.getInternal(cursor);
                manifest.isNotDisturb = cursor.getInt(cursor.getColumnIndex("is_disturb")) != 0;
                manifest.isNewFlag = cursor.getInt(cursor.getColumnIndex("new_flag")) != 0;
                manifest.orderNum = cursor.getLong(cursor.getColumnIndex("order_num"));
                manifest.internalFolderId = cursor.getLong(cursor.getColumnIndex("folder_id"));
                manifest.folderUid = cursor.getString(cursor.getColumnIndex("f_uid"));
                manifests.add(manifest);
            }
            result.setCode(ErrCode.CODE_SUCCESS).setData(manifests);
            LogUtil.i(TAG, "get mf by id success: count = %d, mfIds = %s",
                    manifests.size(), StrUtil.longArrayToStr(mfIds));
        } catch (Exception e) {
            LogUtil.e(TAG, "get mf by id exception: %s", e.getMessage());
            result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != database) {
                dbManager.close(database);
            }
        }
        return result;
    }

    /**
     * build sql of query manifest list
     *
     * @param userId    user id
     * @param mfIds     manifest internal ids
     * @param isArchived archived flag to filter by, no filter when negative
     * @return query sql
     */
    private String buildManifestListSQL(long userId, long[] mfIds, int isArchived) {
        // Builds the shared list query, starting with the QUERY_COLUMNS fields prefixed with m.;
        // each is followed by a comma so the relation and folder columns can continue the same
        // select list.
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("select ");
        for (String column : QUERY_COLUMNS) {
            sqlBuilder.append(" m.").append(column).append(",");
        }
        // Manifest and relation are inner-joined, so a manifest with no live relation row for
        // userId is never returned. The folder's is_deleted test sits in the join condition, not
        // the where clause, so a deleted or absent folder keeps the manifest row and only nulls
        // the folder columns. userId is a long and is appended directly as a number.
        sqlBuilder.append(" mm.").append("folder_id").append(",")
                  .append(" mm.").append("is_disturb").append(",")
                  .append(" mm.").append("new_flag").append(",")
                  .append(" mm.").append("order_num").append(",")
                  .append(" f.").append("uid").append(" as f_uid")
                  .append(" from ").append("manifest").append(" as m")
                  .append(" inner join ").append("mf_mem_relation").append(" as mm")
                  .append(" on m.").append("internal_id").append(" = mm.").append("mf_id")
                  .append(" left join ").append("folder").append(" as f ")
                  .append(" on mm.").append("folder_id").append(" = f.").append("internal_id")
                  .append(" and f.").append("is_deleted").append(" = ").append(0)
                  .append(" where ").append("m.").append("is_deleted").append(" = ").append(0)
                  .append(" and ").append("mm.").append("is_deleted").append(" = ").append(0)
                  .append(" and ").append("mm.").append("member_id").append(" = ").append(userId);

        // in condition
        if (null != mfIds && 0 < mfIds.length) {
            // The id list is rendered by StrUtil.longArrayToStr and placed inside the parentheses
            // as it comes back.
            sqlBuilder.append(" and m.").append("internal_id")
                    .append(" in (").append(StrUtil.longArrayToStr(mfIds)).append(")");
        }

        // Example: getManifestList(u, true) passes 1 and appends "and m.is_archived = 1", while
        // getManifestListByMfIds passes -1 and appends nothing.
        if (isArchived >= 0) {
            sqlBuilder.append(" and m.").append("is_archived").append(" = ").append(isArchived);
        }

        // order condition
        sqlBuilder.append(" order by ").append("m.").append("create_time").append(" ASC");

        return sqlBuilder.toString();
    }

    /**
      * 通过文件夹id读取datasql
      */
    private String buildManifestListByFolderSQL(long userId, long internalFolderId) {
        // Builds the same select list and joins as buildManifestListSQL, but filters by folder
        // instead of by ids and archive state; the order is again creation time ascending.
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("select ");
        for (String column : QUERY_COLUMNS) {
            sqlBuilder.append(" m.").append(column).append(",");
        }
        sqlBuilder.append(" mm.").append("folder_id").append(",")
                  .append(" mm.").append("is_disturb").append(",")
                  .append(" mm.").append("new_flag").append(",")
                  .append(" mm.").append("order_num").append(",")
                  .append(" f.").append("uid").append(" as f_uid")
                  .append(" from ").append("manifest").append(" as m")
                  .append(" inner join ").append("mf_mem_relation").append(" as mm")
                  .append(" on m.").append("internal_id").append(" = mm.").append("mf_id")
                  .append(" left join ").append("folder").append(" as f ")
                  .append(" on mm.").append("folder_id").append(" = f.").append("internal_id")
                  .append(" and f.").append("is_deleted").append(" = ").append(0)
                  .append(" where ").append("m.").append("is_deleted").append(" = ").append(0)
                  .append(" and ").append("mm.").append("is_deleted").append(" = ").append(0)
                  .append(" and ").append("mm.").append("member_id").append(" = ").append(userId);

        // folder id, only filtered when positive
        if (internalFolderId > 0L) {
            // Testing f.internal_id in the where clause drops rows whose left-joined folder is
            // missing or deleted, so only manifests in that live folder remain. Example: folder id
            // 7 keeps rows whose relation points at folder 7 with is_deleted 0; an id of 0 adds no
            // condition and returns every non-deleted manifest of the user.
            sqlBuilder.append(" and f.").append("internal_id")
                    .append(" = ").append(internalFolderId);
        }

        // order condition
        sqlBuilder.append(" order by ").append("m.").append("create_time").append(" ASC");

        return sqlBuilder.toString();
    }

    static {
        TAG = "ManifestDAO";
        QUERY_COLUMNS = new String[]{"uid", "internal_id", "mf_name",
                "creator_id", "manager_id", "task_order_by",
                "site_id", "is_shared", "is_deleted", "is_system_default",
                "is_archived", "mf_type", "relation_type",
                "complete_count",
                "create_time", "update_time",
                "action_type", "sync_state"};
        CHECK_SQL = "select uid from manifest where mf_id = ?";
    }
}
