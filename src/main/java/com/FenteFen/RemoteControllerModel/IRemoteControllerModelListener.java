package com.FenteFen.RemoteControllerModel;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CAudioSelectorJSON;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxConfigInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxPreviewInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxSMEvent;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfRoomInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CPTZInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CUserLoginJSON;

import java.util.ArrayList;

/**
 * 遥控模型的事件。CRemoteControllerModel按方法名反射调用，方法名不可更改。
 */
public interface IRemoteControllerModelListener
{
    void onConnectStatusNotify(long statusCode);

    void onEnterConferenceCommandRlt(long result, CUserLoginJSON userLoginInfo);

    void onQuitConferenceNotify(CUserLoginJSON userLoginInfo);

    void onConferenceDataReadyNotify();

    void onConferenceRoomInfoNotify(CConfRoomInfo confRoomInfo);

    void onConfUserInfoUpdateNotify(CConfUserInfo confUserInfo);

    void onChangeToSpeakerNotify(CConfUserInfo confUserInfo);

    void onUserEnterConferenceNotify(ArrayList<CConfUserInfo> confUserInfos);

    void onConfUserQuitNotify(long userID);

    void onQueryBoxPreviewInfoCommandRlt(long result, CBoxPreviewInfo boxPreviewInfo);

    void onAdjustBoxPreviewInfoCommandRlt(long result, CBoxPreviewInfo boxPreviewInfo);

    void onSelectAudioCommandRlt(long result, CAudioSelectorJSON audioSelectorInfo);

    void onLoudSpeakerVolumeNotify(int volume);

    void onQueryBoxConfigInfoCommandRlt(long result, CBoxConfigInfo boxConfigInfo);

    void onQueryRecentUploadBoxLogCommandRlt(long result);

    void onUploadBoxLogCommandRlt(long result);

    void onPTZInfoNotify(CPTZInfo ptzInfo);

    void onBoxSMEventNotify(CBoxSMEvent boxSMEvent);

    void onBoxConfigInfoSyncNotify(CBoxConfigInfo boxConfigInfo);

    void onBoxPreviewInfoSyncNotify(CBoxPreviewInfo boxPreviewInfo);

    void onLanguageSyncRlt(long result);

    void onTransformPreviewRlt(long result, long userID);
}
