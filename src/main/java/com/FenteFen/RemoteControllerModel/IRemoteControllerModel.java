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

/**
 * Model surface returned by CModelCreator.getRCModel. Listener registration comes from
 * IBaseImplement, and events are delivered through IRemoteControllerModelListener.
 */
public interface IRemoteControllerModel extends IBaseImplement<IRemoteControllerModelListener>
{
    /**
     * When its component is missing, CRemoteControllerModel answers every method here with false,
     * 0 or null, or does nothing. A false result alone therefore does not say whether the
     * component declined.
     */
    boolean startModel(final ArrayList<String> p0);
    
    void stopModel();
    
    boolean isStarted();
    
    boolean isRCServerConnected();
    
    boolean isBindedToBox();
    
    boolean isReconnectingToBox();
    
    boolean bindToBox(final String p0);
    
    void unBindFromBox(final long p0);
    
    boolean enterConference(final CUserLoginJSON p0);
    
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
     * CRemoteControllerModel falls back to 1 here, unlike the 0 used by the other numeric getters.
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
     * The collection getters can return null, so callers must check before use.
     */
    HashMap<Long, CConfUserInfo> getConferenceUserInfos();
    
    CConfUserInfo getConferenceUserInfo(final long p0);
    
    CConfUserInfo getSpecialUserInfos(final long p0, final long p1);
    
    boolean isExistSelfMultiGroup();
    
    boolean isExistMasterMultiGroup();
    
    boolean isExistSpeakerMultiGroup();
    
    boolean isPTZEnable();
    
    HashMap<Long, Long> getSpecialMultiGroup(final long p0);
    
    HashMap<Character, SparseArray<Long>> getConferenceUserGroup();
    
    Character[] getConferenceUserGroupIndex();
    
    SparseArray<Long> getConferenceUserSubGroup(final Character p0);
    
    CBoxPreviewInfo getBoxPreviewInfoRef();
    
    CBoxPreviewInfo getBoxPreviewInfoClone();
    
    boolean queryBoxPreviewInfo();
    
    boolean adjustBoxPreviewInfo(final CBoxPreviewInfo p0);
    
    boolean selectAudio(final CAudioSelectorJSON p0);
    
    boolean closeAudio(final long p0);
    
    boolean muteAudio(final long p0);
    
    boolean unMuteAudio(final long p0);
    
    boolean muteAllAudio();
    
    boolean unMuteAllAudio();
    
    boolean switchConfMode(final long p0);
    
    boolean setLoudspeakerVolume(final int p0);
    
    boolean setRoleType(final CRoleTypeSettingJSON p0);
    
    boolean kickoutConfUser(final long p0);
    
    boolean controlPTZ(final String p0);
    
    boolean queryBoxConfigInfo();
    
    boolean switchResolution(final int p0);
    
    boolean queryRecentUploadBoxLog();
    
    boolean uploadBoxLog();
    
    boolean playTestTone();
    
    boolean startPlayRecord();
    
    boolean stopPlayRecord();
    
    boolean syncLanguage(final String p0);
    
    boolean transFromPreview(final long p0);
    
    boolean startConfSync();
    
    boolean stopConfSync();
    
    boolean isConferenceRoomSync();
    
    boolean isConferenceRoomMonitor();
    
    long getConfMonitor();
    
    boolean isAllowShareVideo();
}
