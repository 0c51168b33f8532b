/*
 * Sets out the two sides of the PTZ screen: View holds callbacks the presenter sends as
 * conference, PTZ and audio state arrives, and Presenter holds the queries and commands a view
 * calls.
 */
package com.sellelor.sdk.control.ptz;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CPTZInfo;
import com.sellelor.sdk.control.core.base.BaseView;
import com.sellelor.sdk.control.core.base.IPresenter;

/**
 * 视控Presenter层和View层接口合同.
 */

public interface PTZContract
{
    /**
     * The view gets its presenter through BaseView's type parameter.
     */
    interface View extends BaseView<Presenter>
    {
        void localUserInfoUpdate(CConfUserInfo configInfo);

        void enterConference(long bits);

        // 通知进入会议多少路限制
        void turnLimit();

        void doneAllMute();

        void pTZInfoNotify(CPTZInfo cptzInfo);

        void conferenceDataReadyNotify();

        void gotAttendees();

        // 主持人设置与会者语音模式通知
        void selectedAudio(long selectedType, long autoCreatePoller);

        // 音量发生变化通知
        void loudSpeakerVolumeChange(int volume);
    }

    /**
     * The audio methods take an audio type as a long; the mute and unmute calls report their
     * outcome as a boolean.
     */
    interface Presenter extends IPresenter
    {
        void unBindFromBox(long errorCode);

        // 得到主持人设置的终端语音模式
        long getAllowUserVideo();

        long getLoudSpeakerVolume();

        // 获取PTZ最大可控制倍数
        long getPTZZoomRatio();

        void closeAudio(long audioTypes);

        boolean muteAudio(long audioTypes);

        boolean unMuteAudio(long audioTypes);

        void switchAudio(long audionTypes, String phone);

        void updateLoudspeakerVolume(int volume);
        
        // 当前可视云台PTZ可控制的倍数
        long getPTZCurrentZoomRatio();

        /**
         * The direction is passed as a string.
         */
        void controlPTZ(String direction);
        
        boolean isPTZEnable();

        boolean isMultiAudioOpen();
    }
}
