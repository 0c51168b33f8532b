package com.cydelix.client.callbackBean;

/**
 * Application data a user sent to the meeting.
 */
public class CbCustomizedData {
    private final long fromUserId;
    private final String data;

    public CbCustomizedData(long fromUserId, String data) {
        this.fromUserId = fromUserId;
        this.data = data;
    }

    public long getFromUserId() {
        return fromUserId;
    }

    public String getData() {
        return data;
    }
}
