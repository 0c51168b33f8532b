/*
 * Shows a calling animation while the server is asked to dial the user's own phone into the
 * conference passed in the intent, then closes the screen once the outcome is known. onCreate
 * registers the call-state and phone receivers before processExtraData starts the request. The
 * request runs in ConfCalloutTask. On success, the returned ConfCallOutResultInfo is kept in
 * mCallOutResultInfo, where the call-state receiver reads its partyId and the cancel button uses
 * it to hang up. The screen closes on a failed request, on a matching state change, on an incoming
 * phone call, on cancel, or after 40 seconds, and onDestroy unregisters the receivers.
 */
package com.sellelor.uc.activity.conf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.widget.CalloutAvatarAnimation;
import com.sellelor.uc.base.widget.WaveImageView;
import com.sellelor.uc.biz.conf.ConfCallOutResultInfo;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.receiver.PhoneStateReceiver;
import com.sellelor.uc.thrift.CallStateContent;

public class ConfCalloutJoinActivity extends BaseActivity
{
    /**
     * Tag passed to LogUtil for this screen's log lines.
     */
    private String TAG = ConfCalloutJoinActivity.class.getSimpleName();
    private Context mContext;
    private WaveImageView waveImageView;
    private ImageView centerAvatar;
    private Button cancelCalloutBtn;
    private Conference conference;
    
    /**
     * Stays null until the call-out request succeeds; while it is null, cancel simply closes the
     * screen and call-state broadcasts are ignored.
     */
    private ConfCallOutResultInfo mCallOutResultInfo;
    private BroadcastReceiver mCallOutStateReceiver;
    private PhoneStateReceiver phoneStateReceiver;
    private BroadcastReceiver inComingPhoneReceiver;
    
    /**
     * Set by the cancel button so the state change caused by the user's own hang-up does not also
     * raise the failure toast in the call-state receiver.
     */
    private boolean clickCanceled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conf_call_out_join);
        mContext = this;
        initView();
        
        // Both receivers are registered before processExtraData sends the call-out request.
        registerCallOutReceiver();
        registerPhoneStateReceiver();
        
        processExtraData();
        
        startAnimation();
    }
    
    private void startAnimation()
    {
        waveImageView.start();
    }
    
    private void initView()
    {
        waveImageView = (WaveImageView) findViewById(R.id.call_out_wave_view);
        centerAvatar = (ImageView) findViewById(R.id.call_out_center_avatar);
        cancelCalloutBtn = (Button) findViewById(R.id.cancel_call_out_btn);
        
        // Each time the wave animation starts a cycle, the center avatar gets its rotation
        // animation.
        waveImageView.setOnWaveIncreaseListener(new WaveImageView.OnWaveStartAnimationListener() {
            
            @Override
            public void onWaveStartAnimation()
            {
                CalloutAvatarAnimation.rotateCallHeadImageView(centerAvatar);
            }
        });
        
        cancelCalloutBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                // cancel the join conf. call out
                clickCanceled = true;
                // Before the call-out result has arrived, this closes the screen immediately,
                // because there is no party to hang up yet.
                hangup();
            }
        });
    }
    
    private void processExtraData()
    {
        //join conf.
        conference = (Conference) getIntent().getSerializableExtra("extra_conference");
        // Without a conference in the intent there is nothing to dial, so the screen closes
        // without sending any request.
        if (conference == null) {
            finish();
            return;
        }
        
        joinConfCallout();
    }
    
    /**
     * Sends JOIN_CONF_HANG_UP for the stored party on the common thread pool and closes the screen
     * when the task reports back; with no stored result it only closes.
     */
    private void hangup() {
        if (mCallOutResultInfo == null) {
            finish();
            return;
        }
        
        new ConfCalloutTask(ConfCalloutTask.JOIN_CONF_HANG_UP, conference, mCallOutResultInfo, new OnTaskFinishListener<ReturnMessage>() {
            @Override
            public void onFinish(ReturnMessage result) {
                // The screen is closed after the hang-up request whether or not it succeeded; a
                // toast is shown only when the result is not successful.
                if((mCallOutResultInfo != null && result == null) || !result.isSuccessFul()) {
                    PromptUtil.showToastMessage(mContext.getString(R.string.conf_hang_up_fail), mContext, true);
                }
                finish();
            }
        }).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }
    
    /**
     * Runs JOIN_CONF_CALL_OUT with execute(), so the result arrives through onPostExecute on the
     * main thread; success keeps the party info and waits for state broadcasts, while failure
     * shows a toast chosen by errorCode and closes.
     */
    private void joinConfCallout()
    {
        new ConfCalloutTask(ConfCalloutTask.JOIN_CONF_CALL_OUT, conference, new OnTaskFinishListener<ReturnMessage>() {
            
            @Override
            public void onFinish(ReturnMessage result)
            {
                if (result.isSuccessFul())
                {
                	// The body carries the partyId that the call-state receiver and hangup depend
                	// on.
                	mCallOutResultInfo = (ConfCallOutResultInfo) result.body;
                    //add overtime handling
                    Handler handler = new Handler();
                    // The Handler is created inside onFinish, which runs on the main thread; 40000
                    // ms gives the call 40 s to reach a final state before the screen closes
                    // anyway.
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            LogUtil.i(TAG, "run->wait msg timeout.finish.");
                            finish();
                        }
                    }, 40000L);
                }
                else
                {
                	// Each listed code selects its own string resource, and any other code falls
                	// through to the generic call-out failure text.
                	int resultCode = result.errorCode;
                	switch (resultCode)
                	{
                		case 1201:
                            PromptUtil.showToastMessage(mContext.getString(R.string.conference_product_no_support), mContext, true);
                			break;
                		case 6056:
                            PromptUtil.showToastMessage(mContext.getString(R.string.call_out_conf_not_allowed), mContext, true);
                			break;
                		case 50726:
                            PromptUtil.showToastMessage(mContext.getString(R.string.call_out_conf_not_exist), mContext, true);
                			break;
						case 50714:
                            PromptUtil.showToastMessage(mContext.getString(R.string.conf_join_already_locked_msg), mContext, true);
							break;
						case 50710:
                            PromptUtil.showToastMessage(mContext.getString(R.string.conf_join_endedconf_msg), mContext, true);
							break;
						case 50711:
                            PromptUtil.showToastMessage(mContext.getString(R.string.conf_join_before_45_fail), mContext, true);
							break;
						case 50707:
                            PromptUtil.showToastMessage(mContext.getString(R.string.conf_join_failure_msg), mContext, true);
							break;
						case 50802:
                            PromptUtil.showToastMessage(mContext.getString(R.string.conf_join_conf_out_of_date), mContext, true);
							break;
                		// -100 is set locally by ConfCalloutTask when no phone number could be
                		// built from the stored country code and number.
                		case -100:
                            PromptUtil.showToastMessage(mContext.getString(R.string.call_out_conf_phone_empty), mContext, true);
                			break;
                		default :
							PromptUtil.showToastMessage(mContext.getString(R.string.conf_call_out_fail), mContext, true);
                			break;
                	}
                	
                	finish();
                }
            }
        }).execute();
    }
    
    /**
     * register Phone state receiver
     */
    private void registerPhoneStateReceiver()
    {
        // register receiver
        phoneStateReceiver = new PhoneStateReceiver();
        // Kept in a field so onDestroy can unregister it.
        BroadcastUtil.registerPhoneStateBroadcast(phoneStateReceiver);
        
        inComingPhoneReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                LogUtil.i(TAG, "onReceive->action=%s", action);
                // Only the incoming-call action closes the screen; any other action is just
                // logged.
                if (action.equals("com.sellelor.uc.action.phonestate.incoming"))
                {
                    LogUtil.i(TAG, "onReceive->in coming phone.finish");
                    finish();
                }
            }
            
        };
        
        BroadcastUtil.registerIncomingPhoneBroadcast(inComingPhoneReceiver);
    }
    
    private void registerCallOutReceiver()
    {
    	mCallOutStateReceiver = new BroadcastReceiver()
    	{

			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
                // The message is read before the action check and is only used when the action is
                // the call-out state action.
                Message msg = (Message) intent.getSerializableExtra("extra_conference_call_out_state_msg");
                if ("com.sellelor.uc.action.calloutstate".equals(action)) {
                	CallStateContent content = (CallStateContent) msg.content;
                	// Broadcasts without content, or ones that arrive before the call-out result,
                	// are dropped because there is no party id to compare.
                	if (content == null || mCallOutResultInfo == null) {
                		return;
                	}
                	
                	// Only state changes for the party created by this screen's call-out are acted
                	// on.
                	if (!content.partyId.equals(mCallOutResultInfo.partyId)) {
                		return;
                	}
                	//not join success
                	if (!clickCanceled && content.oldCallState == 2 && content.newCallState == 0) {
                        PromptUtil.showToastMessage(getResources().getString(R.string.conf_call_out_fail), context, false);
                        finish();
					} else if (content.oldCallState == 2 && content.newCallState == 3) {
                        //join success
                        PromptUtil.showToastMessage(getResources().getString(R.string.cloud_join_success_tip), context, false);
                        // A change from state 2 to 3 shows the join-success tip and closes the
                        // screen, whether or not cancel was pressed.
                        finish();
					}
                }
			}
    		
    	};
    	
        BroadcastUtil.registerConfCallOutStateReceiver(mContext, mCallOutStateReceiver);
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
        // Each receiver is unregistered only if it was created, and its field is then cleared.
        if (mCallOutStateReceiver != null) {
            BroadcastUtil.unregisterReceiver(mCallOutStateReceiver);
        }
        mCallOutStateReceiver = null;
        
        if (inComingPhoneReceiver != null) {
            BroadcastUtil.unregisterReceiver(inComingPhoneReceiver);
        }
        inComingPhoneReceiver = null;
        if (phoneStateReceiver != null) {
            BroadcastUtil.unregisterReceiver(phoneStateReceiver);
        }
        phoneStateReceiver = null;
	}
}
