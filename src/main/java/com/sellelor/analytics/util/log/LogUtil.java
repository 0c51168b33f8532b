/*
 * Writes error-level log entries, either a class name with a method label or an exception with its
 * stack trace, and does nothing unless Constants.DebugEnabled is true.
 */
package com.sellelor.analytics.util.log;

import android.util.Log;

import com.sellelor.analytics.qsanalytics.Constants;

public class  LogUtil {
    public static void e(String TAG, Class<?> className,  String method) {
        if(!Constants.DebugEnabled) return;
        Log.e(TAG, className.getCanonicalName()+": " + method);
    }
    public static void e(String TAG, Exception e) {
        if(!Constants.DebugEnabled) return;
        Log.e(TAG, e.toString());
        e.printStackTrace();
    }
}
