package com.cydelix.db.dao;

import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanChatMessage;
import com.cydelix.net.utils.LogUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Chat messages of the current meeting.
 */
public class DaoChatMessage {
    private static final String TAG = "DaoChatMessage";
    private static DaoChatMessage instance;

    public static synchronized DaoChatMessage getInstance() {
        if (instance == null) {
            instance = new DaoChatMessage();
        }
        return instance;
    }

    private Dao<BeanChatMessage, Long> dao() {
        return TangSdkApp.getDbManager().dao(BeanChatMessage.class);
    }

    public synchronized boolean add(BeanChatMessage message) {
        try {
            return dao().create(message) == 1;
        } catch (SQLException e) {
            LogUtil.e(TAG, "add failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * A page of a chat, oldest first: skip the newest start messages, then take count older ones.
     */
    public synchronized List<BeanChatMessage> selectAllBySession(String sessionId, int start, int count) {
        try {
            List<BeanChatMessage> page = dao().queryBuilder().orderBy("time", false).orderBy("id", false)
                    .offset((long) start).limit((long) count).where().eq("sessionId", sessionId).query();
            Collections.reverse(page);
            return page;
        } catch (SQLException e) {
            LogUtil.e(TAG, "selectAllBySession failed: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    public synchronized BeanChatMessage selectByCid(String cid) {
        try {
            return dao().queryBuilder().where().eq("cid", cid).queryForFirst();
        } catch (SQLException e) {
            LogUtil.e(TAG, "selectByCid failed: " + e.getMessage());
            return null;
        }
    }

    public synchronized void updateReadFlag(String sessionId, boolean read) {
        try {
            UpdateBuilder<BeanChatMessage, Long> update = dao().updateBuilder();
            update.updateColumnValue("read", read).where().eq("sessionId", sessionId);
            update.update();
        } catch (SQLException e) {
            LogUtil.e(TAG, "updateReadFlag failed: " + e.getMessage());
        }
    }

    public synchronized long countUnread(String sessionId) {
        try {
            return dao().queryBuilder().where().eq("sessionId", sessionId).and().eq("read", false).countOf();
        } catch (SQLException e) {
            return 0;
        }
    }

    /** Forgets the messages of the last meeting. */
    public synchronized void clear() {
        try {
            dao().deleteBuilder().delete();
        } catch (SQLException e) {
            LogUtil.e(TAG, "clear failed: " + e.getMessage());
        }
    }
}
