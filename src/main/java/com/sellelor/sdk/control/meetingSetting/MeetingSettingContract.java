/*
 * Declares the settings view and presenter pair: the view receives box configuration and command
 * results, and the presenter issues box commands, most of which return a boolean.
 */
package com.sellelor.sdk.control.meetingSetting;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxConfigInfo;
import com.sellelor.sdk.control.core.base.BaseView;
import com.sellelor.sdk.control.core.base.IPresenter;

public interface MeetingSettingContract {

    interface View extends BaseView<Presenter> {
    	void updateBoxConfigInfo(CBoxConfigInfo cBoxConfigInfo);
        void recentUploadBoxState(long uploadResult);
        void switchResolutionResult(long result);
        void finishPlayRecord();
    }

    interface Presenter extends IPresenter {
        /**
         * The activity treats false as no query started and dismisses its loading dialog at once.
         */
        boolean queryBoxConfigInfo();
        boolean transFromPreview(long preType);
        boolean switchResolution(int resolution);
        boolean startPlayRecord();
        boolean stopPlayRecord();
        boolean queryRecentUploadBoxLog();
        int  uploadLocalLog(boolean bScreen);
        boolean playTestTone();
        
        CBoxConfigInfo getBoxConfigInfo();
    }

}
