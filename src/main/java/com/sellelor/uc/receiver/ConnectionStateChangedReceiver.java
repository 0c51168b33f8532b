package com.sellelor.uc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.mq.UCACClient;

public class ConnectionStateChangedReceiver extends BroadcastReceiver {

	private static final String TAG = "ConnectionStateChangedReceiver";

	private OnConnectionStateChangeListener listener;

	/**
	 * Sets on connection state change listener.
	 *
	 * @param listener the listener
	 */
	public void setOnStateChangeListener(OnConnectionStateChangeListener listener) {
		// Only one listener is held; a new one replaces the old one, and null stops notifications.
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.d(TAG, "onReceive-> action = %s", intent.getAction());

		// State 0 is reported whenever the device has no network, whatever the channel state.
		int connectState = NetworkUtil.isNetworkAvailable(context) ? UCACClient.getChannelState() : 0;
		if (listener != null) {
			listener.onStateChange(connectState);
		}
	}

	/**
	 * The interface On connection state change listener.
	 */
	public interface OnConnectionStateChangeListener {

		/**
		 * On state change.
		 *
		 * @param state the state
		 */
		void onStateChange(int state);
	}

}
