package com.tang.gnettangsdkui.utils;

import android.util.Log;

/**
 * Log of the call SDK UI.
 */
public class LogUtil {
    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
