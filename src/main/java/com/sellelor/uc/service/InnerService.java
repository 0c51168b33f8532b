/*
 * Helper service that goes foreground with id 666 and the same channel NotifyService uses, and
 * stops itself whenever onStartCommand runs. On API 26 and up it is started with
 * startForegroundService, so the startForeground call in onCreate is the call the system requires
 * soon after that start.
 */
package com.sellelor.uc.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.sellelor.uc.base.util.NotificationUtil;

/**
 * @desc InnerService. [Push Service]
 */
public class InnerService extends Service {

    private static final String TAG = "InnerService";

    private static final int FORGROUND_SERVICE = 666;
    @Override
    public void onCreate() {
        super.onCreate();

        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the notification needs a channel: the foreground one, which this makes.
            NotificationUtil.createChannelIdForGround(this);
            builder.setChannelId("cydelix");
        }
        startForeground(FORGROUND_SERVICE, builder.getNotification());

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopService(new Intent(this, InnerService.class));
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
