/*
 * Connects a meeting-settings view to the remote-controller model. start registers an anonymous
 * listener on the model and stop removes it, so callbacks only reach the view between those two
 * calls. Model callbacks for connection status, conference room changes, user join and quit, box
 * configuration and box device events are turned into view calls. The command methods pass user
 * actions to the model and return false when no model is set. Box configuration is cached in a
 * static field: a successful query fills it, and sync notifications and resolution events update
 * it.
 */
package com.sellelor.sdk.control.meetingSetting;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CAudioSelectorJSON;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxConfigInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxPreviewInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxSMEvent;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfRoomInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CPTZInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CUserLoginJSON;
import com.FenteFen.RemoteControllerModel.IRemoteControllerModelListener;
import com.FenteFen.RemoteControllerModel.RCCommonBase.CConnectStatusCode;
import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.core.base.BasePresenter;
import com.sellelor.sdk.control.service.UploadLocalLog;
import com.sellelor.sdk.control.util.CommonUtil;
import com.sellelor.sdk.control.util.StringUtils;

import java.util.ArrayList;

public class MeetingSettingPresenter extends BasePresenter implements MeetingSettingContract.Presenter
{
	private final String TAG = MeetingSettingPresenter.class.getSimpleName();

	/**
	 * Static, so all presenter instances share it and it outlives stop. It stays null until
	 * onQueryBoxConfigInfoCommandRlt delivers result 0, and getBoxConfigInfo returns it as is.
	 */
	private static CBoxConfigInfo mBoxConfigInfo;

	@Nullable
	private String mTaskId;

	// IRemoteControllerModelListener
	private IRemoteControllerModelListener RemoteControllerModel = new IRemoteControllerModelListener() {

		@Override
		public void onLanguageSyncRlt(long lLanguage) {
		}

		@Override
		public void onBoxConfigInfoSyncNotify(CBoxConfigInfo oInfo) {
			// Sync data is merged only into a config that a query has already cached. The view
			// gets the incoming info either way.
			if (null != mBoxConfigInfo) {
				mBoxConfigInfo.syncBoxConfigInfo(oInfo);
			}
			mSettingView.updateBoxConfigInfo(oInfo);
		}

		@Override
		public void onConnectStatusNotify(long lStatusCode) {
			CLogCatAdapter.i(TAG, "onConnectStatusNotify lStatusCode:" + lStatusCode);
			// A bound status is checked first. Of the other codes, only 1, 2, 3 and 5 reach
			// disconnected, and any other value is just logged.
			if (CConnectStatusCode.isBinded(lStatusCode))
			{
				mSettingView.reConnected();
			}
			else if ((lStatusCode == 1L)
					|| (lStatusCode == 5L)
					|| (lStatusCode == 3L)
					|| (lStatusCode == 2L)) 
			{
				mSettingView.disconnected(lStatusCode);
			}
		}

		@Override
		public void onQuitConferenceNotify(CUserLoginJSON oUserInfo) {
			// The model is unbound from the box even when no view is attached, and before the view
			// is told.
			model.unBindFromBox(0);
			if (null != mSettingView) {
				mSettingView.boxQuitConference(oUserInfo);
			}
		}

		@Override
		public void onEnterConferenceCommandRlt(long lResult, CUserLoginJSON oUserInfo) {
		}

		@Override
		public void onConferenceRoomInfoNotify(CConfRoomInfo info) {
			if (null != mSettingView) {
				if (info != null) 
				{
					// Branch order matters. The large-mode switch and the monitor change both
					// return early, which skips the all-mute check below, while a sync change
					// falls through to it.
					if (info.isConfModeChanged() && info.isLargeConfMode(info.getConfMode())) 
					{
						mSettingView.entryBigConfMode(info.isRecvConfig(), model.selfIsConfMaster());
						return;
					} 
					else if (info.isConfMonitorChanged()) 
					{
						mSettingView.confMonitorTips(info);
						return;
					}
					else if (info.isConfSyncChanged()) 
					{
						mSettingView.confSyncTips(info);
					}
					
					// Sets the SDK-wide flag once the conference data is ready and the room
					// reports mute. Nothing here clears it again.
					if (model.isConferenceDataReady() && !QSRemoteControllerSDK.isDoneAllMute() && info.isConfMute()) {
						QSRemoteControllerSDK.setDoneAllMute(true);
					}
				}
			}
		}

		@Override
		public void onConferenceDataReadyNotify() {
		}

		@Override
		public void onConfUserInfoUpdateNotify(CConfUserInfo user) {
			// The tip shows only when every condition holds: the user's audio-change flag, at
			// least 10 attendees, getSelfAttendee true, a stored selfMuteTipsTime of 0, and self
			// audio closed.
			if (user != null && user.isAudioChangeOpen() && getAttendees() >= 10 && getSelfAttendee() && 0 == StringUtils.getPreferencesIntValue(QSRemoteControllerSDK.getContext(), "selfMuteTipsTime") && !isSelfAudioOpen() ) 
			{
				mSettingView.tipsSelfMute();
			}
		}

		@Override
		public void onUserEnterConferenceNotify(ArrayList<CConfUserInfo> arrList) {
			if (null != mSettingView) {
				mSettingView.enterConference(arrList);
			}
		}

		@Override
		public void onConfUserQuitNotify(long lUserID) {
			
			CLogCatAdapter.i(TAG, "onConfUserQuitNotify lUserID:" + lUserID);
			if (null != mSettingView) {
				boolean isCommonRole = true;
				// An unknown user id is shown by its number with the common role. For example, id
				// 42 becomes the name "42".
				CConfUserInfo userInfo = getUserInfo(lUserID);
				String userName;
				if(userInfo!=null)
				{
					userName = userInfo.getUserName();
					isCommonRole = userInfo.isRoleCommon();
				}
				else
				{
					userName = String.valueOf(lUserID);
				}
				mSettingView.quitConference(userName, lUserID, isCommonRole);
			}
		}

		@Override
		public void onChangeToSpeakerNotify(CConfUserInfo user) {
		}

		@Override
		public void onSelectAudioCommandRlt(long lResult, CAudioSelectorJSON item) {
			CLogCatAdapter.i(TAG, "onSelectAudioCommandRlt result:" + lResult);
		}

		@Override
		public void onLoudSpeakerVolumeNotify(int iVolume) {
			CLogCatAdapter.i(TAG, "onLoudSpeakerVolumeNotify iVolume:" + iVolume);

		}

		@Override
		public void onQueryBoxConfigInfoCommandRlt(long lResult, CBoxConfigInfo oConfigInfo) {
			// Only result 0 replaces the cache and updates the view. Any other result leaves both
			// unchanged.
			if (lResult == 0) {
				mBoxConfigInfo = oConfigInfo;
				mSettingView.updateBoxConfigInfo(oConfigInfo);
			}
		}

		@Override
		public void onQueryRecentUploadBoxLogCommandRlt(long lResult) {
			if (null != mSettingView) {
				mSettingView.recentUploadBoxState(lResult);
			}
		}

		@Override
		public void onUploadBoxLogCommandRlt(long result) {
			CLogCatAdapter.i(TAG, "onUploadBoxLogCommandRlt lResult:" + result);
			if (null != mSettingView) {
				mSettingView.recentUploadBoxState(result);
			}
		}

		@Override
		public void onQueryBoxPreviewInfoCommandRlt(long lResult, CBoxPreviewInfo oBoxPreviewInfo) {
			
		}

		@Override
		public void onAdjustBoxPreviewInfoCommandRlt(long lResult, CBoxPreviewInfo oBoxPreviewInfo) {
			
		}


		@Override
		public void onBoxPreviewInfoSyncNotify(CBoxPreviewInfo oBoxPreviewInfo) {

		}

		@Override
		public void onPTZInfoNotify(CPTZInfo oPTZInfo) {
			
		}

		@Override
		public void onTransformPreviewRlt(long lResult, long lType) {
		}

		@Override
		public void onBoxSMEventNotify(CBoxSMEvent bxoSMEvent) {

			if (null == bxoSMEvent) {
				return;
			}

			// Paired event values map to a boolean: 1 gives cameraDeviceChange(true) and 2 gives
			// false. Likewise 7 gives audioDeviceChange(true) and 8 gives false.
			if (bxoSMEvent.getSMEvent() == 1L
					|| bxoSMEvent.getSMEvent() == 2L) {
				mSettingView.cameraDeviceChange(
						bxoSMEvent.getSMEvent() == 1L);
			} else if (bxoSMEvent.getSMEvent() == 7L
					|| bxoSMEvent.getSMEvent() == 8L) {
				if (null != mSettingView) {
					mSettingView.audioDeviceChange(
							bxoSMEvent.getSMEvent() == 7L);
				}
			} else if (bxoSMEvent.getSMEvent() == 6L) {
				mSettingView.finishPlayRecord();
			} else if (bxoSMEvent.getSMEvent() == 4L
					|| bxoSMEvent.getSMEvent() == 5L) {
				// event 4 carries the resolution now in use
				if (bxoSMEvent.getSMEvent() == 4L
						&& null != bxoSMEvent.getParam()) {
					// -1 marks "no value". If parsing fails it stays -1, so the cache is left
					// alone, but the view is still notified below. A param whose text is "720.9"
					// is stored as 720, because the int cast truncates.
					double resolution = -1;
					try {
						resolution = Double.parseDouble(bxoSMEvent.getParam().toString());
					} catch (NumberFormatException exception) {
					}
					if (null != mBoxConfigInfo && resolution != -1) {
						mBoxConfigInfo.setResolution((int) resolution);
					}
				}
				// Reached for both 4 and 5, with the event value passed through.
				mSettingView.switchResolutionResult(bxoSMEvent.getSMEvent());
			} else if (bxoSMEvent.getSMEvent() == 9L) {
				// For the master, the switch prompt shows while bigModeTipsTime is below 2, so
				// only for stored counts 0 and 1. Otherwise a user who is neither master nor
				// speaker gets the self-mute tip when the param is 10 and the other conditions
				// hold.
				if (model.selfIsConfMaster()) {
					int bigModeCount = StringUtils.getPreferencesIntValue(QSRemoteControllerSDK.getContext(), "bigModeTipsTime");
					int type = ((int)bxoSMEvent.getParam());
					if (bigModeCount < 2) {
						mSettingView.switchBigConfMode(type);
					}
				} else if (!model.selfIsConfMaster() && !model.selfIsConfSpeaker() && (int)bxoSMEvent.getParam() == 10 && !isPacketDisplay() 
						&& 0 == StringUtils.getPreferencesIntValue(QSRemoteControllerSDK.getContext(), "selfMuteTipsTime") && !isSelfAudioOpen()) {
					mSettingView.tipsSelfMute();
				}
			} else if (bxoSMEvent.getSMEvent() == 10L) {
				// Events 10 and 11 are passed on as the tip type.
				mSettingView.shareTips(10);
			} else if (bxoSMEvent.getSMEvent() == 11L) {
				mSettingView.shareTips(11);
			} else if (bxoSMEvent.getSMEvent() == 12L) {
				mSettingView.audioOverrunSixteenMix();
			} else if(bxoSMEvent.getSMEvent() == 15L || bxoSMEvent.getSMEvent() == 16L){
				// Both values go to the view unchanged, so it can tell them apart.
				mSettingView.transferIdentityToPC(bxoSMEvent.getSMEvent());
			} else if(bxoSMEvent.getSMEvent() == 17L) {
				mSettingView.monitorByMaster();
			}
		}

	};

	private final MeetingSettingContract.View mSettingView;

	public MeetingSettingPresenter(@NonNull MeetingSettingContract.View settingView) {
		// The view is checked and then given a back-reference, so it can call this presenter's
		// commands.
		mSettingView = CommonUtil.checkNotNull(settingView, "settingView cannot be null!");
		mSettingView.setPresenter(this);
	}
	
	@Override
	public void start() {
		CLogCatAdapter.i(TAG, "start mModel is null:" + String.valueOf(model == null));
		if (model != null) {
			model.registerListener(RemoteControllerModel);
			CLogCatAdapter.i(TAG, "start isBindedToBox:" + String.valueOf(model.isBindedToBox()));
			// With no binding and no reconnect in progress, the view shows code 1, the same code
			// onConnectStatusNotify passes for status 1.
			if (!model.isBindedToBox() && !model.isReconnectingToBox()) {
				mSettingView.disconnected(0x1);
			}
		}
	}

	@Override
	public void stop() {
		CLogCatAdapter.i(TAG, "stop");
		if (model != null) {
			model.unRegisterListener(RemoteControllerModel);
		}
	}

	@Override
	public boolean switchResolution(int Resolution) {
		// This and the other forwarding commands return the model's answer, or false when no model
		// is set.
		if (model != null) {
			return model.switchResolution(Resolution);
		}
		return false;
	}

	@Override
	public boolean playTestTone() {
		if (model != null) {
			return model.playTestTone();
		}
		return false;
	}

	@Override
	public boolean startPlayRecord() {
		if (model != null) {
			return model.startPlayRecord();
		}
		return false;
	}

	@Override
	public boolean stopPlayRecord() {
		if (model != null) {
			return model.stopPlayRecord();
		}
		return false;
	}
	
	@Override
	protected void showAllMuteTips() {
		if (mSettingView != null && model != null && model.selfIsConfMaster()) {
			mSettingView.tipsAllMute();
		}	
	}
	
	@Override
	public void reConnect() 
	{
	}
	
	@Override
	public int uploadLocalLog(boolean isApp) {
		// The box log upload is requested from the model, with its outcome arriving through
		// onUploadBoxLogCommandRlt. The returned value is always the local upload's result, even
		// when there is no model.
		if(model != null)model.uploadBoxLog();
		return UploadLocalLog.getInstance().uploadLocalLog(isApp);
	}
	

	@Override
	public boolean queryRecentUploadBoxLog() {
		if (model != null) {
			// The answer reaches the view later through onQueryRecentUploadBoxLogCommandRlt.
			return model.queryRecentUploadBoxLog();
		}
		return false;
	}
	
	/**
	 * 设置切换的对象
	 */
	@Override
	public boolean transFromPreview(long qswbType) {
		if(model !=null) {
			return model.transFromPreview(qswbType);
		}
		return false;
	}
	
	@Override
	public CBoxConfigInfo getBoxConfigInfo() {
		// May be null until a query succeeds.
		return mBoxConfigInfo;
	}

	@Override
	public boolean queryBoxConfigInfo() {
		if (model != null) {
			// A successful reply arrives in onQueryBoxConfigInfoCommandRlt, which fills the shared
			// cache.
			return model.queryBoxConfigInfo();
		}
		return false;
	}
}
