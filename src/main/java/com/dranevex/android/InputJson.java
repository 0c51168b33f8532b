package com.dranevex.android;

/**
 * What the user typed into one input: its name, page, text and when.
 */
public class InputJson {

    public String action;
    public String text;
    public String pageName;
    public long startTime;
    public long endTime;
    public long timestamp;

    @Override
    public String toString() {
        return Config.quotedPair("action", action) + "," + Config.quotedPair("text", text) + ","
                + Config.quotedPair("pageName", pageName) + ",\"startTime\":" + startTime
                + ",\"endTime\":" + endTime + ",\"timestamp\":" + timestamp;
    }
}
