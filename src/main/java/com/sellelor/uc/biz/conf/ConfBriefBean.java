package com.sellelor.uc.biz.conf;

/**
 * One entry of a conference brief list: an event (or an occurrence of a recurrent event, which
 * names its parent event) and its times, in seconds. Ordered by start time, then event id.
 */
public class ConfBriefBean implements Comparable<ConfBriefBean> {
    public long eventId;
    public long parentEventId;
    public long startTime;
    public long endTime;
    public long oriStartTime;

    @Override
    public int compareTo(ConfBriefBean another) {
        if (startTime != another.startTime) {
            return startTime < another.startTime ? -1 : 1;
        }
        return eventId < another.eventId ? -1 : (eventId == another.eventId ? 0 : 1);
    }

    @Override
    public String toString() {
        return "ConfBriefBean{eventId=" + eventId + ", parentEventId=" + parentEventId + ", startTime=" + startTime
                + ", endTime=" + endTime + ", oriStartTime=" + oriStartTime + "}";
    }
}
