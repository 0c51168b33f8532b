/*
 * Stores and looks up file summary records (id, URL, name, use count, suffix) in the
 * "file_summary_info" table of the device database reached through DeviceDBHelper. The two query
 * methods select the same five columns, turn the first row into a FileSummaryInfo with
 * getFileSummaryInfoFromCursor, and report through a ReturnMessage. In that message, errorCode 0
 * with a null body means no match. Each public call gets its own handle, checks isDBNotLock before
 * touching it, and closes it through the helper in a finally block.
 */
package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.FileSummaryInfo;

public class FileSummaryInfoDAO {
    private static final String TAG = "FileSummaryInfoDAO";

    /**
     * Obtained from DeviceDBHelper.getInstance, so all instances share one helper.
     */
    protected DeviceDBHelper deviceDbHelper;

    public FileSummaryInfoDAO(Context context) {
        this.deviceDbHelper = DeviceDBHelper.getInstance(context);
        LogUtil.i(TAG, "Constructor->create FileSummaryInfoDAO instance for db: %s", this.deviceDbHelper);
    }


    /**
     * Matches on both name and suffix and orders by count descending, so body holds the matching
     * row with the highest count. Error codes: 155 when the handle is null or locked, 157 when
     * query returns no cursor, 150 for IllegalStateException, and 156 with the exception message
     * for anything else.
     */
    public ReturnMessage queryByFileName(String oriFileName, String oriFileSuffix) {
        ReturnMessage rsp = new ReturnMessage();
        //构建查询条件
        StringBuffer selection = new StringBuffer();
        selection.append("file_name = ?").append(" AND ").append("file_suffix = ?");
        // String.valueOf turns a null argument into the text "null", so a null name matches rows
        // whose column holds that literal text, not rows where it is SQL NULL.
        String[] selectionArgs = new String[]{String.valueOf(oriFileName), String.valueOf(oriFileSuffix)};
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = deviceDbHelper.getReadableDatabase();
            if (db != null && deviceDbHelper.isDBNotLock(db)) {
                cursor = db.query("file_summary_info", QUERY_FILE_SUMMARY_INFO_COLUMNS,
                    selection.toString(), selectionArgs, null, null, "count DESC");
                if (cursor != null) {
                    rsp.errorCode = 0;
                    if (cursor.moveToFirst()) {
                        rsp.body = getFileSummaryInfoFromCursor(cursor);
                    }
                } else {
                    rsp.errorCode = 157;
                    LogUtil.w(TAG, "queryByFileName->cursor is null or move to first failure");
                }
            } else {
                rsp.errorCode = 155;
                rsp.errorMessage = "queryByFileName db is null.";
            }
        } catch (IllegalStateException e) {
            rsp.errorCode = 150;
            rsp.errorMessage = e.getMessage();
            LogUtil.w(TAG, "queryByFileName->IllegalStateException=>", e);
        } catch (Exception e) {
            LogUtil.w(TAG, "queryByFileName->exception", e);
            rsp.errorCode = 156;
            rsp.errorMessage = e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                deviceDbHelper.close(db);
            }
        }
        return rsp;
    }

    /**
     * Reads by position, so indices 0 to 4 must stay in step with the order of
     * QUERY_FILE_SUMMARY_INFO_COLUMNS (file_id, fs_url, file_name, count, file_suffix).
     */
    private FileSummaryInfo getFileSummaryInfoFromCursor(Cursor cursor) {
        FileSummaryInfo item = new FileSummaryInfo();
        item.setFileId(cursor.getInt(0));
        item.setFsUrl(cursor.getString(1));
        item.setFileName(cursor.getString(2));
        item.setCount(cursor.getInt(3));
        item.setFileSuffix(cursor.getString(4));
        return item;
    }

    private static final String INSERT_FILE_SUMMARY_INFO_SQL = "insert or replace into "
        + "file_summary_info" + "(" + "fs_url" + "," + "file_name"
        + "," + "count" + "," + "file_suffix" + ") "
        + "values(?, ?, ?, ?, ?)";

    /**
     * 把一条FileSummaryInfo插入SQLite数据库中
     *
     * @param item the item to insert
     * @return <ul>
     * <li>data = {@link Long} 返回插入后的记录ID</li>
     * </ul>
     */
    public ReturnMessage insertFileSummaryInfo(FileSummaryInfo item) {
        ReturnMessage rsp = new ReturnMessage();
        SQLiteDatabase db = null;
        try {
            db = deviceDbHelper.getWritableDatabase();
            // Unlike ExpressionDAO, a locked database is treated like a missing one and reported
            // as 155 without starting a transaction.
            if (db != null && deviceDbHelper.isDBNotLock(db)) {
                db.beginTransaction();
                // With CONFLICT_IGNORE, a clashing row leaves the existing record untouched and
                // the call returns -1. The check below then fails, sets 156, and leaves the
                // transaction unmarked so it is rolled back.
                Long newId = db.insertWithOnConflict("file_summary_info", null,
                    getContentValues(item), SQLiteDatabase.CONFLICT_IGNORE);
                if (newId != null && newId > 0) {
                    db.setTransactionSuccessful();
                    rsp.errorCode = 0;
                    rsp.body = newId;
                } else {
                    rsp.errorCode = 156;
                }
            } else {
                rsp.errorCode = 155;
            }
        } catch (SQLiteFullException e1) {
            LogUtil.e(TAG, "insertFileSummaryInfo-> sqlite full exception: %s", e1.getMessage());
            rsp.errorCode = 151;
        } catch (IllegalStateException e4) {
            LogUtil.e(TAG, "insertFileSummaryInfo-> illegal state exception: %s", e4.getMessage());
            rsp.errorCode = 150;
        } catch (Exception e) {
            LogUtil.e(TAG, "insertFileSummaryInfo-> db exception: %s", e.getMessage());
            rsp.errorCode = 156;
        } finally {
            try {
                if (db != null) {
                    if (db.inTransaction()) {
                        // The transaction is ended through DBHelper.endTransaction with the code
                        // recorded so far. If the code it returns differs, that code replaces it
                        // and body is cleared, so a caller never gets a row id alongside a changed
                        // result code.
                        int code = DBHelper.endTransaction(db, rsp.errorCode, TAG);
                        if (code != rsp.errorCode) {
                            rsp.errorCode = code;
                            rsp.body = null;
                        }
                    }
                    deviceDbHelper.close(db);
                }
            } catch (Exception e) {
            }
        }
        return rsp;
    }

    /**
     * file_id is put only when positive. For example, fileId 0 yields four keys and leaves the id
     * to the table, while fileId 7 yields five keys and targets that id.
     */
    public ContentValues getContentValues(FileSummaryInfo item) {
        ContentValues values = new ContentValues();
        if (item.getFileId() > 0) {
            values.put("file_id", item.getFileId());
        }
        values.put("file_name", item.getFileName());
        values.put("file_suffix", item.getFileSuffix());
        values.put("fs_url", item.getFsUrl());
        values.put("count", item.getCount());
        return values;
    }

    private static final String[] QUERY_FILE_SUMMARY_INFO_COLUMNS = new String[]{
        "file_id", "fs_url",
        "file_name", "count",
        "file_suffix"};

    /**
     * Same flow and error codes as queryByFileName, but matches on fs_url alone with no ordering.
     * When several rows share a URL, which one lands in body is not fixed by the query.
     */
    public ReturnMessage queryByFileUrl(String oriFileUrl) {
        ReturnMessage rsp = new ReturnMessage();
        //构建查询条件
        StringBuffer selection = new StringBuffer();
        selection.append("fs_url = ?");
        String[] selectionArgs = new String[]{String.valueOf(oriFileUrl)};
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = deviceDbHelper.getReadableDatabase();
            if (db != null && deviceDbHelper.isDBNotLock(db)) {
                cursor = db.query("file_summary_info", QUERY_FILE_SUMMARY_INFO_COLUMNS,
                    selection.toString(), selectionArgs, null, null, null);
                if (cursor != null) {
                    rsp.errorCode = 0;
                    if (cursor.moveToFirst()) {
                        rsp.body = getFileSummaryInfoFromCursor(cursor);
                    }
                } else {
                    rsp.errorCode = 157;
                    LogUtil.w(TAG, "queryByFileName->cursor is null or move to first failure");
                }
            } else {
                rsp.errorCode = 155;
                rsp.errorMessage = "queryByFileName db is null.";
            }
        } catch (IllegalStateException e) {
            rsp.errorCode = 150;
            rsp.errorMessage = e.getMessage();
            LogUtil.w(TAG, "queryByFileName->IllegalStateException=>", e);
        } catch (Exception e) {
            LogUtil.w(TAG, "queryByFileName->exception", e);
            rsp.errorCode = 156;
            rsp.errorMessage = e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                deviceDbHelper.close(db);
            }
        }
        return rsp;
    }
}
