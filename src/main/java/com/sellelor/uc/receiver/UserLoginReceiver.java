/*
 * Logs every broadcast it receives, and for the login action logs one more debug line; the intent
 * is not otherwise used.
 */
package com.sellelor.uc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sellelor.uc.base.log.LogUtil;

public class UserLoginReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.i("UserLoginReceiver", "onReceive->login broadcast received");
		final String action = intent.getAction();
		// Constant-first equals, so a null action just skips the branch.
		if ("com.sellelor.uc.action.login".equals(action)) {
			LogUtil.d("UserLoginReceiver", "login->start mq connect task");
		}
	}
	
}
