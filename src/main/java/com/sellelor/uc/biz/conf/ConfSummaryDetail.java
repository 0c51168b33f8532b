package com.sellelor.uc.biz.conf;

/**
 * The full text of a conference summary (minutes), as /confsummary/viewConfSummary gives it;
 * times in seconds.
 */
public class ConfSummaryDetail {
    public int eventId;
    public int summaryId;
    public int groupId;
    public String conferenceTitle;
    public String confTitle;
    public long createTime;
    public long updateTime;
    public int creator;
    public String confSummary;
    public long confStartTime;
    public String taskDesc;

    /**
     * A summary that was edited after it was written.
     */
    public boolean isUpdated() {
        return updateTime > createTime;
    }

    @Override
    public String toString() {
        return "ConfSummaryDetail{eventId=" + eventId + ", summaryId=" + summaryId + ", groupId=" + groupId
                + ", createTime=" + createTime + ", updateTime=" + updateTime + ", creator=" + creator + "}";
    }
}
