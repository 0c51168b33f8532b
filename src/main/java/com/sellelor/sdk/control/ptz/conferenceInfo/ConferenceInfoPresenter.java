/*
 * Presents live conference state and meeting details to a conference-info view by turning
 * callbacks from the inherited remote-controller model and from the meeting-info HTTP service into
 * view calls. start registers the listener held in the RemoteControllerModel field with the model
 * and adds this presenter as a sink of MainHttpBusiness, and stop undoes both, so events reach the
 * view only between these two calls. Model notifications about connection status, attendees, room
 * settings and box events become tips, dialogs and list refreshes on the view. getMeetingInfo
 * shows a dialog and sends a request, and onCbMeetingInfo later closes that dialog and shows
 * either the meeting details or an error.
 */
package com.sellelor.sdk.control.ptz.conferenceInfo;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CAudioSelectorJSON;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxConfigInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxPreviewInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxSMEvent;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CCommonErrorCode;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfRoomInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CPTZInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CUserLoginJSON;
import com.FenteFen.RemoteControllerModel.IRemoteControllerModelListener;
import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.core.base.BasePresenter;
import com.sellelor.sdk.control.util.CommonUtil;
import com.sellelor.sdk.control.util.LocaleUtils;
import com.sellelor.sdk.control.util.StringUtils;
import com.cydelix.tangnetwork.callbackBean.CbMeetingInfo;
import com.cydelix.tangnetwork.http.resp.RespMeetingInfo;
import com.cydelix.tangnetwork.httpwrapper.MainHttpBusiness;

import java.util.ArrayList;

public class ConferenceInfoPresenter extends BasePresenter implements ConferenceInfoContract.IConferenceInfoPresenter {
    /**
     * Tag attached to every log line written by this presenter and its listener.
     */
    private final String TAG = ConferenceInfoPresenter.class.getSimpleName();

    /**
     * Held in a field so that start and stop pass the same listener instance to registerListener
     * and unRegisterListener.
     */
    private IRemoteControllerModelListener RemoteControllerModel = new IRemoteControllerModelListener() {
        @Override
        public void onConnectStatusNotify(long lStatusCode) {
            CLogCatAdapter.i(TAG, "onConnectStatusNotify lStatusCode:" + lStatusCode);

            // Status codes 1, 2, 3 and 5 are passed unchanged to disconnected, and 6 triggers
            // controlKickout. Any other code is only logged.
            if (lStatusCode == 1L || lStatusCode == 5L ||
                    lStatusCode == 3L || lStatusCode == 2L) {
                mView.disconnected(lStatusCode);
            } else if (lStatusCode == 6L) {
                mView.controlKickout();
            }
        }

        @Override
        public void onEnterConferenceCommandRlt(long lResult, CUserLoginJSON clUserLoginJSON) {
            CLogCatAdapter.i(TAG, "onEnterConferenceCommandRlt lResult:" + lResult);
        }

        @Override
        public void onQuitConferenceNotify(CUserLoginJSON clUserLoginJSON) {
            CLogCatAdapter.i(TAG, "onQuitConferenceNotify clUserLoginJSON:");

            // The model is unbound from the box first, and this happens even when there is no view
            // to tell.
            model.unBindFromBox(0);

            if (null != mView) {
                mView.boxQuitConference(clUserLoginJSON);
            }
        }

        @Override
        public void onConferenceDataReadyNotify() {
            CLogCatAdapter.i(TAG, "onConferenceDataReadyNotify");
        }

        @Override
        public void onConferenceRoomInfoNotify(CConfRoomInfo clConfRoomInfo) {
            // A change into large-conference mode takes priority and returns at once, as does a
            // monitor change, so neither reaches the all-mute check below. A sync change shows its
            // tip and then falls through to that check.
            if (mView != null && clConfRoomInfo != null) {
                //会议模式发生变化，且当前为大班课模式
                if (clConfRoomInfo.isConfModeChanged() && clConfRoomInfo.isLargeConfMode(clConfRoomInfo.getConfMode())) {
                    mView.entryBigConfMode(clConfRoomInfo.isRecvConfig(), model.selfIsConfMaster());
                    return;
                } else if (clConfRoomInfo.isConfMonitorChanged()) {
                    mView.confMonitorTips(clConfRoomInfo);
                    return;
                } else {
                    if (clConfRoomInfo.isConfSyncChanged()) {
                        mView.confSyncTips(clConfRoomInfo);
                    }
                }
                //全员静音初始化
                if (model.isConferenceDataReady() && !QSRemoteControllerSDK.isDoneAllMute()
                        && clConfRoomInfo.isConfMute()) {
                    QSRemoteControllerSDK.setDoneAllMute(true);
                }
            }
        }

        @Override
        public void onConfUserInfoUpdateNotify(CConfUserInfo clConfUserInfo) {
            // The self-mute tip appears only when every condition holds: the update flags an audio
            // change, there are at least 10 attendees, the update is about the local user,
            // getSelfAttendee is true, the stored selfMuteTipsTime count is 0, and the local audio
            // is off.
            if (clConfUserInfo != null && clConfUserInfo.isAudioChangeOpen() &&
                    getAttendees() >= 10L &&
                    clConfUserInfo.getUserID() == model.getSelfUserID() &&
                    getSelfAttendee() && StringUtils.getPreferencesIntValue(QSRemoteControllerSDK.getContext(),
                    "selfMuteTipsTime") == 0 && !isSelfAudioOpen()) {
                mView.tipsSelfMute();
            }
        }

        @Override
        public void onChangeToSpeakerNotify(CConfUserInfo clConfUserInfo) {
            if (clConfUserInfo != null && mView != null) {
                mView.changeSpeaker(clConfUserInfo);
            }
        }

        @Override
        public void onUserEnterConferenceNotify(ArrayList<CConfUserInfo> vecUserInfo) {
            if (mView != null) {
                mView.attendeeListUpdate();
                mView.enterConference(vecUserInfo);
            }
        }

        @Override
        public void onConfUserQuitNotify(long lUserID) {
            CLogCatAdapter.i(TAG, "onConfUserQuitNotify lUserID:" + lUserID);
            if (mView != null) {
                String strUserName;
                // Unknown users fall back to their ID as the name and count as speaker. For
                // example, a quit by user 42 with no stored info reports "42" with isSpeaker true.
                // Known users use isRoleCommon instead.
                boolean isSpeaker = true;
                CConfUserInfo info = getUserInfo(lUserID);
                if (null != info) {
                    strUserName = info.getUserName();
                    isSpeaker = info.isRoleCommon();
                } else {
                    strUserName = String.valueOf(lUserID);
                }
                mView.quitConference(strUserName, lUserID, isSpeaker);
                // The attendee list refreshes after the quit notice, so the departed user is
                // dropped from it.
                mView.attendeeListUpdate();
            }
        }

        // Several callbacks here have empty bodies because the listener interface requires them.
        // This presenter takes no action on them.
        @Override
        public void onBoxPreviewInfoSyncNotify(CBoxPreviewInfo clBoxPreviewInfo) {

        }

        @Override
        public void onQueryBoxConfigInfoCommandRlt(long lResult, CBoxConfigInfo clBoxConfigInfo) {

        }

        @Override
        public void onQueryBoxPreviewInfoCommandRlt(long lResult, CBoxPreviewInfo clBoxPreviewInfo) {
            CLogCatAdapter.i(TAG, "onQueryBoxPreviewInfoCommandRlt lResult:" + lResult);
        }

        @Override
        public void onAdjustBoxPreviewInfoCommandRlt(long lResult, CBoxPreviewInfo clBoxPreviewInfo) {

        }

        @Override
        public void onBoxSMEventNotify(CBoxSMEvent clBoxSMEvent) {
            if (clBoxSMEvent == null) {
                return;
            }

            // Events 1 and 2 both report a camera change, passing true only for 1. Events 7 and 8
            // report an audio device change, passing true only for 7.
            if (clBoxSMEvent.getSMEvent() == 1L ||
                    clBoxSMEvent.getSMEvent() == 2L) {
                if (mView != null) {
                    mView.cameraDeviceChange(clBoxSMEvent.getSMEvent() == 1L);
                }
            } else if (clBoxSMEvent.getSMEvent() == 7L
                    || clBoxSMEvent.getSMEvent() == 8L) {
                if (mView != null) {
                    mView.audioDeviceChange(clBoxSMEvent.getSMEvent() == 7L);
                }
            } else if (clBoxSMEvent.getSMEvent() == 9L) {
                // For the conference master, the param is read as an Integer mode and the switch
                // prompt appears while bigModeTipsTime is below 2. Stored counts of 0 or 1 show
                // it, and 2 or more suppress it.
                if (model.selfIsConfMaster()) {
                    int bigModelTipsTime = StringUtils.getPreferencesIntValue(QSRemoteControllerSDK.getContext(), "bigModeTipsTime");
                    int mode = (Integer) clBoxSMEvent.getParam();

                    if (bigModelTipsTime < 2) {
                        if (mView != null) {
                            mView.switchBigConfMode(mode);
                        }
                    }
                } else if (!model.selfIsConfMaster() && !model.selfIsConfSpeaker()) {
                    if ((Integer) clBoxSMEvent.getParam() == 10 && !isPacketDisplay()) {
                        int selfMuteTime = StringUtils.getPreferencesIntValue(QSRemoteControllerSDK.getContext(), "selfMuteTipsTime");

                        if (mView != null && selfMuteTime == 0 && !isSelfAudioOpen()) {
                            mView.tipsSelfMute();
                        }
                    }
                }
            } else if (clBoxSMEvent.getSMEvent() == 10L) {
                if (mView != null) {
                    mView.shareTips(10L);
                }
            } else if (clBoxSMEvent.getSMEvent() == 11L) {
                if (mView != null) {
                    mView.shareTips(11L);
                }
            } else if (clBoxSMEvent.getSMEvent() == 12L) {
                if (mView != null) {
                    mView.audioOverrunSixteenMix();
                }
            } else if (clBoxSMEvent.getSMEvent() == 15L ||
                    clBoxSMEvent.getSMEvent() == 16L) {
                if (mView != null) {
                    mView.transferIdentityToPC(clBoxSMEvent.getSMEvent());
                }
            } else if (clBoxSMEvent.getSMEvent() == 17L) {
                if (mView != null) {
                    mView.monitorByMaster();
                }
            }
        }

        @Override
        public void onBoxConfigInfoSyncNotify(CBoxConfigInfo clCBoxConfigInfo) {

        }

        @Override
        public void onPTZInfoNotify(CPTZInfo clCPTZInfo) {

        }

        @Override
        public void onLanguageSyncRlt(long lResult) {

        }

        @Override
        public void onSelectAudioCommandRlt(long lResult, CAudioSelectorJSON clAudioSelectorJSON) {

        }

        @Override
        public void onTransformPreviewRlt(long lResult, long lViewType) {

        }

        @Override
        public void onLoudSpeakerVolumeNotify(int nVolume) {

        }

        @Override
        public void onQueryRecentUploadBoxLogCommandRlt(long lResult) {

        }

        @Override
        public void onUploadBoxLogCommandRlt(long lResult) {

        }
    };

    /**
     * Assigned once in the constructor and used by every callback to report to the UI.
     */
    private final ConferenceInfoContract.ConferenceInfoView mView;

    public ConferenceInfoPresenter(ConferenceInfoContract.ConferenceInfoView mView) {
        this.mView = mView;
        // Hands this presenter back to the view so the view can call getMeetingInfo and
        // getMasterUserID.
        this.mView.setPresenter(this);
    }

    @Override
    public void start() {
        // Adding the sink before any request lets onCbMeetingInfo receive the replies to
        // getMeetingInfo.
        MainHttpBusiness.getInstance().addSink(this);

        if (null != model) {
            model.registerListener(RemoteControllerModel);
            // With no binding and no reconnect in progress, the view gets disconnected(1) at once,
            // the same result as a status-1 notification.
            if (!model.isBindedToBox() && !model.isReconnectingToBox()) {
                mView.disconnected(1);
            }
        }
    }

    @Override
    public void stop() {
        // Mirrors start by removing the sink and the listener, so no callbacks reach the view
        // after this.
        MainHttpBusiness.getInstance().removeSink(this);

        if (null != model) {
            model.unRegisterListener(RemoteControllerModel);
        }
    }

    @Override
    public void getMeetingInfo(long meetingID) {
        if (mView != null) {
            // The dialog stays up until onCbMeetingInfo cancels it, whether the reply succeeds or
            // fails.
            mView.showDialog();
        }

        CLogCatAdapter.i(TAG, "getMeetingInfo:" + meetingID);

        // A Chinese locale requests "zh_CN" and every other locale requests "en-us".
        String language = LocaleUtils.isZh(QSRemoteControllerSDK.getContext()) ? "zh_CN" : "en-us";

        // The reply is not returned from this call. It arrives later through onCbMeetingInfo.
        MainHttpBusiness.getInstance().getHttp().getMeetingInfo("6", String.valueOf(meetingID), String.valueOf(getLocalUserID()), false, language);
    }

    @Override
    public long getMasterUserID() {
        // Without a model this returns 0.
        if (null != model) {
            return model.getMasterUserID();
        }

        return 0;
    }

    @Override
    public void onCbMeetingInfo(CbMeetingInfo cb) {
        // The loading dialog is closed first, whatever the outcome.
        if (null != mView) {
            mView.cancelDialog();
        }

        // A missing callback or missing response data both show the message for error code 10.
        if (cb == null) {
            if (mView != null) {
                mView.showQsAlertMessage("", CommonUtil.getErrorMessageWithErrorCode(10L));
            }

            return;
        }

        RespMeetingInfo info = cb.getData();
        if (info == null) {
            mView.showQsAlertMessage("", CommonUtil.getErrorMessageWithErrorCode(10L));

            return;
        }

        // A return code of 0 passes the whole callback to showMeetingInfo. Any other code is first
        // mapped by convertTangNetWorkErrorCode to an SDK error code, and the message for that
        // code is then shown.
        int returnCode = info.getReturnCode();
        CLogCatAdapter.i(TAG, "onCbMeetingInfo:" + cb.getData().getResultString());
        if (returnCode == 0) {
            if (null != mView) {
                mView.showMeetingInfo(cb);
            }
        } else {
            if (null != mView) {
                mView.showQsAlertMessage("", CommonUtil.getErrorMessageWithErrorCode(CCommonErrorCode
                        .convertTangNetWorkErrorCode(returnCode)));
            }
        }
    }
}
