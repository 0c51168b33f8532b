/*
 * Relays remote-controller model callbacks to an attendee view and exposes conference queries and
 * commands to that view. The constructor links view and presenter to each other. start registers
 * the anonymous listener with the base class's model. If the model is then neither bound to a box
 * nor reconnecting, start reports code 1 to the view as a disconnect. stop unregisters the
 * listener, so it is attached only between those two calls. Every query or command checks model
 * for null first and returns a fixed default without it.
 */
package com.sellelor.sdk.control.ptz.attendee;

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
import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.core.base.BasePresenter;
import com.sellelor.sdk.control.util.CommonUtil;
import com.sellelor.sdk.control.util.StringUtils;

import java.util.ArrayList;

public class AttendeePresenter extends BasePresenter implements AttendeeContract.Presenter
{
    @Nullable
    private String mTaskId;

    private final String TAG = AttendeePresenter.class.getSimpleName();

    private final AttendeeContract.View mAttendeeView;

    /**
     * One listener instance is kept, so the object that start passes to registerListener is the
     * same one stop removes. More than half of these callbacks do nothing beyond logging; only the
     * ones below that touch the view have an effect.
     */
    private IRemoteControllerModelListener RemoteControllerModel = new IRemoteControllerModelListener()
    {
        @Override
        public void onLanguageSyncRlt(long result)
        {

        }

        // The same list goes to enterConference and then to newJoinConf, in that order.
        public void onUserEnterConferenceNotify(final ArrayList<CConfUserInfo> cClientInfoLos)
        {
            if (null != mAttendeeView)
            {
                mAttendeeView.enterConference(cClientInfoLos);
                mAttendeeView.newJoinConf(cClientInfoLos);
            }
        }

        public void onConfUserQuitNotify(long lUserID)
        {
            CLogCatAdapter.i(TAG,
                             "onConfUserQuitNotify lUserID:" + lUserID);

            if (null != mAttendeeView)
            {
                // The view is told about the departure even when getUserInfo finds no entry. In
                // that case the numeric ID is used as the name and the role defaults to common, so
                // unknown user 42 is reported as name "42" with a common role.
                String userName = String.valueOf(lUserID);
                boolean roleCommon = true;
                final CConfUserInfo user = getUserInfo(lUserID);
                if (user != null)
                {
                    userName = user.getUserName();
                    roleCommon = user.isRoleCommon();
                }
                mAttendeeView.quitConference(userName,
                                             lUserID,
                                             roleCommon);
            }
        }

        public void onConfUserInfoUpdateNotify(final CConfUserInfo cClientInfo)
        {
            CLogCatAdapter.i(TAG,
                             "onConfUserInfoUpdateNotify CConfUserInfo:");

            if (null != mAttendeeView)
            {
                mAttendeeView.userInfoUpdate(cClientInfo, false);
            }
        }

        public void onConferenceRoomInfoNotify(final CConfRoomInfo pCConfRoomInfo)
        {
            // Only a change into a large-conference mode reaches the view; reports with an
            // unchanged mode or a change to any other mode are ignored. The view receives the
            // room's receive-config flag and whether the local user is master.
            if (null != mAttendeeView && null != pCConfRoomInfo && pCConfRoomInfo.isConfModeChanged() && pCConfRoomInfo
                    .isLargeConfMode(pCConfRoomInfo.getConfMode()))
            {
                mAttendeeView.entryBigConfMode(pCConfRoomInfo.isRecvConfig(), model.selfIsConfMaster());
            }

        }

        public void onTransformPreviewRlt(long lResult,
                                          long lNewConnectNum)
        {

        }

        public void onEnterConferenceCommandRlt(long lResult,
                                                final CUserLoginJSON clUserLoginJSON)
        {
            CLogCatAdapter.i(TAG,
                             "onEnterConferenceCommandRlt lResult:" + lResult);

        }

        public void onQuitConferenceNotify(final CUserLoginJSON clUserLoginJSON)
        {
            CLogCatAdapter.i(TAG,
                             "onQuitConferenceNotify clUserLoginJSON:");

            if (null != mAttendeeView)
            {
                mAttendeeView.boxQuitConference(clUserLoginJSON);
            }
        }

        public void onConferenceDataReadyNotify()
        {
            CLogCatAdapter.i(TAG,
                             "onConferenceDataReadyNotify");

        }

        public void onChangeToSpeakerNotify(final CConfUserInfo pcConfUserInfo)
        {

        }

        public void onQueryRecentUploadBoxLogCommandRlt(long lResult)
        {

        }

        public void onSelectAudioCommandRlt(long lResult,
                                            final CAudioSelectorJSON clAudioSelectorJSON)
        {

        }

        public void onQueryBoxPreviewInfoCommandRlt(long lResult,
                                                    final CBoxPreviewInfo pcBoxPreviewInfo)
        {
            CLogCatAdapter.i(TAG,
                             "onQueryBoxPreviewInfoCommandRlt lResult:" + lResult);

            if (null != mAttendeeView)
            {
                // The result code and preview info are not passed on. The view is only told that
                // the query answered and can read the data through previewInfo().
                mAttendeeView.showPreviewInfo();
            }
        }

        public void onAdjustBoxPreviewInfoCommandRlt(long lResult,
                                                     final CBoxPreviewInfo pcBoxPreviewInfo)
        {
            if (null != mAttendeeView)
            {
                // Only the result code is forwarded; the preview info argument is dropped.
                mAttendeeView.adjustBoxPreviewInfoNotify(lResult);
            }
        }

        public void onPTZInfoNotify(final CPTZInfo ptzInfo)
        {

        }

        public void onQueryBoxConfigInfoCommandRlt(long lResult,
                                                   final CBoxConfigInfo pcBoxConfigInfo)
        {

        }

        public void onUploadBoxLogCommandRlt(long lResult)
        {

        }

        public void onLoudSpeakerVolumeNotify(int pLoudSpeakerVolume)
        {

        }

        public void onBoxSMEventNotify(final CBoxSMEvent clBoxSMEvent)
        {
            if (null == clBoxSMEvent)
            {
                return;
            }
            // 1/2: camera enabled/disabled
            if (clBoxSMEvent.getSMEvent() == 1L || clBoxSMEvent
                    .getSMEvent() == 2L)
            {
                mAttendeeView.cameraDeviceChange(clBoxSMEvent.getSMEvent() == 1L);
            }

            // 7/8: audio device enabled/disabled
            if ((clBoxSMEvent.getSMEvent() == 7L || clBoxSMEvent
                    .getSMEvent() == 8L) && null != mAttendeeView)
            {
                mAttendeeView.audioDeviceChange(clBoxSMEvent.getSMEvent() == 7L);
            }

            // For event 9 the parameter is read by role. A master treats it as a conference mode.
            // A user who is neither master nor speaker treats it as a state. A speaker who is not
            // master gets nothing.
            if (clBoxSMEvent.getSMEvent() == 9L)
            {
                if (model.selfIsConfMaster())
                {
                    // The stored bigModeTipsTime count gates the prompt per mode: mode 15 prompts
                    // only while the count is below 1, and mode 50 only while it is below 2. A
                    // stored 1 therefore still allows the mode-50 prompt but not the mode-15 one.
                    int value = StringUtils.getPreferencesIntValue(QSRemoteControllerSDK.getContext(),
                                                                   "bigModeTipsTime");
                    int confMode = (int)clBoxSMEvent.getParam();
                    if (confMode == 15 && value < 1)
                    {
                        mAttendeeView.switchBigConfMode(confMode);
                    }
                    if (confMode == 50 && value < 2)
                    {
                        mAttendeeView.switchBigConfMode(confMode);
                    }
                }
                else if (!model.selfIsConfMaster() && !model.selfIsConfSpeaker())
                {
                    int state = (int)clBoxSMEvent.getParam();
                    // The self-mute tip needs all four conditions: state 10, isPacketDisplay
                    // false, a stored selfMuteTipsTime of exactly 0, and the local audio closed.
                    if (state == 10
                        && !isPacketDisplay()
                        && StringUtils.getPreferencesIntValue(QSRemoteControllerSDK.getContext(), "selfMuteTipsTime") ==
                            0
                        && !isSelfAudioOpen())
                    {
                        mAttendeeView.tipsSelfMute();
                    }
                }
            }

        }

        @Override
        public void onBoxPreviewInfoSyncNotify(final CBoxPreviewInfo pcBoxPreviewInfo)
        {
            if (null != mAttendeeView)
            {
                mAttendeeView.boxPreviewInfoNotify();
            }
        }

        @Override
        public void onBoxConfigInfoSyncNotify(final CBoxConfigInfo pcBoxConfigInfo)
        {

        }

        @Override
        public void onConnectStatusNotify(long lStatusCode)
        {
            CLogCatAdapter.i(TAG,
                             "onConnectStatusNotify lStatusCode:" + lStatusCode);

            // Codes 1, 2, 3 and 5 all go to disconnected with the code passed through, and 6 goes
            // to controlKickout. Any other code is only logged.
            if (1L == lStatusCode || 5L == lStatusCode || 3L == lStatusCode || 2L == lStatusCode)
            {
                mAttendeeView.disconnected(lStatusCode);
            }
            else if (lStatusCode == 6L)
            {
                mAttendeeView.controlKickout();
            }
        }
    };

    public AttendeePresenter(@NonNull AttendeeContract.View attendeeView)
    {
        // The view is validated by checkNotNull and then given this presenter, so the pair is
        // linked before start() runs.
        mAttendeeView = CommonUtil.checkNotNull(attendeeView,
                                     "AttendeeContract.View cannot be null!");

        mAttendeeView.setPresenter(this);
    }

    @Override
    public void start()
    {
        CLogCatAdapter.i(TAG,
                         "start mModel is null:"
                                 + String.valueOf(model == null));

        if (null != model)
        {
            model.registerListener(RemoteControllerModel);

            CLogCatAdapter.i(TAG,
                             "start isBindedToBox:" + String.valueOf(model.isBindedToBox()));

            // A reconnect in progress is not reported as a disconnect. disconnected(1) is sent
            // only when the model is neither bound nor reconnecting, the same code a status-1
            // notification would forward.
            if (!model.isBindedToBox() && !model.isReconnectingToBox())
            {
                mAttendeeView.disconnected(1L);
            }
        }
    }

    @Override
    public void stop()
    {
        CLogCatAdapter.i(TAG,
                         "stop");

        if (null != model)
        {
            // The listener passed here is the same object registered in start, so the removal
            // matches it.
            model.unRegisterListener(RemoteControllerModel);
        }
    }

    @Override
    protected void showAllMuteTips()
    {
        // The all-mute tip is shown only when the local user is conference master.
        if(null != mAttendeeView && null != model && model.selfIsConfMaster())
        {
            mAttendeeView.tipsAllMute();
        }
    }

    @Override
    public boolean switchConfMode(long lConfMode)
    {
        if (null != model)
        {
            return model.switchConfMode(lConfMode);
        }
        else
        {
            return true;
        }
    }

    @Override
    public boolean adjustBoxPreviewInfo(final CBoxPreviewInfo cBoxPreviewInfo)
    {
        if (null != model)
        {
            return model.adjustBoxPreviewInfo(cBoxPreviewInfo);
        }
        else
        {
            return true;
        }
    }

    @Override
    public boolean isLocalUserRoleMaster()
    {
        if (null != model)
        {
            // Only a positive self ID is looked up. A zero or negative ID, a missing model or a
            // missing user entry all yield false.
            if (model.getSelfUserID() > 0)
            {
                CConfUserInfo confUserInfo = model.getConferenceUserInfo(model.getSelfUserID());
                if (null != confUserInfo)
                {
                    return confUserInfo.isRoleMaster();
                }
            }
        }

        return false;
    }

    @Override
    public boolean getPreviewInfo()
    {
        if (null != model)
        {
            // Sends the preview query and returns false without a model. The answer arrives later
            // through onQueryBoxPreviewInfoCommandRlt, which calls showPreviewInfo on the view.
            return model.queryBoxPreviewInfo();
        }

        return false;
    }

    @Override
    public CBoxPreviewInfo previewInfo()
    {
        if (null != model)
        {
            // Returns whatever the model's clone accessor gives, and null without a model, so
            // callers must handle null.
            return model.getBoxPreviewInfoClone();
        }

        return null;
    }

	@Override
	public long getSelfRole() {
		// Falls back to role 1 when there is no model or no entry for getLocalUserID(); otherwise
		// it returns that user's stored role.
		if (model == null) {
			return 1L;
		}
		CConfUserInfo confUserInfo = model.getConferenceUserInfo(getLocalUserID());
		if (confUserInfo != null) {
			return confUserInfo.getUserRole();
		}
		return 1L;
	}
}
