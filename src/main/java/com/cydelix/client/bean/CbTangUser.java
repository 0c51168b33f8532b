package com.cydelix.client.bean;

/**
 * A meeting attendee as the meeting screens show it. Audio status codes: 0 none, 1 VoIP, 2/3 VoIP
 * muted (by self/by host), 4 phone, 5/6 phone muted, 7 phone calling. Role bits: 1 host, 2 main
 * speaker. User type 0 is a data user, 1 a phone user; client type 13 is an MCU.
 */
public class CbTangUser {
    public static final long ROLE_MASTER = 1;
    public static final long ROLE_MAIN_SPEAKER = 2;

    private long userId;
    private String userName = "";
    private long userType;
    private long clientType;
    private long audioStatus;
    private long role;
    private String imagePath = "";
    private boolean videoShare;
    private boolean showVideo;
    private boolean calling;
    private String callResult = "";
    private boolean newMessage;

    public CbTangUser(long userId, String userName, long userType) {
        this.userId = userId;
        this.userName = userName == null ? "" : userName;
        this.userType = userType;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public long getUserType() {
        return userType;
    }

    public long getClientType() {
        return clientType;
    }

    public void setClientType(long clientType) {
        this.clientType = clientType;
    }

    public long getAudioStatus() {
        return audioStatus;
    }

    public void setAudioStatus(long audioStatus) {
        this.audioStatus = audioStatus;
    }

    public void setRole(long role) {
        this.role = role;
    }

    public boolean isRoleMaster() {
        return (role & ROLE_MASTER) != 0;
    }

    public boolean isRoleMainSpeaker() {
        return (role & ROLE_MAIN_SPEAKER) != 0;
    }

    public boolean isRoleCommon() {
        return role == 0;
    }

    public boolean isMcu() {
        return clientType == 13;
    }

    public boolean isAudioOpen() {
        return audioStatus >= 1 && audioStatus <= 7;
    }

    public boolean isAudioVoip() {
        return audioStatus >= 1 && audioStatus <= 3;
    }

    public boolean isAudioPstn() {
        return audioStatus >= 4 && audioStatus <= 7;
    }

    public boolean isAudioMute() {
        return audioStatus == 2 || audioStatus == 3 || audioStatus == 5 || audioStatus == 6;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isVideoShare() {
        return videoShare;
    }

    public void setVideoShare(boolean videoShare) {
        this.videoShare = videoShare;
    }

    public boolean isShowVideo() {
        return showVideo;
    }

    public void setShowVideo(boolean showVideo) {
        this.showVideo = showVideo;
    }

    public boolean isCalling() {
        return calling;
    }

    public void setCalling(boolean calling) {
        this.calling = calling;
    }

    public String getCallResult() {
        return callResult;
    }

    public void setCallResult(String callResult) {
        this.callResult = callResult;
    }

    public boolean isNewMessage() {
        return newMessage;
    }

    public void setNewMessage(boolean newMessage) {
        this.newMessage = newMessage;
    }
}
