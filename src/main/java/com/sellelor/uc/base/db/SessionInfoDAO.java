package com.sellelor.uc.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.SerializableUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 会话表 session_info：每个会话一行，保存标题、头像、未读数、@标记、置顶序号、草稿和最后一条消息
 * （最后一条消息只在会话还有消息时读出：清空后的会话没有最后一条消息）
 */
public class SessionInfoDAO {
    private static final String TAG = SessionInfoDAO.class.getSimpleName();
    private static final String TABLE = "session_info";
    private static final String COLUMNS = "chat_session_id, conversation_type, conversation, session_title, avatar_uri, "
            + "new_msg_num, at_flag, hidden, top_index, top_time, last_draft, draft_at_users, draft_time, last_msg_time, "
            + "case when exists (select 1 from message m where m.chat_session_id = session_info.chat_session_id) "
            + "or exists (select 1 from temp_msg t where t.chat_session_id = session_info.chat_session_id) then last_msg end";

    protected DBHelper dbHelper;

    public SessionInfoDAO(Context context) {
        dbHelper = DBHelper.getInstance(context);
    }

    private SessionInfo fromCursor(Cursor c) {
        SessionInfo s = new SessionInfo();
        s.setChatSessionID(c.getLong(0));
        s.setConversation(c.getInt(2));
        s.sessionTitle = c.getString(3);
        s.avatarUri = c.getString(4);
        s.newMsgNum = c.getInt(5);
        s.atFlag = c.getInt(6) == 1;
        s.hidden = c.getInt(7) == 1;
        s.setTopIndex(c.getString(8));
        s.sessionTopTime = c.getLong(9);
        s.lastDraft = c.getString(10);
        s.draftAtUserString = c.getString(11);
        s.lastDraftTimestamp = c.getLong(12);
        byte[] last = c.getBlob(14);
        if (last != null) {
            Object o = SerializableUtil.deseralize(last);
            if (o instanceof Message) {
                s.lastMsg = (Message) o;
            }
        }
        return s;
    }

    private ContentValues toValues(SessionInfo s) {
        ContentValues cv = new ContentValues();
        cv.put("chat_session_id", s.getChatSessionID());
        cv.put("conversation_type", s.getConversationType());
        cv.put("conversation", s.getConversation());
        cv.put("session_title", s.sessionTitle);
        cv.put("avatar_uri", s.avatarUri);
        cv.put("new_msg_num", s.newMsgNum);
        cv.put("at_flag", s.atFlag ? 1 : 0);
        cv.put("hidden", s.hidden ? 1 : 0);
        cv.put("top_index", s.getTopIndex());
        cv.put("top_time", s.sessionTopTime);
        cv.put("last_draft", s.lastDraft);
        cv.put("draft_at_users", s.draftAtUserString);
        cv.put("draft_time", s.lastDraftTimestamp);
        cv.put("last_msg_time", s.lastUpdateTimestamp());
        cv.put("last_msg", s.lastMsg == null ? null : SerializableUtil.serialize(s.lastMsg));
        return cv;
    }

    private ReturnMessage queryList(String where, String[] args, String order) {
        ReturnMessage rm = new ReturnMessage();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("select " + COLUMNS + " from " + TABLE + (where == null ? "" : " where " + where)
                    + (order == null ? "" : " order by " + order), args);
            List<SessionInfo> list = new ArrayList<SessionInfo>();
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
            rm.body = list;
            rm.errorCode = 0;
        } catch (Exception e) {
            LogUtil.e(TAG, "queryList->exception: %s", e.getMessage());
            rm.errorCode = 150;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return rm;
    }

    private ReturnMessage update(ContentValues cv, String where, String[] args) {
        ReturnMessage rm = new ReturnMessage();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            int n = db.update(TABLE, cv, where, args);
            rm.body = n;
            rm.errorCode = 0;
        } catch (Exception e) {
            LogUtil.e(TAG, "update->exception: %s", e.getMessage());
            rm.errorCode = 150;
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return rm;
    }

    private static String[] id(long chatSessionId) {
        return new String[]{String.valueOf(chatSessionId)};
    }

    /**
     * body为SessionInfo；没有该会话时errorCode为-1
     */
    public ReturnMessage querySessionInfo(long chatSessionId) {
        ReturnMessage rm = queryList("chat_session_id = ?", id(chatSessionId), null);
        if (rm.isSuccessFul()) {
            List<SessionInfo> list = (List<SessionInfo>) rm.body;
            if (list.isEmpty()) {
                rm.errorCode = -1;
                rm.body = null;
            } else {
                rm.body = list.get(0);
            }
        }
        return rm;
    }

    /**
     * 会话列表中（未删除的）最后更新时间在(startTime, endTime)内的会话，从新到旧；0表示不限
     */
    public ReturnMessage querySessionMsgList(long startTime, long endTime, int updown) {
        StringBuilder where = new StringBuilder("hidden = 0");
        List<String> args = new ArrayList<String>();
        if (startTime > 0) {
            where.append(" and last_msg_time > ?");
            args.add(String.valueOf(startTime));
        }
        if (endTime > 0) {
            where.append(" and last_msg_time < ?");
            args.add(String.valueOf(endTime));
        }
        return queryList(where.toString(), args.toArray(new String[0]),
                updown == 0 ? "last_msg_time asc" : "last_msg_time desc");
    }

    public ReturnMessage queryTopSessionMsgList() {
        return queryList("top_index is not null and top_index != ''", null, "top_time desc");
    }

    public ReturnMessage saveOrUpdateSessionInfo(SessionInfo sInfo) {
        ReturnMessage rm = new ReturnMessage();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.insertWithOnConflict(TABLE, null, toValues(sInfo), SQLiteDatabase.CONFLICT_REPLACE);
            rm.errorCode = 0;
        } catch (Exception e) {
            LogUtil.e(TAG, "saveOrUpdateSessionInfo->exception: %s", e.getMessage());
            rm.errorCode = 150;
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return rm;
    }

    public ReturnMessage saveOrUpdateSessionInfoList(Collection<SessionInfo> sInfos) {
        ReturnMessage rm = new ReturnMessage();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (SessionInfo s : sInfos) {
                    db.insertWithOnConflict(TABLE, null, toValues(s), SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            rm.errorCode = 0;
        } catch (Exception e) {
            LogUtil.e(TAG, "saveOrUpdateSessionInfoList->exception: %s", e.getMessage());
            rm.errorCode = 150;
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return rm;
    }

    /**
     * 标题和头像：{标题, 头像}；没有该会话时返回null
     */
    public String[] querySessionTitle(long chatSessionId) {
        ReturnMessage rm = querySessionInfo(chatSessionId);
        if (!rm.isSuccessFul()) {
            return null;
        }
        SessionInfo s = (SessionInfo) rm.body;
        return new String[]{s.sessionTitle, s.avatarUri};
    }

    public int getNewMsgNum(long chatSessionId) {
        ReturnMessage rm = querySessionInfo(chatSessionId);
        return rm.isSuccessFul() ? ((SessionInfo) rm.body).newMsgNum : 0;
    }

    public ReturnMessage updateNewMsgNum(long chatSessionId, int num) {
        ContentValues cv = new ContentValues();
        cv.put("new_msg_num", num);
        return update(cv, "chat_session_id = ?", id(chatSessionId));
    }

    public ReturnMessage clearAllNewMsgNum() {
        ContentValues cv = new ContentValues();
        cv.put("new_msg_num", 0);
        return update(cv, null, null);
    }

    /**
     * 未读消息总数，不计excludeTypes类型的会话和excludeSessionIds中的会话；body为Integer
     */
    public ReturnMessage queryTotalNewMsgNum(int[] excludeTypes, long[] excludeSessionIds) {
        ReturnMessage rm = new ReturnMessage();
        StringBuilder where = new StringBuilder("hidden = 0 and new_msg_num > 0");
        List<String> args = new ArrayList<String>();
        if (excludeTypes != null) {
            for (int t : excludeTypes) {
                where.append(" and conversation_type != ?");
                args.add(String.valueOf(t));
            }
        }
        if (excludeSessionIds != null) {
            for (long sid : excludeSessionIds) {
                where.append(" and chat_session_id != ?");
                args.add(String.valueOf(sid));
            }
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("select sum(new_msg_num) from " + TABLE + " where " + where, args.toArray(new String[0]));
            rm.body = cursor.moveToFirst() ? cursor.getInt(0) : 0;
            rm.errorCode = 0;
        } catch (Exception e) {
            LogUtil.e(TAG, "queryTotalNewMsgNum->exception: %s", e.getMessage());
            rm.errorCode = 150;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return rm;
    }

    public ReturnMessage updateTopValue(long chatSessionId, String topIndex) {
        ContentValues cv = new ContentValues();
        cv.put("top_index", topIndex);
        cv.put("top_time", topIndex == null ? 0 : System.currentTimeMillis());
        return update(cv, "chat_session_id = ?", id(chatSessionId));
    }

    public ReturnMessage clearAllTopValue() {
        ContentValues cv = new ContentValues();
        cv.putNull("top_index");
        cv.put("top_time", 0);
        return update(cv, null, null);
    }

    public ReturnMessage updateAtFlag(long chatSessionId, boolean atFlag) {
        ContentValues cv = new ContentValues();
        cv.put("at_flag", atFlag ? 1 : 0);
        return update(cv, "chat_session_id = ?", id(chatSessionId));
    }

    public ReturnMessage updateLastDraft(long chatSessionId, String draft, String atUsers, long timestamp) {
        ContentValues cv = new ContentValues();
        cv.put("last_draft", draft);
        cv.put("draft_at_users", atUsers);
        cv.put("draft_time", timestamp);
        return update(cv, "chat_session_id = ?", id(chatSessionId));
    }

    public ReturnMessage setSessionConversation(long chatSessionId, int conversation) {
        ContentValues cv = new ContentValues();
        cv.put("conversation", conversation);
        return update(cv, "chat_session_id = ?", id(chatSessionId));
    }

    /**
     * 会议聊天会话的conversation，没有该会话时为0
     */
    public int queryConfChatConv(long chatSessionId, int discussionId) {
        ReturnMessage rm = querySessionInfo(chatSessionId);
        return rm.isSuccessFul() ? ((SessionInfo) rm.body).getConversation() : 0;
    }

    public ReturnMessage delete(long chatSessionId) {
        ReturnMessage rm = new ReturnMessage();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.delete(TABLE, "chat_session_id = ?", id(chatSessionId));
            rm.errorCode = 0;
        } catch (Exception e) {
            rm.errorCode = 150;
        } finally {
            if (db != null) {
                dbHelper.close(db);
            }
        }
        return rm;
    }
}
