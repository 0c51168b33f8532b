/*
 * Reads and writes rows of the history_input table, each a key, a value, a count and an update
 * timestamp. Every method borrows a database from the shared DBHelper, returns error 155 when none
 * is available or isDBNotLock reports false, maps exceptions to 156, and in finally closes its
 * cursor and then hands the database back through dbHelper.close. Results come back in a
 * ReturnMessage whose errorCode is 0 on success, with body holding a HistoryInput, a key-to-values
 * map or a row id. Reads that match no row still report 0 and leave body unset.
 */
package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.conf.HistoryInput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryInputDAO {

    private static final String TAG = HistoryInputDAO.class.getSimpleName();

    /**
     * Set once from DBHelper.getInstance; each method gets its database from this and releases it
     * with dbHelper.close.
     */
    protected DBHelper dbHelper;

    /**
     * getHistoryInput reads these by position 0 to 4, so reordering or inserting a column here
     * changes which field receives which value.
     */
    private static final String QUERY_HISTORY_INPUT_COLUMNS[] =
    { "id", "key", "value", "count", "updatetimestamp" };

    private static final String QUERY_HISTORY_INPUT_COLUMNS1[] =
    { "value" };

    /**
     * queryByKey reads key at index 0 and value at index 1.
     */
    private static final String QUERY_HISTORY_INPUT_COLUMNS2[] =
    { "key", "value" };

    public HistoryInputDAO(Context context) {
        dbHelper = DBHelper.getInstance(context);
    }

    /**
     * The id is concatenated into the selection rather than bound as an argument; only the first
     * matching row is mapped into body.
     */
    public ReturnMessage queryById(int id) {
        ReturnMessage rMsg = new ReturnMessage();

        StringBuffer selection = new StringBuffer();
        selection.append("id = " + id + " ");
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            // This return runs finally too, so a database that was obtained but reported locked is
            // still passed to dbHelper.close.
            if (db == null || !dbHelper.isDBNotLock(db)) {
                rMsg.errorCode = 155;
                rMsg.errorMessage = "queryByKey db is null.";
                return rMsg;
            }
            cursor = db.query("history_input", QUERY_HISTORY_INPUT_COLUMNS,
                            selection.toString(), null, null, null, null);
            if (null != cursor) {
                // Success is set before moveToFirst, so an empty result is errorCode 0 with no
                // body, while 157 is kept for a null cursor.
                rMsg.errorCode = 0;

                if (cursor.moveToFirst()) {
                    HistoryInput value = getHistoryInput(cursor);
                    if (value != null) {
                        rMsg.body = value;
                    }
                }
            } else {
                LogUtil.w(TAG, "queryByKey->cursor is null or move to first failure");
                rMsg.errorCode = 157;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.w(TAG, "queryByKey->exception", e);
            rMsg.errorCode = 156;
            rMsg.errorMessage = e.getMessage();
        } finally {
            // The cursor is closed before its database is released.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return rMsg;
    }

    public ReturnMessage getAllHistoryInput() {
        // A null key array leaves the selection empty, so every row is read and grouped.
        return queryByKey(null);
    }

    /**
     * @param keys
     * @return map<key, List<value>>
     */
    public ReturnMessage queryByKey(String[] keys) {
        // Builds a key IN clause with one bound placeholder per key, e.g. two keys give "key
        // in(?,?) ".
        ReturnMessage rMsg = new ReturnMessage();

        StringBuffer selection = new StringBuffer();
        // With no keys the selection stays an empty string, which Android's query builder treats
        // as no WHERE clause.
        if (!VerifyUtil.isNullOrEmpty(keys)) {
            StringBuffer classifyString = new StringBuffer();
            for (int i = 0; i < keys.length; i++) {
                classifyString.append("?");
                classifyString.append(",");
            }

            String keyString = classifyString.toString();
            // Drops the separator after the last placeholder, e.g. {"a","b"} gives "?,?," then "?,?".
            if (keyString.endsWith(",")) {
                keyString = keyString.substring(0, keyString.length() - 1);
            }

            selection.append("key in(" + keyString + ") ");
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                rMsg.errorCode = 155;
                rMsg.errorMessage = "getAllHistoryInput db is null.";
                return rMsg;
            }
            cursor = db.query("history_input", QUERY_HISTORY_INPUT_COLUMNS2, selection.toString(),
                            VerifyUtil.isNullOrEmpty(keys) ? null : keys, null, null, null);
            if (null != cursor) {
                rMsg.errorCode = 0;

                // Groups values per key in cursor order, e.g. rows (a,x), (a,y), (b,z) give
                // {a=[x,y], b=[z]}. Rows whose value VerifyUtil.isNull rejects are skipped, and
                // repeated values are kept.
                if (cursor.moveToFirst()) {
                    String value = null;
                    String tempKey;
                    Map<String, List<String>> tempKeyValues = new HashMap<String, List<String>>();
                    List<String> tempValues;
                    do {
                        tempKey = cursor.getString(0);
                        value = cursor.getString(1);
                        if (!VerifyUtil.isNull(value)) {
                            if (tempKeyValues.containsKey(tempKey)) {
                                tempValues = tempKeyValues.get(tempKey);
                            } else {
                                tempValues = new ArrayList<String>();
                                tempKeyValues.put(tempKey, tempValues);
                            }

                            tempValues.add(value);
                        }
                    } while (cursor.moveToNext());

                    // Body is set only when at least one value was collected; otherwise the call
                    // still reports 0 with no body.
                    if (!VerifyUtil.isNullOrEmpty(tempKeyValues)) {
                        rMsg.body = tempKeyValues;
                    }
                }
            } else {
                LogUtil.w(TAG, "getAllHistoryInput->cursor is null or move to first failure");
                rMsg.errorCode = 157;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.w(TAG, "getAllHistoryInput->exception", e);
            rMsg.errorCode = 156;
            rMsg.errorMessage = e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return rMsg;
    }

    /**
     * 根据key(及可选的value)查询历史输入记录
     * 
     * @param key
     * @param value
     * @return
     */
    public ReturnMessage queryEqValueByKey(String key, String value) {
        ReturnMessage rMsg = new ReturnMessage();

        StringBuffer selection = new StringBuffer();
        List<String> selectionArgs = new ArrayList<String>();
        selection.append("key = ? ");
        // String.valueOf turns a null key into the text "null", so the bound argument itself is
        // never null.
        selectionArgs.add(String.valueOf(key));

        // When the value is rejected by VerifyUtil.isNull, only the key filters and the first row
        // for that key is returned.
        if (!VerifyUtil.isNull(value)) {
            selection.append(" AND ");
            selection.append("value = ?");
            selectionArgs.add(value);
        }

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                rMsg.errorCode = 155;
                rMsg.errorMessage = "queryEqValueByKey db is null.";
                return rMsg;
            }
            cursor = db.query("history_input", QUERY_HISTORY_INPUT_COLUMNS,
                            selection.toString(), selectionArgs.toArray(new String[0]), null, null, null);
            if (null != cursor) {
                rMsg.errorCode = 0;

                if (cursor.moveToFirst()) {
                    HistoryInput historyInputValue = getHistoryInput(cursor);
                    if (historyInputValue != null) {
                        rMsg.body = historyInputValue;
                    }
                }
            } else {
                LogUtil.w(TAG, "queryEqValueByKey->cursor is null or move to first failure");
                rMsg.errorCode = 157;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.w(TAG, "queryByKey->exception", e);
            rMsg.errorCode = 156;
            rMsg.errorMessage = e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return rMsg;
    }

    /**
     * The cursor must already be on a row and built from QUERY_HISTORY_INPUT_COLUMNS, since fields
     * are read by index.
     */
    private HistoryInput getHistoryInput(Cursor cursor) {
        HistoryInput historyInput = new HistoryInput();
        historyInput.id = cursor.getInt(0);
        historyInput.key = cursor.getString(1);
        historyInput.value = cursor.getString(2);
        historyInput.count = cursor.getInt(3);
        historyInput.updatetimestamp = cursor.getLong(4);
        return historyInput;
    }

    /**
     * Replaces count with the given value rather than adding to it, and stamps the current time
     * from DateUtil.
     */
    public ReturnMessage updateHistoryInputById(int id, int count) {
        ReturnMessage returnMsg = new ReturnMessage();
        StringBuffer where = new StringBuffer().append(" id = " + id);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null || !dbHelper.isDBNotLock(db)) {
                returnMsg.errorCode = 155;
                return returnMsg;
            }

            ContentValues cv = new ContentValues();

            cv.put("count", count);
            cv.put("updatetimestamp", DateUtil.getNowTimestamp());

            // update returns the number of rows changed, so an unknown id gives 0 and still
            // reaches errorCode 0 below; only a negative result is treated as failure.
            long effect = db.update("history_input", cv, where.toString(), null);
            if (effect < 0) {
                LogUtil.e(TAG, "updateContacterLeader->update lead info failure");
                returnMsg.errorCode = -1;
                return returnMsg;
            }

            returnMsg.errorCode = 0;
        } catch (Exception e) {
            // Any exception is reported as 156 and, unlike the read methods, no errorMessage is
            // filled in.
            LogUtil.e(TAG, "insertFileSummaryInfo-> db exception: %s", e.getMessage());
            returnMsg.errorCode = 156;
        } finally {
            try {
                if (db != null) {
                    // This method begins no transaction, so the check only ends one if the
                    // database is already inside one; exceptions while closing are ignored.
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }

                    dbHelper.close(db);
                }
            } catch (Exception e) {
            }
        }
        return returnMsg;
    }

    /**
     * The insert runs inside a transaction; on success body holds the new row id.
     */
    public ReturnMessage insert(HistoryInput historyInput) {
        ReturnMessage rtMessage = new ReturnMessage();
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            if (null == database || !dbHelper.isDBNotLock(database)) {
                rtMessage.errorCode = 155;
                return rtMessage;
            }

            ContentValues cv = getContentValues(historyInput);

            database.beginTransaction();
            // With CONFLICT_IGNORE a constraint clash does not throw; insertWithOnConflict returns
            // -1 instead.
            Long rowId =
                            database.insertWithOnConflict("history_input", null, cv,
                                            SQLiteDatabase.CONFLICT_IGNORE);
            // A result of -1 or 0 returns 156 before setTransactionSuccessful, so finally ends the
            // transaction without it being marked successful.
            if (rowId == null || rowId <= 0) {
                rtMessage.errorCode = 156;
                return rtMessage;
            }
            database.setTransactionSuccessful();
            rtMessage.errorCode = 0;
            rtMessage.body = rowId;
        } catch (Exception e) {
            LogUtil.e(TAG, "insertFileSummaryInfo-> db exception: %s", e.getMessage());
            rtMessage.errorCode = 156;
        } finally {
            try {
                if (database != null) {
                    if (database.inTransaction()) {
                        // DBHelper.endTransaction receives the current code; if it returns a
                        // different one, that code replaces it and body is cleared, so a row id is
                        // not reported alongside the new code.
                        int code = DBHelper.endTransaction(database, rtMessage.errorCode, TAG);
                        if (code != rtMessage.errorCode) {
                            rtMessage.errorCode = code;
                            rtMessage.body = null;
                        }
                    }

                    dbHelper.close(database);
                }
            } catch (Exception e) {
            }
        }
        return rtMessage;
    }

    private ContentValues getContentValues(HistoryInput historyInput) {
        ContentValues cv = new ContentValues();
        // The id is written only when positive; for 0 or a negative id the column is left out of
        // the insert.
        if (historyInput.id > 0) {
            cv.put("id", historyInput.id);
        }
        cv.put("key", historyInput.key);
        cv.put("value", historyInput.value);
        cv.put("count", historyInput.count);
        // The stored timestamp is whatever the caller set on the object, unlike
        // updateHistoryInputById, which takes the current time itself.
        cv.put("updatetimestamp", historyInput.updatetimestamp);

        return cv;
    }
}
