/*
 * Arms and disarms a repeating wake-up alarm that broadcasts the sync action every five minutes,
 * first firing five minutes after the call. Both methods build the same broadcast PendingIntent,
 * with the same action and request code 0, so the cancel matches the alarm that start registered.
 */
package com.sellelor.tasksdk.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Description: 全局任务调度管理类,使用Alarm调度全局系统广播
 */
public class ScheduleUtil {
    private static final String TAG = ScheduleUtil.class.getSimpleName();

    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void startSyncTask(Context context) {
        Intent intent = new Intent("com.sellelor.task.action.sync");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 每5分钟触发一次同步广播
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 300000L,
            300000L, pendingIntent);
    }

    public static void cancelSyncTask(Context context) {
        Intent intent = new Intent("com.sellelor.task.action.sync");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager removes every alarm whose PendingIntent matches this one, so calling this
        // when no alarm was started does nothing.
        alarmManager.cancel(pendingIntent);
    }


}
