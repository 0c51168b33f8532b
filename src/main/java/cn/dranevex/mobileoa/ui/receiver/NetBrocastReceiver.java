package cn.dranevex.mobileoa.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.util.NetWorkUtils;

/**
 * Tells the screen last created (BaseActivity.evevt) when the network comes or goes.
 */
public class NetBrocastReceiver extends BroadcastReceiver {

    public interface NetEvevt {
        void onNetChange(boolean isNetConnect);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && BaseActivity.evevt != null) {
            BaseActivity.evevt.onNetChange(NetWorkUtils.isNetworkConnected(context));
        }
    }
}
