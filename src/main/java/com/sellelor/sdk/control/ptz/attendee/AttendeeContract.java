package com.sellelor.sdk.control.ptz.attendee;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxPreviewInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.sellelor.sdk.control.core.base.BaseView;
import com.sellelor.sdk.control.core.base.IPresenter;

import java.util.ArrayList;

/**
 * 参会人列表与盒子预览（选看）之间的约定
 */
public interface AttendeeContract {

    interface View extends BaseView<Presenter> {
        void newJoinConf(ArrayList<CConfUserInfo> newAttendeeList);

        void userInfoUpdate(CConfUserInfo attendee, boolean bNewJoin);

        void adjustBoxPreviewInfoNotify(long result);

        void boxPreviewInfoNotify();

        void showPreviewInfo();
    }

    interface Presenter extends IPresenter {
        boolean adjustBoxPreviewInfo(CBoxPreviewInfo boxPreviewInfo);

        boolean isLocalUserRoleMaster();

        boolean getPreviewInfo();

        CBoxPreviewInfo previewInfo();

        long getSelfRole();
    }
}
