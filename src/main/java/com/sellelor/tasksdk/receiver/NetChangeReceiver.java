/*
 * Handles connectivity broadcasts by reading the currently active network. It starts an
 * upload-and-download sync only when that network reports connected. It then notifies the system
 * listener of the change whether or not a sync was started.
 */
package com.sellelor.tasksdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.sellelor.tasksdk.core.ServiceFactory;

/**
 * 网络事件接收器
 *
 */
public class NetChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "NetChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive->net state changed");
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and processNetworkChanged
        // treats that null as disconnected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        processNetworkChanged(info, context);
    }
    
    private void processNetworkChanged(NetworkInfo info, Context context) {
        boolean isConnect = false;
        if(info != null) {
            isConnect = info.isConnected();
        }
        if(isConnect) {
            ServiceFactory.instance().getSyncService().syncUpAndDown();
        }
        ServiceFactory.instance().getSystemListener().onNetworkChange();
    }
}
