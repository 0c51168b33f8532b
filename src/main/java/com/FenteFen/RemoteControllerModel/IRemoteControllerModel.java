/*
 * Declares the remote-controller model API: starting and stopping the model, server and box
 * connection, conference entry and roster queries, and audio, PTZ, preview, log and sync commands.
 * It extends IBaseImplement, with IRemoteControllerModelListener as the listener type.
 * CRemoteControllerModel implements it by forwarding each call to its component, and
 * CModelCreator.getRCModel returns that implementation.
 */
package com.FenteFen.RemoteControllerModel;

import android.util.SparseArray;

import com.FenteFen.QSShareDefinition.CommonBase.IBaseImplement;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CAudioSelectorJSON;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxPreviewInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CRoleTypeSettingJSON;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CUserLoginJSON;

import java.util.ArrayList;
import java.util.HashMap;

public interface IRemoteControllerModel extends IBaseImplement<IRemoteControllerModelListener>
{
    /**
     * In the implementation here the list is passed to the component unchanged, and the call
     * returns false when no component exists.
     */
    boolean startModel(final ArrayList<String> rcServerAddresses);
    
    void stopModel();
    
    boolean isStarted();
    
    boolean isRCServerConnected();
    
    boolean isBindedToBox();
    
    boolean isReconnectingToBox();
    
    boolean bindToBox(final String boxAddress);
    
    void unBindFromBox(final long reason);
    
    boolean enterConference(final CUserLoginJSON userInfo);
    
    boolean quitConference();
    
    boolean endConference();
    
    boolean isConferenceEntered();
    
    boolean isConferenceDataReady();
    
    long getLastLeaveConfReason();
    
    boolean selfIsConfMaster();
    
    boolean selfIsConfSpeaker();
    
    long getSelfUserID();
    
    long getMasterUserID();
    
    long getSpeakerUserID();
    
    long getCurConferenceID();
    
    long getUserCount();
    
    /**
     * The one getter whose fallback in CRemoteControllerModel is 1 instead of 0.
     */
    int getIdentity();
    
    long getAllowUserVideo();
    
    boolean isConferenceRoomMute();
    
    boolean isConfUserOverruned();
    
    boolean isMultiAudioOpen();
    
    long getConfMode();
    
    int getLoudSpeakerVolume();
    
    long getPTZZoomRatio();
    
    /**
     * Keyed by Long; getConferenceUserInfo takes a long userID and returns a single CConfUserInfo.
     */
    HashMap<Long, CConfUserInfo> getConferenceUserInfos();
    
    CConfUserInfo getConferenceUserInfo(final long userID);
    
    CConfUserInfo getSpecialUserInfos(final long refUserID, final long userClientType);
    
    boolean isExistSelfMultiGroup();
    
    boolean isExistMasterMultiGroup();
    
    boolean isExistSpeakerMultiGroup();
    
    boolean isPTZEnable();
    
    HashMap<Long, Long> getSpecialMultiGroup(final long group);
    
    /**
     * These three group methods all use Character as the key type, and each SparseArray holds Long
     * values.
     */
    HashMap<Character, SparseArray<Long>> getConferenceUserGroup();
    
    Character[] getConferenceUserGroupIndex();
    
    SparseArray<Long> getConferenceUserSubGroup(final Character index);
    
    CBoxPreviewInfo getBoxPreviewInfoRef();
    
    CBoxPreviewInfo getBoxPreviewInfoClone();
    
    boolean queryBoxPreviewInfo();
    
    boolean adjustBoxPreviewInfo(final CBoxPreviewInfo boxPreviewInfo);
    
    boolean selectAudio(final CAudioSelectorJSON audioSelectorInfo);
    
    boolean closeAudio(final long userID);
    
    boolean muteAudio(final long userID);
    
    boolean unMuteAudio(final long userID);
    
    boolean muteAllAudio();
    
    boolean unMuteAllAudio();
    
    boolean switchConfMode(final long mode);
    
    boolean setLoudspeakerVolume(final int volume);
    
    boolean setRoleType(final CRoleTypeSettingJSON roleSetting);
    
    boolean kickoutConfUser(final long userID);
    
    boolean controlPTZ(final String ptzControlString);
    
    boolean queryBoxConfigInfo();
    
    boolean switchResolution(final int resolution);
    
    /**
     * In CRemoteControllerModel, every boolean command here returns false when there is no
     * component, as well as whenever the component itself reports false.
     */
    boolean queryRecentUploadBoxLog();
    
    boolean uploadBoxLog();
    
    boolean playTestTone();
    
    boolean startPlayRecord();
    
    boolean stopPlayRecord();
    
    boolean syncLanguage(final String language);
    
    boolean transFromPreview(final long switchOption);
    
    boolean startConfSync();
    
    boolean stopConfSync();
    
    boolean isConferenceRoomSync();
    
    boolean isConferenceRoomMonitor();
    
    long getConfMonitor();
    
    boolean isAllowShareVideo();
}
