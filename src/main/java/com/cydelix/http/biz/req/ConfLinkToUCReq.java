package com.cydelix.http.biz.req;

/**
 * Asks the meeting server for the link that opens the meeting, to share as an invitation: who
 * shares it, the attendee PIN the link carries, the meeting.
 */
public class ConfLinkToUCReq {
    private final String userName;
    private final String pcode2;
    private final String conferenceId;
    private final String userId;

    public ConfLinkToUCReq(String userName, String pcode2, String conferenceId, String userId) {
        this.userName = userName;
        this.pcode2 = pcode2;
        this.conferenceId = conferenceId;
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPcode2() {
        return pcode2;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public String getUserId() {
        return userId;
    }
}
