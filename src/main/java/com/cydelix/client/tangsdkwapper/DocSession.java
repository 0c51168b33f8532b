package com.cydelix.client.tangsdkwapper;

import com.tang.gnettangsdk.IGNetTangDocShareSession;

/**
 * A shared document of the meeting, kept by DocShareService.
 */
public class DocSession {
    /**
     * The service all documents report to; set by the DocShareService constructor.
     */
    static DocShareService m_docService;
    private final IGNetTangDocShareSession session;

    public DocSession(IGNetTangDocShareSession session) {
        this.session = session;
    }

    public IGNetTangDocShareSession getSession() {
        return session;
    }

    public int getSessionID() {
        return session.getSessionID();
    }

    public boolean hasFocus() {
        return session.hasFocus();
    }
}
