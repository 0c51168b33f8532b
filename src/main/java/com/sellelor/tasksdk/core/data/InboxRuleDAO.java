/*
 * Reads rows of the inbox_rule table and maps them to InboxRuleInternal objects. It follows the
 * same SyncDAO pattern as the other DAOs: the base class gets the table name, while this class
 * supplies the column list and the cursor mapping. getInboxRule returns the rules not marked
 * deleted, oldest created first.
 */
package com.sellelor.tasksdk.core.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.entity.internal.InboxRuleInternal;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 收集箱规则数据库操作类
 */
public class InboxRuleDAO extends SyncDAO<InboxRuleInternal> {
    private static final String TAG = "InboxRuleDAO";

    protected InboxRuleDAO(DBManager manager) {
        // getInboxRule names the "inbox_rule" table directly as well, so both names must change
        // together.
        super(manager, "inbox_rule");
        setTAG(TAG);
    }

    /**
     * 查询列
     */
    private final static String[] QUERY_COLUMNS = {
            "uid",
            "internal_id",
            "creator_id",
            "from_manager_id",
            "target_folder_id",
            "is_apply_now",
            "is_deleted",
            "create_time",
            "update_time",
            "no_send_msg",
            "action_type",
            "sync_state",
    };

    @Override
    protected String[] getQueryColumns() {
        // The order of these columns fixes the indices 0 to 11 that getInternal reads.
        return QUERY_COLUMNS;
    }

    @Override
    public InboxRuleInternal getInternal(Cursor cursor) {
        // Fields are read by position, which assumes a cursor built from QUERY_COLUMNS.
        InboxRuleInternal ruleInternal = new InboxRuleInternal();
        ruleInternal.uid = cursor.getString(0);
        ruleInternal.internalId = cursor.getLong(1);
        ruleInternal.creatorId = cursor.getLong(2);
        ruleInternal.fromManagerId = cursor.getLong(3);
        ruleInternal.targetFolderId = cursor.getLong(4);
        // 0 becomes false and any other stored value becomes true.
        ruleInternal.isApplyNow = cursor.getInt(5) != 0;
        ruleInternal.isDeleted = cursor.getInt(6) != 0;
        ruleInternal.createTime = cursor.getLong(7);
        ruleInternal.updateTime = cursor.getLong(8);
        // Unlike the other flags, no_send_msg is kept as a raw int rather than turned into a
        // boolean.
        ruleInternal.noSendMsg = cursor.getInt(9);
        // Narrowed to a byte, so only stored values in -128..127 keep their meaning.
        ruleInternal.action = (byte) cursor.getInt(10);
        ruleInternal.syncState = cursor.getInt(11);
        return ruleInternal;
    }

    /**
     * 获取收集箱规则
     */
    public ReturnData<List<InboxRuleInternal>> getInboxRule() {
        ReturnData<List<InboxRuleInternal>> result = new ReturnData<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<InboxRuleInternal> inboxRuleList;
        try {
            db = dbManager.getReadableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null");
                // The finally block still runs, but with db null there is nothing to close.
                return result.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
            String where = "is_deleted = 0";
            cursor = db.query("inbox_rule", QUERY_COLUMNS, where,
                    null, null, null, "create_time ASC");
            inboxRuleList = new ArrayList<>();
            while (cursor.moveToNext()) {
                InboxRuleInternal ruleInternal = getInternal(cursor);
                inboxRuleList.add(ruleInternal);
            }
            LogUtil.i(TAG, "get inbox rule success: count = %d", inboxRuleList.size());
            result.setCode(ErrCode.CODE_SUCCESS).setData(inboxRuleList);
        } catch (Exception e) {
            LogUtil.e(TAG, "get inbox rule exception: %s", e.getMessage());
            result.setCode(ErrCode.CODE_LOCAL_SQL_EXCEPTION);
            // The finally block closes the cursor before this return takes effect. The result
            // carries only the error code, with no data.
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                // This one-argument close does nothing, so the shared connection stays open.
                dbManager.close(db);
            }
        }
        return result;
    }
}
