package com.sellelor.sdk.control.core.base;

import android.util.SparseArray;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;

import java.util.HashMap;

/**
 * 各页面Presenter的公共接口，BasePresenter基于遥控模型实现
 */
public interface IPresenter {
    void start();

    void stop();

    void reConnect();

    boolean isStartModel();

    void unBindFromBox();

    boolean isBindedToBox();

    HashMap<Character, SparseArray<Long>> getConferenceUserGroup();

    SparseArray<Long> getConferenceUserSubGroup(Character index);

    boolean switchConfMode(long confMode);

    boolean checkAutoMute();

    boolean isPacketDisplay();

    boolean isConfUserOverruned();

    boolean isConferenceDataReady();

    boolean enterConference();

    boolean isReconnectingToBox();

    boolean isSelfAudioOpen();

    CConfUserInfo getUserInfo(long userId);

    HashMap<Long, CConfUserInfo> getAttendeeList();

    long getAttendees();

    long getLocalUserID();

    int getLocalUserIndex();

    boolean getSelfMaster();

    boolean getSelfSpeaker();

    boolean getSelfAttendee();

    boolean allMute();

    boolean selfMute();

    boolean isSelfMute();

    boolean isAllMute();

    long getLastLeaveConfReason();

    boolean isAutoMonitor();
}
