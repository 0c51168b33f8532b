/*
 * Connects a PTZ control view to the remote controller `model` inherited from BasePresenter.
 * Queries and commands go to that model when it exists; otherwise they return fixed fallbacks such
 * as false, 0, -1 or a cached zoom value. `start` registers one anonymous listener with the model
 * and `stop` removes it, so model callbacks reach the view only between those two calls. The
 * listener turns connection codes, conference room and user changes, PTZ info and box events into
 * view calls, and some of those calls depend on stored preference values. The zoom ratio is also
 * cached in a static field on `CCameraCtrlCmdWrapper`.
 */
package com.sellelor.sdk.control.ptz;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CAudioSelectorJSON;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxConfigInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxPreviewInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxSMEvent;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CCameraCtrlCmdWrapper;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfRoomInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CPTZInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CUserLoginJSON;
import com.FenteFen.RemoteControllerModel.IRemoteControllerModelListener;
import com.FenteFen.RemoteControllerModel.RCCommonBase.CConnectStatusCode;
import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.sellelor.sdk.control.LoginInfoData;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.core.base.BasePresenter;
import com.sellelor.sdk.control.main.IMain;
import com.sellelor.sdk.control.util.CommonUtil;
import com.sellelor.sdk.control.util.StringUtils;

import java.util.ArrayList;

public class PTZPresenter extends BasePresenter implements PTZContract.Presenter {

    @Nullable
    private String mTaskId;
    private final String TAG = PTZPresenter.class.getSimpleName();

    private IMain mActivity = null;
    private final PTZContract.View mPTZView;

    /**
     * The view must be non-null. It is handed this presenter during construction, before `start`
     * has registered any model listener, so no model callbacks arrive yet.
     */
    public PTZPresenter(@NonNull PTZContract.View ptzView) {
        this.mPTZView = CommonUtil.checkNotNull(ptzView, "mPTZView cannot be null!");
        mPTZView.setPresenter(this);
    }

    public void setIMain(IMain activity) {
        this.mActivity = activity;
    }

    /**
     * Registers the field instance `RemoteControllerModel`. `stop` must remove that same
     * reference, so the listener object is created once and never replaced.
     */
    @Override
    public void start() {
        CLogCatAdapter.i(TAG, "start mModel is null:" + String.valueOf(null == model));
        if (null != model) {
            model.registerListener(RemoteControllerModel);
            CLogCatAdapter.i(TAG, "start isBindedToBox:" + String.valueOf(model.isBindedToBox()));
        }
    }

    @Override
    public void stop() {
        CLogCatAdapter.i(TAG, "stop");
        if (model != null) {
            model.unRegisterListener(RemoteControllerModel);
        }
    }

    // 多音轨是否开启
    @Override
    public boolean isMultiAudioOpen() {
        if (null != model) {
            return model.isMultiAudioOpen();
        }
        return false;
    }

    // 设备是否支持PTZ
    @Override
    public boolean isPTZEnable() {
        if (null != model) {
            return model.isPTZEnable();
        }
        return false;
    }

    // 解绑
    @Override
    public void unBindFromBox(long userID) {
        // After the unbind request, the view gets the same `boxQuitConference` call that the quit
        // notification uses. Here it receives null instead of login info.
        model.unBindFromBox(userID);
        if (null != mPTZView) {
            mPTZView.boxQuitConference(null);
        }
    }

    @Override
    public void closeAudio(long userID) {
        if (null != model) {
            model.closeAudio(userID);
        }
    }

    // 获取自己的ID
    @Override
    public long getLocalUserID() {
        if (null != model) {
            return model.getSelfUserID();
        }
        return 0;
    }

    // 判断是否绑定了设备
    @Override
    public boolean isBindedToBox() {
        if (null != model) {
            return model.isBindedToBox();
        }
        return false;
    }

    @Override
    public boolean isConferenceDataReady() {
        if (null != model) {
            return model.isConferenceDataReady();
        }
        return false;
    }

    // 获取音量
    @Override
    public long getLoudSpeakerVolume() {
        if (null != model) {
            return model.getLoudSpeakerVolume();
        }
        return 0;
    }


    @Override
    protected void showAllMuteTips() {
        if (null != mPTZView && null != model && model.selfIsConfMaster()) {
            mPTZView.tipsAllMute();
        }
    }

    // 关闭某个用户的麦克风
    @Override
    public boolean muteAudio(long userID) {
        // User IDs of zero or below never reach the model. For example, `muteAudio(0)` returns
        // false without any command being sent.
        if (null != model && userID > 0) {
            return model.muteAudio(userID);
        }
        return false;
    }

    // 打开某个用户的麦克风
    @Override
    public boolean unMuteAudio(long userID) {
        // Uses the same rule as `muteAudio`: a non-positive ID or a missing model gives false.
        if (null != model && userID > 0) {
            return model.unMuteAudio(userID);
        }
        return false;
    }

    /**
     * Without a model this returns -1, not 0, so callers can tell "no model" apart from a real
     * zero.
     */
    @Override
    public long getAllowUserVideo() {
        if (null != model) {
            return model.getAllowUserVideo();
        }
        return -1;
    }

    // 云台控制
    @Override
    public void controlPTZ(String command) {
        // Null or empty command strings are dropped without any feedback to the caller.
        if (null != model && !TextUtils.isEmpty(command)) {
            model.controlPTZ(command);
        }
    }

    // 放大倍数
    @Override
    public long getPTZZoomRatio() {
        // Each model read also updates the shared static cache, narrowed to int. The full long is
        // returned, but the cached copy wraps if the value exceeds the int range. Without a model,
        // the last cached value is returned.
        if (null != model) {
            long zoomRatio = model.getPTZZoomRatio();
            CCameraCtrlCmdWrapper.setM_CurrentZoomRatio((int) zoomRatio);
            return zoomRatio;
        }
        return CCameraCtrlCmdWrapper.getM_CurrentZoomRatio();
    }

    // 放大倍数
    @Override
    public long getPTZCurrentZoomRatio() {
        // Reads only the static cache and never asks the model, so it reflects the last value
        // stored there.
        return CCameraCtrlCmdWrapper.getM_CurrentZoomRatio();
    }

    // 切换音轨
    @Override
    public void switchAudio(long iSelectAudioType, String selectedAudioDesc) {
        // Only audio type 1 builds a description; any other type sends a null description. For
        // type 1 with an empty description, the login mobile is used, but only when user info for
        // the local ID is found; otherwise the description stays null. Any '#' is then replaced,
        // so "a#b#c" is sent as "a-b-c". The selector carries the model's own user ID, not a
        // caller-supplied one.
        if (null != model) {
            String mAudioDesc = null;
            if (iSelectAudioType == 1) {
                if (TextUtils.isEmpty(selectedAudioDesc)) {
                    CConfUserInfo qsConfUserInfo = getUserInfo(getLocalUserID());
                    if (qsConfUserInfo != null) {
                        String audioInfo = LoginInfoData.getInstance().getMobile();
                        mAudioDesc = audioInfo;
                    }
                } else {
                    mAudioDesc = selectedAudioDesc;
                }
            }


            if (!TextUtils.isEmpty(mAudioDesc) && mAudioDesc.contains("#")) {
                String audioDesc = mAudioDesc.replace("#", "-");
                mAudioDesc = audioDesc;
            }

            CAudioSelectorJSON cAudioSelectorJSON = new CAudioSelectorJSON(model.getSelfUserID(), iSelectAudioType, mAudioDesc);
            model.selectAudio(cAudioSelectorJSON);
        }
    }


    @Override
    public void updateLoudspeakerVolume(int volume) {
        if (null != model) {
            CLogCatAdapter.i(TAG, "updateLoudspeakerVolume iVolume:" + volume);
            model.setLoudspeakerVolume(volume);
        }
    }


    /**
     * Single listener instance shared by `start` and `stop`. Its callbacks forward model events to
     * `mPTZView`, and most of them check the view for null first.
     */
    private IRemoteControllerModelListener RemoteControllerModel = new IRemoteControllerModelListener() {

        // 连接状态变化
        @Override
        public void onConnectStatusNotify(long lStatusCode) {
            CLogCatAdapter.i(TAG, "onConnectStatusNotify lStatusCode:" + lStatusCode);
            // The bound check runs first, so a code it accepts never reaches the numeric branches.
            // Codes 1, 2, 3 and 5 pass the code itself to `disconnected`, 6 calls `controlKickout`
            // and 7 calls `boxHadUser`. Any other code is only logged.
            if (CConnectStatusCode.isBinded(lStatusCode)) {
                enterConference();
                if (mPTZView != null) {
                    mPTZView.reConnected();
                }
            } else if (lStatusCode == 1 || lStatusCode == 5
                    || lStatusCode == 3 || lStatusCode == 2) {
                mPTZView.disconnected(lStatusCode);
            } else if (lStatusCode == 6) {
                mPTZView.controlKickout();
            } else if (lStatusCode == 7) {
                mPTZView.boxHadUser();
            }
        }

        // 加入会议
        @Override
        public void onEnterConferenceCommandRlt(long result, CUserLoginJSON loginInfo) {
            CLogCatAdapter.i(TAG, "onEnterConferenceCommandRlt lResult:" + result);
            // Only a result of 0 reaches the view; non-zero results are only logged.
            if (mPTZView != null && result == 0) {
                mPTZView.enterConference(result);
            }
        }

        // 离开会议
        @Override
        public void onQuitConferenceNotify(CUserLoginJSON loginInfo) {
            CLogCatAdapter.i(TAG, "onQuitConferenceNotify");
            // The box is unbound with ID 0 before the view is told, so the view reacts after the
            // unbind request has been issued.
            model.unBindFromBox(0);
            if (mPTZView != null) {
                mPTZView.boxQuitConference(loginInfo);
            }
        }

        // 会议数据准备完成
        @Override
        public void onConferenceDataReadyNotify() {
            CLogCatAdapter.i(TAG, "onConferenceDataReadyNotify");
            if (mPTZView != null) {
                mPTZView.conferenceDataReadyNotify();
            }
        }

        // 会议信息
        @Override
        public void onConferenceRoomInfoNotify(CConfRoomInfo conferenceRoomInfo) {
            // Order matters here. A mode change into large mode calls `entryBigConfMode` and stops
            // processing. A change to any other mode falls through to the checks below. With no
            // mode change, being in large mode only stores "1" under `bigModeTipsTime`.
            if (mPTZView != null && conferenceRoomInfo != null) {
                if (conferenceRoomInfo.isConfModeChanged()) { // 会议模式变化
                    if (conferenceRoomInfo.isLargeConfMode(conferenceRoomInfo.getConfMode())) {//改变到大会模式
                        mPTZView.entryBigConfMode(conferenceRoomInfo.isRecvConfig(), model.selfIsConfMaster());
                        return;
                    }
                } else {
                    if (conferenceRoomInfo.isLargeConfMode(conferenceRoomInfo.getConfMode())) { //在大会模式中
                        StringUtils.setPreferencesValue(QSRemoteControllerSDK.getContext(), "bigModeTipsTime", "1");
                    }
                }

                // This return means a monitor change in the same notification skips both the sync
                // tip and the all-mute check.
                if (conferenceRoomInfo.isConfMonitorChanged()) {// 会议观摩发生变化
                    mPTZView.confMonitorTips(conferenceRoomInfo);
                    return;
                }
                if (conferenceRoomInfo.isConfSyncChanged()) {  // 会议同屏发生变化
                    mPTZView.confSyncTips(conferenceRoomInfo);
                }

                // All-mute is shown only when three things hold: conference data is ready, the SDK
                // flag says all-mute has not been done yet, and the room reports mute.
                if (model.isConferenceDataReady()) {
                    if (!QSRemoteControllerSDK.isDoneAllMute() && conferenceRoomInfo.isConfMute()) { //执行全体静音
                        mPTZView.doneAllMute();
                    }
                }
            }
        }

        // 用户信息发生变化
        @Override
        public void onConfUserInfoUpdateNotify(CConfUserInfo userInfo) {
            // Only updates for the local user reach the view; updates about other users are
            // ignored here.
            if (userInfo != null && userInfo.getUserID() == model.getSelfUserID() && mPTZView != null) {
                mPTZView.localUserInfoUpdate(userInfo);
                // The self-mute tip needs all of these: audio was just switched open, there are at
                // least 10 attendees, `getSelfAttendee` is true, `selfMuteTipsTime` reads 0, and
                // `isSelfAudioOpen` is false.
                if (userInfo.isAudioChangeOpen()) {
                    //主动打开麦克风时提示
                    if (getAttendees() >= 10 && getSelfAttendee() && StringUtils.getPreferencesIntValue(QSRemoteControllerSDK.getContext(), "selfMuteTipsTime") == 0) {
                        if (!isSelfAudioOpen()) {
                            mPTZView.tipsSelfMute();
                        }
                    }
                }
            }
        }

        // 修改当前会议发言人
        @Override
        public void onChangeToSpeakerNotify(CConfUserInfo userInfo) {
            if (null != userInfo && mPTZView != null) {
                mPTZView.changeSpeaker(userInfo);
            }
        }

        // 加入会议
        @Override
        public void onUserEnterConferenceNotify(ArrayList<CConfUserInfo> lstUser) {
            CLogCatAdapter.i(TAG, "onUserEnterConferenceNotify");
            if (mPTZView != null) {
                mPTZView.enterConference(lstUser);
            }
        }

        // 退出会议
        @Override
        public void onConfUserQuitNotify(long userID) {
            // An unknown user falls back to the ID as the name and is treated as a common role.
            // For example, an unknown user 42 is reported as "42" with `isRoleCommon` true.
            if (mPTZView != null) {
                CConfUserInfo userInfo = getUserInfo(userID);
                String userName;
                boolean isRoleCommon;
                if(userInfo != null){
                    userName = userInfo.getUserName();
                    isRoleCommon = userInfo.isRoleCommon();
                }else{
                    userName = String.valueOf(userID);
                    isRoleCommon = true;
                }
                mPTZView.quitConference(userName, userID, isRoleCommon);
            }
        }

        @Override
        public void onSelectAudioCommandRlt(long lResult, CAudioSelectorJSON audioSelectorInfo) {
            CLogCatAdapter.i(TAG, "onSelectAudioCommandRlt result:" + lResult);
            if (mPTZView != null) {
                // Passes the model's result code together with the audio type taken from the
                // returned selector.
                mPTZView.selectedAudio(lResult, audioSelectorInfo.getAudioType());
            }
        }

        @Override
        public void onLoudSpeakerVolumeNotify(int iVolume) {
            CLogCatAdapter.i(TAG, "onLoudSpeakerVolumeNotify iVolume:" + iVolume);
            if (mPTZView != null) {
                mPTZView.loudSpeakerVolumeChange(iVolume);
            }
        }


        @Override
        public void onPTZInfoNotify(CPTZInfo ptzInfo) {
            // When the turn limit is reached, `turnLimit` is shown and the regular `pTZInfoNotify`
            // update is skipped for that notification.
            if (ptzInfo != null) {
                if (mPTZView != null && ptzInfo.isTurnLimit()) {
                    mPTZView.turnLimit();
                    return;
                }
                mPTZView.pTZInfoNotify(ptzInfo);
            }
        }

        @Override
        public void onQueryBoxConfigInfoCommandRlt(long lResult, CBoxConfigInfo boxConfigInfo) {

        }

        @Override
        public void onQueryBoxPreviewInfoCommandRlt(long lResult, CBoxPreviewInfo boxPreviewInfo) {

        }

        @Override
        public void onAdjustBoxPreviewInfoCommandRlt(long lResult, CBoxPreviewInfo boxPreviewInfo) {


        }

        @Override
        public void onUploadBoxLogCommandRlt(long lResult) {

        }

        @Override
        public void onBoxConfigInfoSyncNotify(CBoxConfigInfo boxConfigInfo) {

        }

        @Override
        public void onBoxPreviewInfoSyncNotify(CBoxPreviewInfo boxPreviewInfo) {

        }

        @Override
        public void onQueryRecentUploadBoxLogCommandRlt(long lResult) {

        }


        @Override
        public void onBoxSMEventNotify(CBoxSMEvent sMEvent) {
            if (sMEvent == null) {
                return;
            }

            // Paired events share one view method with a boolean flag. Event 1 gives true and 2
            // gives false for the camera; 7 gives true and 8 gives false for the audio device.
            if (sMEvent.getSMEvent() == 1 || sMEvent.getSMEvent() == 2) { //摄像头设备
                if (mPTZView != null) {
                    mPTZView.cameraDeviceChange(sMEvent.getSMEvent() == 1);
                }
            } else if (sMEvent.getSMEvent() == 7 || sMEvent.getSMEvent() == 8) { //音频设备
                if (mPTZView != null) {
                    mPTZView.audioDeviceChange(sMEvent.getSMEvent() == 7);
                }
            } else if (sMEvent.getSMEvent() == 9) {
                // For event 9, the param is cast to Integer, so it must hold an Integer. A master
                // receives `switchBigConfMode` only while `bigModeTipsTime` reads below 2; this is
                // the same key the room-info callback writes.
                if (model.selfIsConfMaster()) {
                    int bigModeTipsTime = StringUtils.getPreferencesIntValue(QSRemoteControllerSDK.getContext(), "bigModeTipsTime");
                    int bigModeEnable = (Integer) sMEvent.getParam();
                    if (bigModeTipsTime < 2 && mPTZView != null) {
                        mPTZView.switchBigConfMode(bigModeEnable);
                    }
                } else {
                    // A non-master, non-speaker gets the self-mute tip only when the param equals
                    // 10. It also requires that `isPacketDisplay` is false, `selfMuteTipsTime`
                    // reads 0 and own audio is not open.
                    if (!model.selfIsConfMaster() && !model.selfIsConfSpeaker() && ((Integer) sMEvent.getParam()) == 10) {
                        //关闭麦克风且为观看端，提示自己麦克风已静音
                        if (!isPacketDisplay() && StringUtils.getPreferencesIntValue(QSRemoteControllerSDK.getContext(), "selfMuteTipsTime") == 0) {
                            if (!isSelfAudioOpen()) {
                                if (mPTZView != null) {
                                    mPTZView.tipsSelfMute();
                                }
                            }
                        }
                    }
                }
            } else if (sMEvent.getSMEvent() == 10) {
                // Events 10 and 11 both call `shareTips`, passing the event code on so the view
                // can tell them apart.
                if (mPTZView != null) {
                    mPTZView.shareTips(10);
                }
            } else if (sMEvent.getSMEvent() == 11) {
                if (mPTZView != null) {
                    mPTZView.shareTips(11);
                }
            } else if (sMEvent.getSMEvent() == 12) {
                if (mPTZView != null) {
                    mPTZView.audioOverrunSixteenMix();
                }
            } else if (sMEvent.getSMEvent() == 15 || sMEvent.getSMEvent() == 16) {
                if (mPTZView != null) {
                    // Events 15 and 16 hand the raw event code to the view, which decides between
                    // the two. Events not matched by any branch are ignored.
                    mPTZView.transferIdentityToPC(sMEvent.getSMEvent());
                }
            } else if (sMEvent.getSMEvent() == 17) {
                if (mPTZView != null) {
                    mPTZView.monitorByMaster();
                }
            }
        }

        @Override
        public void onTransformPreviewRlt(long lResult, long userID) {

        }

        @Override
        public void onLanguageSyncRlt(long lResult) {
            // Only logs the result, with the number appended directly to the message text.
            CLogCatAdapter.i(TAG, "onLanguageSyncRlt" + lResult);
        }

    };


}
