/*
 * Stores and reads one chat draft per task in the task_chat_draft SQLite table through the
 * DBManager passed to the constructor. putDraft turns a draft into ContentValues and inserts it
 * with replace-on-conflict inside a transaction, and getDraftById queries by task id and maps the
 * first row through readDraft. Each call opens its own database handle and closes it through
 * dbHelper.close in finally, so no connection is kept between calls. Outcomes come back as
 * ReturnData carrying an ErrCode.
 */
package com.sellelor.tasksdk.core.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.entity.TaskChatDraft;

import java.util.ArrayList;
import java.util.List;

public class TaskChatDraftDAO {
    private static final String TAG = "TaskChatDraftDAO";
    private DBManager dbHelper;
    private String tableName;

    public TaskChatDraftDAO(DBManager dbHelper) {
        this.dbHelper = dbHelper;
        tableName = "task_chat_draft";
    }

    /**
     * The order here must match the cursor indexes readDraft uses (0 task_id, 1 empty, 2 content),
     * so a column change needs both methods edited together.
     */
    protected String[] getColumns() {
        return new String[] {
                "task_id",      // 0
                "empty",        // 1
                "content",      // 2
        };
    }

    protected TaskChatDraft readDraft(Cursor cursor) {
        TaskChatDraft draft = new TaskChatDraft();
        draft.setUid(cursor.getString(0));
        // The flag is stored as an integer, so any nonzero value reads back as true.
        draft.setEmpty(cursor.getInt(1) != 0);
        draft.setContent(cursor.getString(2));
        return draft;
    }

    /***
     * 写入草稿信息
     */
    public ReturnData putDraft(TaskChatDraft draft) {
        ReturnData returnData = new ReturnData();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null");
                returnData.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return returnData;
            }

            db.beginTransaction();

            // CONFLICT_REPLACE makes an insert that breaks a uniqueness constraint replace the
            // existing row instead of failing, which turns this into an upsert.
            long rowId = db.insertWithOnConflict(tableName, null, createContentValues(draft), SQLiteDatabase.CONFLICT_REPLACE);
            // Android's insertWithOnConflict returns -1 on error, so any non-positive row id is
            // treated as a failed write.
            if (rowId <= 0) {
                returnData.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
                LogUtil.d(TAG, "insert task msg draft failed, invalid rowId: %d, draft: %s", rowId, draft);
            }

            db.setTransactionSuccessful();

            // The success code is set only for a positive row id, so the failure code set above is
            // not overwritten.
            if (rowId > 0) {
                returnData.setCode(ErrCode.CODE_SUCCESS);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "insert task msg draft list db exception: %s", e.getMessage());
            returnData.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; when the insert
            // throws, the write is rolled back.
            if (db != null) {
                db.endTransaction();
                dbHelper.close(db);
            }
        }
        return returnData;
    }

    /***
     * 查询草稿
     */
    public ReturnData<TaskChatDraft> getDraftById(String taskId) {
        ReturnData<TaskChatDraft> data = new ReturnData<TaskChatDraft>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<TaskChatDraft> draftList;

        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null");
                data.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
                return data;
            }
            String selection = "task_id= ?";
            String[] selectionArgs = new String[] {taskId};
            // The task id is passed as a bound argument rather than concatenated into the
            // selection.
            cursor = db.query(tableName, getColumns(), selection, selectionArgs, null, null, null);
            draftList = new ArrayList<TaskChatDraft>();
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                TaskChatDraft draft = readDraft(cursor);
                draftList.add(draft);
            }
            // No matching row still yields CODE_SUCCESS, with null data, so callers must detect
            // "no draft" by a null result rather than by the code.
            data.setCode(ErrCode.CODE_SUCCESS).setData(draftList.isEmpty() ? null : draftList.get(0));
        } catch (Exception e) {
            LogUtil.e(TAG, "query Exception: %s", e.getMessage());
            data.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                dbHelper.close(db);
            }
        }
        return data;
    }

    private ContentValues createContentValues(TaskChatDraft draft) {
        ContentValues values = new ContentValues();
        values.put("task_id", draft.getUid());
        values.put("empty", draft.isEmpty());
        values.put("content", draft.getContent());
        return values;
    }
}
