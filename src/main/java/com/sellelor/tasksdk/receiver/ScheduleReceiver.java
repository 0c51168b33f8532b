/*
 * Receives scheduled broadcasts and acts only on the sync action, with two guards before syncing.
 * A missing network skips just this tick, while a logged-out user also cancels the scheduled sync
 * task. When both guards pass it takes a timed partial wake lock and starts an upload-and-download
 * sync.
 */
package com.sellelor.tasksdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.sellelor.base.local.ContextHolder;
import com.sellelor.base.local.NetworkUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.util.ScheduleUtil;

/**
 * 定时器广播接收器
 */
public class ScheduleReceiver extends BroadcastReceiver {
    private static final String TAG = ScheduleReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i(TAG, "receive broadcast : %s", intent.getAction());

        // Any other action is only logged and otherwise ignored.
        if ("com.sellelor.task.action.sync".equals(intent.getAction())) {
            onSyncActionReceive(context, intent);

        }

    }

    /**
     * 定时同步任务广播
     *
     * @param context Context
     * @param intent Intent
     */
    private void onSyncActionReceive(Context context, Intent intent) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            LogUtil.i(TAG, "network unavailable, cancel sync task");
            return;
        }

        boolean isLoginBegin = CacheManager.instance().isLogined();
        if (!isLoginBegin) {
            LogUtil.i(TAG, "current user not login, cancel sync task");
            // Unlike the network check, this path cancels the scheduled sync task itself, not just
            // this run.
            ScheduleUtil.cancelSyncTask(context);
            return;
        }

        PowerManager pm = (PowerManager) ContextHolder.getContext().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        // The lock is taken with a 5 * 1000 = 5000 ms timeout, so it releases itself without an
        // explicit release call and keeps the CPU awake for at most five seconds from here.
        wl.acquire(5 * 1000);
        ServiceFactory.instance().getSyncService().syncUpAndDown();
    }

}
