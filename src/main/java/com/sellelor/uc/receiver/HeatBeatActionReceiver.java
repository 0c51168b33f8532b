/*
 * Runs on each heartbeat alarm broadcast. It re-arms the next heartbeat, then gives up if there is
 * no network or no logged-in user. Otherwise it starts the UCAC channel when its state is 0, or
 * sends a heartbeat under a short wake lock. Last, it compares this tick's time with the previous
 * one kept in a static field, and broadcasts a date change when the day differs.
 */
package com.sellelor.uc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.mq.UCACClient;
import com.sellelor.uc.mq.msgsender.MessageDeliver;
import com.sellelor.uc.service.NotifyService;

public class HeatBeatActionReceiver extends BroadcastReceiver {
	private static final String TAG = "HeartBeatActionReceiver";
	/**
	 * Per-process time of the last completed heartbeat; it starts at 0, so the first heartbeat
	 * after the process starts always sends the date change broadcast.
	 */
	private static long lastHeartTimestamp;

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.i(TAG, "receive broadcast :" + intent.getAction() + "ucac state :" + UCACClient.getChannelState());
		if ("com.sellelor.uc.action.heartbeat".equals(intent.getAction())) {
			// 恢复发送心跳包的定时器
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Re-arms before any early return, so the cycle continues on KitKat and later even
				// when this tick does nothing else.
				TimerUtil.startHeatbeatTask(context);
			}
			if (!NetworkUtil.isNetworkAvailable(context)) {
				LogUtil.i(TAG, "onReceive->network unavailable, cancel this time task");
				return;
			}

			if (MyApplication.getInstance().getCurLoginUser() == null) {
				LogUtil.i(TAG, "current user is null");
				return;
			}

			// State 0 is treated as no channel, so the connection is started instead of sending a
			// heartbeat.
			if (UCACClient.getChannelState() == 0) {
				NotifyService.startUCAC(context);
			} else {
				PowerManager powerManager = (PowerManager) MyApplication.getInstance().getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock testWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
				// The partial wake lock keeps the CPU awake while the heartbeat is sent, and is
				// released automatically after the 5000 ms timeout.
				testWakeLock.acquire(5000);
				MessageDeliver.sendHeatMessage();
			}
			// 每次心跳时判断是否跨天，跨天则发送日期变更广播
			long currentTimestamp = System.currentTimeMillis();
			if (!DateUtil.isSameDayOfMillis(lastHeartTimestamp, currentTimestamp)) {
				Intent dateChangedIntent = new Intent("com.sellelor.uc.action.dateChanged");
				BroadcastUtil.sendBroadcast(dateChangedIntent);
				LogUtil.i(TAG, "send date change broadcast, lastTime: %d, currentTime: %d", lastHeartTimestamp, currentTimestamp);
			}
			// Updated only on ticks that reach this point; ticks that return early leave the
			// previous time in place.
			lastHeartTimestamp = currentTimestamp;
		}
	}
}
