package com.cydelix.net.http.resp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The meeting joined: title, times (as text and in milliseconds), the host and attendee PINs and
 * the numbers to dial in.
 */
public class MeetingInfoResp implements Serializable {
    private static final long serialVersionUID = 1L;
    private String conferenceId;
    private String conferenceTitle;
    private String pcode1;
    private String pcode2;
    private String billingCode;
    private String meetingStartTime;
    private String meetingEndTime;
    private long meetingStartTimeUnix;
    private long meetingEndTimeUnix;
    private List<AccessNum> accessNumList;

    /**
     * A number to dial into the meeting.
     */
    public static class AccessNum implements Serializable {
        private static final long serialVersionUID = 1L;
        private String number;
        private String area;

        public String getNumber() {
            return number;
        }

        public String getArea() {
            return area;
        }
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public String getConferenceTitle() {
        return conferenceTitle;
    }

    public String getPcode1() {
        return pcode1;
    }

    public String getPcode2() {
        return pcode2;
    }

    public String getBillingCode() {
        return billingCode;
    }

    public String getMeetingStartTime() {
        return meetingStartTime;
    }

    public String getMeetingEndTime() {
        return meetingEndTime;
    }

    public long getMeetingStartTimeUnix() {
        return meetingStartTimeUnix;
    }

    public long getMeetingEndTimeUnix() {
        return meetingEndTimeUnix;
    }

    public List<AccessNum> getAccessNumList() {
        return accessNumList;
    }
}
