/*
 * Stores and reads "at" messages in the at_message table, keyed by recipient (to_id), sender
 * (from_id) and message sequence (msg_seq). Reads join each row to the contacter table on the
 * sender id, so every AtMessage comes back with a filled-in sender Contacter. Every public method
 * gets a database from the shared DBHelper and checks isDBNotLock before touching it. Each returns
 * a ReturnMessage whose errorCode is 0 on success and -1 when the database is unavailable or
 * locked, or when an exception is thrown. In every case the database is handed back through
 * dbHelper.close in a finally block.
 */
package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.AtMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AtMessageDao
{
    private String TAG = AtMessageDao.class.getSimpleName();

    /**
     * sql of the AtMessage query, joined with the sender's contact info.<br/>
     */
    private String QUERY_AT_MESSAGE = new StringBuffer().append("select ").append(
            "am." + "to_id").append(",").append(
            "am." + "from_id").append(",").append(
            "am." + "msg_seq").append(",").append(
            "c." + "user_account").append(",").append(
            "c." + "real_name").append(",").append(
            "c." + "real_name_en").append(",").append(
            "c." + "dept_id").append(",").append(
            "c." + "dept_name").append(",").append(
            "c." + "position").append(",").append(
            "c." + "card_version").append(",").append(
            "c." + "description").append(",").append(
            "c." + "personal_sign").append(",").append(
            "c." + "my_contacter").append(",").append(
            "c." + "avatar_local_path").append(",").append(
            "c." + "avatar_url").append(",").append(
            "c." + "site_id").append(" from ").append(
            "at_message"
                    + " am").append(" left join ")
            .append("contacter" + " c").append(" on am." + "from_id" + " = c." + "userid")
            .append(" where am." + "to_id" + " = %d ")
            .append(" order by " + "msg_seq" + " DESC ").toString();

    protected DBHelper dbHelper;

    public AtMessageDao(Context context)
    {
        // The helper comes from DBHelper.getInstance, so all instances of this DAO work through
        // the one helper that call returns.
        dbHelper = DBHelper.getInstance(context);
    }

    /**
     * Reads columns by position, so indexes 0 to 15 must match the select list order in
     * QUERY_AT_MESSAGE: 0 to_id, 1 from_id, 2 msg_seq, then 3 to 15 the contact columns.
     * Reordering the query means updating these indexes too.
     */
    private AtMessage CreateAtMessageFromCursor(Cursor cursor)
    {
        // A null cursor yields a null entry rather than an exception.
        if (cursor == null)
        {
            return null;
        }

        AtMessage atMessage = new AtMessage();
        atMessage.toId = cursor.getInt(0);
        atMessage.fromId = cursor.getInt(1);
        atMessage.msgSeq = cursor.getLong(2);

        Contacter fromUserinfo = new Contacter();
        fromUserinfo.userAccount = cursor.getString(3);
        fromUserinfo.realName = cursor.getString(4);
        fromUserinfo.realNameEn = cursor.getString(5);

        // realPinyin becomes the uppercased first letter of the English name when it is A to Z,
        // else "#". For example, "alice" gives "A", while "1st", an empty string or null gives
        // "#".
        if ((null != fromUserinfo.realNameEn) && (!"".equals(fromUserinfo.realNameEn))
                && (fromUserinfo.realNameEn.substring(0, 1).toUpperCase().matches("[A-Z]")))
        {
            fromUserinfo.realPinyin =  fromUserinfo.realNameEn.substring(0, 1).toUpperCase();
        }
        else
        {
            fromUserinfo.realPinyin = "#";
        }


        fromUserinfo.deptID = cursor.getInt(6);
        fromUserinfo.deptName = cursor.getString(7);
        fromUserinfo.position = cursor.getString(8);
        fromUserinfo.cardVersion = cursor.getLong(9);
        fromUserinfo.description = cursor.getString(10);
        fromUserinfo.personal_sign = cursor.getString(11);
        // my_contacter is stored as an integer; only the value 1 counts as true.
        fromUserinfo.isMyContacter = (cursor.getInt(12) == 1);
        fromUserinfo.avatarLocalPath = cursor.getString(13);
        fromUserinfo.avatarUrl = cursor.getString(14);
        fromUserinfo.siteID = cursor.getInt(15);
        // The sender id is taken from the message row rather than the contact row, so it is set
        // even when the left join finds no matching contacter.
        fromUserinfo.userID = atMessage.fromId;
        atMessage.fromUserinfo = fromUserinfo;
        return atMessage;
    }

    /**
     * query all AtMessage by toId
     * 
     * @param toId
     * @return ReturnMesage body is List<AtMessage>
     */
    public ReturnMessage queryAtMessageByToId(int toId)
    {
        ReturnMessage rm = new ReturnMessage();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
            db = dbHelper.getReadableDatabase();
            // If no database is returned or it is locked, the method returns -1 without querying;
            // finally still closes a non-null database.
            if ((db != null) && dbHelper.isDBNotLock(db))
            {
                // toId is formatted into the where clause with %d. Locale.ROOT keeps the digits
                // plain ASCII, so recipient 7 gives "am.to_id = 7". Rows come back in descending
                // msg_seq order.
                String strSQL = String.format(Locale.ROOT, QUERY_AT_MESSAGE, toId);
                cursor = db.rawQuery(strSQL, null);
            }
            else
            {
                rm.errorCode = -1;
                return rm;
            }

            if (cursor == null)
            {
                rm.errorCode = -1;
                return rm;
            }
            List<AtMessage> atMessageList = new ArrayList<AtMessage>();
            // An empty result leaves an empty list in body with errorCode 0, which differs from
            // the -1 failure cases.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
            {
                AtMessage atMessage = CreateAtMessageFromCursor(cursor);
                atMessageList.add(atMessage);
            }

            rm.body = atMessageList;
            rm.errorCode = 0;
        }
        catch (Exception e)
        {
            // On any exception body is left unset and errorCode is -1, so callers should check
            // errorCode before reading body.
            LogUtil.e(TAG, " queryAtMessageByChatSessionId-> query Exception");
            rm.errorCode = -1;
        }
        finally
        {
            // The cursor is closed before its database is released.
            if (cursor != null)
            {
                cursor.close();
            }
            if (db != null)
            {
                dbHelper.close(db);
            }
        }


        return rm;
    }

    /**
     * delete all AtMessage by toId
     * 
     * @param toId
     * @return ReturnMessage
     */
    public ReturnMessage delAtMessageByToId(int toId)
    {
        ReturnMessage rm = new ReturnMessage();

        SQLiteDatabase db = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            if ((db != null) && dbHelper.isDBNotLock(db))
            {
                // Removes every row for the recipient; errorCode is 0 even when no rows matched.
                db.delete("at_message", String.format(Locale.ROOT, "to_id = %d", toId), null);
                rm.errorCode = 0;
            }
            else
            {
                rm.errorCode = -1;
                return rm;
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "delAtMessageByChatSessionId-> db exception");
            rm.errorCode = -1;
        }
        finally
        {
            if (db != null)
            {
                dbHelper.close(db);
            }
        }

        return rm;
    }

    /**
     * delete by AtMessage MessageSeq
     * 
     * @param messageSeq long
     * @return ReturnMessage
     */
    public ReturnMessage delAtMessageBySeq(int toId, long messageSeq)
    {
        ReturnMessage rm = new ReturnMessage();
        SQLiteDatabase db = null;

        try
        {
            db = dbHelper.getWritableDatabase();
            if ((db != null) && dbHelper.isDBNotLock(db))
            {
                // Both the sequence and the recipient must match. For example, seq 42 and toId 7
                // give "msg_seq=42 and to_id=7 ", so the same seq stored for another recipient is
                // kept.
                db.delete("at_message",
                        String.format(Locale.ROOT, "msg_seq=%d and to_id=%d ", messageSeq, toId),
                        null);
                rm.errorCode = 0;
            }
            else
            {
                rm.errorCode = -1;
                return rm;
            }

        }
        catch (Exception e)
        {
            LogUtil.e(TAG, " delAtMessageByMessageSeq-> db exception!");
            rm.errorCode = -1;
        }
        finally
        {
            if (db != null)
            {
                dbHelper.close(db);
            }
        }

        return rm;
    }

    /**
     * insert AtMessageList.
     * 
     * @param atMessageList List
     * @return ReturnMessage
     */
    public ReturnMessage insertAtMessageByToId(int toId, List<AtMessage> atMessageList)
    {
        ReturnMessage rm = new ReturnMessage();
        SQLiteDatabase db = null;

        try
        {
            db = dbHelper.getWritableDatabase();
            if ((db != null) && dbHelper.isDBNotLock(db))
            {
                // One transaction wraps the delete and all inserts, so the recipient's stored set
                // is replaced as a whole or not at all.
                db.beginTransaction();
                // delete
                db.delete("at_message", String.format(Locale.ROOT, "to_id= %d", toId),
                        null);
                // insert
                if (VerifyUtil.isNullOrEmpty(atMessageList))
                {
                    // The early return still runs the finally block, where endTransaction commits
                    // because the transaction was marked successful.
                    db.setTransactionSuccessful();
                    rm.errorCode = 0;
                    return rm;
                }
                for (AtMessage atMessage : atMessageList)
                {
                    // Rows that hit a constraint conflict replace the existing row. Each row is
                    // written with the message's own toId field; the toId argument only scopes the
                    // delete above.
                    db.insertWithOnConflict("at_message",
                            null,
                            createContentValues(atMessage),
                            SQLiteDatabase.CONFLICT_REPLACE);
                    LogUtil.d(TAG, " insertAtMessageByToId-> rowId = %d");
                }
                db.setTransactionSuccessful();
                rm.errorCode = 0;
            }
            else
            {
                rm.errorCode = -1;
                return rm;
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "delAtMessageByChatSessionId-> db exception");
            rm.errorCode = -1;
        }
        finally
        {
            if (db != null)
            {
                // endTransaction commits only if setTransactionSuccessful was reached. An
                // exception during an insert therefore rolls back the delete as well and leaves
                // the old rows in place.
                if (db.inTransaction())
                {
                    db.endTransaction();
                }
                dbHelper.close(db);
            }
        }

        return rm;
    }

    /**
     * Only the three key columns are stored; the sender details are not saved here and are
     * recovered at read time through the join. A null message gives null values.
     */
    private ContentValues createContentValues(AtMessage atMessage)
    {
        if (atMessage == null)
        {
            return null;
        }
        ContentValues values = new ContentValues();

        values.put("from_id", atMessage.fromId);
        values.put("msg_seq", atMessage.msgSeq);
        values.put("to_id", atMessage.toId);

        return values;
    }
}
