package com.cydelix.client.callbackBean;

/**
 * The shared desktop of user shareUserId is being shown.
 */
public class CbDesktopViewStarted {
    private final long sessionId;
    private final long shareUserId;

    public CbDesktopViewStarted(long sessionId, long shareUserId) {
        this.sessionId = sessionId;
        this.shareUserId = shareUserId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public long getShareUserId() {
        return shareUserId;
    }
}
