package com.sellelor.sdk.control.ptz.layoutAttendee;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxPreviewInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.sellelor.sdk.control.core.base.BaseView;
import com.sellelor.sdk.control.core.base.IPresenter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 布局调整（盒子预览布局、同屏）与参会人管理之间的约定
 */
public interface LayoutAdjustAttendeeManageContract {

    interface View extends BaseView<Presenter> {
        void newJoinConf(ArrayList<CConfUserInfo> newAttendeeList);

        void userInfoUpdate(CConfUserInfo attendee, boolean bNewJoin);

        void adjustBoxPreviewInfoNotify(long result);

        void boxPreviewInfoNotify(CBoxPreviewInfo boxPreviewInfo);

        void showPreviewInfo();

        void conferenceRoomInfo(boolean isConfSync);

        void switchGroupShow();
    }

    interface Presenter extends IPresenter {
        boolean adjustBoxPreviewInfo(CBoxPreviewInfo info);

        boolean isLocalUserRoleMaster();

        boolean getPreviewInfo();

        CBoxPreviewInfo previewInfo();

        boolean muteAudio(long userId);

        boolean unMuteAudio(long userId);

        boolean muteAllAudio();

        boolean unMuteAllAudio();

        boolean isConferenceRoomMute();

        Character[] getConferenceUserGroupIndex();

        CConfUserInfo getSpecialUserInfos(long userID, long userRole);

        long getMasterUserID();

        long getSpeakerUserID();

        void kickOut(long userId);

        void setUserSpeaker(long userId);

        long getSelfRole();

        boolean isExistSelfMultiGroup();

        boolean isExistMasterMultiGroup();

        boolean isExistSpeakerMultiGroup();

        HashMap<Long, Long> isExistSpeakerMultiGroup(long userId);

        boolean isExistMultiMaster();

        boolean startConfSync();

        boolean stopConfSync();

        boolean isConferenceRoomSync();

        boolean isConferenceRoomMonitor();

        boolean isAllowShareVideo();
    }
}
