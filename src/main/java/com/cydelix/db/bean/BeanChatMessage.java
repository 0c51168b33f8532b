package com.cydelix.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A stored chat message of the meeting. sessionId is the chat it belongs to for the own user: "0"
 * for the chat with everyone, else the other user's id.
 */
@DatabaseTable(tableName = "chat_message")
public class BeanChatMessage {
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField(unique = true)
    private String cid;
    @DatabaseField(index = true)
    private String sessionId;
    @DatabaseField
    private long fromUserId;
    @DatabaseField
    private String fromUserName;
    @DatabaseField
    private long toUserId;
    @DatabaseField
    private String content;
    @DatabaseField
    private long time;
    @DatabaseField
    private boolean mine;
    @DatabaseField
    private boolean read;

    public BeanChatMessage() {
    }

    public BeanChatMessage(String cid, String sessionId, long fromUserId, String fromUserName, long toUserId,
                           String content, long time, boolean mine) {
        this.cid = cid;
        this.sessionId = sessionId;
        this.fromUserId = fromUserId;
        this.fromUserName = fromUserName;
        this.toUserId = toUserId;
        this.content = content;
        this.time = time;
        this.mine = mine;
        this.read = mine;
    }

    public String getCid() {
        return cid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getFromUserId() {
        return fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public long getToUserId() {
        return toUserId;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public boolean isMine() {
        return mine;
    }

    public boolean isRead() {
        return read;
    }

    /** The day the message was sent, e.g. "2024-05-01". */
    public String getMsgDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    /** The time of day the message was sent, e.g. "09:30". */
    public String getMsgTime() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
