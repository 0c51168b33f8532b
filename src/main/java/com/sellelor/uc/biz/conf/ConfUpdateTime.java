package com.sellelor.uc.biz.conf;

/**
 * A time range (seconds) whose conferences have been loaded from the server for a user; a row of
 * the conf_update_time table.
 */
public class ConfUpdateTime {
    public int userId;
    public long startTime;
    public long endTime;

    @Override
    public String toString() {
        return "ConfUpdateTime{userId=" + userId + ", startTime=" + startTime + ", endTime=" + endTime + "}";
    }
}
