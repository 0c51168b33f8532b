package com.cydelix.client.callbackBean;

import com.tang.gnettangsdk.GNetTangSessionType;

/**
 * A session of the meeting was created.
 */
public class CbSessionCreated {
    private final GNetTangSessionType sessionType;
    private final int sessionId;

    public CbSessionCreated(GNetTangSessionType sessionType, int sessionId) {
        this.sessionType = sessionType;
        this.sessionId = sessionId;
    }

    public GNetTangSessionType getSessionType() {
        return sessionType;
    }

    public int getSessionId() {
        return sessionId;
    }
}
