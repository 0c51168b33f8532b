package com.sellelor.analytics.util.time;

/**
 * ClassName: TimeUtil <br>
 * Function: Util of time <br>
 * Description: Util of time.
 */
public class TimeUtil {

    public static long getLongTimeStamp() {

        return System.currentTimeMillis();
    }

    /**
     * Wall-clock epoch milliseconds as decimal text. The value moves if the device clock is
     * changed.
     */
    public static String getStringTimeStamp() {

        return String.valueOf(System.currentTimeMillis());
    }
}
