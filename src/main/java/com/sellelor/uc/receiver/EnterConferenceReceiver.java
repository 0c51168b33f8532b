/*
 * Watches outgoing calls for numbers that begin with the logged-in user's access number. Each
 * outgoing call first cancels any dial task still pending in EnterConferenceUtil. For a matching
 * number, a task scheduled 13 seconds later clears the stored enterPwd value when the network or
 * phone checks fail. It logs when no access conference is cached, and in every case removes that
 * cache entry.
 */
package com.sellelor.uc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.EnterConferenceUtil;

public class EnterConferenceReceiver extends BroadcastReceiver {

	private String TAG = EnterConferenceReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.d(TAG, "onReceive->intent.action = " + intent.getAction());
		//仅仅当去电时需要处理是否直接进会议
		if(Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())){
			// For this ordered broadcast the result data is the number about to be dialed; null
			// means an earlier receiver cancelled the call, so nothing is done.
			String outNumber = this.getResultData(); //原始的字符串
			if(outNumber == null){
				return;
			}
			//取消之前未执行的拨号任务
			if(EnterConferenceUtil.dialNumRunnable != null){
				TimerUtil.cancelTask(EnterConferenceUtil.dialNumRunnable);
			}
			
			String accessNum = MyApplication.getInstance().getLoginUser().accessNumber;
			LogUtil.i(TAG, "accessNum==" + accessNum + "    outNum==" +outNumber);
			
			if(accessNum == null){
				return;
			}
			// Only numbers with the access number as prefix trigger the delayed task; the 13000 ms
			// delay is passed to TimerUtil.execute as is.
			if(outNumber.startsWith(accessNum)){
				TimerUtil.execute(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "skiptime==" + System.currentTimeMillis());
						Conference conference = (Conference) MyApplication.getInstance().pullFromCache("global_access_conference");
						// Any one failed check clears enterPwd: no network, a 2G connection, an
						// APN type of 4, or isPhoneUse returning false.
						if ((!NetworkUtil.isNetworkAvailable(context)) || NetworkUtil.is2GNet(context) || DeviceUtil.checkApn(context) == 4
								|| !DeviceUtil.isPhoneUse()) {
							PreferenceMgr.getUserInstance().setStringConfigValue("enterPwd", "");
						} else {
							if (conference == null) {
								LogUtil.w(TAG, "onRecieve->access conf is null");
							}
						}
						//移除所有的access conference缓存
						MyApplication.getInstance().removeFromCache("global_access_conference");
					}
				}, 13000);
			}
		}
	}
}
