package com.dranevex.android;

import android.util.Log;

public class Logger2 {

    public static void log(String message) {
        if (Config.debugEnabled) {
            Log.d("LogAgent", message);
        }
    }
}
