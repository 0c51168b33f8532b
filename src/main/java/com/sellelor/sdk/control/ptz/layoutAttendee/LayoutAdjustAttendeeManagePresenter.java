/*
 * Connects a layout and attendee management view to the remote controller model inherited from
 * BasePresenter. The constructor binds the view to this presenter. start registers the listener
 * object below with the model and reports a disconnect at once if the model is neither bound nor
 * reconnecting, and stop unregisters it, so callbacks arrive while the presenter is started. The
 * listener turns model callbacks such as connection status, user join and quit, room info and box
 * events into view calls, some gated by stored preference counters. The remaining methods forward
 * commands and queries to the model and return a fixed default when no model is attached.
 */
package com.sellelor.sdk.control.ptz.layoutAttendee;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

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

public class LayoutAdjustAttendeeManagePresenter extends BasePresenter implements LayoutAdjustAttendeeManageContract.Presenter {

    private final String TAG = LayoutAdjustAttendeeManagePresenter.class.getSimpleName();
    @Nullable
    private String mTaskId;
    private final LayoutAdjustAttendeeManageContract.View mAttendeeView;


    /**
     * One listener instance is handed to the model in start and removed in stop; keeping it in a
     * field lets stop pass the same object that was registered.
     */
    private IRemoteControllerModelListener RemoteControllerModel = new IRemoteControllerModelListener() {
        @Override
        public void onQueryBoxPreviewInfoCommandRlt(final long result, CBoxPreviewInfo info) {
            CLogCatAdapter.i(TAG, "onQueryBoxPreviewInfoCommandRlt lResult:" + result);
            if (mAttendeeView != null) {
                mAttendeeView.showPreviewInfo();
            }
        }

        @Override
        public void onTransformPreviewRlt(final long result, long previewId) {
        }

        @Override
        public void onEnterConferenceCommandRlt(final long result, CUserLoginJSON loginJSON) {
            CLogCatAdapter.i(TAG, "onEnterConferenceCommandRlt lResult:" + result);
            // Only a zero result is forwarded as a reconnect; any other result is just logged.
            if (mAttendeeView != null && 0 == result) {
                mAttendeeView.reConnected();
            }
        }

        @Override
        public void onQuitConferenceNotify(CUserLoginJSON userLoginJSON) {
            CLogCatAdapter.i(TAG, "onQuitConferenceNotify clUserLoginJSON:");
            // The model is asked to unbind from the box before the view is notified of the quit.
            model.unBindFromBox(0L);
            if (mAttendeeView != null) {
                mAttendeeView.boxQuitConference(userLoginJSON);
            }
        }

        @Override
        public void onConnectStatusNotify(final long lStatusCode) {
            CLogCatAdapter.i(TAG, "onConnectStatusNotify lStatusCode:" + lStatusCode);
            // Status codes 1, 2, 3 and 5 all go to disconnected with the code itself, 6 goes to
            // controlKickout, and any other code is only logged.
            if (lStatusCode == 1L || lStatusCode == 5L ||
                    lStatusCode == 3L || lStatusCode == 2L) {
                //断开连接
                mAttendeeView.disconnected(lStatusCode);
            } else if (lStatusCode == 6L) {
                mAttendeeView.controlKickout();
            }
        }

        @Override
        public void onConferenceDataReadyNotify() {
            CLogCatAdapter.i(TAG, "onConferenceDataReadyNotify");
        }

        @Override
        public void onConfUserQuitNotify(final long userID) {
            CLogCatAdapter.i(TAG, "onConfUserQuitNotify lUserID:" + userID);
            if (mAttendeeView != null) {
                // When the quitting user has no info, the view gets the ID as the name and the
                // user is treated as an attendee; for example, an unknown ID 42 yields name "42"
                // and isAttendee true.
                CConfUserInfo confUserInfo = getUserInfo(userID);
                String userName = String.valueOf(userID);
                boolean isAttendee = true;
                if (confUserInfo != null) {
                    userName = confUserInfo.getUserName();
                    isAttendee = confUserInfo.isRoleCommon();
                }
                mAttendeeView.quitConference(userName, userID, isAttendee);
            }
        }

        @Override
        public void onUserEnterConferenceNotify(final ArrayList<CConfUserInfo> cConfUserInfoList) {
            CLogCatAdapter.i(TAG, "onUserEnterConferenceNotify");
            if (mAttendeeView != null) {
                // The same list is passed to both enterConference and newJoinConf, in that order.
                mAttendeeView.enterConference(cConfUserInfoList);
                mAttendeeView.newJoinConf(cConfUserInfoList);
            }
        }

        @Override
        public void onConfUserInfoUpdateNotify(final CConfUserInfo cConfUserInfo) {
            CLogCatAdapter.i(TAG, "onConfUserInfoUpdateNotify CConfUserInfo:");
            if (mAttendeeView != null) {
                mAttendeeView.userInfoUpdate(cConfUserInfo, false);

                // The self-mute tip needs all of these: an audio change flagged on this user, at
                // least 10 attendees, the user being the local user and an attendee, the
                // selfMuteTipsTime preference still at 0, and the local audio not open. With 9
                // attendees nothing is shown even if every other condition holds.
                if (cConfUserInfo != null && cConfUserInfo.isAudioChangeOpen()) {
                    if (getAttendees() >= 10
                            && cConfUserInfo.getUserID() == model.getSelfUserID()
                            && getSelfAttendee() && StringUtils.getPreferencesIntValue(QSRemoteControllerSDK.getContext(), "selfMuteTipsTime") == 0) {
                        if (!isSelfAudioOpen()) {
                            mAttendeeView.tipsSelfMute();
                        }
                    }
                }
            }
        }

        @Override
        public void onPTZInfoNotify(CPTZInfo cptz) {
        }

        @Override
        public void onQueryBoxConfigInfoCommandRlt(long nResult, CBoxConfigInfo clBoxConfigInfo) {

        }

        @Override
        public void onBoxPreviewInfoSyncNotify(CBoxPreviewInfo clBoxPreviewInfo) {
            if (mAttendeeView != null) {
                mAttendeeView.boxPreviewInfoNotify(clBoxPreviewInfo);
            }
        }

        @Override
        public void onBoxConfigInfoSyncNotify(CBoxConfigInfo clBoxConfigInfo) {

        }

        @Override
        public void onAdjustBoxPreviewInfoCommandRlt(long result, CBoxPreviewInfo clBoxPreviewInfo) {
            if (mAttendeeView != null) {
                mAttendeeView.adjustBoxPreviewInfoNotify(result);
            }
        }

        @Override
        public void onUploadBoxLogCommandRlt(long lResult) {

        }

        @Override
        public void onQueryRecentUploadBoxLogCommandRlt(long lTime) {

        }

        @Override
        public void onConferenceRoomInfoNotify(CConfRoomInfo conferenceRoomInfo) {
            // Without a view the notification is dropped, including the all-mute bookkeeping
            // further down.
            if (null == mAttendeeView) {
                return;
            }
            if (conferenceRoomInfo != null) {
                CLogCatAdapter.d(TAG, "isConfModeChanged=" + conferenceRoomInfo.isConfModeChanged() + ",getConfMode=" + conferenceRoomInfo.getConfMode() +
                        ",isConfMute=" + conferenceRoomInfo.isConfMute() + ",isConfMuteChanged =" + conferenceRoomInfo.isConfMuteChanged());

                // The branches exclude each other and are checked in order: a switch into large
                // conference mode, then a monitor change, then a sync change, and the mute state
                // is handled only when none applies. So a notification that both switches into
                // large mode and changes mute never reaches conferenceRoomInfo.
                if (conferenceRoomInfo.isConfModeChanged() && conferenceRoomInfo.isLargeConfMode(conferenceRoomInfo.getConfMode())) {
                    mAttendeeView.entryBigConfMode(conferenceRoomInfo.isRecvConfig(), model.selfIsConfMaster());
                } else if (conferenceRoomInfo.isConfMonitorChanged()) {
                    mAttendeeView.confMonitorTips(conferenceRoomInfo);
                } else if (conferenceRoomInfo.isConfSyncChanged()) {
                    mAttendeeView.confSyncTips(conferenceRoomInfo);
                } else {
                    // setDoneAllMute(true) makes this fire once: after the first muted room seen
                    // with conference data ready, switchGroupShow is not called again while the
                    // flag stays set. conferenceRoomInfo below is still called every time this
                    // branch runs.
                    if (model.isConferenceDataReady() && !QSRemoteControllerSDK.isDoneAllMute()) {
                        if (conferenceRoomInfo.isConfMute()) {
                            QSRemoteControllerSDK.setDoneAllMute(true);
                            mAttendeeView.switchGroupShow();
                        }
                    }
                    mAttendeeView.conferenceRoomInfo(conferenceRoomInfo.isConfMute());
                }
            }

        }

        @Override
        public void onChangeToSpeakerNotify(CConfUserInfo userInfo) {
            if (userInfo != null && mAttendeeView != null) {
                mAttendeeView.changeSpeaker(userInfo);
            }
        }

        @Override
        public void onBoxSMEventNotify(CBoxSMEvent smEvent) {
            if (smEvent == null) {
                return;
            }
            // Events 1 and 2 go to cameraDeviceChange, and 7 and 8 go to audioDeviceChange; the
            // view gets true for 1 or 7 and false for 2 or 8.
            if (smEvent.getSMEvent() == 1L ||
                    smEvent.getSMEvent() == 2L) {
                if (mAttendeeView != null)
                    mAttendeeView.cameraDeviceChange(smEvent.getSMEvent() == 1L);
            } else if (smEvent.getSMEvent() == 7L ||
                    smEvent.getSMEvent() == 8L) {
                if (mAttendeeView != null)
                    mAttendeeView.audioDeviceChange(smEvent.getSMEvent() == 7L);
            } else if (smEvent.getSMEvent() == 9L) {
                // For event 9 a master is handled apart from other users. A master sees
                // switchBigConfMode for param 15 while the bigModeTipsTime preference is below 1,
                // and for param 50 while it is below 2. With a stored value of 1, a 15 is ignored
                // but a 50 still prompts, and other param values do nothing.
                if (model.selfIsConfMaster()) {
                    int notifyTime = StringUtils.getPreferencesIntValue(QSRemoteControllerSDK.getContext(), "bigModeTipsTime");
                    int param = (Integer) smEvent.getParam();
                    if (param == 15 && notifyTime < 1) {
                        //调整会议模式
                        mAttendeeView.switchBigConfMode(param);
                    } else if (param == 50 && notifyTime < 2) {
                        mAttendeeView.switchBigConfMode(param);
                    }
                } else if (!model.selfIsConfMaster() && !model.selfIsConfSpeaker()) {
                    //自己被闭音
                    if ((Integer) smEvent.getParam() == 10) {
                        // For a user who is neither master nor speaker, the self-mute tip is
                        // skipped when packet display is on, when selfMuteTipsTime is non-zero, or
                        // when the local audio is already open.
                        if (!isPacketDisplay() && StringUtils.getPreferencesIntValue(QSRemoteControllerSDK.getContext(), "selfMuteTipsTime") == 0) {
                            //TIPS 提示 是否需要打开麦克风
                            if (!isSelfAudioOpen()) {
                                mAttendeeView.tipsSelfMute();
                            }
                        }
                    }
                }

            } else if (smEvent.getSMEvent() == 12L) {
                // 提示16 路混音资源不足，禁止开麦
                mAttendeeView.audioOverrunSixteenMix();

            } else if (smEvent.getSMEvent() == 15L || smEvent.getSMEvent() == 16L) {
                // Events 15 and 16 share one view call, which receives the event code to tell them
                // apart.
                mAttendeeView.transferIdentityToPC(smEvent.getSMEvent());
            } else if (smEvent.getSMEvent() == 17L) {
                mAttendeeView.monitorByMaster();
            }
        }

        @Override
        public void onLoudSpeakerVolumeNotify(int volume) {
        }

        @Override
        public void onLanguageSyncRlt(long language) {
        }

        @Override
        public void onSelectAudioCommandRlt(long lResult, CAudioSelectorJSON clAudioSelectorJSON) {

        }
    };

    public LayoutAdjustAttendeeManagePresenter(@NonNull LayoutAdjustAttendeeManageContract.View view) {
        // checkNotNull rejects a null view before it is stored; the view is then handed this
        // presenter so that its calls come back here.
        mAttendeeView = CommonUtil.checkNotNull(view, "AttendeeContract.View cannot be null!");
        mAttendeeView.setPresenter(this);
    }


    @Override
    public void start() {
        CLogCatAdapter.i(TAG, "start mModel is null:" + String.valueOf(model == null));
        if (model != null) {
            // Registering here starts the flow of model callbacks into the listener above, and
            // stop must undo it with the same listener.
            model.registerListener(RemoteControllerModel);
            CLogCatAdapter.i(TAG, "start isBindedToBox:" + String.valueOf(model.isBindedToBox()));

            //未重连 并且排除 重连监听中
            if (!model.isBindedToBox() && !model.isReconnectingToBox()) {
                // A bound or reconnecting model is left alone; otherwise the view is shown a
                // disconnect with status 1, the same view call onConnectStatusNotify makes for
                // code 1.
                mAttendeeView.disconnected(1L);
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
    protected void showAllMuteTips() {
        // The all-mute tip is shown only to the conference master, and only when both the view and
        // the model exist.
        if (mAttendeeView != null && model != null && model.selfIsConfMaster()) {
            mAttendeeView.tipsAllMute();
        }
    }

    @Override
    public boolean switchConfMode(long confMode) {
        if (model != null) {
            return model.switchConfMode(confMode);
        }
        return true;
    }

    @Override
    public boolean adjustBoxPreviewInfo(CBoxPreviewInfo info) {
        if (model != null) {
            // The outcome of the adjustment comes back through onAdjustBoxPreviewInfoCommandRlt,
            // which passes the result code to the view.
            return model.adjustBoxPreviewInfo(info);
        }
        return true;
    }

    /**
     * 本机是否是主持人
     */
    @Override
    public boolean isLocalUserRoleMaster() {
        // A self ID of 0 or below counts as not yet known, so the answer is false without a
        // lookup.
        if (model != null && model.getSelfUserID() > 0) {
            CConfUserInfo userInfos = model.getConferenceUserInfo(model.getSelfUserID());
            if (userInfos != null) {
                return userInfos.isRoleMaster();
            }
        }
        return false;
    }

    @Override
    public boolean getPreviewInfo() {
        if (model != null) {
            // This only asks the model to query; the result comes back through
            // onQueryBoxPreviewInfoCommandRlt, which tells the view to showPreviewInfo.
            return model.queryBoxPreviewInfo();
        }
        return false;
    }

    @Override
    public CBoxPreviewInfo previewInfo() {
        if (model != null) {
            // Returns whatever getBoxPreviewInfoClone yields, or null without a model, so callers
            // must handle null.
            return model.getBoxPreviewInfoClone();
        }
        return null;
    }

    @Override
    public boolean muteAudio(long userId) {
        if (model != null) {
            return model.muteAudio(userId);
        }
        return false;
    }

    @Override
    public boolean unMuteAudio(long userId) {
        if (model != null) {
            return model.unMuteAudio(userId);
        }
        return false;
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
    public boolean isConferenceRoomMute() {
        if (model != null) {
            return model.isConferenceRoomMute();
        }
        return false;
    }

    @Override
    public Character[] getConferenceUserGroupIndex() {
        if (model != null) {
            return model.getConferenceUserGroupIndex();
        }
        return null;
    }

    @Override
    public CConfUserInfo getSpecialUserInfos(long userID, long userRole) {
        if (model != null) {
            return model.getSpecialUserInfos(userID, userRole);
        }
        return null;
    }

    @Override
    public long getMasterUserID() {
        if (model != null) {
            return model.getMasterUserID();
        }
        return 0;
    }

    @Override
    public long getSpeakerUserID() {
        if (model != null) {
            return model.getSpeakerUserID();
        }
        return 0;
    }

    @Override
    public void kickOut(long userId) {
        if (model != null) {
            model.kickoutConfUser(userId);
        }
    }

    @Override
    public void setUserSpeaker(long userId) {
        if (model != null) {
            // The user's role is set by sending a CRoleTypeSettingJSON with role value 2L; the
            // outcome is not returned to the caller.
            CRoleTypeSettingJSON clRoleTypeSettingJSON = new CRoleTypeSettingJSON(userId, 2L);
            model.setRoleType(clRoleTypeSettingJSON);
        }

    }

    @Override
    public long getSelfRole() {
        if (model != null) {
            CConfUserInfo userInfos = model.getConferenceUserInfo(getLocalUserID());
            if (userInfos != null) return userInfos.getUserRole();
        }
        // 1L is returned both without a model and when the local user has no info, so a caller
        // cannot tell these cases from a real role of 1L.
        return 1L;
    }

    @Override
    public boolean isExistSelfMultiGroup() {
        if (model != null) {
            return model.isExistSelfMultiGroup();
        }
        return false;
    }

    @Override
    public boolean isExistMasterMultiGroup() {
        if (model != null) {
            return model.isExistMasterMultiGroup();
        }
        return false;
    }

    @Override
    public boolean isExistSpeakerMultiGroup() {
        if (model != null) {
            return model.isExistSpeakerMultiGroup();
        }
        return false;
    }

    @Override
    public HashMap<Long, Long> isExistSpeakerMultiGroup(long userId) {
        if (model != null) {
            // This overload forwards to getSpecialMultiGroup rather than to the boolean check of
            // the same name, and it returns null without a model.
            return model.getSpecialMultiGroup(userId);
        }
        return null;
    }

    /**
     * 我是否是多群组主持人
     */
    @Override
    public boolean isExistMultiMaster() {
        if (model != null) {
            // A local user outside any multi-group is never reported as a multi-group master, so
            // the role lookups below are skipped.
            if (!isExistSelfMultiGroup()) {
                return false;
            }

            // The local user's info is looked up with role value 2L and then 6L, and a master role
            // in either answers true.
            CConfUserInfo userInfos = model.getSpecialUserInfos(getLocalUserID(), 2L);
            if (userInfos != null) {
                if (userInfos.isRoleMaster()) {
                    return true;
                }
            }

            CConfUserInfo userInfos2 = model.getSpecialUserInfos(getLocalUserID(), 6L);
            if (userInfos2 != null) {
                if (userInfos2.isRoleMaster()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean startConfSync() {
        if (model != null) {
            // A later room info notification flagged as sync-changed is routed to confSyncTips in
            // the listener above.
            return model.startConfSync();
        }
        return false;
    }

    @Override
    public boolean stopConfSync() {
        if (model != null) {
            return model.stopConfSync();
        }
        return false;
    }

    @Override
    public boolean isConferenceRoomSync() {
        if (model != null) {
            return model.isConferenceRoomSync();
        }
        return false;
    }

    @Override
    public boolean isConferenceRoomMonitor() {
        if (model != null) {
            return model.isConferenceRoomMonitor();
        }
        return false;
    }

    @Override
    public boolean isAllowShareVideo() {
        if (model != null) {
            // Without a model, video sharing is reported as not allowed.
            return model.isAllowShareVideo();
        }
        return false;
    }
}
