package com.sellelor.sdk.control.core.base;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfRoomInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CUserLoginJSON;

import java.util.ArrayList;

/**
 * 各页面View的公共接口：设置Presenter，以及会议与盒子状态变化的提示
 */
public interface BaseView<T> {
    void setPresenter(T presenter);

    void disconnected(long error);

    void reConnected();

    void controlKickout();

    void boxHadUser();

    void enterConference(ArrayList<CConfUserInfo> confUserInfos);

    void quitConference(String userName, long userID, boolean isRoleCommon);

    void boxQuitConference(CUserLoginJSON userLoginJSON);

    void changeSpeaker(CConfUserInfo confUserInfo);

    void confMonitorTips(CConfRoomInfo confRoomInfo);

    void confSyncTips(CConfRoomInfo confRoomInfo);

    void cameraDeviceChange(boolean hasCamera);

    void audioDeviceChange(boolean hasAudioDevice);

    void entryBigConfMode(boolean isRecvConfig, boolean isMaster);

    void switchBigConfMode(int bigModeEnable);

    void tipsSelfMute();

    void tipsAllMute();

    void shareTips(long shareType);

    void monitorByMaster();

    void audioOverrunSixteenMix();

    void transferIdentityToPC(long role);
}
