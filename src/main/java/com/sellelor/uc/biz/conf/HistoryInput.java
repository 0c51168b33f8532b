package com.sellelor.uc.biz.conf;

/**
 * A text the user typed before into a conference field (key: the field, value: the text), with
 * how often it was used and when last; a row of the history_input table.
 */
public class HistoryInput {
    public int id;
    public String key;
    public String value;
    public int count;
    public long updatetimestamp;
}
