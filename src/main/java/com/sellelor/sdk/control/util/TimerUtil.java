package com.sellelor.sdk.control.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程延时执行任务
 */
public class TimerUtil {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void execute(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    public static void cancelTask(Runnable task) {
        handler.removeCallbacks(task);
    }
}
