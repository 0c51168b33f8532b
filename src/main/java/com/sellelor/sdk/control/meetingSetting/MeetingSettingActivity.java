/*
 * Hosts the meeting settings screens, showing one settings fragment at a time in the content frame
 * and pairing each with a new settings presenter. After layout it shows a loading dialog and asks
 * the presenter for the box configuration. The answer arrives through updateBoxConfigInfo, which
 * closes the dialog, opens the base settings fragment if none is shown and hands the configuration
 * to the fragment types that accept it. Menu open and close events from the event bus pick the
 * next fragment by menu ID. Conference notifications are forwarded to the current fragment; a
 * disconnection opens the PTZ screen; and cancelling or timing out the loading dialog ends the
 * activity.
 */
package com.sellelor.sdk.control.meetingSetting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxConfigInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfRoomInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CUserLoginJSON;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.core.base.BaseActivity;
import com.sellelor.sdk.control.core.base.BaseFragment;
import com.sellelor.sdk.control.core.base.BaseSettingFragment;
import com.sellelor.sdk.control.core.base.IPresenter;
import com.sellelor.sdk.control.meetingSetting.account.MeetingAccountFragment;
import com.sellelor.sdk.control.meetingSetting.base.MeetingBaseFragment;
import com.sellelor.sdk.control.meetingSetting.box.MeetingBoxInfoSettingFragment;
import com.sellelor.sdk.control.meetingSetting.box.MeetingDownloadControlFragment;
import com.sellelor.sdk.control.meetingSetting.box.MeetingNetworkInfoFragment;
import com.sellelor.sdk.control.meetingSetting.camera.MeetingCameraFragment;
import com.sellelor.sdk.control.meetingSetting.mic.MeetingMicFragment;
import com.sellelor.sdk.control.meetingSetting.resolution.MeetingVideoResolutionFragment;
import com.sellelor.sdk.control.meetingSetting.speaker.MeetingSpeakerFragment;
import com.sellelor.sdk.control.ptz.PTZActivity;
import com.sellelor.sdk.control.util.CommonUtil;
import com.sellelor.sdk.control.util.PromptUtil;
import com.sellelor.sdk.control.util.SDKCoreEvents;
import com.sellelor.sdk.control.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MeetingSettingActivity extends BaseActivity implements DialogInterface.OnCancelListener, MeetingSettingContract.View, LoadingDialog.OnLoadingDialogListener {

    /**
     * The fragment now shown. It is null until the first configuration arrives or a menu event
     * opens one, and most forwarding callbacks do nothing while it is null.
     */
    private BaseSettingFragment mFragment;

    /**
     * After each fragment switch this is the presenter built for that fragment. Before the first
     * switch it is the one created in onCreate with this activity as its view.
     */
    private MeetingSettingContract.Presenter meetingPresenter;
    
    public CBoxConfigInfo getBoxConfigInfo() {
    	// Answers from whichever presenter is current, so after a switch the configuration comes
    	// from the fragment's presenter.
    	return meetingPresenter.getBoxConfigInfo();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      	super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		meetingPresenter = new MeetingSettingPresenter(this);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Registration is checked because greenrobot EventBus rejects registering the same
    	// subscriber twice, and onResume runs on every return to the foreground. Unregistering
    	// happens only in onDestroy, so menu events still arrive while the activity is paused.
    	if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    	if(mFragment != null)
    		mFragment.setVisible(true);    	
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
		if(mFragment != null)
			mFragment.setVisible(false);
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
	
	@Override
	protected void getViews() {
		 setContentView(R.layout.gsdk_control_meeting_setting);
		 FrameLayout mSettingContainer = (FrameLayout) findViewById(R.id.content_frame);
	     if (null != mSettingContainer) {
	    	 // The query is posted to the container, so it runs later on the main thread, after
	    	 // getViews has returned and the layout is set.
	    	 mSettingContainer.post(new Runnable() {
		    	 
	            @Override
	            public void run() {
	           	 	getSettingInfo();
	            }
	         });
	     }
	}
	
	private void getSettingInfo() {
		// Unless the query fails to start, the dialog stays up until updateBoxConfigInfo dismisses
		// it, or until its cancel listener, a manual cancel or the timeout finishes the activity.
		showLoadingDialog(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_synchronizing_information), false);
		if(loadingDialog != null) {
            loadingDialog.setOnCancelListener(this);
        }
		// A false return dismisses the dialog at once, and no fragment is opened from here in that
		// case.
		if (!meetingPresenter.queryBoxConfigInfo()) {
			dismissLoadingDialog();
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if ( (KeyEvent.KEYCODE_BACK == keyCode) && (KeyEvent.ACTION_DOWN == event.getAction())) {
    		// The base settings fragment is the top level, so back there closes the activity. On
    		// any other settings fragment the key is consumed and passed to that fragment's
    		// backKeyClick. With no fragment in the frame, the default back handling runs.
    		BaseFragment baseFragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.content_frame);  	   
    		if (baseFragment != null) {
    			if (baseFragment instanceof MeetingBaseFragment ){
	    			finish();
	    			return true;
    			} else {
    				baseFragment.backKeyClick();
    				return true;
    			}
    		}
    	}
    	return super.onKeyDown(keyCode, event);
	}
    
    @Override
    protected IPresenter getPresenter() {
        return meetingPresenter;
    }

    @Override
    public void setPresenter(@NonNull MeetingSettingContract.Presenter presenter) {
        meetingPresenter = CommonUtil.checkNotNull(presenter);
    }

    @Override
    public void enterConference(ArrayList<CConfUserInfo> userData) {
    	if(mFragment != null) {
    		mFragment.enterConferenceMessage(userData);
    	}
    }

    @Override
    public void quitConference(String userName, long userID, boolean isOrdinary) {
    	// Quits that carry an empty or null name are not passed to the fragment.
    	if(mFragment != null && !TextUtils.isEmpty(userName)) {
    		mFragment.quitConferenceMessage(userName, isOrdinary);
    	}
    }

    @Override
    public void disconnected(long lStatusCode) {
    	// A disconnect with any status code leaves these screens for PTZActivity, with the code in
    	// the long extra "ERROR_CODE". The no-user-action flag keeps this launch from counting as
    	// the user leaving the current activity.
    	Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("ERROR_CODE", lStatusCode);
		intent.setClass(this, PTZActivity.class);
		startActivity(intent);
    }

    @Override
    public void confMonitorTips(CConfRoomInfo clConfRoomInfo) {
    
    }

    @Override
    public void confSyncTips(CConfRoomInfo clConfRoomInfo) {
    	
    }

    @Override
    public void entryBigConfMode(boolean isRecvConfig, boolean isConfMaster) {
         
    }

    @Override
    public void recentUploadBoxState(long lUploadResult) {
    }
    
    @Override
    public void switchBigConfMode(int mode) {
    	
    }

    @Override
    public void cameraDeviceChange(boolean isHD) {
    	if(mFragment != null) {
        	mFragment.cameraDeviceChange(isHD);
        }
    }
    
    @Override
    public void audioDeviceChange(boolean isExternal) {
        if(mFragment != null) {
        	mFragment.audioDeviceChange(isExternal);
        }
    }

    @Override
    public void shareTips(long event) {	}

    @Override
    public void reConnected() { }

    @Override
    public void tipsSelfMute() { }

    @Override
    public void audioOverrunSixteenMix() { }

    @Override
    public void controlKickout() {    }

    @Override
    public void switchResolutionResult(long result) { }

	@Override
	public void boxQuitConference(CUserLoginJSON clUserLoginJSON) {
		if(mFragment != null) {
			mFragment.boxQuitConference(clUserLoginJSON);
        }
	}

    @Override
    public void monitorByMaster() { }

    @Override
    public void finishPlayRecord() {
    }

    @Override
    public void tipsAllMute() { }
    
    /**
     * Each open method follows the same order: build the fragment, stop the old presenter, bind a
     * new presenter to the new fragment, then switch the frame to it. The old presenter is stopped
     * before its reference is overwritten, because afterwards nothing here can reach it.
     */
    private void openAccountSettingManage() {
   		mFragment = MeetingAccountFragment.newInstance();
   		presenterStop();
   		meetingPresenter = new MeetingSettingPresenter(mFragment);
   		switchFragment(mFragment, R.id.content_frame);
    }
    
    private void presenterStop() {
    	if(meetingPresenter != null) {
    		meetingPresenter.stop();
    	}
    }
   
    private void openMeetingVideoResolutionManage() {
    	mFragment = MeetingVideoResolutionFragment.newInstance();
    	presenterStop();
   		meetingPresenter = new MeetingSettingPresenter(mFragment);
    	switchFragment(mFragment, R.id.content_frame);
    }    
    
    private void openMicSettingManage() {
    	mFragment = MeetingMicFragment.newInstance();
    	presenterStop();
   		meetingPresenter = new MeetingSettingPresenter(mFragment);
    	switchFragment(mFragment, R.id.content_frame);
    } 
    
    private void openCameraSettingManage() {
    	mFragment = MeetingCameraFragment.newInstance();
    	presenterStop();
   		meetingPresenter = new MeetingSettingPresenter(mFragment);
    	switchFragment(mFragment, R.id.content_frame);
    } 
    
    
    private void openBoxInfoSettingManage() {
    	mFragment = MeetingBoxInfoSettingFragment.newInstance();
    	presenterStop();
   		meetingPresenter = new MeetingSettingPresenter(mFragment);
    	switchFragment(mFragment, R.id.content_frame);
    }
    
    private void openSpeakerSettingManage() {
    	mFragment = MeetingSpeakerFragment.newInstance();
    	presenterStop();
   		meetingPresenter = new MeetingSettingPresenter(mFragment);
    	switchFragment(mFragment, R.id.content_frame);
   }
    
    private void openSettingBaseManage() {
   		mFragment = MeetingBaseFragment.newInstance();
   		presenterStop();
   		meetingPresenter = new MeetingSettingPresenter(mFragment);
   		switchFragment(mFragment, R.id.content_frame);
    }
    
    private void openNetWorkManage() {
   		mFragment = MeetingNetworkInfoFragment.newInstance();
   		presenterStop();
   		meetingPresenter = new MeetingSettingPresenter(mFragment);
   		switchFragment(mFragment, R.id.content_frame);
    }
    
	private void openDownloadControl() {
		mFragment = MeetingDownloadControlFragment.newInstance();
		presenterStop();
		meetingPresenter = new MeetingSettingPresenter(mFragment);
		switchFragment(mFragment, R.id.content_frame);
	}

    // 打开菜单事件
    public void onEventMainThread(SDKCoreEvents.OpenMenuEvent event) {
    	// Menu IDs map as follows: 0 box info, 1 account, 2 speaker, 3 mic, 4 camera, 5 video
    	// resolution, 12 download control and 13 network. Any other ID leaves the current fragment
    	// in place.
    	int menuID = event.getMenuID();
		switch (menuID) {
		case 0:
			openBoxInfoSettingManage();
			break;
		case 1:
			openAccountSettingManage();
			break;
		case 2:
			openSpeakerSettingManage();
			break;
		case 3:
			openMicSettingManage();
			break;
		case 4:
			openCameraSettingManage();
			break;
		case 5:
			openMeetingVideoResolutionManage();
			break;
	    case 12:
		    openDownloadControl();
		     break;
		case 13:
			openNetWorkManage();
			break;
		default:
			break;
		}
	}
    
    // 关闭菜单事件
    public void onEventMainThread(SDKCoreEvents.CloseMenuEvent event) {
	      // Closing menus 0 to 5 returns to the base settings fragment. Closing 12 or 13 returns
	      // to the box info fragment; case 12 falls into default, which only breaks.
	      int menuID = event.getmMenuID();
	      switch (menuID) {
		      case 0:
		    	  openSettingBaseManage();
		    	   break;
		      case 1:
		    	  openSettingBaseManage();
		          break;
		      case 2:
		    	  openSettingBaseManage();
		          break;
		      case 3:
		    	  openSettingBaseManage();
		    	  break;
		      case 4:
		    	  openSettingBaseManage();
		          break;
		      case 5:
		    	  openSettingBaseManage();
                  break;
		      case 13:
		    	   openBoxInfoSettingManage();
     	          break;
		      case 12:
		    	   openBoxInfoSettingManage();
		      default:
			      break;
	     }
    }
    @Override
    public void updateBoxConfigInfo(CBoxConfigInfo clBoxConfigInfo) {
    	// The loading dialog is dismissed on every configuration update, including later ones
    	// after it is already gone.
    	dismissLoadingDialog();
    	// On the first update no fragment exists, so the base fragment is opened, but this
    	// configuration is not passed to it in this call. The else branch is skipped, and the
    	// checks below match only camera, mic and speaker fragments. Later updates reach whichever
    	// of those four types is shown; other fragments receive nothing.
    	if (mFragment == null) {
    		openSettingBaseManage();
    	} else 	if (mFragment != null && mFragment instanceof MeetingBaseFragment) {
    		 MeetingBaseFragment mBaseFragmnet = (MeetingBaseFragment) mFragment;
    		 mBaseFragmnet.updateBoxConfigInfo(clBoxConfigInfo);
    	}
    	
    	if(mFragment != null && mFragment instanceof MeetingCameraFragment) {
    		MeetingCameraFragment mCameraFragmnet = (MeetingCameraFragment) mFragment;
    		mCameraFragmnet.updateBoxConfigInfo(clBoxConfigInfo);
    	}
    	if(mFragment != null && mFragment instanceof MeetingMicFragment) {
    		MeetingMicFragment mMicFragmnet = (MeetingMicFragment) mFragment;
    		mMicFragmnet.updateBoxConfigInfo(clBoxConfigInfo);
    	}
    	if(mFragment != null && mFragment instanceof MeetingSpeakerFragment) {
    		MeetingSpeakerFragment mMicFragmnet = (MeetingSpeakerFragment) mFragment;
    		mMicFragmnet.updateBoxConfigInfo(clBoxConfigInfo);
    	}
    }

    @Override
    protected void setListeners() {    	
    }

    @Override
    protected void initViews() { }

    @Override
    protected void initData() { }

    @Override
    protected View getReConnectView() {
        return null;
    }

	@Override
	protected int getPageMode() {
		return 2;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the loading dialog closes the settings screen, as a manual cancel does.
		finish();
	}

	@Override
	public void onAutoCancel() {
		// On timeout, a prompt with the timeout message is shown with Integer.MAX_VALUE passed as
		// its duration, and the activity finishes only when that prompt is dismissed.
		PromptUtil.prompt(this, QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_get_info_time_out), Integer.MAX_VALUE, new DialogInterface.OnDismissListener() {
	        @Override
	        public void onDismiss(DialogInterface dialog) {
	            finish();
	        }
	    });
	}

	@Override
	public void onManualCancel() {
		finish();
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	// Results are forwarded to the current fragment only on API 23 and later, where runtime
    	// permissions apply.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		if(mFragment != null) {
    			mFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    		}
    	}
    }
	
}
