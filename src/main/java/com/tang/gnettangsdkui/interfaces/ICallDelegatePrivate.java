package com.tang.gnettangsdkui.interfaces;

import com.tang.gnettangsdkui.entity.CallState;
import com.tang.gnettangsdkui.entity.PhoneState;

/**
 * What the call screen shows: TangSDKInstance tells it of state, users, audio, video and desktop
 * changes, and asks it for the surfaces videos are drawn on.
 */
public interface ICallDelegatePrivate {
    void onCallStateChanged(CallState callState);

    void onCallingTimeElpased(long elapsedTime);

    void onUserListUpdated();

    void onIsSpeakingChanged(String speakingUserNames);

    void onLoudSpeakerStatusChanged(boolean loudSpeakerOn);

    void onPhoneStateChanged(PhoneState phoneState);

    void onPhoneCallResult(boolean succeeded);

    void onHiddenAnimation();

    void onDesktopShareStarted();

    void onDesktopShareStopped();

    void onDesktopViewerShowed();

    void onDesktopViewerStopped();

    boolean isAnyVideoShowing();

    boolean isVideoHasAnnotation();

    boolean onVideoAnnotationEnable(String userId);

    void onVideoAnnotationItemDeleted(String userId, long confUserId);

    void onRestoreAnnotationVideo(long confUserId);

    void onMinimizeVideo();

    void onVideoCallClosed();

    void onVideoItemAdded(String userId, long confUserId);

    void onVideoItemDeleted(String userId, long confUserId);

    void onVideoItemShowed(String userId, long confUserId);

    void onVideoFaceChanged(String userId, long confUserId);

    Object onVideoItemAttachSurface(String userId, long confUserId);

    void onVideoItemDetachSurface(String userId, long confUserId, Object surface);
}
