/*
 * Reacts to network change broadcasts by reading the active network and reporting the change to
 * UCACClient. Availability, the new network type and a style string are derived from the active
 * NetworkInfo. The old type comes from the app's global params. This class reads that value but
 * never writes it.
 */
package com.sellelor.uc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.mq.UCACClient;

/**
 * 网络状态监听广播
 */
public class NetStateChangedReceiver extends BroadcastReceiver {
    //日志标记
    private static final String TAG = "NetStateChangedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive->net state changed");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // May be null when no network is active, which processNetworkChanged treats as
        // unavailable.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        processNetworkChanged(networkInfo, context);//处理网络变化
    }

    /**
     * 网络状态变更
     *
     * @param networkInfo
     * @param context
     */
    private void processNetworkChanged(NetworkInfo networkInfo, Context context) {
        boolean networkAvailabe = networkInfo != null && networkInfo.isConnected();
        Integer value = MyApplication.getInstance().getGlobalParams().getAsInteger("global_net_type");
        // A missing global_net_type entry counts as type 0, the same value used for no network.
        int oldNetType = value != null ? value.intValue() : 0;
        // With no connection the type is 0 and the style null, whatever checkApn or
        // getNetworkStyle would return.
        int netType = networkAvailabe ? DeviceUtil.checkApn(context) : 0;
        String netStyle = networkAvailabe ? NetworkUtil.getNetworkStyle(context) : null;
        LogUtil.i(TAG, "processNetworkChanged->network state = %b, oldNetType = %d, netType = %d. netStyle = %s", networkAvailabe, oldNetType, netType, netStyle);
        // UCACClient gets both the old and new types, so it can tell, for example, a switch from
        // one network type to another apart from a loss of the network.
        UCACClient.processNetworkChange(context, networkAvailabe, oldNetType, netType);
    }
}
