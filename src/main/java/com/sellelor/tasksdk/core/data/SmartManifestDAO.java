/*
 * Reads and writes rows of the smart_manifest table on top of SyncDAO, which receives the table
 * name in the constructor and the column list through getQueryColumns. toInternal turns one cursor
 * row, read by position in QUERY_COLUMNS order, into a SmartManifestInternal. getInternal hands
 * that mapping to the base class, and getSmartManifestList calls it directly. save sets the owner,
 * type, sync and time fields itself before inserting, so values the caller put in those fields are
 * overwritten. Each public method opens a database through dbManager, closes it in finally, and
 * reports its outcome as an ErrCode in a ReturnData instead of throwing.
 */
package com.sellelor.tasksdk.core.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.entity.SmartManifest;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.core.entity.internal.SmartManifestInternal;
import com.sellelor.tasksdk.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc SmartMF 数据库操作类
 */
public class SmartManifestDAO extends SyncDAO {
    private static final String TAG = "SmartManifestDAO";

    /**
     * Order matters here: toInternal reads by index, so index 0 must stay uid and index 17
     * sync_state. Any name added or moved here must be matched by the same index change in
     * toInternal.
     */
    private static final String[] QUERY_COLUMNS = {
            "uid",
            "internal_id",
            "smf_name",
            "smf_avatar",
            "creator_id",
            "site_id",
            "order_num",
            "filter_rule",
            "can_create_task",
            "can_show_complete",
            "is_deleted",
            "is_system_default",
            "smf_type",
            "version",
            "create_time",
            "update_time",
            "action_type",
            "sync_state"
    };

    /**
     * The table name given to the base class must match the "smart_manifest" literal that save and
     * getSmartManifestList use directly.
     */
    protected SmartManifestDAO(DBManager dbManager) {
        super(dbManager, "smart_manifest");
        setTAG(TAG);
    }

    @Override
    protected String[] getQueryColumns() {
        return QUERY_COLUMNS;
    }

    @Override
    protected Internal getInternal(Cursor cursor) {
        return toInternal(cursor);
    }

    /**
     * Assumes the cursor was queried with QUERY_COLUMNS in that order. The four flag columns are
     * stored as integers, and any nonzero value becomes true. action_type is narrowed to a byte by
     * the cast.
     */
    protected SmartManifestInternal toInternal(Cursor cursor) {
        SmartManifestInternal internal = new SmartManifestInternal();
        internal.uid = cursor.getString(0);
        internal.internalId = cursor.getLong(1);
        internal.mfName = cursor.getString(2);
        internal.mfAvatar = cursor.getString(3);
        internal.creatorId = cursor.getLong(4);
        internal.siteId = cursor.getInt(5);
        internal.orderNum = cursor.getLong(6);
        internal.filterRule = cursor.getString(7);
        internal.canCreateTask = cursor.getInt(8) == 0 ? false : true;
        internal.canShowComplete = cursor.getInt(9) == 0 ? false : true;
        internal.isDeleted = cursor.getInt(10) == 0 ? false : true;
        internal.isSystemDefault = cursor.getInt(11) == 0 ? false : true;
        internal.mfType = cursor.getInt(12);
        internal.version = cursor.getInt(13);
        internal.createTime = cursor.getLong(14);
        internal.updateTime = cursor.getLong(15);
        internal.action = (byte) cursor.getInt(16);
        internal.syncState = cursor.getInt(17);
        return internal;
    }

    /**
     * 保存smf
     *
     * @return 保存后的smf
     */
    public ReturnData<SmartManifest> save(SmartManifest smartMF) {
        ReturnData<SmartManifest> returnData = new ReturnData<SmartManifest>();
        SQLiteDatabase db = null;

        try {
            db = dbManager.getWritableDatabase();
            if (db != null) {
                // 构造相应的内部类对象
                SmartManifestInternal internal = new SmartManifestInternal(smartMF);
                // Each call asks DBUtil for a new local internal id rather than keeping one from
                // the caller's object.
                internal.internalId = DBUtil.genLocalInternalId();
                // Site and creator come from the session cached in CacheManager, replacing
                // whatever the caller supplied.
                internal.siteId = CacheManager.instance().getSiteId();
                internal.creatorId = CacheManager.instance().getUserId();
                internal.isDeleted = false;
                internal.isSystemDefault = false;
                // A newly saved manifest is always custom, not deleted, not a system default, and
                // marked with the create action for later sync.
                internal.mfType = Constants.SMARTMF_TYPE_CUSTOM;
                internal.action = Constants.DATA_ACTION_CREATE;
                internal.syncState = 1;
                internal.createTime = DateUtil.getCurrentTimeMillis();
                // update_time equals create_time on insert. Because getSmartManifestList sorts by
                // update_time ascending, the new row lists after rows with an earlier update_time.
                internal.updateTime = internal.createTime;
                internal.orderNum = internal.updateTime;    // 将orderNum置为一个最新值

                ContentValues values = DBUtil.getSmartMFInternalInsertValues(internal);
                // SQLiteDatabase.insert returns the new row id, or -1 on failure, so only a
                // positive id is treated as success.
                long insertId = db.insert("smart_manifest", null, values);
                if (insertId > 0) {
                    // The data returned is the internal object with the generated fields filled
                    // in, not the instance the caller passed.
                    returnData.setCode(ErrCode.CODE_SUCCESS).setData(internal);
                    LogUtil.i(TAG, "insert mf success, uid = %s, insertId = %d", smartMF.uid, insertId);
                } else {
                    returnData.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
                    LogUtil.w(TAG, "insert smart mf failed: %s", internal);
                }
            } else {
                LogUtil.w(TAG, "unexpected db null");
                returnData.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
        } catch (Exception e) {
            // Any exception in the block, including one from building the values, becomes
            // CODE_LOCAL_SQL_EXCEPTION. The finally block still closes the database.
            LogUtil.e(TAG, "insert mf exception: %s", e.getMessage());
            returnData.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (db != null) {
                dbManager.close(db);
            }
        }
        return returnData;
    }

    /**
     * 获取未删除的smf列表
     */
    public ReturnData<List<SmartManifest>> getSmartManifestList() {
        ReturnData<List<SmartManifest>> returnData = new ReturnData<List<SmartManifest>>();
        // Returns only non-deleted rows whose version is at most 4 and not 0. For example, version
        // 3 is kept, while versions 0 and 5 are skipped.
        String selection = "is_deleted = 0 AND version <= 4 AND version != 0";
        String orderBy = "update_time ASC";
        Cursor c = null;
        SQLiteDatabase db = null;

        try {
            db = dbManager.getReadableDatabase();
            if (db != null) {
                // No selection arguments are needed because the filter holds only fixed values.
                c = db.query("smart_manifest", QUERY_COLUMNS, selection, null, null, null, orderBy);
                List<SmartManifest> smfList = new ArrayList<SmartManifest>();
                while (c.moveToNext()) {
                    SmartManifestInternal internal = toInternal(c);
                    smfList.add(internal);
                }
                // An empty table still gives CODE_SUCCESS, with an empty list.
                returnData.setCode(ErrCode.CODE_SUCCESS).setData(smfList);
                LogUtil.i(TAG, "get data list success: count = %d", smfList.size());
            } else {
                LogUtil.w(TAG, "unexpected db null");
                returnData.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get data list exception: %s", e.getMessage());
            returnData.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            // The cursor is closed before the database is handed back to dbManager.
            if (c != null) {
                c.close();
            }
            if (db != null) {
                dbManager.close(db);
            }
        }
        return returnData;
    }
}
