/*
 * Stores and reads file-transfer records in the file_transport table of the SQLite database
 * reached through DBHelper. A row is found either by its sender pair (send_taskid, send_userid) or
 * by its receiver pair (receive_taskid, receive_userid). Each public method gets a database from
 * DBHelper and checks it is non-null and passes isDBNotLock. It then runs one insert, update or
 * query and hands the database back to dbHelper.close in a finally block, so nothing stays open
 * between calls. saveOrUpdateFTInfo writes a whole FTInfo built by setContentValues, the update
 * methods change single columns, and the two FTInfo queries rebuild objects with
 * createFTInfoFromCursor in FTINFO_QUERY_COLUMNS order.
 */
package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FTInfo;
import com.sellelor.uc.base.log.LogUtil;

/**
 * 用于保存文件父子传输相关信息,包括发送taskId、接收taskId、发送端userId、接收端userId、文件Md5、传输状态等
 */
public class FileTransportDAO
{
    private final static String TAG = "FileTransportDAO";
    /**
     * Shared helper from DBHelper.getInstance; every method opens and closes its database through
     * it, so the DAO holds no connection of its own.
     */
    private DBHelper dbHelper;
    /**
     * Parameterised insert with twelve placeholders, bound in the listed column order, which is
     * the same order as FTINFO_QUERY_COLUMNS.
     */
    private final static String INSERT_FT_SQL = "insert into " + "file_transport" + "(" + "send_taskid" + ","
                                                + "receive_taskid" + "," + "send_userid" + ","
                                                + "receive_userid" + "," + "file_name" + ","
                                                + "file_size" + "," + "file_md5" + ","
                                                + "is_zip" + "," + "local_save_path" + ","
                                                + "transport_state" + "," + "invite_state" + ","
                                                + "msg_local_key" + ") values(?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Selects transport_state first and invite_state second; queryFTState reads only index 0, so
     * its result is the transport_state value.
     */
    private final static String QUERY_FT_STATE_SQL = "select " + "transport_state" + ", " + "invite_state" + " from " + "file_transport"
                                                     + " where " + "send_taskid" + "=? and " + "send_userid" + "=?";

    public FileTransportDAO(Context pContext) {
        dbHelper = DBHelper.getInstance(pContext);
        LogUtil.i(TAG, "Constructor->create FileTransportDAO instance for db: %s", dbHelper);
    }

    /**
     * 保存或修改文件传输相关信息
     * 
     * @param pFTInfo 文件传输相关信息
     * @return ReturnMessage 结果
     */
    public ReturnMessage saveOrUpdateFTInfo(FTInfo pFTInfo) {
        // A null argument returns code 101 at once, before any database is opened.
        if (pFTInfo == null) {
            LogUtil.d(TAG, "saveFTInfo->param of conf is null");
            return new ReturnMessage(101);
        }
        ReturnMessage returnMsg = new ReturnMessage();

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            // When the database is null or fails the isDBNotLock check, no SQL runs and the else
            // branch reports code 155.
            if (db != null && dbHelper.isDBNotLock(db)) {
                ContentValues contentValues = new ContentValues();
                setContentValues(contentValues, pFTInfo);

                // With CONFLICT_IGNORE, an insert that a table constraint rejects is skipped
                // without an exception and -1 is returned, so the else branch retries the same
                // values as an update.
                long count = db.insertWithOnConflict("file_transport", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
                if (count > 0) { // insert succuess
                    LogUtil.d(TAG, "saveFTInfo->insert operate success");
                    returnMsg.errorCode = 0;
                } else { // already exists record,then update
                    // Matches the sender pair by concatenating the numeric ids, e.g. sendTaskId 42
                    // and sendUserId 7 give "send_taskid=42 and send_userid=7".
                    String whereClause = new StringBuilder("send_taskid").append("=")
                                                        .append(pFTInfo.sendTaskId)
                                                        .append(" and ")
                                                        .append("send_userid")
                                                        .append("=")
                                                        .append(pFTInfo.sendUserId)
                                                        .toString();

                    // Reuses the insert's ContentValues, so every column setContentValues filled
                    // is rewritten; columns it left out keep their stored values.
                    count = db.update("file_transport", contentValues, whereClause, null);
                    if (count > 0) {
                        LogUtil.d(TAG, "saveFTInfo->update operate success");
                        returnMsg.errorCode = 0;
                    } else {
                        LogUtil.e(TAG, "saveFTInfo->update operate failure, result = %d", count);
                        // Zero rows updated after a rejected insert is reported as -1, separate
                        // from the database and exception codes below.
                        returnMsg.errorCode = -1;
                    }
                }
            } else {
                LogUtil.e(TAG, "saveFTInfo->db is null or locked");
                returnMsg.errorCode = 155;
            }
        }
        catch (SQLException e) {
            LogUtil.e(TAG, "saveFTInfo->sqlite exception", e);
            // SQLException maps to 156 and IllegalStateException to 150; other runtime exceptions
            // are not caught here and reach the caller.
            returnMsg.errorCode = 156;
        }
        catch (IllegalStateException e) {
            LogUtil.e(TAG, "saveFTInfo-> IllegalStateException", e);
            returnMsg.errorCode = 150;

        }
        finally {
            // Closing in finally returns the database to DBHelper even after an exception; db
            // stays null if getWritableDatabase threw, so nothing is closed then.
            if (db != null) {
                dbHelper.close(db);
            }
        }

        return returnMsg;
    }

    /**
     * 根据发送端taskId,更新文件传输相关信息的传输状态
     * 
     * @param pSenderTaskId - 对应发送端taskId
     * @param pSenderUserId - 对应发送端userId
     * @param state - 新的状态
     */
    public void updateFTState(long pSenderTaskId, int pSenderUserId, int state) {
        // Where clause is built before the database is opened, from the same sender pair used by
        // saveOrUpdateFTInfo.
        String whereClause = new StringBuilder().append("send_taskid")
                                                .append("=")
                                                .append(pSenderTaskId)
                                                .append(" and ")
                                                .append("send_userid")
                                                .append("=")
                                                .append(pSenderUserId)
                                                .toString();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            if (db != null && dbHelper.isDBNotLock(db)) {
                ContentValues contentValues = new ContentValues();
                // Only transport_state is written; every other column of the matched row is left
                // as it is.
                contentValues.put("transport_state", state);

                long count = db.update("file_transport", contentValues, whereClause, null);
                // The method returns void, so a row that does not exist is only logged and the
                // caller gets no signal.
                if (count <= 0) {
                    LogUtil.w(TAG, "updateFTState->operate failure,sTaskID = %d, sUserId = %d, state = %d", pSenderTaskId, pSenderUserId, state);
                }

                LogUtil.d(TAG, "updateFTState->operate success");
            } else {
                LogUtil.e(TAG, "updateFTState->db is null or locked");
            }
        }
        catch (Exception e) {
            LogUtil.e(TAG, "updateFTState->sqlite exception", e);
        }
        finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }
    }
    
    /**
     * 根据接收端taskId,更新文件传输相关信息的传输状态
     * 
     * @param rTaskId - 对应接收端taskId
     * @param rUserId - 对应接收端userId
     * @param state - 新的状态
     * @param localSavePath - 接收文件的保存地址
     */
    public void updateFTStateByReceiveTaskId(long rTaskId, int rUserId, int state, String localSavePath) {
        // Matches the receiver pair instead of the sender pair, e.g. rTaskId 9 and rUserId 3 give
        // "receive_taskid=9 AND receive_userid=3".
        String whereClause = "receive_taskid" + "=" + rTaskId + " AND " + "receive_userid" + "=" + rUserId;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("transport_state", state);
                // The path is put even when it is null, which writes NULL to local_save_path;
                // setContentValues, by contrast, skips an empty path.
                contentValues.put("local_save_path", localSavePath);
                long count = db.update("file_transport", contentValues, whereClause, null);
                if (count <= 0) {
                    LogUtil.w(TAG, "updateFTStateByReceiveTaskId->operate failure,rTaskID = %d, state = %d", rTaskId, state);
                }

                LogUtil.d(TAG, "updateFTStateByReceiveTaskId->operate success");
            } else {
                LogUtil.e(TAG, "updateFTStateByReceiveTaskId->db is null or locked");
            }
        }
        catch (Exception e) {
            LogUtil.e(TAG, "updateFTState->sqlite exception", e);
        }
        finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }
    }

    /**
     * 根据发送端taskId,更新文件传输相关信息的邀请状态
     * 
     * @param pSenderTaskId - 对应发送端taskId
     * @param pSenderUserId - 对应发送端userId
     * @param state - 邀请状态
     * @return ReturnMessage 结果
     */
    public ReturnMessage updateFTInviteState(long pSenderTaskId, int pSenderUserId, int state) {
        // Both ids must be positive; zero or negative values return 101 without opening the
        // database.
        if (pSenderUserId <= 0 || pSenderTaskId <= 0) {
            LogUtil.d(TAG, "updateFTInviteState->param of userID or confId less or equal than 0");
            return new ReturnMessage(101);
        }

        ReturnMessage returnMsg = new ReturnMessage();

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            if (db != null && dbHelper.isDBNotLock(db)) {
                String whereClause = new StringBuilder().append("send_taskid")
                                                        .append("=")
                                                        .append(pSenderTaskId)
                                                        .append(" and ")
                                                        .append("send_userid")
                                                        .append("=")
                                                        .append(pSenderUserId)
                                                        .toString();

                ContentValues contentValues = new ContentValues();
                contentValues.put("invite_state", state);

                long count = db.update("file_transport", contentValues, whereClause, null);
                // A row that matches nothing is only warned about; returnMsg keeps the code it was
                // created with, not an error code.
                if (count <= 0) {
                    LogUtil.w(TAG, "updateFTInviteState->operate failure,sTaskID = %d, sUserId = %d, state = %d", pSenderTaskId, pSenderUserId, state);
                }
            } else {
                LogUtil.e(TAG, "updateFTInviteState->db is null or locked");
                // Same 155 code as the other methods when no usable database is available.
                returnMsg.errorCode = 155;
            }
        }
        catch (IllegalStateException e) {
            // IllegalStateException gives 150 and SQLException gives 156, the same mapping
            // saveOrUpdateFTInfo uses.
            LogUtil.e(TAG, "updateFTInviteState-> IllegalStateException", e);
            returnMsg.errorCode = 150;
        }
        catch (SQLException e) {
            LogUtil.e(TAG, "updateFTInviteState->sqlite exception", e);
            returnMsg.errorCode = 156;
        }
        finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }

        return returnMsg;
    }

    /**
     * 根据发送端taskId查询对应的传输状态
     * 
     * @param pSenderTaskId - 对应发送端taskId
     * @param pSenderUserId - 对应发送端userId
     * @return 传输状态(FTState)
     */
    public long queryFTState(long pSenderTaskId, int pSenderUserId) {
        // Stays 0 when no row matches, the database is unavailable or an exception is caught, so
        // callers cannot tell these apart from a stored state of 0.
        long result = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // opert db
            db = dbHelper.getReadableDatabase();

            if (db != null && dbHelper.isDBNotLock(db)) {
                LogUtil.d(TAG, "queryFTState->sql = %s", QUERY_FT_STATE_SQL);
                // The two ids are turned into strings by concatenation and bound to the
                // placeholders of QUERY_FT_STATE_SQL in order.
                cursor = db.rawQuery(QUERY_FT_STATE_SQL, new String[] { pSenderTaskId + "", pSenderUserId + "" });
                if (cursor != null) {
                    // Only the first row is read; if several rows share the sender pair, the rest
                    // are ignored.
                    if (cursor.moveToFirst()) {
                        // The int from column 0 is widened to the long return type.
                        result = cursor.getInt(0);
                    } else {
                        LogUtil.d(TAG, "queryFTState->cursor move to first failure, sTaskId = %d, sUserId = %d", pSenderTaskId, pSenderUserId);
                    }
                } else {
                    LogUtil.w(TAG, "queryFTState->cursor move to first failure, sTaskId = %d, sUserId = %d", pSenderTaskId, pSenderUserId);
                }
            } else {
                LogUtil.w(TAG, "queryFTState-> db is null or locked, sTaskId = %d, sUserId = %d", pSenderTaskId, pSenderUserId);
            }
        }
        catch (IllegalStateException e) {
            LogUtil.e(TAG, "queryFTState-> IllegalStateException", e);
        }
        catch (SQLException e) {
            LogUtil.e(TAG, "queryFTState->sql exception,", e);
        }
        finally {
            // The cursor is closed before its database, and each close is guarded because either
            // may still be null.
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                dbHelper.close(db);
            }
        }

        return result;
    }

    /**
     * 根据指定的发送端taskId查询文件传输相关信息
     * 
     * @param pSenderTaskId - 发送端taskId
     * @param pSenderUserId - 发送端userId
     * @return ReturnMessage 返回值
     */
    public ReturnMessage queryFTInfo(long pSenderTaskId, int pSenderUserId) {
        // Rejects non-positive ids with 101 before building the selection or opening the database.
        if (pSenderTaskId <= 0 || pSenderUserId <= 0) {
            LogUtil.w(TAG, "queryFTInfo-> param invalid, sTaskId = %d, sUserId = %d", pSenderTaskId, pSenderUserId);
            return new ReturnMessage(101);
        }

        ReturnMessage returnMsg = new ReturnMessage();

        String mSelection = new StringBuilder("send_taskid").append(" = ").append(pSenderTaskId)
                                                    .append(" AND ")
                                                    .append("send_userid")
                                                    .append(" = ")
                                                    .append(pSenderUserId)
                                                    .toString();
        // The selection has the ids inlined, so query receives null selection args.
        LogUtil.d(TAG, "queryFTInfo->selection = %s", mSelection);

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();

            if (db != null && dbHelper.isDBNotLock(db)) {
                // Requests columns in FTINFO_QUERY_COLUMNS order so createFTInfoFromCursor can
                // read them by fixed index.
                cursor = db.query("file_transport", FTINFO_QUERY_COLUMNS, mSelection, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    FTInfo ftInfo = createFTInfoFromCursor(cursor);
                    returnMsg.errorCode = 0;
                    returnMsg.body = ftInfo;
                } else {
                    LogUtil.w(TAG, "queryFTInfo->cursor is null or move to first failure");
                    // 157 marks the case where the query ran but no row matched the sender pair,
                    // or the cursor was null.
                    returnMsg.errorCode = 157;
                }
            } else {
                LogUtil.w(TAG, "queryFTInfo->db is null or locked");
                returnMsg.errorCode = 155;
            }
        }
        catch (SQLException e) {
            LogUtil.w(TAG, "queryFTInfo->exception", e);
            returnMsg.errorCode = 156;
        }
        catch (IllegalStateException e) {
            returnMsg.errorCode = 150;
            LogUtil.e(TAG, "queryFTInfo-> IllegalStateException", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                dbHelper.close(db);
            }
        }

        return returnMsg;
    }
    
    /**
     * 根据指定的接收端taskId查询文件传输相关信息
     * 
     * @param rTaskId - 接收端taskId
     * @param rUserId - 接收端userId
     * @return ReturnMessage 返回值
     */
    public ReturnMessage queryFTInfoByReceive(long rTaskId, int rUserId) {
        // Same positivity check as queryFTInfo, applied to the receiver pair.
        if (rTaskId <= 0 || rUserId <= 0) {
            LogUtil.w(TAG, "queryFTInfo-> param invalid, rTaskId = %d, rUserId = %d", rTaskId, rUserId);
            return new ReturnMessage(101);
        }

        ReturnMessage returnMsg = new ReturnMessage();

        // Receiver-side selection, e.g. rTaskId 9 and rUserId 3 give "receive_taskid = 9 AND
        // receive_userid = 3".
        String mSelection = "receive_taskid" + " = " + rTaskId + " AND " + "receive_userid" + " = "
                + rUserId;
        LogUtil.d(TAG, "queryFTInfo->selection = %s", mSelection);

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();

            if (db != null && dbHelper.isDBNotLock(db)) {
                // Same column list and cursor handling as queryFTInfo; only the first matching row
                // becomes the body.
                cursor = db.query("file_transport", FTINFO_QUERY_COLUMNS, mSelection, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    FTInfo ftInfo = createFTInfoFromCursor(cursor);
                    returnMsg.errorCode = 0;
                    returnMsg.body = ftInfo;
                } else {
                    LogUtil.w(TAG, "queryFTInfo->cursor is null or move to first failure");
                    // Same 157 as queryFTInfo when no row matches the receiver pair.
                    returnMsg.errorCode = 157;
                }
            } else {
                LogUtil.w(TAG, "queryFTInfo->db is null or locked");
                returnMsg.errorCode = 155;
            }
        }
        catch (SQLException e) {
            LogUtil.w(TAG, "queryFTInfo->exception", e);
            returnMsg.errorCode = 156;
        }
        catch (IllegalStateException e) {
            returnMsg.errorCode = 150;
            LogUtil.e(TAG, "queryFTInfo-> IllegalStateException", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                dbHelper.close(db);
            }
        }

        return returnMsg;
    }

    /**
     * Index comments give each column's position; createFTInfoFromCursor reads by these numbers,
     * so reordering or inserting entries here requires changing every index there.
     */
    private final String[] FTINFO_QUERY_COLUMNS = { "send_taskid", /* 0 */
    "receive_taskid", /* 1 */
    "send_userid", /* 2 */
    "receive_userid", /* 3 */
    "file_name", /* 4 */
    "file_size", /* 5 */
    "file_md5", /* 6 */
    "is_zip", /* 7 */
    "local_save_path", /* 8 */
    "transport_state", /* 9 */
    "invite_state", /* 10 */
    "msg_local_key" /* 11 */
    };

    /**
     * Expects a cursor already moved to a row with FTINFO_QUERY_COLUMNS layout; is_zip becomes
     * true for any non-zero value, and file_size is read with getInt.
     */
    private FTInfo createFTInfoFromCursor(Cursor cursor) {
        FTInfo ftInfo = new FTInfo();
        ftInfo.sendTaskId = cursor.getLong(0);
        ftInfo.receiveTaskId = cursor.getLong(1);
        ftInfo.sendUserId = cursor.getInt(2);
        ftInfo.receiveUserId = cursor.getInt(3);
        ftInfo.fileName = cursor.getString(4);
        ftInfo.fileSize = cursor.getInt(5);
        ftInfo.fileMD5 = cursor.getString(6);
        ftInfo.isZip = cursor.getInt(7) != 0;
        ftInfo.localSavePath = cursor.getString(8);
        ftInfo.transState = cursor.getInt(9);
        ftInfo.inviteState = cursor.getInt(10);
        ftInfo.msgLocalKey = cursor.getLong(11);

        return ftInfo;
    }

    /**
     * Fills the columns that are always written, then adds four optional ones only when set, so on
     * the update path an unset field never overwrites a stored one; invite_state is never put
     * here.
     */
    private void setContentValues(ContentValues contentValues, FTInfo pFTInfo) {
        contentValues.put("msg_local_key", pFTInfo.msgLocalKey);
        contentValues.put("send_taskid", pFTInfo.sendTaskId);
        contentValues.put("send_userid", pFTInfo.sendUserId);
        contentValues.put("file_name", pFTInfo.fileName);
        // Boxes fileSize as Long so the long overload of ContentValues.put is used.
        contentValues.put("file_size", Long.valueOf(pFTInfo.fileSize));
        contentValues.put("file_md5", pFTInfo.fileMD5);
        // The Boolean is stored as an integer, which createFTInfoFromCursor turns back into a
        // boolean by testing for non-zero.
        contentValues.put("is_zip", pFTInfo.isZip);
        // A state of 0 or below is treated as unset, e.g. transState 0 leaves transport_state out,
        // so an update keeps the stored state.
        if (pFTInfo.transState > 0) {
            contentValues.put("transport_state", pFTInfo.transState);
        }
        // Receiver ids are written only once they are positive, so an update made before the
        // receiver is known leaves those columns untouched.
        if (pFTInfo.receiveTaskId > 0) {
            contentValues.put("receive_taskid", pFTInfo.receiveTaskId);
        }
        if (pFTInfo.receiveUserId > 0) {
            contentValues.put("receive_userid", pFTInfo.receiveUserId);
        }
        // TextUtils.isEmpty skips both null and "", keeping any stored path on update.
        if (!TextUtils.isEmpty(pFTInfo.localSavePath)) {
            contentValues.put("local_save_path", pFTInfo.localSavePath);
        }
    }
}
