package com.sellelor.sdk.control.ptz.conferenceInfo;

import com.sellelor.sdk.control.core.base.BaseView;
import com.sellelor.sdk.control.core.base.IPresenter;
import com.cydelix.tangnetwork.callbackBean.CbMeetingInfo;

/**
 * 会议信息页的约定
 */
public interface ConferenceInfoContract {

    interface ConferenceInfoView extends BaseView<IConferenceInfoPresenter> {
        void attendeeListUpdate();

        void showDialog();

        void cancelDialog();

        void showQsAlertMessage(String title, String message);

        void showMeetingInfo(CbMeetingInfo info);
    }

    interface IConferenceInfoPresenter extends IPresenter {
        void getMeetingInfo(long meetingID);

        long getMasterUserID();
    }
}
