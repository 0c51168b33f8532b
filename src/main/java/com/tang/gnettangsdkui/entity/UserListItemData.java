/*
 * A participant list row that pairs a UserEntity with live conference state: conference user id,
 * voice type, mute, speaking, video and desktop sharing, and client type. binding copies that
 * state from an IGNetTangUser, drawing on its audio status, named properties and the
 * TangSDKInstance singleton. invalidate clears it again. compareTo sorts rows so that non-local
 * users who left, have not joined or rejected come after everyone else.
 */
package com.tang.gnettangsdkui.entity;

import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.IGNetTangUser;
import com.tang.gnettangsdkui.TangSDKInstance;

import java.io.Serializable;

/**
 * 用户Item实体
 *
 * @see         com.tang.gnettangsdkui.entity.UserEntity
 */
public class UserListItemData implements Serializable, Comparable<UserListItemData> {

    private static final long serialVersionUID = -1863937580469469506L;

    private UserEntity userEntity;
    private long confUserId;
    private VoiceType voiceType;
    private boolean isSpeaking;
    private boolean isMute;
    private boolean isMySelf;
    private boolean isVideoShared;
    private boolean isDesktopShared;
    private Object videoSurface;
    private TangUserType tangUserType;
    private String phoneNumber;
    private ClientType clientType;

    /**
     * Defaults describe an unbound data user with an empty entity. The entity status is NotJoined,
     * so the row sorts behind others.
     */
    public UserListItemData() {
        userEntity = new UserEntity();
        confUserId = 0;
        voiceType = VoiceType.NONE;
        isSpeaking = false;
        isMute = false;
        isMySelf = false;
        isVideoShared = false;
        isDesktopShared = false;
        videoSurface = null;
        tangUserType = TangUserType.DATAUSER;
        phoneNumber = "";
        clientType = ClientType.CLIENT_UNKNOWN;
    }

    public UserListItemData(UserEntity userEntity, VoiceType voiceType, boolean isSpeaking, boolean isMute, boolean isMySelf, boolean isVideoShared, boolean isDesktopShared, long confUserId, Object videoSurface, TangUserType tangUserType, String phoneNumber, ClientType clientType) {
        this.userEntity = userEntity;
        this.confUserId = confUserId;
        this.voiceType = voiceType;
        this.isSpeaking = isSpeaking;
        this.isMute = isMute;
        this.isMySelf = isMySelf;
        this.isVideoShared = isVideoShared;
        this.isDesktopShared = isDesktopShared;
        this.videoSurface = videoSurface;
        this.tangUserType = tangUserType;
        this.phoneNumber = phoneNumber;
        this.clientType = clientType;
    }

    /**
     * Returns an empty string when no entity is attached, otherwise the entity's id unchanged.
     */
    public String getUserID() {
        return userEntity == null ? "" : userEntity.getUserId();
    }

    public UserEntity getUserEntity() {
        return userEntity;
    }

    public void setUserEntity(UserEntity userEntity) {
        this.userEntity = userEntity;
    }

    public long getConfUserId() {
        return confUserId;
    }

    public void setConfUserId(long confUserId) {
        this.confUserId = confUserId;
    }

    public VoiceType getVoiceType() {
        return voiceType;
    }

    public void setVoiceType(VoiceType voiceType) {
        this.voiceType = voiceType;
    }

    public boolean isSpeaking() {
        return isSpeaking;
    }

    public void setSpeaking(boolean speaking) {
        isSpeaking = speaking;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setIsMute(boolean mute) {
        isMute = mute;
    }

    public boolean isMySelf() {
        return isMySelf;
    }

    public void setIsMySelf(boolean mySelf) {
        isMySelf = mySelf;
    }

    public boolean isVideoShared() {
        return isVideoShared;
    }

    public void setIsVideoShared(boolean videoShared) {
        isVideoShared = videoShared;
    }

    public boolean isDesktopShared() {
        return isDesktopShared;
    }

    public void setDesktopShared(boolean desktopShared) {
        isDesktopShared = desktopShared;
    }

    public void setVideoSurface(Object videoSurface) {
        this.videoSurface = videoSurface;
    }

    public Object getVideoSurface() {
        return videoSurface;
    }

    /**
     * Reads through the entity. isRankBehind and compareTo rely on this status.
     */
    public UserStatus getUserStatus() {
        return getUserEntity().getUserStatus();
    }

    public TangUserType getTangUserType() {
        return tangUserType;
    }

    public void setTangUserType(TangUserType tangUserType) {
        this.tangUserType = tangUserType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public ClientType getClientType() {
        return clientType;
    }

    public void setClientType(ClientType clientType) {
        this.clientType = clientType;
    }

    /**
     * Ignores this and tests only the argument. It is true when the argument is not the local user
     * and its status is Left, NotJoined or Rejected. A row marked isMySelf therefore never ranks
     * behind, whatever its status.
     */
    public boolean isRankBehind(UserListItemData userListItemData) {
        if (!userListItemData.isMySelf && (userListItemData.getUserStatus() == UserStatus.UserStatus_Left
                || userListItemData.getUserStatus() == UserStatus.UserStatus_NotJoined
                || userListItemData.getUserStatus() == UserStatus.UserStatus_Rejected)) {
            return true;
        }
        return false;
    }

    /**
     * Returns 1 when only this ranks behind and -1 when only o does; otherwise 0. Rows within each
     * group compare equal, so a stable sort such as List.sort keeps their existing order. Example:
     * this Joined and o Left gives -1, so this sorts first. A null o also gives -1.
     */
    @Override
    public int compareTo(UserListItemData o) {

        int result = 0;
        if (o == null) {
            return -1;
        }

        if (isRankBehind(this)) {
            if (!isRankBehind(o)) {
                result = 1;
            }
        } else if (isRankBehind(o)) {
            if (!isRankBehind(this)) {
                result = -1;
            }
        }

        return result;
    }

    /**
     * Clears only the state that binding fills in from the conference. The entity, phone number,
     * client type, user type, isMySelf and video surface are kept.
     */
    public void invalidate() {
        setConfUserId(0);
        setIsMute(false);
        setVoiceType(VoiceType.NONE);
        setSpeaking(false);
        setIsVideoShared(false);
        setDesktopShared(false);
    }

    /**
     * A null user leaves every field unchanged.
     */
    public void binding(IGNetTangUser user) {
        if (user == null) {
            return;
        }

        setConfUserId(user.getUserID());
        // The codes follow AudioStatus. Codes 1–3 are VOIP and 4–6 are TEL, with 2, 3, 5 and 6
        // muted; 7 is VOIP unmuted. Every other code, including 10, gives NONE unmuted. Example: 5
        // gives TEL, muted.
        long audioStatus = user.getAudioStatus();
        if (audioStatus == 1L) {
            setVoiceType(VoiceType.VOIP);
            setIsMute(false);
        } else if (audioStatus == 2L) {
            setVoiceType(VoiceType.VOIP);
            setIsMute(true);
        } else if (audioStatus == 3L) {
            setVoiceType(VoiceType.VOIP);
            setIsMute(true);
        } else if (audioStatus == 4L) {
            setVoiceType(VoiceType.TEL);
            setIsMute(false);
        } else if (audioStatus == 5L) {
            setVoiceType(VoiceType.TEL);
            setIsMute(true);
        } else if (audioStatus == 6L) {
            setVoiceType(VoiceType.TEL);
            setIsMute(true);
        } else if (audioStatus == 7L) {
            setVoiceType(VoiceType.VOIP);
            setIsMute(false);
        } else {
            setVoiceType(VoiceType.NONE);
            setIsMute(false);
        }

        TangSDKInstance tangSDKInstance = TangSDKInstance.getInstance();
        // A missing or zero property gives CLIENT_UNKNOWN. Otherwise the unsigned value is cast to
        // int and looked up, and unrecognised codes also end up as CLIENT_UNKNOWN.
        CGNetTangVariant clientTypeProperty = user.getProperty("clientType");
        if (clientTypeProperty == null || clientTypeProperty.getUintVal() == 0L) {
            setClientType(ClientType.CLIENT_UNKNOWN);
        } else {
            setClientType(ClientType.typeOfValue((int) clientTypeProperty.getUintVal()));
        }

        // Any non-zero value counts as speaking, and a missing property counts as silent.
        CGNetTangVariant speakingProperty = user.getProperty("isSpeaking");
        if (speakingProperty == null) {
            setSpeaking(false);
        } else {
            setSpeaking(0L != speakingProperty.getUintVal());
        }

        CGNetTangVariant videoShareProperty = user.getProperty("videoShareStatus");
        // A non-zero value sets sharing at once. A missing or zero value clears it only outside
        // reconnecting and disconnected states, and only more than 3000 ms after the last
        // reconnect; otherwise the previous flag is kept. Example: a reconnect 1000 ms earlier
        // with value 0 leaves a true flag true.
        if (videoShareProperty == null || videoShareProperty.getIntVal() == 0) {
            // 重连中或刚重连后保留原来的视频共享状态
            CallState callState = TangSDKInstance.getInstance().getCallState();
            if (callState != CallState.CallState_ReConnecting &&
                    callState != CallState.CallState_Disconnected &&
                    System.currentTimeMillis() - tangSDKInstance.getReconnectedTime() > 3000) {
                setIsVideoShared(false);
            }
        } else {
            setIsVideoShared(true);
        }

        // The desktop flag is true only while the SDK reports desktop sharing and this user's
        // conference id equals the sharer's id. Any other user is cleared.
        setDesktopShared(tangSDKInstance.isDesktopSharing()
                && user.getUserID() == tangSDKInstance.getDesktopShareConfUserId());
    }

}
