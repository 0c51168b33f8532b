/*
 * Android started service that drives a foreground notification through a Notifications helper.
 * onCreate builds the helper and resolves its foreground methods. onStartCommand starts the
 * notification only for an intent whose action is BR_NETSERVICE, and onDestroy stops it. onBind
 * returns null, so the service cannot be bound.
 */
package com.sellelor.sdk.control.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ZalneTia.LogCatAdapter.CLogCatAdapter;

public class BackgroundService extends Service {
    /**
     * Action that a start intent must carry for onStartCommand to show the foreground
     * notification.
     */
    public static final String BR_NETSERVICE = "com.sellelor.sdk.control.BackgroundService";

    private static final String TAG = BackgroundService.class.getSimpleName();

    private Notifications notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 服务创建时调用
     */
    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = new Notifications(this);
        // Runs before any onStartCommand, so startForegroundNotification always finds a helper
        // with its methods resolved.
        notificationManager.resolveForegroundMethods();
        CLogCatAdapter.v(TAG, "BackgroundService onCreate");
    }

    /**
     * 服务销毁时调用
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        notificationManager.stopForegroundNotification();
        CLogCatAdapter.v(TAG, "BackgroundService onDestroy");
    }

    /**
     * 在onCreate之后调用 是startService 触发
     * @param intent
     * @param startId
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        CLogCatAdapter.v(TAG, "BackgroundService onStart");
    }

    @Override
    public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2) {
        CLogCatAdapter.v(TAG, "BackgroundService onStartCommand");
        // A null intent, which the system can pass when it restarts a started service, shows no
        // notification.
        if (paramIntent != null) {
            String str = paramIntent.getAction();
            if (BR_NETSERVICE.equals(str)) {
                notificationManager.startForegroundNotification(paramIntent);
            }
        }
        // The return value comes from Service, so the restart behaviour is the platform default.
        return super.onStartCommand(paramIntent, paramInt1, paramInt2);
    }
}
