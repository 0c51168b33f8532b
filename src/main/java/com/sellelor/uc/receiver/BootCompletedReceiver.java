/*
 * Logs the action of each broadcast it receives and does nothing more; the public no-argument
 * constructor lets the platform create the receiver itself.
 */
package com.sellelor.uc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sellelor.uc.base.log.LogUtil;

public class BootCompletedReceiver extends BroadcastReceiver {

	// 日志标记
	private static final String TAG = "BootCompletedReceiver";

	// 构造方法
	public BootCompletedReceiver() {

	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.i(TAG, "onReceive->action = %s", intent.getAction());
	}
}
