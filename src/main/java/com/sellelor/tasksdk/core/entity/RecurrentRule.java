/*
 * Holds one recurrence rule as Jackson maps it from JSON: snake_case keys bind to the public
 * fields, and unknown keys are skipped instead of failing the parse. Only toString adds behaviour,
 * and it prints the two arrays by content through Arrays.toString.
 */
package com.sellelor.tasksdk.core.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecurrentRule{

    @JsonProperty("repeat_count")
    public int repeatCount;
    @JsonProperty("repeat_start_time")
    public long repeatStartTime;
    @JsonProperty("repeat_end_time")
    public long repeatEndTime;
    @JsonProperty("by_month")
    public int month;
    @JsonProperty("by_set_pos")
    public int setPos;
    @JsonProperty("by_week_day")
    public String[] weekDayList;
    @JsonProperty("by_month_day")
    public int[] monthDayList;
    @JsonProperty("interval")
    public int interval;
    @JsonProperty("frequency")
    public String frequency;

    /**
     * Excluded from JSON in both directions, so it stays at 0 after parsing until local code sets
     * it; toString still prints it.
     */
    @JsonIgnore
    public int recurrentType;

    @Override
    public String toString() {
        return "RecurrentRule{" +
                "repeatCount=" + repeatCount +
                ", repeatStartTime=" + repeatStartTime +
                ", repeatEndTime=" + repeatEndTime +
                ", month=" + month +
                ", setPos=" + setPos +
                ", weekDayList=" + Arrays.toString(weekDayList) +
                ", monthDayList=" + Arrays.toString(monthDayList) +
                ", interval=" + interval +
                ", frequency='" + frequency + '\'' +
                ", recurrentType=" + recurrentType +
                '}';
    }
}
