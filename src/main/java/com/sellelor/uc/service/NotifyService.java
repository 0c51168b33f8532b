/*
 * Long-lived sticky service that keeps itself in the foreground, starts InnerService, and serves
 * as the route for launching the UCAC client. Callers use the static startUCAC, which sends an
 * intent flagged with ACTION_START_UCAC; onStartCommand then calls UCACClient.startUCAC, and if
 * the service cannot be started the caller starts the client itself. A receiver registered in
 * onCreate runs MsgSessionsInitTask on the first first-connect broadcast this instance sees.
 * onDestroy unregisters that receiver and asks for the service to be started again.
 */
package com.sellelor.uc.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.msgmgr.MsgSessionsInitTask;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.NotificationUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.mq.UCACClient;

/**
 * @desc NotifyService
 */
public class NotifyService extends Service {

    private static final String TAG = "NotifyService";
    private static final int FORGROUND_SERVICE = 666;

    public BroadcastReceiver receiver;
    /**
     * The flag is set before the task is queued, so repeated first-connect broadcasts run the
     * session init at most once per service instance. A new instance starts from false.
     */
    public boolean sessionsInit;

    public static final String ACTION_START_UCAC = "NotifyService.startUCAC";
    public static final long INTERVAL = 5 * 60 * 1000;

    @Override
    public void onCreate() {
        super.onCreate();
        // InnerService is started only from API 18. On API 26 and up it must be started with
        // startForegroundService, which InnerService answers by calling startForeground.
        if (DeviceUtil.getSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                startForegroundService(new Intent(NotifyService.this, InnerService.class));
            }else{
                startService(new Intent(NotifyService.this, InnerService.class));
            }
        }
        improvePriority();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.sellelor.uc.action.ucas.first.connect".equals(intent.getAction())) {
                    if(!sessionsInit){
                        sessionsInit = true;
                        new MsgSessionsInitTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Void[0]);
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sellelor.uc.action.ucas.first.connect");
        BroadcastUtil.registerReceiver(receiver, intentFilter);
    }

    private void improvePriority(){
        // Below API 18 a bare Notification is used. From API 18 the notification gets a tap target
        // that opens MainActivity, created with FLAG_IMMUTABLE.
        if (DeviceUtil.getSDKVersion() < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(FORGROUND_SERVICE, new Notification());
        } else {
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder = new Notification.Builder(this);
            builder.setContentIntent(pendingIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 the notification needs a channel: the foreground one, which this makes.
                NotificationUtil.createChannelIdForGround(this);
                builder.setChannelId("cydelix");
            }
            startForeground(FORGROUND_SERVICE, builder.getNotification());
        }
    }

    private void startucac(){
        LogUtil.i(TAG,"start ucac");
        UCACClient.startUCAC();
    }


    /**
     * 启动ucac
     * @param context
     */
    public static void startUCAC(Context context){

        // A failing startService is logged by the inner handler and passed on. The direct
        // UCACClient start then runs in the outer handler.
        try{
            Intent intent = new Intent(context,NotifyService.class);
            intent.putExtra(ACTION_START_UCAC,true);
            try {
                context.startService(intent);
            }catch(Exception e){
                LogUtil.w(TAG,"startService -> failed, exception :",e);
                throw e;
            }
        }catch(Exception e){
            //服务启动失败，直接启动
            UCACClient.startUCAC();
            // Logging the caller's class name shows which component fell back to the direct start.
            LogUtil.w(TAG,"start ucac from caller :"+context.getClass().getName());
        }

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if(intent!=null){
            // Intents without the extra, and the null intent of a sticky restart, do nothing
            // beyond keeping the service running.
            boolean startUCAC = intent.getBooleanExtra(ACTION_START_UCAC,false);
            if(startUCAC){
                startucac();
            }
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is dropped before the restart request, so the next instance registers a
        // fresh one in onCreate with sessionsInit back at false.
        BroadcastUtil.unregisterReceiver(receiver);
        try {
            // A failed restart request is only logged.
            startService(new Intent(this, NotifyService.class));
        }catch(Exception e){
            LogUtil.w(TAG,"startService -> failed, exception :",e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
