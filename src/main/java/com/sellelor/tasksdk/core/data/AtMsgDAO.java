/*
 * Reads, replaces and deletes rows of the at_msg SQLite table, selected by the to_id column,
 * through a DBManager that hands out and closes database handles. Each public method opens a
 * handle, runs one query or delete (or a delete-then-insert batch inside a transaction), wraps the
 * outcome in a ReturnData carrying an ErrCode, and closes the handle in finally. A null handle
 * becomes CODE_LOCAL_DB_CONNECT_FAILED and a caught exception becomes
 * CODE_LOCAL_DB_OPERATE_FAILED, so failures come back as codes instead of being thrown.
 * getQueryColumns and parseAtMsg must stay aligned, because the parser reads by column position.
 */
package com.sellelor.tasksdk.core.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.entity.AtMsg;

import java.util.ArrayList;
import java.util.List;

public class AtMsgDAO {
    private static final String TAG = AtMsgDAO.class.getSimpleName();
    private String tableName;
    private DBManager dbHelper;

    /**
     * Column order here fixes the cursor indexes parseAtMsg reads: 0 is seq, 1 is from_id, 2 is
     * to_id, so reordering or inserting a column shifts those positions.
     */
    protected String[] getQueryColumns() {
        return new String[]{
                "seq",
                "from_id",
                "to_id",
        };
    }

    /**
     * Builds one AtMsg from the cursor's current row by position, so the cursor must have been
     * queried with getQueryColumns and be positioned on a valid row.
     */
    protected AtMsg parseAtMsg(Cursor cursor) {
        AtMsg atMsg = new AtMsg();
        atMsg.seq = cursor.getLong(0);
        atMsg.fromId = cursor.getLong(1);
        atMsg.toId = cursor.getString(2);
        return atMsg;
    }

    /**
     * The table name is fixed to at_msg, and dbHelper is used for every open and close below.
     */
    public AtMsgDAO(DBManager dbHelper) {
        this.dbHelper = dbHelper;
        this.tableName = "at_msg";
    }

    /**
     * Returns every row whose to_id equals toId, highest seq first; no match gives CODE_SUCCESS
     * with an empty list rather than an error.
     */
    public ReturnData<List<AtMsg>> queryAtMessageByToId(String toId) {
        ReturnData<List<AtMsg>> returnData = new ReturnData<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        List<AtMsg> atMsgList;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null");
                return returnData.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
            String selection = "to_id" + "= ?";
            String[] selectionArgs = new String[]{toId};
            String sortOrder = "seq" + " " + "DESC";
            cursor = db.query(tableName, getQueryColumns(), selection, selectionArgs, null, null, sortOrder);

            atMsgList = new ArrayList<>();
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                AtMsg atMsg = parseAtMsg(cursor);
                atMsgList.add(atMsg);
            }
            returnData.setCode(ErrCode.CODE_SUCCESS).setData(atMsgList);
        } catch (Exception e) {
            LogUtil.e(TAG, "query Exception: %s", e.getMessage());
            returnData.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return returnData;
    }

    /**
     * Deletes all rows for toId and puts the deleted row count, 0 when none matched, in the result
     * data.
     */
    public ReturnData delAtMsgByToId(String toId) {
        ReturnData returnData = new ReturnData();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null");
                return returnData.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
            String whereClause = "to_id" + " = ?";
            String[] whereArg = new String[]{toId};
            int count = db.delete(tableName, whereClause, whereArg);
            LogUtil.i(TAG, "del atMsg count: %d, toId = %s", count, toId);
            returnData.setCode(ErrCode.CODE_SUCCESS).setData(count);
        } catch (Exception e) {
            LogUtil.e(TAG, "del atmsg by toId[%s] exception: %s", toId, e.getMessage());
            returnData.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return returnData;
    }

    /**
     * Deletes only the rows for toId whose seq appears in seqArr; the result data is the deleted
     * row count.
     */
    public ReturnData delAtMsgBySeq(String toId, long[] seqArr) {
        ReturnData returnData = new ReturnData();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null");
                return returnData.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
            // seqStr is built only for the log line after the delete.
            String seqStr = StrUtil.longArrayToStr(seqArr);
            // Example: seqArr {5, 7} gives placeholders "?,?" and whereArgs {"5", "7", toId}, so
            // the clause becomes seq in (?,?) and to_id=? with toId bound last; whereArgs is one
            // longer than seqArr to hold it.
            StringBuilder placeholders = new StringBuilder();
            String[] whereArgs = new String[seqArr.length + 1];
            for (int i = 0; i < seqArr.length; i++) {
                placeholders.append(i == 0 ? "?" : ",?");
                whereArgs[i] = String.valueOf(seqArr[i]);
            }
            whereArgs[seqArr.length] = toId;
            int count = db.delete("at_msg", "seq" + " in (" + placeholders + ") and " + "to_id" + "=?", whereArgs);
            LogUtil.i(TAG, "del atMsg count: %d, toId = %s, seqArr = %s", count, toId, seqStr);
            returnData.setCode(ErrCode.CODE_SUCCESS).setData(count);
        } catch (Exception e) {
            LogUtil.e(TAG, " del atmsg by seq exception: %s", e.getMessage());
            returnData.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return returnData;
    }

    /**
     * Replaces the stored set for toId with atMsgList: existing rows for toId are deleted and each
     * item is inserted in one transaction, so an exception part-way leaves the old rows in place.
     * Every item's toId field is overwritten with the argument before insert, which changes the
     * caller's objects. The result data is the number of successful inserts.
     */
    public ReturnData insertAtMsgByToId(String toId, List<AtMsg> atMsgList) {
        ReturnData<Integer> data = new ReturnData<>();
        // When TxtUtil.isEmpty reports the list empty, CODE_PARAM_ERROR is returned without
        // opening the database.
        if (TxtUtil.isEmpty(atMsgList)) {
            return data.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(TAG, "unexpected db null");
                return data.setCode(ErrCode.CODE_LOCAL_DB_CONNECT_FAILED);
            }
            db.beginTransaction();
            int deleteCount = db.delete(tableName, "to_id" + "= ?", new String[]{toId});
            LogUtil.i(TAG, "delete before insert count: %d, toId = %s", deleteCount, toId);

            int insertCount = 0;
            for (AtMsg atMsg : atMsgList) {
                atMsg.toId = toId;
                // CONFLICT_REPLACE makes a row that clashes with an existing one on a unique
                // constraint replace it instead of failing; a rowId of -1 marks a failed insert,
                // which is only logged and not counted.
                long rowId = db.insertWithOnConflict(tableName,
                        null,
                        createContentValues(atMsg),
                        SQLiteDatabase.CONFLICT_REPLACE);
                if (rowId > 0) {
                    insertCount++;
                } else {
                    LogUtil.d(TAG, "insert at msg failed, invalid rowId: %d, atMsg: %s", rowId, atMsg);
                }
            }
            // Only with this call does endTransaction in finally commit; an exception skips it, so
            // endTransaction rolls back both the delete and the inserts.
            db.setTransactionSuccessful();
            data.setCode(ErrCode.CODE_SUCCESS).setData(insertCount);
        } catch (Exception e) {
            LogUtil.e(TAG, "insert atmsg list db exception: %s", e.getMessage());
            data.setCode(ErrCode.CODE_LOCAL_DB_OPERATE_FAILED);
        } finally {
            if (db != null) {
                // endTransaction has to run before the handle is closed.
                db.endTransaction();
                dbHelper.close(db);
            }
        }
        return data;
    }

    /**
     * Keys are the same column names getQueryColumns lists; seq and from_id come from long fields
     * and to_id from the string field.
     */
    private ContentValues createContentValues(AtMsg atMsg) {
        ContentValues cv = new ContentValues();
        cv.put("from_id", atMsg.fromId);
        cv.put("seq", atMsg.seq);
        cv.put("to_id", atMsg.toId);
        return cv;
    }
}
