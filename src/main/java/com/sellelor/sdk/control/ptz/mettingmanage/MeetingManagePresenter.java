/*
 * Connects the remote controller model held by the base presenter to the meeting-management view.
 * Creating the presenter wires it into the view through setPresenter. start registers a model
 * listener, and stop must unregister that same instance. The listener turns model notifications
 * (connection status, joins and quits, room and user updates, box device events) into view calls,
 * and the command methods delegate to the model, returning false, 0 or null when no model is set.
 */
package com.sellelor.sdk.control.ptz.mettingmanage;

import android.support.annotation.NonNull;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CAudioSelectorJSON;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxConfigInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxPreviewInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxSMEvent;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfRoomInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CPTZInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CRoleTypeSettingJSON;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CUserLoginJSON;
import com.FenteFen.RemoteControllerModel.IRemoteControllerModelListener;
import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.core.base.BasePresenter;
import com.sellelor.sdk.control.util.CommonUtil;
import com.sellelor.sdk.control.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MeetingManagePresenter extends BasePresenter implements MeetingManageContract.Presenter {

	private final String TAG = MeetingManagePresenter.class.getSimpleName();

	private final MeetingManageContract.View mMettingView;
	/**
	 * Holds the last preview info delivered by a query result; previewInfo asks the model for a
	 * fresh clone instead of reading this field.
	 */
	private CBoxPreviewInfo mClBoxPreviewInfo;

	/**
	 * Kept in a field because stop must pass the same instance to unRegisterListener that start
	 * registered.
	 */
	private IRemoteControllerModelListener RemoteControllerModel = new IRemoteControllerModelListener() {

		@Override
		public void onConnectStatusNotify(long lStatusCode) {
			CLogCatAdapter.i(TAG, "onConnectStatusNotify lStatusCode:" + lStatusCode);
			// These four status codes are passed on to the view as a disconnect carrying the code;
			// code 6 goes to controlKickout and any other code is only logged.
			if (lStatusCode == 1L
					|| lStatusCode == 5L
					|| lStatusCode == 3L
					|| lStatusCode == 2L
					) {
				mMettingView.disconnected(lStatusCode);
			} else if (lStatusCode == 6L) {//被踢下线
				mMettingView.controlKickout();
			}
		}

		@Override
		public void onQueryRecentUploadBoxLogCommandRlt(long lOperResultCode) {

		}

		@Override
		public void onUploadBoxLogCommandRlt(long lOperResultCode) {

		}

		@Override
		public void onLanguageSyncRlt(long lOperResultCode) {

		}


		@Override
		public void onQueryBoxConfigInfoCommandRlt(long lOperResultCode, CBoxConfigInfo clBoxConfigInfo) {

		}

		@Override
		public void onBoxConfigInfoSyncNotify(CBoxConfigInfo clBoxConfigInfo) {

		}

		@Override
		public void onQueryBoxPreviewInfoCommandRlt(long lOperResultCode, CBoxPreviewInfo clBoxPreviewInfo) {
			mClBoxPreviewInfo = clBoxPreviewInfo;
		}

		@Override
		public void onAdjustBoxPreviewInfoCommandRlt(long lOperResultCode, CBoxPreviewInfo clBoxPreviewInfo) {

		}

		@Override
		public void onBoxPreviewInfoSyncNotify(CBoxPreviewInfo clBoxPreviewInfo) {
			if (mMettingView != null) {
				mMettingView.boxPreviewInfoNotify();
			}
		}

		@Override
		public void onQuitConferenceNotify(CUserLoginJSON clUserLoginJSON) {
			if (mMettingView != null) {
				mMettingView.boxQuitConference(clUserLoginJSON);
			}
		}

		@Override
		public void onConferenceRoomInfoNotify(CConfRoomInfo clConfRoomInfo) {
			if (mMettingView != null) {
				mMettingView.conferenceRoomInfo();
			}
			// Large-conference entry is signalled only when the mode changed in this update and
			// the new mode is large.
			if (mMettingView != null && clConfRoomInfo != null && clConfRoomInfo.isConfModeChanged()
					&& clConfRoomInfo.isLargeConfMode(clConfRoomInfo.getConfMode())) {
				mMettingView.entryBigConfMode(clConfRoomInfo.isRecvConfig(), model.selfIsConfMaster());
			}
			// Sets the SDK-wide all-mute flag once, when conference data is ready and the room is
			// muted; nothing in this class clears it.
			if (model.isConferenceDataReady() && !QSRemoteControllerSDK.isDoneAllMute() && clConfRoomInfo != null
					&& clConfRoomInfo.isConfMute()) {
				QSRemoteControllerSDK.setDoneAllMute(true);
			}

		}

		@Override
		public void onChangeToSpeakerNotify(CConfUserInfo clConfUserInfo) {

		}

		@Override
		public void onConfUserInfoUpdateNotify(CConfUserInfo clConfUserInfo) {

			if (clConfUserInfo == null) {
				return;
			}

			if (mMettingView != null) {
				mMettingView.userInfoUpdate();

				// The self-mute tip needs every condition to hold: audio change flagged open, at
				// least 10 attendees, the update is about the local user, getSelfAttendee true, a
				// stored selfMuteTipsTime of 0, checkAutoMute true and the user's own audio not
				// open.
				if (clConfUserInfo.isAudioChangeOpen() && getAttendees() >= 10L) {

					if (clConfUserInfo.getUserID() == model.getSelfUserID()) {
						if (getSelfAttendee()) {
							if (StringUtils.getPreferencesIntValue(QSRemoteControllerSDK.getContext(),
									"selfMuteTipsTime") == 0) {
								if (checkAutoMute() && !isSelfAudioOpen()) {
									mMettingView.tipsSelfMute();
								}
							}
						}
					}
				}
			}
		}

		@Override
		public void onConfUserQuitNotify(long lUserID) {
			CLogCatAdapter.i(TAG, "onConfUserQuitNotify lUserID:" + lUserID);
			if (mMettingView != null) {
				// The user is looked up before the view removes the row; an unknown user is
				// reported as common, with the id as the name.
				CConfUserInfo userInfo = getUserInfo(lUserID);
				boolean isRoleCommon = true;
				String name;
				if (userInfo != null) {
					isRoleCommon = userInfo.isRoleCommon();
					name = userInfo.getUserName();
				} else {
					name = String.valueOf(lUserID);
				}

				mMettingView.quitConference(name, lUserID, isRoleCommon);
			}
		}

		@Override
		public void onUserEnterConferenceNotify(ArrayList<CConfUserInfo> clConfUserInfos) {
			if (mMettingView != null) {
				mMettingView.enterConference(clConfUserInfos);
			}

		}

		@Override
		public void onEnterConferenceCommandRlt(long lOperResultCode, CUserLoginJSON clUserLoginJSON) {

		}

		@Override
		public void onBoxSMEventNotify(CBoxSMEvent clBoxSMEvent) {

			if (clBoxSMEvent == null) {
				return;
			}
			//是否有摄像头发生变化
			if (clBoxSMEvent.getSMEvent() == 1L
					|| clBoxSMEvent.getSMEvent() == 2L) {
				mMettingView.cameraDeviceChange(clBoxSMEvent.getSMEvent() == 1L);
			}

			if ((clBoxSMEvent.getSMEvent() == 7L
					|| clBoxSMEvent.getSMEvent() == 8L) && (mMettingView
					!= null)) {
				//是否有音频设备打开或者关闭
				mMettingView.audioDeviceChange(clBoxSMEvent.getSMEvent() == 7L);
			}

			if (clBoxSMEvent.getSMEvent() == 9L) {

				// 如果是主持人，则判断是否弹竖起大小屏提示框，否则参会人弹出麦克风处于静音状态弹框
				if (model.selfIsConfMaster()) {

					int conftmp = StringUtils.getPreferencesIntValue(QSRemoteControllerSDK.getContext(),
							"bigModeTipsTime");

					// The event parameter must be an Integer, or this cast throws
					// ClassCastException.
					int currentConftmp = (Integer) clBoxSMEvent.getParam();

					// The stored counter gates each prompt: with bigModeTipsTime at 1, a parameter
					// of 50 still prompts while 15 does not, and at 2 or more neither does.
					if (currentConftmp == 15 && conftmp < 1) {
						mMettingView.switchBigConfMode(currentConftmp);
					}
					if (currentConftmp == 50 && conftmp < 2) {
						mMettingView.switchBigConfMode(currentConftmp);
					}
				} else if (!model.selfIsConfMaster() && !model.selfIsConfSpeaker() && (Integer) clBoxSMEvent.getParam
						() == 10) {
					// The tip is also skipped during packet display, once selfMuteTipsTime is
					// non-zero, or while the user's own audio is open.
					if (!isPacketDisplay() && StringUtils.getPreferencesIntValue(QSRemoteControllerSDK.getContext(),
							"selfMuteTipsTime") == 0 && !isSelfAudioOpen()) {
						mMettingView.tipsSelfMute();
					}
				}
			}
		}

		@Override
		public void onSelectAudioCommandRlt(long lOperResultCode, CAudioSelectorJSON clAudioSelectorJSON) {

		}

		@Override
		public void onLoudSpeakerVolumeNotify(int lVolume) {

		}

		@Override
		public void onPTZInfoNotify(CPTZInfo clPTZActionInfo) {

		}

		@Override
		public void onConferenceDataReadyNotify() {

		}

		@Override
		public void onTransformPreviewRlt(long lOperResultCode, long lUserID) {

		}
	};

	public MeetingManagePresenter(@NonNull MeetingManageContract.View mettingView) {
		// Also hands this presenter to the view, so constructing it is what links the fragment to
		// it.
		mMettingView = CommonUtil.checkNotNull(mettingView, "AttendeeContract.View cannot be null!");
		mMettingView.setPresenter(this);

	}

	@Override
	public void start() {

		CLogCatAdapter.i(TAG, "start mModel is null:" + String.valueOf((model == null)));
		if (model != null) {
			model.registerListener(RemoteControllerModel);
			CLogCatAdapter.i(TAG, "start isBindedToBox:" + String.valueOf(model.isBindedToBox()));

			// A model that is neither bound to the box nor reconnecting is reported to the view as
			// a disconnect with code 1.
			if (!model.isBindedToBox() && !model.isReconnectingToBox()) {
				mMettingView.disconnected(1L);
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
	public HashMap<Long, CConfUserInfo> getAttendeeList() {
		return model.getConferenceUserInfos();
	}

	@Override
	public void kickOut(long lUserID) {
		if (model != null) {
			model.kickoutConfUser(lUserID);
		}
	}

	@Override
	public void setUserSpeaker(long lUserID) {
		if (model != null) {
			CRoleTypeSettingJSON clRoleTypeSettingJSON = new CRoleTypeSettingJSON(lUserID, 2L);
			model.setRoleType(clRoleTypeSettingJSON);
		}
	}

	@Override
	public boolean muteAudio(long lUserID) {
		if (model != null) {
			return model.muteAudio(lUserID);
		}
		return false;
	}

	@Override
	public boolean unMuteAudio(long lUserID) {
		if (model != null) {
			return model.unMuteAudio(lUserID);
		}
		return false;
	}

	@Override
	public CBoxPreviewInfo previewInfo() {
		if (model != null) {
			return model.getBoxPreviewInfoClone();
		}
		return null;
	}

	@Override
	public boolean muteAllAudio() {
		if (model != null) {
			return model.muteAllAudio();
		}
		return false;
	}

	@Override
	public boolean unMuteAllAudio() {
		if (model != null) {
			return model.unMuteAllAudio();
		}
		return false;
	}

	@Override
	public long getLocalUserID() {
		if (model != null) {
			return model.getSelfUserID();
		}
		return 0;
	}

	@Override
	public boolean isConferenceRoomMute() {
		if (model != null) {
			return model.isConferenceRoomMute();
		}
		return false;
	}
}
