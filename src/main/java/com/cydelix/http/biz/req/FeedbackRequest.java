package com.cydelix.http.biz.req;

/**
 * A survey answer or an account application, sent to the statistic server. surveyType tells
 * which (2 survey, 3 account application, 4 survey of a large meeting); action "open" or "commit".
 */
public class FeedbackRequest {
    private String eventId;
    private String version;
    private int networkType;
    private String systemInfo;
    private String lang;
    private String billingCode;
    private int surveyType;
    private String action;
    private SurveyInfo surveyInfo = new SurveyInfo();

    /**
     * The meeting, the user, and what the user answered.
     */
    public static class SurveyInfo {
        private String appId;
        private String conferenceTitle;
        private String conferenceStartTime;
        private String conferenceEndTime;
        private String conferenceId;
        private String tempConferenceId;
        private String conferenceUserId;
        private String hostUserId;
        private String userId;
        private String nikeName;
        private int host;
        private int surveyTimes;
        private int manualService;
        private int[] evaluateType;
        private String description;
        private String applyUserName;
        private String applyPhone;
        private String applyEmail;
        private String applyCompany;

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setConferenceTitle(String conferenceTitle) {
            this.conferenceTitle = conferenceTitle;
        }

        public void setConferenceStartTime(String conferenceStartTime) {
            this.conferenceStartTime = conferenceStartTime;
        }

        public void setConferenceEndTime(String conferenceEndTime) {
            this.conferenceEndTime = conferenceEndTime;
        }

        public void setConferenceId(String conferenceId) {
            this.conferenceId = conferenceId;
        }

        public void setTempConferenceId(String tempConferenceId) {
            this.tempConferenceId = tempConferenceId;
        }

        public void setConferenceUserId(String conferenceUserId) {
            this.conferenceUserId = conferenceUserId;
        }

        public void setHostUserId(String hostUserId) {
            this.hostUserId = hostUserId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setNikeName(String nikeName) {
            this.nikeName = nikeName;
        }

        public void setHost(int host) {
            this.host = host;
        }

        public void setSurveyTimes(int surveyTimes) {
            this.surveyTimes = surveyTimes;
        }

        public void setManualService(int manualService) {
            this.manualService = manualService;
        }

        public void setEvaluateType(int[] evaluateType) {
            this.evaluateType = evaluateType;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setApplyUserName(String applyUserName) {
            this.applyUserName = applyUserName;
        }

        public void setApplyPhone(String applyPhone) {
            this.applyPhone = applyPhone;
        }

        public void setApplyEmail(String applyEmail) {
            this.applyEmail = applyEmail;
        }

        public void setApplyCompany(String applyCompany) {
            this.applyCompany = applyCompany;
        }
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setSystemInfo(String systemInfo) {
        this.systemInfo = systemInfo;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setBillingCode(String billingCode) {
        this.billingCode = billingCode;
    }

    public void setSurveyType(int surveyType) {
        this.surveyType = surveyType;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public SurveyInfo getSurveyInfo() {
        return surveyInfo;
    }

    public void setSurveyInfo(SurveyInfo surveyInfo) {
        this.surveyInfo = surveyInfo;
    }
}
