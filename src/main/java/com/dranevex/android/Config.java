package com.dranevex.android;

/**
 * Settings of the usage log: test mode, batch size of an upload, debug output.
 */
public class Config {

    public static boolean testMode = false;
    public static int batchSize = 20;
    public static boolean debugEnabled = false;

    /** "key":"value", as the log's JSON pieces are written. */
    public static String quotedPair(String key, String value) {
        return "\"" + key + "\":\"" + value + "\"";
    }
}
