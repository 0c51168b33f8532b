/*
 * Stores chat messages in SQLite, in the two tables message and temp_msg, and reads them back as
 * Message objects. Every public method follows one pattern: get a database from the shared
 * DBHelper, check isDBNotLock, run one query or write, then put an integer errorCode in a
 * ReturnMessage, with rows, a count or an id in body. The cursor and database are released in
 * finally. Writes turn a Message into columns with getContentValues, and reads rebuild one with
 * createMessageFromCursor, so both depend on one column list and its order. The two batch savers
 * wrap their inserts in a transaction, and they also delete the messages that revocation messages
 * in the batch point to.
 */
package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.msgparser.ContentParserProxy;
import com.sellelor.uc.mq.msgparser.MessageDeserializer;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.RevocationContent;
import com.sellelor.uc.thrift.UcMessageBody;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MessageDAO {
    /**
     * Log tag passed to every LogUtil call in this class.
     */
    private static String TAG = MessageDAO.class.getSimpleName();
    /**
     * Comma-joined form of queryColumns, used in the hand-built union query of queryMsg. It holds
     * the same 23 names in the same order because a union result keeps the select order and
     * createMessageFromCursor reads columns by position 0 to 22.
     */
    private final String queryColumnsStr =
            "msg_id" + ',' + "msg_seq" + ',' + "msg_time"
                    + ',' + "msg_content" + ',' + "conversation" + ','
                    + "app_id" + ',' + "protocol_type" + ',' + "protocol_id"
                    + ',' + "state" + ',' + "version" + ','
                    + "chat_session_id" + ',' + "from_id" + ','
                    + "from_site_id" + ',' + "from_res_id" + ','
                    + "to_id" + ',' + "to_site_id" + ',' + "to_res_id"
                    + ',' + "content_id" + ',' + "pri" + ','
                    + "unreads" + ',' + "update_time" + ','
                    + "at_user_list" + ',' + "service_id";
    /**
     * Projection for the db.query readers. The position of each name is the index that
     * createMessageFromCursor reads, so index 10 is chat_session_id and becomes the session id of
     * the rebuilt message. Adding or reordering a name here means changing that method and
     * queryColumnsStr as well.
     */
    private final String[] queryColumns  = {"msg_id", "msg_seq", "msg_time",
            "msg_content", "conversation", "app_id", "protocol_type",
            "protocol_id", "state", "version", "chat_session_id", "from_id",
            "from_site_id", "from_res_id", "to_id", "to_site_id",
            "to_res_id", "content_id", "pri", "unreads", "update_time",
            "at_user_list", "service_id"};

    /**
     * Batch insert used by saveMsgList. Its column order differs from queryColumns: app_id follows
     * chat_session_id here. Its 23 placeholders are bound by position from the Object array built
     * in saveMsgList, so that array must follow this list exactly. Because of "insert or ignore",
     * a row that would break a uniqueness constraint is skipped without an exception instead of
     * failing the batch.
     */
    private final String MESSAGE_INSERT_SQL = "insert or ignore into " + "message" + "("
            + "msg_id" + "," + "msg_seq" + ","
            + "msg_time" + ","
            + "msg_content" + "," + "conversation" + ","
            + "protocol_type" + "," + "protocol_id" + ","
            + "state" + "," + "version" + ","
            + "chat_session_id" + "," + "app_id" + ","
            + "from_id" + "," + "from_site_id" + ","
            + "from_res_id" + "," + "to_id" + ","
            + "to_site_id" + "," + "to_res_id" + ","
            + "content_id" + "," + "pri" + ","
            + "unreads" + "," + "update_time" + ","
            + "at_user_list" + "," + "service_id" + ") "
            + "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Shared helper from DBHelper.getInstance. Every method gets a database from it and hands the
     * database back through dbHelper.close in its finally block rather than keeping it in a field.
     */
    protected DBHelper dbHelper;

    /**
     * The context is used only to look up the shared helper.
     */
    public MessageDAO(Context context) {
        this.dbHelper = DBHelper.getInstance(context);
        LogUtil.i(TAG, "Constructor->create MessageDAO instance for db: %s", dbHelper);
    }

    /**
     * Returns, as a List<Message> in body, the message-table rows for one session and one sender
     * whose msg_time lies in the half-open range (startTimestamp, endTimestamp]. temp_msg is not
     * read. With start 1000 and end 2000, a row at 1000 is left out and a row at 2000 is kept.
     * There is no ORDER BY, so the list is in whatever order SQLite returns the rows.
     */
    public ReturnMessage queryMsgBySeqRange(long chatSessionID, long fromID, long startTimestamp, long endTimestamp) {
        ReturnMessage ret = new ReturnMessage();
        Cursor cur = null;
        SQLiteDatabase db = null;
        LogUtil.d(TAG, "queryMsgBySeqRange->enter,chatSessionID=%d, fromID=%d, startTime=%d, endTime=%d", chatSessionID, fromID, startTimestamp, endTimestamp);
        // Every value is a long, so the selection is built as text and db.query gets no selection
        // arguments. The same text is logged below.
        String sql = "chat_session_id" + " = " + chatSessionID
                + " and " + "from_id" + " = " + fromID + " and " +
                "msg_time" + ">" + startTimestamp + " and " +
                "msg_time" + "<=" + endTimestamp;
        LogUtil.d(TAG, "queryMsgBySeqRange->sql = %s", sql);
        try {
            db = dbHelper.getReadableDatabase();
            // When db is null or isDBNotLock returns false, nothing is queried and the result is
            // 155.
            if(db != null && dbHelper.isDBNotLock(db)) {
                cur = db.query("message", queryColumns, sql, null, null,
                        null, null);
                // The row count sizes the list up front, and each row becomes a Message by column
                // position.
                if(cur != null && cur.moveToFirst()) {
                    List<Message> result = new ArrayList<>(cur.getCount());
                    do {
                        result.add(createMessageFromCursor(cur));
                    } while(cur.moveToNext());

                    ret.errorCode = 0;
                    ret.body = result;
                } else {
                    // moveToFirst also fails for an empty result, so this splits the cases: a
                    // non-null cursor with zero rows gives 158, and anything else, a null cursor
                    // included, gives 157.
                    if(cur != null && cur.getCount() == 0) {
                        LogUtil.w(TAG, "queryMsgBySeqRange->query no data");
                        ret.errorCode = 158;
                    } else {
                        LogUtil.w(TAG, "queryMsgBySeqRange->cursor access error");
                        ret.errorCode = 157;
                    }
                }
            } else {
                LogUtil.w(TAG, "queryMsgBySeqRange->db is locked");
                ret.errorCode = 155;
            }
        } catch(IllegalStateException e) {
            LogUtil.e(TAG, "queryMsgBySeqRange->connection state exception: %s", e.getMessage());
            ret.errorCode = 150;
        } catch(Exception e) {
            LogUtil.e(TAG, "queryMsgBySeqRange->exception", e);
            ret.errorCode = 156;
        } finally {
            // The cursor is closed before the database is handed back. The null checks cover an
            // exception thrown before getReadableDatabase or query had set either value.
            if(cur != null) {
                cur.close();
            }

            if(db != null) {
                dbHelper.close(db);
            }
        }
        LogUtil.d(TAG, "queryMsgBySeqRange->exit");
        return ret;
    }

    /**
     * Pages through one session's messages from both message and temp_msg together, newest first.
     * time and pos bound msg_time as [time, pos), and a value of zero or less drops that bound. A
     * non-empty protocolType keeps only rows whose protocol_type is in the list. start is a
     * 1-based page number and limit is the page size.
     */
    public ReturnMessage queryMsg(long sessionID, int[] protocolType, long time, long pos, int start, int limit) {
        ReturnMessage ret = new ReturnMessage();
        Cursor cur = null;
        SQLiteDatabase db = null;

        String sql = "";
        StringBuilder builder = new StringBuilder();
        // The same where text is used for both halves of the union, so both tables are filtered
        // the same way.
        builder.append("chat_session_id").append(" = ").append(sessionID);
        if(time > 0 ) {
            builder.append(" and ").append("msg_time").append(">=").append(time);
        }

        if(pos > 0) {
            builder.append(" and ").append("msg_time").append("<").append(pos);
        }

        if(protocolType != null && protocolType.length > 0) {
            // The string from parseIntArrayToStr is placed as is between the parentheses of the IN
            // list.
            String protocol = StringUtil.parseIntArrayToStr(protocolType);
            builder.append(" and ").append("protocol_type").append(" in (").append(protocol).append(")");
        }

        sql = builder.toString();
        String limiter = "";

        if(limit > 0) {
            // SQLite reads "limit a, b" as offset a and count b. For start 3 and limit 20 the text
            // is "limit 40, 20", which skips the first two pages, while start 0 or 1 gives offset
            // 0. With a limit of zero or less no clause is added and every matching row comes
            // back.
            limiter = String.format(Locale.ROOT, "limit %d, %d", start > 0 ? (start - 1) * limit : 0, limit);
        }

        // Clears the builder so it can be reused for the full statement.
        builder.setLength(0);
        // UNION, not UNION ALL, drops rows that are identical in all 23 columns across both
        // tables, so a message stored the same way in both appears once. Copies that differ in any
        // column, such as update_time, both appear. Ordering by msg_seq after msg_time breaks ties
        // between messages with the same time, which keeps the order stable from one page to the
        // next.
        String unionSQL = builder.append("select * from (").append("select ").append(queryColumnsStr)
                .append(" from ").append("message")
                .append(" where ").append(sql.toString())
                .append(" union ").append("select ").append(queryColumnsStr)
                .append(" from ").append("temp_msg")
                .append(" where ").append(sql.toString())
                .append(") order by ").append("msg_time")
                .append(" desc, ").append("msg_seq")
                .append(" desc ").append(limiter).toString();
        LogUtil.d(TAG, "queryMsg->sql = %s", unionSQL);

        try {
            db = dbHelper.getReadableDatabase();
            if(db != null && dbHelper.isDBNotLock(db)) {
                // rawQuery gets no arguments because every value is already in the SQL text.
                cur = db.rawQuery(unionSQL, null);
                if(cur != null && cur.moveToFirst()) {
                    List<Message> result = new ArrayList<>(cur.getCount());
                    do {
                        result.add(createMessageFromCursor(cur));
                    } while(cur.moveToNext());

                    ret.errorCode = 0;
                    ret.body = result;
                } else {
                    if(cur != null && cur.getCount() == 0) {
                        LogUtil.w(TAG, "queryMsg->query no data");
                        ret.errorCode = 158;
                    } else {
                        LogUtil.w(TAG, "queryMsg->cursor access error");
                        ret.errorCode = 157;
                    }
                }
            } else {
                LogUtil.w(TAG, "queryMsg->db is locked");
                ret.errorCode = 155;
            }
        } catch(IllegalStateException e) {
            LogUtil.e(TAG, "queryMsg->connection state exception: %s", e.getMessage());
            ret.errorCode = 150;
        } catch(Exception e) {
            LogUtil.e(TAG, "queryMsg->exception", e);
            ret.errorCode = 156;
        } finally {
            if(cur != null) {
                cur.close();
            }

            if(db != null) {
                dbHelper.close(db);
            }
        }

        return ret;
    }

    /**
     * Counts one session's rows in message and temp_msg together and puts the total in body as an
     * int. The timestamps are exclusive bounds (startTimestamp, endTimestamp), and each is dropped
     * when it is zero or less. A non-empty states array keeps only rows whose state is listed.
     */
    public ReturnMessage queryMsgCount(long sessionID, int[] protocolType, long startTimestamp, long endTimestamp,
            int[] states) {
        ReturnMessage ret = new ReturnMessage();
        Cursor cur = null;
        SQLiteDatabase db = null;

        StringBuilder builder = new StringBuilder();
        builder.append("chat_session_id").append(" = ").append(sessionID);
        if(startTimestamp > 0 ) {
            builder.append(" and ").append("msg_time").append('>')
                    .append(startTimestamp);
        }

        if(endTimestamp > 0) {
            builder.append(" and ").append("msg_time").append('<').append(endTimestamp);
        }

        if(protocolType != null && protocolType.length > 0) {
            String protocol = StringUtil.parseIntArrayToStr(protocolType);
            // Here protocolType holds combined keys, not bare types. Each row's key is
            // (protocol_type & 255) shifted left 16 bits, ORed with protocol_id. A row with
            // protocol_type 2 and protocol_id 5 has key 2*65536 + 5 = 131077, so the caller must
            // pass 131077 to count it. The mask keeps only the low 8 bits of protocol_type.
            builder.append(" and ((").append("protocol_type").append(" & ")
                    .append(255).append(") << 16 | ")
                    .append("protocol_id").append(") in (")
                    .append(protocol).append(")");
        }

        if(states != null && states.length > 0) {
            String protocol = StringUtil.parseIntArrayToStr(states);
            builder.append(" and ").append("state").append(" in (").append(protocol)
                    .append(")");
        }

        String sql = builder.toString();

        // Both halves of the union are built from the same where text.
        builder.setLength(0);
        // "union all" keeps both counts even when they are equal, so they can be summed
        String unionSQL = builder.append("select count(*) ")
                .append(" from ").append("message")
                .append(" where ").append(sql.toString())
                .append(" union all ").append("select count(*)")
                .append(" from ").append("temp_msg")
                .append(" where ").append(sql.toString()).toString();
        LogUtil.d(TAG, "queryMsgCount->sql = %s", unionSQL);

        try {
            db = dbHelper.getReadableDatabase();
            if(db != null && dbHelper.isDBNotLock(db)) {
                cur = db.rawQuery(unionSQL, null);
                // Each half of the union gives one count row, so the loop adds two numbers: 7 in
                // message and 3 in temp_msg give a body of 10.
                if(cur != null && cur.moveToFirst()) {
                    int count = 0;

                    do {
                        count += cur.getInt(0);
                    } while(cur.moveToNext());
                    ret.errorCode = 0;
                    ret.body = count;
                    
                } else {
                    // Reached only when the cursor is null or has no rows.
                    LogUtil.w(TAG, "queryMsg->cursor access error");
                    ret.errorCode = 157;
                }
            } else {
                LogUtil.w(TAG, "queryMsg->db is locked");
                ret.errorCode = 155;
            }
        } catch(IllegalStateException e) {
            LogUtil.e(TAG, "queryMsg->connection state exception: %s", e.getMessage());
            ret.errorCode = 150;
        } catch(Exception e) {
            LogUtil.e(TAG, "queryMsg->exception", e);
            ret.errorCode = 156;
        } finally {
            if(cur != null) {
                cur.close();
            }

            if(db != null) {
                dbHelper.close(db);
            }
        }

        return ret;
    }

    /**
     * Looks up messages by a set of msg_seq values in the message table only, newest msg_time
     * first. Seqs with no row are simply missing from the list. If none match at all the result is
     * 157, not 158 as in the range readers. A null or empty array returns 101 without opening the
     * database.
     */
    public ReturnMessage queryMsg(long[] msgSeq) {
        if(msgSeq != null && msgSeq.length > 0) {
            // The sequence numbers are joined into an IN list inside the selection text.
            String sql = String.format("%s in (%s)", "msg_seq", StringUtil.parseLongArrayToStr(msgSeq));
            ReturnMessage ret = new ReturnMessage();
            LogUtil.d(TAG, "selection = %s, order by = %s", sql, "msg_time" + " DESC");

            Cursor cur = null;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                if(db != null && dbHelper.isDBNotLock(db)) {
                    cur = db.query("message", queryColumns, sql, null, null, null, "msg_time" + " DESC");
                    if(cur != null && cur.moveToFirst()) {
                        List<Message> list = new ArrayList<>(cur.getCount());
                        do {
                            list.add(createMessageFromCursor(cur));
                        } while(cur.moveToNext());

                        ret.errorCode = 0;
                        ret.body = list;
                    } else {
                        LogUtil.d(TAG, "queryMsgBySeq->cursor access error");
                        ret.errorCode = 157;
                    }
                } else {
                    LogUtil.d(TAG, "queryMsgBySeq->db is locked");
                    ret.errorCode = 155;
                }
            } catch(Exception e) {
                LogUtil.d(TAG, "queryMsgBySeq->exception", e);
                ret.errorCode = 156;
            } finally {
                if(cur != null) {
                    cur.close();
                }
                if(db != null) {
                    dbHelper.close(db);
                }
            }

            return ret;
        } else {
            LogUtil.d(TAG, "queryMsgBySeq-> , error param, msgSeq = %s", Arrays.toString(msgSeq));
            return new ReturnMessage(101);
        }
    }


    /**
     * Reads temp_msg only, newest first. The optional filters are a session id above zero and
     * inclusive msg_time bounds [startTimestamp, endTimestamp], each skipped when zero or less.
     * With every filter off it returns every temp row, paged as in queryMsg.
     */
    public ReturnMessage queryTempMsg(long sessionID, long startTimestamp, long endTimestamp, int start, int limit) {
        ReturnMessage ret = new ReturnMessage();
        Cursor cur = null;
        SQLiteDatabase db = null;

        // Starting the selection with "1=1" lets each optional condition begin with " and ", even
        // when it is the first one added.
        StringBuilder builder = new StringBuilder("1=1");
        if(sessionID > 0) {
            builder.append(" and ").append("chat_session_id").append('=').append(sessionID);
        }

        if(endTimestamp > 0) {
            builder.append(" and ").append("msg_time").append("<=")
                    .append(endTimestamp);
        }

        if(startTimestamp > 0) {
            builder.append(" and ").append("msg_time").append(">=")
                    .append(startTimestamp);
        }

        String limiter = null;

        if(limit > 0) {
            // Same paging rule as queryMsg, but without the "limit" keyword because db.query adds
            // it. start 2 with limit 10 gives "10, 10", and a null limiter means no limit.
            limiter = String.format(Locale.ROOT, "%d, %d", start > 0 ? (start - 1) * limit : 0, limit);
        }

        LogUtil.d(TAG, "selection = %s, order by = %s, limit = %s", builder.toString(),
                "msg_time" + " DESC", limiter);

        try {
            db = dbHelper.getReadableDatabase();
            if(db != null && dbHelper.isDBNotLock(db)) {
                cur = db.query("temp_msg", queryColumns, builder.toString(), null, null, null,
                        "msg_time" + " DESC", limiter);
                if(cur != null && cur.moveToFirst()) {
                    List<Message> list = new ArrayList<>(cur.getCount());
                    do {
                        list.add(createMessageFromCursor(cur));
                    } while(cur.moveToNext());
                    ret.errorCode = 0;
                    ret.body = list;
                } else {
                    if(cur != null && cur.getCount() == 0) {
                        LogUtil.d(TAG, "queryTempMsg->query no data");
                        ret.errorCode = 158;
                    } else {
                        LogUtil.d(TAG, "queryTempMsg->cursor access error");
                        ret.errorCode = 157;
                    }
                }
            } else {
                LogUtil.d(TAG, "queryTempMsg->db is locked");
                ret.errorCode = 155;
            }
        } catch(Exception e) {
            LogUtil.d(TAG, "queryTempMsg->exception", e);
            ret.errorCode = 156;
        } finally {
            if(cur != null) {
                cur.close();
            }

            if(db != null) {
                dbHelper.close(db);
            }
        }

        return ret;
    }

    /**
     * Puts the single newest message-table row, by msg_time, into body as a Message. For a session
     * id of zero or less the selection stays null, so the newest message across all sessions is
     * returned. An empty result gives 157.
     */
    public ReturnMessage queryLastMsg(long sessionID) {
        String sql = null;
        if(sessionID > 0) {
            sql = "chat_session_id" + "=" + sessionID;
        }

        ReturnMessage ret = new ReturnMessage();
        Cursor cur = null;
        SQLiteDatabase db = null;
        LogUtil.d(TAG, "selection = %s, order by = %s", sql, "msg_time" + " DESC");
        try {
            db = dbHelper.getReadableDatabase();
            if(db != null && dbHelper.isDBNotLock(db)) {
                // The last argument, "1", is the limit, so only the first row of the descending
                // order is read.
                cur = db.query("message", queryColumns, sql, null, null, null,
                        "msg_time" + " DESC", "1");
                if(cur != null && cur.moveToFirst()) {
                    ret.errorCode = 0;
                    ret.body = createMessageFromCursor(cur);
                } else {
                    LogUtil.d(TAG, "queryMsgBySeq->cursor access error");
                    ret.errorCode = 157;
                }
            } else {
                LogUtil.d(TAG, "queryMsgBySeq->db is locked");
                ret.errorCode = 155;
            }
        } catch(Exception e) {
            LogUtil.d(TAG, "queryMsgBySeq->exception", e);
            ret.errorCode = 156;
        } finally {
            if(cur != null) {
                cur.close();
            }
            if(db != null) {
                dbHelper.close(db);
            }
        }

        return ret;
    }

    /**
     * Fetches one temp_msg row by msg_id. An id of zero or less returns 101.
     */
    public ReturnMessage queryTempMsg(int msgID) {
        if(msgID <= 0) {
            LogUtil.d(TAG, "queryMsgByMsgID->param error, msgID = %d", msgID);
            return new ReturnMessage(101);
        }
        final String sql = String.format(Locale.ROOT, "%s=%d", "msg_id", msgID);
        LogUtil.d(TAG, "selection = %s", sql);

        ReturnMessage ret = new ReturnMessage();
        Cursor cur = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if(db != null && dbHelper.isDBNotLock(db)) {
                cur = db.query("temp_msg", queryColumns, sql, null, null, null, null);
                if(cur != null && cur.moveToFirst()) {
                    // When more than one row matches, only a warning is logged and the first row
                    // the cursor returns is used.
                    if(cur.getCount() > 1) {
                        LogUtil.w(TAG, "queryMsgByMsgID->query record larger than 1");
                    }
                    Message result = createMessageFromCursor(cur);
                    ret.errorCode = 0;
                    ret.body = result;
                } else {
                    LogUtil.d(TAG, "queryMsgByMsgID->cursor access error, msgId = %d", msgID);
                    ret.errorCode = 157;
                }
            } else {
                LogUtil.d(TAG, "queryMsgByMsgID->db is locked");
                ret.errorCode = 155;
            }
        } catch(Exception e) {
            LogUtil.d(TAG, "queryMsgByMsgID->exception: %s", e.getMessage());
            ret.errorCode = 156;
        } finally {
            if(cur != null) {
                cur.close();
            }
            if(db != null) {
                dbHelper.close(db);
            }
        }

        return ret;
    }

    /**
     * Puts the largest msg_time in the message table into body as a Long, either for one session
     * or, when sessionId is zero or less, across all sessions. orderBy stays null and only fills
     * the query argument.
     */
    public ReturnMessage queryMaxMsgTime(long sessionId) {
        String[] fieldList = {"max(" + "msg_time" + ")"};
        String selection = null;
        String orderBy = null;

        if(sessionId > 0) {
            selection = "chat_session_id" + " = " + sessionId;
        }

        LogUtil.d(TAG, "selection = %s", selection);

        ReturnMessage ret = new ReturnMessage();
        Cursor cur = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if(db != null && dbHelper.isDBNotLock(db)) {
                cur = db.query("message", fieldList, selection, null, null, null, orderBy);
                // An aggregate without GROUP BY returns one row even when nothing matches, with a
                // NULL value. So for a session with no messages, moveToFirst still succeeds and
                // the value read comes from that NULL column.
                if(cur != null) {
                    if(cur.moveToFirst()) {
                        ret.body = cur.getLong(0);
                        ret.errorCode = 0;
                        LogUtil.i(TAG, "queryMaxMsgTime->query max msgtime: %s", ret.body);
                    } else {
                        LogUtil.w(TAG, "queryMaxMsgTime->no msg found of chatSId = %d", sessionId);
                        ret.errorCode = 158;
                    }
                } else {
                    LogUtil.d(TAG, "queryMaxMsgTime->cursor access error");
                    ret.errorCode = 157;
                }
            } else {
                LogUtil.d(TAG, "queryMaxMsgTime->db is locked");
                ret.errorCode = 155;
            }
        } catch(Exception e) {
            LogUtil.d(TAG, "queryMaxMsgTime->exception: %s", e.getMessage());
            ret.errorCode = 156;
        } finally {
            if(cur != null) {
                cur.close();
            }
            if(db != null) {
                dbHelper.close(db);
            }
        }

        return ret;
    }

    /**
     * Returns the chat_session_id of a message row in conversation convID whose upper 32 bits are
     * one of the sessionType values. It returns -1 when convID is zero or less or sessionType is
     * null. It returns 0 when no row matches, when the database is unavailable or locked, or when
     * an exception occurs. Otherwise it returns the value from the first row the cursor gives,
     * with no ORDER BY.
     */
    public long queryChatSessionID(int convID, int[] sessionType) {
        if (convID > 0 && sessionType != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("conversation").append('=').append(convID);
            if(sessionType != null) {
                String typeStr = StringUtil.parseIntArrayToStr(sessionType);
                // Shifting right by 32 keeps the high half of the 64-bit id. An id built as (3 <<
                // 32) | 12345 shifts to 3, so it matches when sessionType contains 3.
                builder.append(" AND ").append("(").append("chat_session_id")
                        .append(" >> 32")
                        .append(")").append(" in (").append(typeStr).append(")");
            }

            Cursor cur = null;
            SQLiteDatabase db = null;
            long result = 0;

            try {
                db = dbHelper.getReadableDatabase();
                if(db != null && dbHelper.isDBNotLock(db)) {
                    String[] cols = {"chat_session_id"};
                    cur = db.query("message", cols, builder.toString(), null, null, null, null);
                    if(cur != null && cur.moveToFirst()) {
                        result = cur.getLong(0);
                    } else {
                        LogUtil.w(TAG, "queryChatSessionID->cursor is null or empty");
                    }
                } else {
                    LogUtil.w(TAG, "queryChatSessionID->db is null or locked");
                }
            } catch(Exception e) {
                LogUtil.e(TAG, "queryChatSessionID->exception: %s", e.getMessage());
            } finally {
                if(cur != null) {
                    cur.close();
                }
                if(db != null) {
                    dbHelper.close(db);
                }
            }

            return result;
        } else {
            LogUtil.i(TAG, "queryChatSessionID->invalid conv = %d, sessionType null", convID);
            return -1;
        }
    }

    /**
     * Inserts one message into the message table. A null message returns 101, and a message whose
     * canSave is false returns 1201, in both cases without opening the database.
     */
    public ReturnMessage saveMsg(Message msg) {
        if (msg == null) {
            LogUtil.w(TAG, "saveMsg-> param of msg is null");
            return new ReturnMessage(101);
        } else if (!msg.canSave) {
            LogUtil.i(TAG, "saveMsg-> msg can't save: %s", msg);
            return new ReturnMessage(1201);
        }

        ReturnMessage result = new ReturnMessage();
        SQLiteDatabase db = null;
        ContentValues cv = null;
        try {
            db = dbHelper.getWritableDatabase();

            if (db != null && dbHelper.isDBNotLock(db)) {
                cv = getContentValues(msg);

                // A constraint break thrown under CONFLICT_ABORT is caught below as 154, and a row
                // id of zero or less maps to the same code.
                long rid = db.insertWithOnConflict("message", null, cv, SQLiteDatabase.CONFLICT_ABORT);
                if (rid > 0) {
                    result.errorCode = 0;
                    LogUtil.d(TAG, "saveMsg-> insert one message, rowID = %d", rid);
                } else {
                    result.errorCode = 154;
                    LogUtil.w(TAG, "saveMsg-> insert failure, message existed: %s", msg.toString());
                }
            } else {
                result.errorCode = 155;
            }
        } catch (SQLiteConstraintException e) {
            LogUtil.e(TAG, "saveMsg-> constraint exception: %s", e.getMessage());
            result.errorCode = 154;
        } catch (SQLiteFullException e) {
            LogUtil.e(TAG, "saveMsg-> sqlite full exception: %s", e.getMessage());
            result.errorCode = 151;
        } catch (Exception e) {
            LogUtil.e(TAG, "saveMsg-> db exception", e);
            result.errorCode = 156;
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }

        return result;
    }

    /**
     * Overwrites the message row with this msgSeq using every column built from msg, msg_seq
     * included, with a fresh update_time. A seq of zero or less returns 101, and a seq with no row
     * returns -1. msg must be non-null with from and to set, because getContentValues reads them
     * before the try block.
     */
    public ReturnMessage updateMsg(long msgSeq, Message msg) {
        if (msgSeq <= 0) {
            LogUtil.d(TAG, "updateMsg-> param error, msgSeq = %d", msgSeq);
            return new ReturnMessage(101);
        }

        ReturnMessage result = new ReturnMessage();
        final String selection = String.format(Locale.ROOT, "%s = %d", "msg_seq", msgSeq);
        // The columns are built before any database is opened. unreads is left out when
        // msg.unReadCount is negative, so the stored count is kept in that case.
        ContentValues cv = getContentValues(msg);

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                int count = db.update("message", cv, selection, null);
                if (count >= 1) {
                    result.errorCode = 0;
                } else {
                    LogUtil.w(TAG, "updateMsg->incorrect return count = %d", count);
                    result.errorCode = -1;
                }
            } else {
                LogUtil.w(TAG, "updateMsg->operation failure, db locked");
                result.errorCode = 155;
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "queryMsgBySeq->exception", e.getMessage());
            result.errorCode = 156;
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }

        return result;
    }

    /**
     * Deletes the message-table row that matches both msgSeq and sessionID, so a seq that belongs
     * to another session is left alone. Only msgSeq is checked for a positive value. When nothing
     * is deleted the result is -1. Both batch savers call this for revoked messages.
     */
    public ReturnMessage delMsg(long sessionID, long msgSeq) {
        if (msgSeq <= 0) {
            LogUtil.d(TAG, "delMsg->param error, msgID = %d", msgSeq);
            return new ReturnMessage(101);
        }

        ReturnMessage result = new ReturnMessage();
        final String selection = String.format(Locale.ROOT, "%s=%d and %s=%d", "msg_seq",
                msgSeq, "chat_session_id", sessionID);

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                int counter = db.delete("message", selection, null);
                if (counter >= 1) {
                    result.errorCode = 0;
                } else {
                    LogUtil.d(TAG, "delMsg->del msg failure, error count = %d", counter);
                    result.errorCode = -1;
                }
            } else {
                LogUtil.d(TAG, "delMsg->del msg failure, db locked");
                result.errorCode = 155;
            }
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "delMsg->IllegalStateException", e);
            result.errorCode = 150;
        } catch (Exception e) {
            LogUtil.e(TAG, "delMsg->exception", e);
            result.errorCode = 156;
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }

        return result;
    }

    /**
     * Deletes message-table rows that match both the sender id and msg_id. A value of zero or less
     * for either returns 101. The result codes follow the other delMsg.
     */
    public ReturnMessage delMsg(int fromId, int msgID) {
        if (fromId <= 0 || msgID <= 0) {
            LogUtil.d(TAG, "delMsg->param error, fromId = %d, msgID = %d", fromId, msgID);
            return new ReturnMessage(101);
        }

        ReturnMessage result = new ReturnMessage();
        final String selection = new StringBuilder().append("from_id")
                .append('=').append(fromId).append(" and ").append("msg_id")
                .append('=').append(msgID).toString();

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                int counter = db.delete("message", selection, null);
                if (counter >= 1) {
                    result.errorCode = 0;
                } else {
                    LogUtil.d(TAG, "delMsg->del msg failure, error count = %d", counter);
                    result.errorCode = -1;
                }
            } else {
                LogUtil.d(TAG, "delMsg->del msg failure, db locked");
                result.errorCode = 155;
            }
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "delMsg-> IllegalStateException", e);
            result.errorCode = 150;
        } catch (Exception e) {
            LogUtil.e(TAG, "delMsg->exception", e);
            result.errorCode = 156;
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }

        return result;
    }

    /**
     * Sets the conversation column of the temp_msg row with this msg_id. A non-positive id gives
     * 101 and no changed row gives -1. When the database is null or locked no code is set, so the
     * result keeps whatever the no-argument ReturnMessage constructor gives.
     */
    public ReturnMessage setTempMsgConversation(int msgId, int conversation) {
        ReturnMessage result = new ReturnMessage();

        if (msgId <= 0) {
            result.errorCode = 101;
            return result;
        }

        final String whereClause = String.format(Locale.ROOT, "%s=%d", "msg_id", msgId);
        ContentValues values = new ContentValues();
        values.put("conversation", conversation);

        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                if (db.update("temp_msg", values, whereClause, null) > 0) {
                    result.errorCode = 0;
                } else {
                    result.errorCode = -1;
                }
            }
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "setTempMsgConversation-> IllegalStateException", e);
            result.errorCode = 150;
        } catch (Exception e) {
            LogUtil.e(TAG, "setTempMsgConversation->exception", e);
            result.errorCode = 156;
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }

        return result;
    }

    /**
     * Writes msg into temp_msg with CONFLICT_REPLACE. A row that conflicts on a unique key is
     * deleted and the new one inserted, so two calls with the same key leave one row holding the
     * latest values. On success body is msg.id, not the SQLite row id.
     */
    public ReturnMessage saveOrUpdateTempMsg(Message msg) {
        if (msg == null) {
            LogUtil.d(TAG, "saveOrUpdateMsg-> param of msg is null");
            return new ReturnMessage(101);
        }

        ReturnMessage result = new ReturnMessage();
        ContentValues values = null;
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            long rid = -1;

            if (db != null && dbHelper.isDBNotLock(db)) {
                values = getContentValues(msg);
                rid = db.insertWithOnConflict("temp_msg", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                if (rid > 0) {
                    result.errorCode = 0;
                    result.body = msg.id;
                    LogUtil.d(TAG, "saveUpdateTempMsg-> save temp msg success, msgID = %d",
                            msg.id);
                } else {
                    result.errorCode = -1;
                    LogUtil.w(TAG, "saveUpdateTempMsg-> save temp msg failure: %s", msg);
                }
            } else {
                result.errorCode = 155;
            }
        } catch (SQLiteConstraintException e) {
            LogUtil.e(TAG, "saveOrUpdateMsg-> constraint exception:", e);
            result.errorCode = 154;
        } catch (SQLiteFullException e) {
            LogUtil.e(TAG, "saveOrUpdateMsg-> sqlite full exception: %s", e.getMessage());
            result.errorCode = 151;
        } catch (Exception e) {
            LogUtil.e(TAG, "saveOrUpdateMsg-> db exception: %s", e.getMessage());
            result.errorCode = 156;
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }

        return result;
    }

    /**
     * Adds msg to temp_msg with a plain insert, without any conflict clause. The new row id, cast
     * to int, goes into body. A row id of zero or less gives -1.
     */
    public ReturnMessage updateTempMsg(Message msg) {
        if (msg == null) {
            LogUtil.d(TAG, "delTempMsg-> param of msg is null");
            return new ReturnMessage(101);
        }

        ReturnMessage result = new ReturnMessage();

        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();

            if (db != null && dbHelper.isDBNotLock(db)) {
                ContentValues cv = getContentValues(msg);
                long rid = db.insert("temp_msg", null, cv);
                if (rid > 0) {
                    result.errorCode = 0;
                    result.body = (int) rid;
                    LogUtil.d(TAG, "saveTempMsg-> save temp msg success, msgID = %d", rid);
                } else {
                    result.errorCode = -1;
                    LogUtil.w(TAG, "saveTempMsg-> save temp msg failure");
                }
            } else {
                result.errorCode = 155;
            }
        } catch (SQLiteConstraintException e) {
            LogUtil.e(TAG, "saveTempMsg-> constraint exception:", e);
            result.errorCode = 154;
        } catch (SQLiteFullException e) {
            LogUtil.e(TAG, "saveTempMsg-> sqlite full exception: %s", e.getMessage());
            result.errorCode = 151;
        } catch (Exception e) {
            LogUtil.e(TAG, "saveTempMsg-> db exception: %s", e.getMessage());
            result.errorCode = 156;
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }

        return result;
    }

    /**
     * Deletes temp_msg rows by msg_id. An id of zero or less gives 101, and deleting nothing gives
     * -1.
     */
    public ReturnMessage delTempMsg(int msgID) {
        if (msgID <= 0) {
            LogUtil.d(TAG, "delTempMsg->param error, msgID = %d", msgID);
            return new ReturnMessage(101);
        }

        ReturnMessage result = new ReturnMessage();
        final String selection = String.format("%s=%s", "msg_id", msgID);

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                int counter = db.delete("temp_msg", selection, null);
                if (counter >= 1) {
                    result.errorCode = 0;
                } else {
                    LogUtil.d(TAG, "delTempMsg->error count = %d", counter);
                    result.errorCode = -1;
                }
            } else {
                LogUtil.d(TAG, "delTempMsg->del temp msg failure, db locked");
                result.errorCode = 155;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "delTempMsg->sqlite exception", e);
            result.errorCode = 156;
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }

        return result;
    }

    /**
     * Removes one session from both tables and adds the two delete counts. Five rows in message
     * and two in temp_msg give 7 and code 0. A session with no rows in either table gives 158.
     */
    public ReturnMessage delSessionMsg(long sessionID) {
        if (sessionID <= 0) {
            LogUtil.d(TAG, "delSessionMsg->param error, chatSessionID = %d", sessionID);
            return new ReturnMessage(101);
        }

        ReturnMessage result = new ReturnMessage();
        final String selection = "chat_session_id" + "=" + sessionID;
        LogUtil.d(TAG, "delSessionMsg->whereClause = %s", selection);

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                // The two deletes run one after the other with no transaction, so if the second
                // throws, the first has already taken effect and the result is 156.
                int count = db.delete("message", selection, null) +
                        db.delete("temp_msg", selection, null);

                if (count >= 1) {
                    result.errorCode = 0;
                    LogUtil.i(TAG, "delSessionMsg->del success, count = %d", count);
                } else if (count == 0) {
                    LogUtil.d(TAG, "delSessionMsg->del msg failure, error count = %d", count);
                    result.errorCode = 158;
                } else {
                    LogUtil.d(TAG, "delSessionMsg->del msg failure, error count = %d", count);
                    result.errorCode = -1;
                }
            } else {
                LogUtil.d(TAG, "delSessionMsg->del msg failure, db locked");
                result.errorCode = 155;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "delSessionMsg->sqlite exception", e);
            result.errorCode = 156;
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }

        return result;
    }

    /**
     * Empties both tables, adding their delete counts as delSessionMsg does. Tables that were
     * already empty give 158.
     */
    public ReturnMessage delAllMsg() {
        ReturnMessage result = new ReturnMessage();
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                // A where clause of "1" matches every row, and delete then returns how many rows
                // it removed, which the count check relies on.
                int count = db.delete("message", "1", null) +
                        db.delete("temp_msg", "1", null);

                if (count >= 1) {
                    result.errorCode = 0;
                    LogUtil.i(TAG, "delAllMessage->del success, count = %d", count);
                } else if (count == 0) {
                    LogUtil.d(TAG, "delSessionMsg->del msg failure, error count = %d", count);
                    result.errorCode = 158;
                } else {
                    LogUtil.w(TAG, "delAllMsg->del msg failure, error count = %d", count);
                    result.errorCode = -1;
                }
            } else {
                LogUtil.w(TAG, "delAllMsg->del msg failure, db locked");
                result.errorCode = 155;
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "delAllMsg->exception", e.getMessage());
            result.errorCode = 156;
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }

        return result;
    }

    /**
     * Sets only the state column of the message row with this msg_seq, so update_time and the
     * other columns stay as stored. A seq of zero or less gives 101 and no matching row gives -1.
     */
    public ReturnMessage updateState(long msgSeq, int state) {
        if (msgSeq <= 0) {
            LogUtil.d(TAG, "updateState-> param error, msgSeq = %d", msgSeq);
            return new ReturnMessage(101);
        }

        ReturnMessage result = new ReturnMessage();
        final String selection = String.format(Locale.ROOT, "%s = %d", "msg_seq", msgSeq);
        ContentValues cv = new ContentValues();
        cv.put("state", state);

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                int count = db.update("message", cv, selection, null);
                if (count >= 1) {
                    result.errorCode = 0;
                } else {
                    LogUtil.w(TAG, "udpateState->incorrect return count = %d", count);
                    result.errorCode = -1;
                }
            } else {
                LogUtil.w(TAG, "updateState->operation failure, db locked");
                result.errorCode = 155;
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "queryMsgBySeq->exception", e.getMessage());
            result.errorCode = 156;
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }

        return result;
    }

    /**
     * Raises the state of a session's message rows, limited to the listed protocol_type values
     * when protocolTypes is non-empty. A session id of zero or less returns 101.
     */
    public ReturnMessage updateState(long sessionID, int[] protocolTypes, int state) {
        if (sessionID <= 0) {
            LogUtil.d(TAG, "updateState-> param error, chatSessionID = %d", sessionID);
            return new ReturnMessage(101);
        }

        ReturnMessage result = new ReturnMessage();
        StringBuilder whereClauses = new StringBuilder();
        whereClauses.append("chat_session_id").append("=").append(sessionID);
        if (protocolTypes != null && protocolTypes.length > 0) {
            String protocol = StringUtil.parseIntArrayToStr(protocolTypes);
            whereClauses.append(" and ").append("protocol_type")
                    .append(" in (").append(protocol).append(")");
        }

        // The "state < new state" condition makes this one-way. With state 3, rows at 1 or 2
        // become 3, while rows at 3 or 4 stay as they are, so no state is lowered here. If every
        // row is already at or above state, the count is 0 and the result is -1.
        whereClauses.append(" and ").append("state").append(" < ").append(state);
        LogUtil.d(TAG, "updateState->selection = %s", whereClauses);
        ContentValues values = new ContentValues();
        values.put("state", state);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                int count = db.update("message", values, whereClauses.toString(), null);
                if (count >= 1) {
                    result.errorCode = 0;
                } else {
                    LogUtil.w(TAG, "udpateState->incorrect return count = %d", count);
                    result.errorCode = -1;
                }
            } else {
                LogUtil.w(TAG, "updateState->operation failure, db locked");
                result.errorCode = 155;
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "queryMsgBySeq->exception", e.getMessage());
            result.errorCode = 156;
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }

        return result;
    }

    /**
     * 批量保存记录，主要用于大数量的消息记录保存
     */
    public ReturnMessage saveMsgList(List<Message> msgList) {
        // A null or empty list returns 101 before any database work.
        if (msgList == null || msgList.size() <= 0) {
            LogUtil.d(TAG, "saveMsgList-> param of msgList is null");
            return new ReturnMessage(101);
        }

        ReturnMessage result = new ReturnMessage();
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            LogUtil.i(TAG, "saveMsgList->get database, db = %s", db);

            if (db != null && dbHelper.isDBNotLock(db)) {
                // Every insert up to setTransactionSuccessful runs in one transaction. An
                // exception before that call leaves the transaction unmarked, and Android rolls
                // back an unmarked transaction when it ends, which discards rows already inserted
                // in this batch.
                db.beginTransaction();
                // One timestamp is taken for the whole batch, so every row written here gets the
                // same update_time.
                final long now = System.currentTimeMillis();
                LogUtil.i(TAG, "saveMsgList->begin transaction");
                int counter = 0;
                for (Message msg : msgList) {
                    if (msg.canSave) {
                        // The values are bound by position in MESSAGE_INSERT_SQL's column order,
                        // not queryColumns' order. Unlike getContentValues, unReadCount is always
                        // written here, even when it is negative.
                        db.execSQL(MESSAGE_INSERT_SQL, new Object[]{msg.id, msg.seq, msg.timestamp, msg.getContentBytes(), msg.conversation,
                                msg.protocoltype, msg.protocolid, msg.state, msg.version, msg.getChatSessionID(), msg.appid, msg.from.userID,
                                msg.from.siteID, msg.from.resID, msg.to.userID, msg.to.siteID, msg.to.resID, msg.contentFieldId, msg.getDBPri(),
                                msg.unReadCount, now, msg.getAtUserList(), msg.serviceId});
                        // counter counts every saveable message sent to the insert, including ones
                        // that "insert or ignore" skipped, so body can be larger than the number
                        // of rows actually added.
                        counter++;
                    } else {
                        LogUtil.d(TAG, "saveMsgList->msg can't save: %s", msg);
                    }
                    // Revocation handling runs whether or not the revocation message itself was
                    // saveable. Its content is cast to RevocationContent, and the message with
                    // that seq in the same session is deleted through delMsg. delMsg's result is
                    // ignored, so a missing target does not affect the batch.
                    if(msg.isRevocationMsg()){
                        RevocationContent revocationContent = (RevocationContent) msg.getChatContent();
                        long msgSeq = revocationContent.getSeq();
                        this.delMsg(msg.getChatSessionID(), msgSeq);
                    }
                }

                db.setTransactionSuccessful();
                result.errorCode = 0;
                result.body = counter;
                LogUtil.i(TAG, "saveMsgList-> insert rows = %d", counter);
            } else {
                result.errorCode = 155;
            }
        } catch (SQLiteConstraintException e) {
            LogUtil.e(TAG, "saveMsgList-> constraint exception: %s", e.getMessage());
            result.errorCode = 154;
        } catch (SQLiteFullException e) {
            LogUtil.e(TAG, "saveMsgList-> sqlite full exception: %s", e.getMessage());
            result.errorCode = 151;
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "saveMsgList-> illegal state exception: %s", e.getMessage());
            result.errorCode = 150;
        } catch (Exception e) {
            LogUtil.e(TAG, "saveMsgList-> db exception: %s", e.getMessage());
            result.errorCode = 156;
        } finally {
            // Ending the transaction and releasing the connection sit in their own try, so a
            // failure here cannot replace the error code already set, except that a failed
            // commit turns a success code into 151 or 156.
            try {
                if (db != null) {
                    if (db.inTransaction()) {
                        int code = DBHelper.endTransaction(db, result.errorCode, TAG);
                        if (code != result.errorCode) {
                            result.errorCode = code;
                            result.body = null;
                        }
                    }
                    dbHelper.close(db);
                }
            } catch (Exception e) {
                LogUtil.w(TAG, "saveMsgList->finally exception: %s", e.getMessage());
            }
        }

        return result;
    }

    /**
     * 保存消息记录，并在 other 中返回 topindex 不为空的消息
     */
    public ReturnMessage saveAndRecordMsgList(List<Message> msgList, SparseIntArray sessionPriList, long now,
            SparseIntArray iFilterList) {
        // A null or empty list returns 101 before any database work.
        if (msgList == null || msgList.size() <= 0) {
            LogUtil.d(TAG, "saveAndRecordMsgList-> param of msgList is null");
            return new ReturnMessage(101);
        }

        ReturnMessage result = new ReturnMessage();
        ContentValues cv = null;
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && dbHelper.isDBNotLock(db)) {
                db.beginTransaction();
                LogUtil.d(TAG, "saveAndRecordMsgList->begin transaction");
                int counter = 0;
                // Messages with a non-empty topindex are collected whether or not they can be
                // saved or their insert succeeds. The list is returned in result.other.
                List<Message> newMentionsList = new ArrayList<Message>();
                for (Message msg : msgList) {
                    if (!TextUtils.isEmpty(msg.topindex)) {
                        newMentionsList.add(msg);
                    }
                    if (msg.canSave) {
                        //更新已读未读状态
                        if (sessionPriList.get(msg.conversation) <= 0 || msg.isFromMe()) {
                            msg.setMsgReadState();
                        } else {
                            msg.state = 3;
                        }
                        try {
                            cv = getContentValues(msg);
                            // A constraint break under CONFLICT_FAIL throws
                            // SQLiteConstraintException. It is caught just below for this one
                            // message, so the loop and the transaction go on with the next
                            // message.
                            long rid = db.insertWithOnConflict("message", null, cv, SQLiteDatabase
                                    .CONFLICT_FAIL);
                            if (rid > 0) {
                                counter++;
                                // iFilterList gets 12 for the conversation when a row is added,
                                // when the message cannot be saved, or when no row was added but
                                // the timestamp is within 300000 of now. With now 1,000,000, a
                                // timestamp of 750,000 differs by 250,000 and is marked, while
                                // 600,000 differs by 400,000 and is not. Math.abs makes timestamps
                                // ahead of now count too.
                                iFilterList.put(msg.conversation, 12);
                            } else if(Math.abs(now - msg.timestamp) <= 300000) {
                                iFilterList.put(msg.conversation, 12);
                            }

                        } catch (SQLiteConstraintException e) {
                            LogUtil.d(TAG, "saveAndRecordMsgList->constraint exception: %s\n msg = %s", e.getMessage(), msg);
                            if(Math.abs(now - msg.timestamp) <= 300000) {
                                iFilterList.put(msg.conversation, 12);
                            }
                        }
                    } else {
                        LogUtil.d(TAG, "saveAndRecordMsgList->msg can't save: %s", msg);
                        iFilterList.put(msg.conversation, 12);
                        // continue skips revocation handling, so here a non-saveable revocation
                        // message deletes nothing, unlike in saveMsgList.
                        continue;
                    }
                    // Runs after the insert attempt, even when that insert failed on a constraint.
                    if(msg.isRevocationMsg()){
                        RevocationContent revocationContent = (RevocationContent) msg.getChatContent();
                        long msgSeq = revocationContent.getSeq();
                        this.delMsg(msg.getChatSessionID(), msgSeq);
                    }
                }

                db.setTransactionSuccessful();
                result.errorCode = 0;
                result.body = counter;
                result.other = newMentionsList;
                LogUtil.i(TAG, "saveAndRecordMsgList-> insert rows = %d", counter);
            } else {
                result.errorCode = 155;
            }
        } catch (SQLiteFullException e) {
            LogUtil.e(TAG, "saveAndRecordMsgList-> sqlite full exception: %s", e.getMessage());
            result.errorCode = 151;
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "saveAndRecordMsgList-> illegal state exception: %s", e.getMessage());
            result.errorCode = 150;
        } catch (Exception e) {
            LogUtil.e(TAG, "saveAndRecordMsgList-> db exception: %s", e.getMessage());
            result.errorCode = 156;
        } finally {
            // Ends the transaction and releases the database the same way saveMsgList does, except
            // that an exception here is swallowed without a log.
            try {
                if (db != null) {
                    if (db.inTransaction()){
                        int code = DBHelper.endTransaction(db, result.errorCode, TAG);
                        if (code != result.errorCode) {
                            result.errorCode = code;
                            result.body = null;
                        }
                    }
                    dbHelper.close(db);
                }
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Maps a Message to the columns shared by message and temp_msg, for both inserts and updates.
     * msg.from and msg.to must be non-null. update_time is set to the current time on every call,
     * so each update moves it forward.
     */
    private ContentValues getContentValues(Message msg) {
        ContentValues cv = new ContentValues();

        cv.put("msg_id", msg.id);
        cv.put("msg_seq", msg.seq);
        cv.put("msg_time", msg.timestamp);
        cv.put("protocol_type", msg.protocoltype);
        cv.put("protocol_id", msg.protocolid);
        cv.put("msg_content", msg.getContentBytes());
        cv.put("state", msg.state);
        cv.put("conversation", msg.conversation);
        cv.put("app_id", msg.appid);
        cv.put("from_id", msg.from.userID);
        cv.put("to_id", msg.to.userID);
        cv.put("chat_session_id", msg.getChatSessionID());
        cv.put("version", msg.version);
        cv.put("from_site_id", msg.from.siteID);
        cv.put("from_res_id", msg.from.resID);
        cv.put("to_site_id", msg.to.siteID);
        cv.put("to_res_id", msg.to.resID);
        cv.put("content_id", msg.contentFieldId);
        cv.put("pri", msg.getDBPri());
        // Leaving unreads out means an insert stores the column's default and an update keeps the
        // old value, so a count of -1 never reaches the table through this method.
        if (msg.unReadCount >= 0) {
            cv.put("unreads", msg.unReadCount);
        }
        cv.put("update_time", System.currentTimeMillis());
        cv.put("at_user_list", msg.getAtUserList());
        cv.put("service_id", msg.serviceId);
        return cv;
    }

    /**
     * Rebuilds a Message from a row whose columns are in queryColumns order. Fields are read by
     * index, so a cursor with any other projection fills the wrong fields. Every reader that
     * returns Message objects goes through here.
     */
    private Message createMessageFromCursor(Cursor cursor) {
        Message msg = new Message();

        msg.id = cursor.getInt(0);
        msg.seq = cursor.getLong(1);
        msg.timestamp = cursor.getLong(2);
        byte[] content = cursor.getBlob(3);
        msg.conversation = cursor.getInt(4);
        msg.appid = cursor.getShort(5);
        // The cast keeps only the low 8 bits, so a stored 200 becomes -56. The state cast below
        // works the same way.
        msg.protocoltype = (byte)cursor.getShort(6);
        msg.protocolid = cursor.getShort(7);
        msg.state = (byte)cursor.getInt(8);
        msg.version = cursor.getShort(9);
        msg.setChatSesssionID(cursor.getLong(10));
        // Each JID is built from the three stored id columns in their column order: user, site,
        // then resource.
        msg.from = new JID(cursor.getInt(11), cursor.getInt(12), cursor.getInt(13));
        msg.to = new JID(cursor.getInt(14), cursor.getInt(15), cursor.getInt(16));
        msg.contentFieldId = cursor.getShort(17);
        // A positive content_id means msg_content holds only that content field, which is
        // deserialized directly by its id. Otherwise msg_content holds a whole UcMessageBody,
        // which is decoded first and parsed into msg only if decoding succeeds. If decoding fails,
        // this method sets no content.
        if (msg.contentFieldId > 0) {
            msg.content = MessageDeserializer.deserialize(msg.contentFieldId, content);
        } else {
            UcMessageBody bodyInst = new UcMessageBody();
            if (MessageDeserializer.deserialize(bodyInst, content)) {
                ContentParserProxy.parseContent(msg, bodyInst, content);
            }
        }

        // pri is read back through setDBPri, the counterpart of the getDBPri value that
        // getContentValues writes.
        msg.setDBPri(cursor.getLong(18));
        msg.unReadCount = cursor.getInt(19);
        msg.dbUpdateTime = cursor.getLong(20);
        // The stored at_user_list string is turned back into a list by createGroupAtUserList, the
        // reverse of getAtUserList on the write side.
        msg.groupAtUsers = msg.createGroupAtUserList(cursor.getString(21));
        msg.serviceId = cursor.getLong(22);
        return msg;
    }
}
