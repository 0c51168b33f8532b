/*
 * Maps rows of the mf_third table, which carry a manifest id plus a third-party type and id, into
 * MfThirdInternal objects, and looks up one live row either by that type and id or by manifest. It
 * plugs into SyncDAO by passing the table name and tag to the base class and by supplying the
 * column list and the cursor mapper, which depend on each other by position. Both lookups open a
 * handle from the inherited dbManager, read only rows with is_deleted = 0, and treat more than one
 * match as a failure rather than choosing one.
 */
package com.sellelor.tasksdk.core.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.entity.internal.MfThirdInternal;

import java.util.ArrayList;
import java.util.List;

/**
 * 非注册用户相关 DAO
 */
public class MfThirdDAO extends SyncDAO<MfThirdInternal> {

    private static final String TAG = "MfThirdDAO";

    /**
     * Array order sets the cursor indices that getInternal reads, so reordering or inserting a
     * name here shifts every field after it.
     */
    private static final String[] QUERY_COLUMNS = new String[]{
            "uid",                  // 0
            "internal_id",          // 1
            "mf_id",                // 2
            "third_type",           // 3
            "third_id",             // 4
            "is_deleted",           // 5
            "update_time",          // 6
            "no_send_msg",          // 7
            "action_type",          // 8
            "sync_state"            // 9
        };

    /**
     * Gives the base class the table name and this class's log tag.
     */
    protected MfThirdDAO(DBManager dbHelper) {
        super(dbHelper, "mf_third");
        setTAG(TAG);
    }

    @Override
    protected String[] getQueryColumns() {
        return QUERY_COLUMNS;
    }

    /**
     * 从cursor里获取记录
     */
    @Override
    public MfThirdInternal getInternal(Cursor cursor) {
        // The positional reads only hold for a cursor built from QUERY_COLUMNS. A nonzero
        // is_deleted becomes true, and action_type is cast to byte, which keeps only its low 8
        // bits.
        MfThirdInternal data = new MfThirdInternal();
        data.uid = cursor.getString(0);
        data.internalId = cursor.getLong(1);
        data.mfId = cursor.getLong(2);
        data.thirdType = cursor.getLong(3);
        data.thirdId = cursor.getLong(4);
        data.isDeleted = cursor.getInt(5) != 0;
        data.updateTime = cursor.getLong(6);
        data.noSendMsg = cursor.getInt(7);
        data.action = (byte)cursor.getInt(8);
        data.syncState = cursor.getInt(9);
        return data;
    }

    public ReturnData<MfThirdInternal> getMfThird(long thirdId, long thirdType) {
        ReturnData<MfThirdInternal> rt = new ReturnData<MfThirdInternal>();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbManager.getReadableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null");
                rt.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return rt;
            }

            // Both numbers are appended to the selection as text; only rows that are not deleted
            // are considered.
            String selection = "is_deleted = 0 AND third_id = " + thirdId + " AND third_type = " + thirdType;
            c = db.query("mf_third", QUERY_COLUMNS, selection, null,
                    null, null, "update_time ASC");
            List<MfThirdInternal> list = new ArrayList<MfThirdInternal>();
            while (c.moveToNext()) {
                MfThirdInternal data = getInternal(c);
                list.add(data);
            }
            // No row gives CODE_LOCAL_DATA_EMPTY and exactly one gives CODE_SUCCESS with that row.
            // For example, two live rows for the same type and id give CODE_FAILURE with no data.
            if (list.size() == 0) {
                LogUtil.i(TAG, "get mf third relation success: empty");
                return rt.setCode(ErrCode.CODE_LOCAL_DATA_EMPTY);
            } else if (list.size() == 1) {
                LogUtil.i(TAG, "get mf third relation success: count = %d", list.size());
                return rt.setData(list.get(0)).setCode(ErrCode.CODE_SUCCESS);
            }
            LogUtil.w(TAG, "get mf third relation failed: count = %d", list.size());
            return rt.setCode(ErrCode.CODE_FAILURE);
        } catch (Exception e) {
            LogUtil.e(TAG, "get inbox rule exception: %s", e.getMessage());
            rt.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                dbManager.close(db);
            }
        }
        return rt;
    }


    /**
     * 根据清单id，查询已存在的非注册用户
     */
    public ReturnData<MfThirdInternal> getMfThirdByMfId(long mfId) {
        ReturnData<MfThirdInternal> rt = new ReturnData<MfThirdInternal>();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbManager.getReadableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null");
                rt.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return rt;
            }

            // Uses the same live-row filter as getMfThird, keyed only on the manifest id.
            String selection = "is_deleted = 0 AND mf_id = " + mfId;
            c = db.query("mf_third", QUERY_COLUMNS, selection, null,
                    null, null, "update_time ASC");
            List<MfThirdInternal> list = new ArrayList<MfThirdInternal>();
            while (c.moveToNext()) {
                MfThirdInternal data = getInternal(c);
                list.add(data);
            }
            // The same zero, one, or many rule applies here, but the empty case returns without
            // logging.
            if (list.size() == 0) {
                return rt.setCode(ErrCode.CODE_LOCAL_DATA_EMPTY);
            } else if (list.size() == 1) {
                LogUtil.i(TAG, "get mf third relation success: count = %d", list.size());
                return rt.setData(list.get(0)).setCode(ErrCode.CODE_SUCCESS);
            }
            LogUtil.w(TAG, "get mf third relation failed: count = %d", list.size());
            return rt.setCode(ErrCode.CODE_FAILURE);
        } catch (Exception e) {
            LogUtil.e(TAG, "get inbox rule exception: %s", e.getMessage());
            rt.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                dbManager.close(db);
            }
        }
        return rt;
    }
}
