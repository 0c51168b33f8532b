/*
 * Listens to remote controller model notifications while started and turns them into calls on a
 * dialing view. The constructor links presenter and view in both directions. start registers one
 * listener instance with the model and reports a disconnect at once if the model is neither bound
 * nor reconnecting; stop removes that same listener. Each callback filters its notification by
 * numeric code, attendee state or stored preference values, then chooses one view method;
 * callbacks the view does not act on are left empty.
 */
package com.sellelor.sdk.control.main.audio.dialing;

import android.support.annotation.NonNull;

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
import com.sellelor.sdk.control.util.CommonUtil;
import com.sellelor.sdk.control.util.StringUtils;

import java.util.ArrayList;

public class DialingPresenter extends BasePresenter implements DialingContract.Presenter {
    private static final String TAG = "DialingPresenter";

    private final DialingContract.View mView;

    public DialingPresenter(@NonNull DialingContract.View view) {
        mView = CommonUtil.checkNotNull(view, "mView cannot be null!");
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // Without a model nothing is registered, and stop then does nothing either. The 1 passed
        // to disconnected is the same code that a status notification of 1 forwards.
        if (null != model) {
            model.registerListener(RemoteControllerModel);
            if (!model.isBindedToBox() && !model.isReconnectingToBox()) {
                mView.disconnected(1);
            }
        }
    }

    @Override
    public void stop() {
        if (null != model) {
            model.unRegisterListener(RemoteControllerModel);
        }
    }

    /**
     * One listener instance is kept so that stop unregisters exactly the object that start
     * registered.
     */
    private IRemoteControllerModelListener RemoteControllerModel = new IRemoteControllerModelListener() {

		@Override
		public void onConnectStatusNotify(long lStatusCode) {
			CLogCatAdapter.i(TAG, "onConnectStatusNotify lStatusCode:" + lStatusCode);
			// A bound status is checked before the numeric codes. Codes 1, 2, 3 and 5 go to
			// disconnected unchanged, 6 goes to controlKickout, and any other unbound code is
			// ignored.
			if(CConnectStatusCode.isBinded(lStatusCode)) {
				mView.reConnected();
			}else if(lStatusCode == 1 || 
					lStatusCode == 5 || 
					lStatusCode == 3 || 
					lStatusCode == 2) {
				mView.disconnected(lStatusCode);
			} else if(lStatusCode == 6) {
				mView.controlKickout();
			}
		}

        @Override
        public void onQuitConferenceNotify(CUserLoginJSON clUserLoginJSON) {
            // The model is unbound from the box before the view hears of the quit, even when mView
            // is null.
            model.unBindFromBox(0);
            if(mView != null) {
            	mView.boxQuitConference(clUserLoginJSON);
            }
        }

		@Override
		public void onConferenceRoomInfoNotify(CConfRoomInfo clConfRoomInfo) {
			if(mView == null || clConfRoomInfo == null) {
				return;
			}
			
			// Only one branch runs per notification. A change into large conference mode hides any
			// monitor or sync change in the same update, and a monitor change hides a sync change.
			if(clConfRoomInfo.isConfModeChanged() && clConfRoomInfo.isLargeConfMode(clConfRoomInfo.getConfMode())) {
				mView.entryBigConfMode(clConfRoomInfo.isRecvConfig(), model.selfIsConfMaster());
			} else if(clConfRoomInfo.isConfMonitorChanged()) {
				mView.confMonitorTips(clConfRoomInfo);
			} else {
				if(clConfRoomInfo.isConfSyncChanged()) {
					mView.confSyncTips(clConfRoomInfo);
				}
				
				// The SDK all-mute flag is set once, when conference data is ready and the room
				// reports mute; later muted updates leave it unchanged.
				if(model.isConferenceDataReady() && !QSRemoteControllerSDK.isDoneAllMute() && clConfRoomInfo.isConfMute()) {
					QSRemoteControllerSDK.setDoneAllMute(true);
				}
			}
		}

		@Override
		public void onConfUserInfoUpdateNotify(CConfUserInfo clUserInfo) {
			if(clUserInfo.isAudioChangeOpen()) {
				// Example: with getAttendees at 10 or more, getSelfAttendee true, a stored
				// "selfMuteTipsTime" of 0 and own audio closed, the view shows the self-mute tip.
				// With 9 attendees or any non-zero stored value it shows nothing.
				if(getAttendees() >= 10 && getSelfAttendee()) {
					int isFirst = StringUtils.getPreferencesIntValue(QSRemoteControllerSDK.getContext(), "selfMuteTipsTime");
					if(isFirst == 0 && !isSelfAudioOpen()) {
						mView.tipsSelfMute();
					}
				}
			}
		}

		@Override
		public void onChangeToSpeakerNotify(CConfUserInfo clUserInfo) {
			if(clUserInfo != null && mView != null) {
				mView.changeSpeaker(clUserInfo);
			}
		}
		
		@Override
		public void onUserEnterConferenceNotify(ArrayList<CConfUserInfo> userData) {
			if(mView != null) {
				mView.enterConference(userData);
			}
		}

		@Override
		public void onConfUserQuitNotify(long lUserID) {
			CLogCatAdapter.i(TAG, "onConfUserQuitNotify lUserID:" + lUserID);
			if(mView != null) {
				// A user that getUserInfo cannot find is reported by ID and counted as ordinary,
				// so user 42 arrives with the name "42".
				CConfUserInfo user = getUserInfo(lUserID);
				String userName = "";
				boolean isOrdinary = true;
				if(null != user) {
					isOrdinary = user.isRoleCommon();
					userName = user.getUserName();
				} else {
					userName = String.valueOf(lUserID);
				}
				mView.quitConference(userName, lUserID, isOrdinary);
			}
		}	
		
		
		@Override
		public void onSelectAudioCommandRlt(long lResult, CAudioSelectorJSON clAudioInfo) {
			CLogCatAdapter.i(TAG, "onSelectAudioCommandRlt result:" + lResult);
		}

		@Override
		public void onLanguageSyncRlt(long lResult) {
		}

		@Override
		public void onLoudSpeakerVolumeNotify(int iVolume) {
			CLogCatAdapter.i(TAG, "onLoudSpeakerVolumeNotify iVolume:" + iVolume);
		}

		@Override
		public void onBoxSMEventNotify(CBoxSMEvent clSMEvent) {
			if(clSMEvent == null) {
				return;
			}
			CLogCatAdapter.i(TAG, "onBoxSMEventNotify clSMEvent:" + clSMEvent.getParam());
			// Events 1 and 7 pass true to the device-change calls; 2 and 8 pass false.
			if(clSMEvent.getSMEvent() == 1 || 
					clSMEvent.getSMEvent() == 2) {
				if(mView != null) {
					mView.cameraDeviceChange(clSMEvent.getSMEvent() == 1);
				}
			} else if(clSMEvent.getSMEvent() == 7 || 
					clSMEvent.getSMEvent() == 8) {
				if(mView != null) {
					mView.audioDeviceChange(clSMEvent.getSMEvent() == 7);
				}
			} else if(clSMEvent.getSMEvent() == 9) {
				if(model.selfIsConfMaster()) {
					int isFirst = StringUtils.getPreferencesIntValue(QSRemoteControllerSDK.getContext(), "bigModeTipsTime");
					// For event 9 the parameter must be an Integer. The master gets the
					// mode-switch prompt only while the stored "bigModeTipsTime" is below 2, so
					// stored values 0 and 1 show it.
					int mode = ((Integer)clSMEvent.getParam()).intValue();
					if(isFirst < 2) {
						mView.switchBigConfMode(mode);
					}
				} else if(!model.selfIsConfMaster() && 
						!model.selfIsConfSpeaker() && 
						((Integer)clSMEvent.getParam()).intValue() == 10) {
					if(!isPacketDisplay()) {
						int isFirst = StringUtils.getPreferencesIntValue(QSRemoteControllerSDK.getContext(), "selfMuteTipsTime");
						if(isFirst == 0 && !isSelfAudioOpen()) {
							mView.tipsSelfMute();
						}
					}
				}
			 } else if(clSMEvent.getSMEvent() == 10) {
				if(mView != null) {
					// Events 10 and 11 both go to shareTips, carrying the event value itself.
					mView.shareTips(10L);
				}
			 } else if(clSMEvent.getSMEvent() == 11) {
				if(mView != null) {
					mView.shareTips(11L);
				}
			 } else if(clSMEvent.getSMEvent() == 12) {
			    if(mView != null) {
			        mView.audioOverrunSixteenMix();
			    }
			 }  else if(clSMEvent.getSMEvent() == 15 || clSMEvent.getSMEvent() == 16) {
				 if(mView != null) {
					 mView.transferIdentityToPC(clSMEvent.getSMEvent());
				 }
			 }
			 else if(clSMEvent.getSMEvent() == 17) {
				 if(mView != null) {
					 mView.monitorByMaster();
				 }
			 }
			
		}

		// The remaining command results and sync notifications take no action in this presenter.
		@Override
		public void onAdjustBoxPreviewInfoCommandRlt(long lResult, CBoxPreviewInfo clPreViewInfo) {
		}

		@Override
		public void onQueryBoxConfigInfoCommandRlt(long lResult, CBoxConfigInfo clConfigInfo) {
		}

		@Override
		public void onConferenceDataReadyNotify() {
		}

		@Override
		public void onEnterConferenceCommandRlt(long lResult, CUserLoginJSON clUserLoginJSON) {
		}

        @Override
        public void onBoxConfigInfoSyncNotify(CBoxConfigInfo clBoxConfigInfo) {}

        @Override
        public void onBoxPreviewInfoSyncNotify(CBoxPreviewInfo clPreViewInfo) {}

        @Override
        public void onQueryBoxPreviewInfoCommandRlt(long lResult, CBoxPreviewInfo clPreViewInfo) {}

        @Override
        public void onTransformPreviewRlt(long result, long objPreType) {
        }

        @Override
        public void onPTZInfoNotify(CPTZInfo pTZInfo) {
        }

        @Override
        public void onQueryRecentUploadBoxLogCommandRlt(long result) {}

        @Override
        public void onUploadBoxLogCommandRlt(long lUbVloadResult) {
        }
	};

}
