package com.sellelor.uc.biz.conf.recurrent;

import java.io.Serializable;

/**
 * One occurrence of a recurrent conference: the series' event id and the occurrence's start and
 * end (seconds); a row of the recurrent_conf_time table.
 */
public class RecurrentConfTime implements Serializable {
    private static final long serialVersionUID = 1L;

    public long eventID;
    public long startTime;
    public long endTime;

    @Override
    public String toString() {
        return "RecurrentConfTime{eventID=" + eventID + ", startTime=" + startTime + ", endTime=" + endTime + "}";
    }
}
