package com.cydelix.net.utils;

import android.util.Log;

/**
 * Log of the meeting SDK. A message with arguments is a String.format pattern.
 */
public class LogUtil {
    private static String text(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (RuntimeException e) {
            return msg;
        }
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, text(msg, args));
    }

    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, text(msg, args));
    }

    public static void w(String tag, String msg, Object... args) {
        Log.w(tag, text(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, text(msg, args));
    }
}
