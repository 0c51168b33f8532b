package com.sellelor.uc.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class MyBroadCastReceiver extends BroadcastReceiver {
    public static final String CHECK_ACTION = "com.sellelor.uc.CHECK";

    /**
     * Check the service background every five minutes
     * when android sdk version up to 19 or more than 19 , the method of setExact should be invoked.
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && CHECK_ACTION.equals(intent.getAction())) {
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // 300000 ms.
            long fiveMinutes = 5 * 60 * 1000;
            // The same request code and action give one PendingIntent each time, so the alarm is
            // replaced rather than stacked.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(CHECK_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Each received CHECK action schedules the next one, so the chain stops once a
                // broadcast is not received.
                manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + fiveMinutes, pendingIntent);
            } else {
                manager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + fiveMinutes, pendingIntent);
            }
        }
    }
}
