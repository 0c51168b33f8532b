package com.sellelor.analytics.qsanalytics;

/**
 * Settings of the analytics client.
 */
public class Constants {
    /** key the request token is made from (see TokenInterceptor) */
    public static String appKey = "qsanalytics";

    /** separator between the events in the offline cache file (a regex for split) */
    public static String fileSep = "\n";

    /** logs of the analytics client on or off */
    public static boolean DebugEnabled = false;
}
