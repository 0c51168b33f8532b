package com.sellelor.sdk.control.ptz.mettingmanage;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxPreviewInfo;
import com.sellelor.sdk.control.core.base.BaseView;
import com.sellelor.sdk.control.core.base.IPresenter;

/**
 * 会议管理（静音、设为主讲、请出会议）的约定
 */
public interface MeetingManageContract {

    interface View extends BaseView<Presenter> {
        void conferenceRoomInfo();

        void userInfoUpdate();

        void boxPreviewInfoNotify();
    }

    interface Presenter extends IPresenter {
        void kickOut(long userID);

        void setUserSpeaker(long userID);

        boolean muteAudio(long userID);

        boolean unMuteAudio(long userID);

        CBoxPreviewInfo previewInfo();

        boolean muteAllAudio();

        boolean unMuteAllAudio();

        boolean isConferenceRoomMute();
    }
}
