/*
 * Reads rows of the folder table and maps them to FolderInternal objects, for use by its SyncDAO
 * base. The base is given the table name "folder", and the column list and cursor mapping here
 * define how a row is read. getFolderList returns the folders not marked deleted, ordered by
 * update time. updateInternalFK moves mf_mem_relation rows from an old folder id to a new one.
 */
package com.sellelor.tasksdk.core.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.internal.FolderInternal;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 文件夹DAO
 */

public class FolderDAO extends SyncDAO<FolderInternal> {
    private static final String TAG = "FolderDAO";

    protected FolderDAO(DBManager manager) {
        // getFolderList names the "folder" table directly, so renaming it means changing both
        // places.
        super(manager, "folder");
        setTAG(TAG);
    }

    /**
     * 查询列
     */
    private static final String[] QUERY_COLUMNS = {
            "uid",
            "internal_id",
            "folder_name",
            "folder_type",
            "creator_id",
            "site_id",
            "order_num",
            "is_system_default",
            "is_deleted",
            "create_time",
            "update_time",
            "action_type",
            "sync_state"
    };

    @Override
    protected String[] getQueryColumns() {
        // The order of QUERY_COLUMNS sets the cursor indices that getInternal reads. A new column
        // must keep the existing positions, or be matched by new indices in getInternal.
        return QUERY_COLUMNS;
    }

    @Override
    public FolderInternal getInternal(Cursor cursor) {
        // Fields are read by position, from 0 (uid) through 12 (sync_state). This only works on a
        // cursor queried with QUERY_COLUMNS.
        FolderInternal folder = new FolderInternal();
        folder.uid = cursor.getString(0);
        folder.internalId = cursor.getLong(1);
        folder.folderName = cursor.getString(2);
        folder.folderType = cursor.getLong(3);
        folder.creatorId = cursor.getLong(4);
        folder.siteId = cursor.getInt(5);
        folder.orderNum = cursor.getLong(6);
        // SQLite keeps these flags as integers: 0 becomes false and any other value becomes true.
        folder.isDefault = cursor.getInt(7) != 0;
        folder.isDeleted = cursor.getInt(8) != 0;
        folder.createTime = cursor.getLong(9);
        folder.updateTime = cursor.getLong(10);
        // The action is narrowed to a byte, so only values in -128..127 keep their meaning.
        folder.action = (byte) cursor.getInt(11);
        folder.syncState = cursor.getInt(12);
        return folder;
    }

    /**
     * 获取未删除的文件夹列表
     */
    public ReturnData<List<Folder>> getFolderList() {
        ReturnData<List<Folder>> result = new ReturnData<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<Folder> folderList;
        try {
            // dbManager comes from the base class. The first open may run onCreate or onUpgrade
            // and throw, and the catch below turns that into CODE_LOCAL_SQL_EXCEPTION.
            db = dbManager.getReadableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null");
                result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return result;
            }
            // Rows marked deleted stay in the table but are left out of the list.
            String where = "is_deleted= 0";
            cursor = db.query("folder", QUERY_COLUMNS, where,
                    null, null, null, "update_time ASC");
            // If an exception occurs, the result keeps no data, only the SQL exception code. An
            // empty table gives success with an empty list.
            folderList = new ArrayList<>();
            while (cursor.moveToNext()) {
                FolderInternal internal = getInternal(cursor);
                folderList.add(internal);
            }
            result.setCode(ErrCode.CODE_SUCCESS)
                    .setData(folderList);
            LogUtil.i(TAG, "get folder list success: count = %d", folderList.size());
        } catch (Exception e) {
            LogUtil.e(TAG, "get folder list exception: %s", e.getMessage());
            result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                // DBManager.close(SQLiteDatabase) does nothing, so the shared connection stays
                // open for the other DAOs.
                dbManager.close(db);
            }

        }
        return result;
    }

    @Override
    public boolean updateInternalFK(SQLiteDatabase db, long oldId, long newId) {
        // 更新关联表
        ContentValues cv = new ContentValues();
        cv.put("folder_id", newId);
        String whereClause = "folder_id= ? ";
        // Runs on the caller's db handle, so it takes part in any transaction the caller has open
        // on it. Zero matching rows is accepted, and the method returns true whatever the count.
        int count = db.update("mf_mem_relation", cv, whereClause, new String[]{String.valueOf(oldId)});
        LogUtil.i(TAG, "update mf_mem_relation.folder_id count: %d", count);
        return true;
    }

}
