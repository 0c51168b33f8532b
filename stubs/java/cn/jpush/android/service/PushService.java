// Stand-in for the JPush SDK's connection to its push server (cn.jpush.android, not served). A push
// for this device comes in through deliver (the caller plays the push server). When the app has
// started JPush and not stopped it, the push is broadcast to the app as NOTIFICATION_RECEIVED and
// shown as a notification whose tap broadcasts NOTIFICATION_OPENED, as JPush does.
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;

public class PushService {

    private static final String CHANNEL = "jpush";
    private static int sNextId = 1;

    /** Returns false when the push does not reach the app (JPush not started, or stopped). */
    public static boolean deliver(Context context, String title, String alert) {
        if (!JPushInterface.isReceiving(context)) {
            return false;
        }
        Context app = context.getApplicationContext();
        Intent received = appIntent(app, JPushInterface.ACTION_NOTIFICATION_RECEIVED, title, alert);
        app.sendBroadcast(received);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "JPush", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(app, CHANNEL);
        } else {
            builder = new Notification.Builder(app);
        }
        int id = sNextId++;
        PendingIntent opened = PendingIntent.getBroadcast(app, id,
                appIntent(app, JPushInterface.ACTION_NOTIFICATION_OPENED, title, alert),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentTitle(title).setContentText(alert)
                .setSmallIcon(app.getApplicationInfo().icon != 0 ? app.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentIntent(opened).setAutoCancel(true);
        manager.notify(id, builder.build());
        return true;
    }

    private static Intent appIntent(Context app, String action, String title, String alert) {
        Intent intent = new Intent(action);
        intent.setPackage(app.getPackageName());
        intent.addCategory(app.getPackageName());
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
        intent.putExtra(JPushInterface.EXTRA_ALERT, alert);
        return intent;
    }
}
