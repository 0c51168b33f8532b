package com.sellelor.base.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 计时工具类
 * 
 */
public class TimerUtil {
    private static final String TAG = TimerUtil.class.getSimpleName();

    /**
     * A single Timer thread runs every async task in turn, so a long task delays the rest. An
     * exception thrown by a task ends the thread, and later schedule calls then throw
     * IllegalStateException.
     */
    private static Timer timer = new Timer();

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread calls
     * this.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 将指定的runnable稍后执行<br>
     * 任务会在UI线程中被执行
     * 
     * @param runnable 要被执行的任务
     * @param delayMillis 多少毫秒之后被执行
     * @see Handler#postDelayed(Runnable, long)
     *      参考Handler引入包 android.os.* not java.util.logging.Handler
     */
    public static void executeOnUI(Runnable runnable, int delayMillis) {
        if (runnable == null) {
            Log.w(TAG, "execute-> param of task is null");
            return;
        }

        // 延迟不能小于0
        delayMillis = (delayMillis > 0) ? delayMillis : 0;

        handler.postDelayed(runnable, delayMillis);
    }
    
    /**
     * 到计划时间后执行<br>
     * 任务会在UI线程中被执行
     * 
     * @param runnable 要被执行的任务
     * @param upTimeMillis 要执行的时刻点
     * @see Handler#postAtTime(Runnable, long)
     */
    public static void executeUpTimeOnUI(Runnable runnable, long upTimeMillis) {
        if (runnable == null) {
            Log.w(TAG, "execute-> param of task is null");
            return;
        }
        
        if (upTimeMillis < SystemClock.uptimeMillis()) {
            // 指定的时间已过期，直接执行
            handler.post(runnable);
            return;
        }
        
        handler.postAtTime(runnable, upTimeMillis);
    }

    /**
     * 执行指定的runnable<br>
     * 任务会在UI线程中被执行
     * 
     * @param runnable 要被执行的任务
     * @see #executeOnUI(Runnable, int)
     * @see Handler#post(Runnable)
     */
    public static void executeOnUI(Runnable runnable) {
        executeOnUI(runnable, 0);
    }

    /**
     * 在异步线程中执行指定的计时任务<br>
     * 任务会在后台线程中被执行
     * 
     * @param task 计时任务
     * @param delayMillis 多少毫秒之后被执行
     * @see Timer#schedule(TimerTask, long)
     */
    public static void scheduleAsync(TimerTask task, int delayMillis) {
        if (task == null) {
            Log.w(TAG, "execute-> param of task is null");
            return;
        }

        if (delayMillis > 0) {
            timer.schedule(task, delayMillis);
        } else {
            timer.schedule(task, 0);
        }
    }

    /**
     * 在后台线程中安排延迟后连续的固定延迟执行<br>
     * 任务会在后台线程中被执行，即使延迟之后也没有在UI线程中执行。
     * 
     * @param task 定时任务
     * @param delayInMilliseconds 多少毫秒后被执行
     * @param periodInMilliseconds 执行间隔时间，毫秒为单位
     */
    public static void scheduleAsync(TimerTask task, int delayInMilliseconds,
            long periodInMilliseconds) {
        if (task == null || delayInMilliseconds < 0 || periodInMilliseconds <= 0) {
            Log.w(
                    TAG,
                    String.format(
                            "execute->invalid param, task = %s, delay = %d, period = %d",
                            task, delayInMilliseconds, periodInMilliseconds));
            return;
        }

        timer.schedule(task, delayInMilliseconds, periodInMilliseconds);
    }

    /**
     * 将指定的计时任务在异步线程中执行<br>
     * 任务会在后台线程中被执行。
     * 
     * @param task 计时任务
     * @param upTimeMillies 要执行的时刻点
     */
    public static void scheduleAsyncUpTime(TimerTask task, long upTimeMillies) {
        if (task == null || upTimeMillies < 0) {
            Log.w(
                    TAG,
                    String.format(
                            "execute->invalid param, task = %s, upTimeMillies = %d",
                            task, upTimeMillies));
            return;
        }
        timer.schedule(task, new Date(upTimeMillies));
    }

    
    /**
     * 将指定的计时任务在异步线程中执行<br>
     * 任务会在后台线程中被执行。
     * 
     * @param task 计时任务
     */
    public static void scheduleAsync(TimerTask task) {
        scheduleAsync(task, 0);
    }
    
    /**
     * 移除任务
     * @param runnable
     */
    public static void cancelTask(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

}
