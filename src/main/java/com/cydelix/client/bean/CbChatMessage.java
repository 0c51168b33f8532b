package com.cydelix.client.bean;

/**
 * A chat message of the meeting: from one user to another, or to everyone (toUserId 0).
 */
public class CbChatMessage {
    private final String cid;
    private final long fromUserId;
    private final long toUserId;
    private final String msgContent;
    private final long time;

    public CbChatMessage(String cid, long fromUserId, long toUserId, String msgContent, long time) {
        this.cid = cid;
        this.fromUserId = fromUserId;
        this.toUserId = toUserId;
        this.msgContent = msgContent;
        this.time = time;
    }

    public String getCid() {
        return cid;
    }

    public long getFromUserId() {
        return fromUserId;
    }

    public long getToUserId() {
        return toUserId;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public long getTime() {
        return time;
    }

    /**
     * The chat the message belongs to, seen by user myUserId: "0" for the chat with everyone, else
     * the other user's id.
     */
    public String getSessionId(long myUserId) {
        if (toUserId == 0) {
            return "0";
        }
        return Long.toString(fromUserId == myUserId ? toUserId : fromUserId);
    }
}
