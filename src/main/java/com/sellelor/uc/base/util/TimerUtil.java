/*
 * Schedules work in three ways. Runnables go to the application Handler, either by delay or at an
 * uptime. TimerTasks go to one shared java.util.Timer thread, so they run one at a time and a slow
 * task delays the ones after it. Heartbeat and meeting-reminder alarms go through AlarmManager
 * broadcasts. Each end method rebuilds the same intent as its start method, so cancel finds the
 * matching PendingIntent.
 */
package com.sellelor.uc.base.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TimerUtil
{
    /**
     * One Timer, created at class load, with a single background thread shared by every schedule
     * overload.
     */
    private static Timer timer = new Timer();

    public static void execute(final Runnable task, int delayMillis)
    {
        if (task == null)
        {
            LogUtil.w("TimerUtil", "execute-> param of task is null");
            return;
        }

        // A zero or negative delay posts at once instead of calling postDelayed.
        if (delayMillis <= 0)
        {
            MyApplication.getInstance().getHandler().post(task);
        }
        else
        {
            MyApplication.getInstance().getHandler().postDelayed(task, delayMillis);
        }
    }

    /**
     * upTimeMillies is on the SystemClock.uptimeMillis base that postAtTime uses. A wall-clock
     * millisecond value would lie far in the future on that base.
     */
    public static void executeUpTime(final Runnable task, long upTimeMillies)
    {
        if (task == null)
        {
            LogUtil.w("TimerUtil", "execute-> param of task is null");
            return;
        }

        // A time before the current uptime runs at once. Any other value goes to
        // postAtTime unchanged.
        if (upTimeMillies < SystemClock.uptimeMillis())
        {
            MyApplication.getInstance().getHandler().post(task);
        }
        else
        {
            MyApplication.getInstance().getHandler().postAtTime(task, upTimeMillies);
        }
    }

    public static void execute(final Runnable task)
    {
        execute(task, 0);
    }

    public static void schedule(TimerTask task, int delayMillis)
    {
        if (task == null)
        {
            LogUtil.w("TimerUtil", "execute-> param of task is null");
            return;
        }

        // Timer.schedule throws IllegalArgumentException on a negative delay, so any non-positive
        // delay is passed as 0.
        if (delayMillis > 0)
        {
            timer.schedule(task, delayMillis);
        }
        else
        {
            timer.schedule(task, 0);
        }
    }

    public static void schedule(final TimerTask task, int delayMillis, long intervalMillis)
    {
        // Timer rejects a negative delay or a non-positive period. Such input is logged and
        // dropped here instead of throwing.
        if (task == null || delayMillis < 0 || intervalMillis <= 0)
        {
            LogUtil.w("TimerUtil", "execute->invalid param, task = %s, delay = %d, period = %d", task,
                delayMillis, intervalMillis);
            return;
        }
        timer.schedule(task, delayMillis, intervalMillis);
    }

    public static void scheduleUpTime(final TimerTask task, long upTimeMillies)
    {
        if (task == null || upTimeMillies < 0)
        {
            LogUtil.w("TimerUtil", "execute->invalid param, task = %s, upTimeMillies = %d", task, upTimeMillies);
            return;
        }
        // Unlike executeUpTime, this value is used as epoch milliseconds through Date.
        timer.schedule(task, new Date(upTimeMillies));
    }

    public static void schedule(final TimerTask task)
    {
        // TimerTask is a Runnable, so this overload runs the task on the Handler, not on the Timer
        // thread.
        execute(task, 0);
    }

    public static void cancelTask(final Runnable task)
    {
        // Removes only pending Handler posts of this same Runnable instance. It does nothing to
        // Timer tasks.
        MyApplication.getInstance().getHandler().removeCallbacks(task);
    }

    /**
     * 心跳定时任务，间隔 4.5 分钟。
     * SDK 19 以下使用 setRepeating，以上使用 setExact 单次唤醒。
     */
    public static void startHeatbeatTask(Context context)
    {
        Intent intent = new Intent("com.sellelor.uc.action.heartbeat");
        intent.setPackage(context.getPackageName());
        // Request code 0 and this action and package are the identity that endHeatbeatTask
        // rebuilds to cancel.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            // 270000 ms is 4.5 minutes.
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 270000L,
                270000L, pendingIntent);
        }
        else
        {
            // setExact fires only once, so the method must be called again for every later beat.
            // The cancel first removes any alarm that is still pending.
            am.cancel(pendingIntent);
            am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 270000L,
                pendingIntent);
        }
    }

    public static void endHeatbeatTask(Context context)
    {
        Intent intent = new Intent("com.sellelor.uc.action.heartbeat");
        intent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    /**
     * 会议提醒
     * gnet://com.sellelor.uc/remind/[user_id]/[round_id]
     */
    public static void registRemindTask(Context context, int startTime, int alertInterval, int roundId)
    {
        Intent intent = new Intent("com.sellelor.uc.action.remind");
        //user 隔离
        intent.setData(Uri.parse("gnet://com.sellelor.uc/remind/" + MyApplication.getInstance().getAppUserId()
            + "/" + roundId));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // startTime is in seconds and is widened to long before multiplying. For example, 3000000
        // s gives 3000000000 ms, which is above int's maximum of 2147483647.
        am.setRepeating(AlarmManager.RTC_WAKEUP, (long)startTime * 1000, DateUtil.parseAlertInterval(alertInterval),
            pendingIntent);
    }

    public static void endRemindTask(Context context, int roundId)
    {
        Intent intent = new Intent("com.sellelor.uc.action.remind");
        //user 隔离
        intent.setData(Uri.parse("gnet://com.sellelor.uc/remind/" + MyApplication.getInstance().getAppUserId()
            + "/" + roundId));

        // Flags are not part of PendingIntent matching, so this finds the alarm set with
        // FLAG_UPDATE_CURRENT by its action and data URI.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }
}
