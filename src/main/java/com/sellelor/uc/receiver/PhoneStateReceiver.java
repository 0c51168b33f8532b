/*
 * Reacts to system call broadcasts: the outgoing-call action forwards the dialed number through
 * BroadcastUtil, and any other action forwards the intent's number as an incoming call and
 * registers a call-state listener with TelephonyManager. The static field keeps the listener
 * registered last, so each new registration first drops the one left by an earlier receiver
 * instance. The listener sends an accept broadcast when the call goes off-hook and a number is
 * present.
 */
package com.sellelor.uc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.StringUtil;

public class PhoneStateReceiver extends BroadcastReceiver {
    private String TAG = PhoneStateReceiver.class.getSimpleName();
    private static PhoneStateListener sRegisteredListener;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.d (TAG, "onReceive->action=%s",  action);
        // The extra may be missing, so phoneNumber can be null; it is logged and forwarded
        // unchanged in both branches.
        String phoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
        LogUtil.d (TAG, "onReceive->phoneNumber=%s",  phoneNumber);
        // equals is called on action itself, so the intent must carry an action or this line
        // throws.
        if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
            //call out
            BroadcastUtil.sendOutGoingPhoneBroadcast(phoneNumber);
        }else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Replaces the listener registered by an earlier receiver instance, if any.
            if (sRegisteredListener != null) {
                tm.listen(sRegisteredListener, PhoneStateListener.LISTEN_NONE);
            }
            // Saved before listen so the next onReceive, possibly on another receiver instance,
            // can unregister exactly this object.
            sRegisteredListener = listener;
            tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);  //监听来电
            //ring and idle
            BroadcastUtil.sendIncomingPhoneBroadcast(phoneNumber);
        }
    }

    /**
     * Each receiver instance owns its own listener object; only the off-hook state produces a
     * broadcast, while idle and ringing just log.
     */
    private PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            LogUtil.d (TAG, "onCallStateChanged->state=%d,incomingNumber=%s",  state,incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:  //空闲
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:   //接听
                    // Skips the accept broadcast when the platform passes an empty or null number
                    // for the off-hook call.
                    if(!StringUtil.isEmpty(incomingNumber)){
                        BroadcastUtil.sendAcceptPhoneBroadcast(incomingNumber);
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:   //响铃
                    break;
            }
        }
    };
}
