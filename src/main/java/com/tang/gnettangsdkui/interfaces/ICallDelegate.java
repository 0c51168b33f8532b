package com.tang.gnettangsdkui.interfaces;

import com.tang.gnettangsdkui.entity.UserEntity;

import java.util.ArrayList;

/**
 * What the host app does for a call: it fetches the join key and the profiles, and it hears of the
 * call's outcome and of the choices the user makes on the call screen.
 */
public interface ICallDelegate {
    void onStartGetJoinKey();

    void onStartGetUserProfile(String userId);

    void onStartGetGroupProfile(String groupId);

    void onInviteMember();

    void onInviteMember(String jid);

    void onCallSuccess();

    void onCallFailure();

    void onHideView();

    void onCancelCall();

    void onFinishCall(int callState);

    void onTimeOut();

    void onParticipantEnter(UserEntity userEntity);

    void onParticipantLeave(UserEntity userEntity);

    void onAcceptCall();

    void onRejectCall();

    ArrayList<String> getMyPhoneNumberList();

    void onNewPhoneNumberCalled(String phoneNO);

    void onSwitchToPurePhone();

    void onCallPeerPhoneSucceeded();

    void onSwitchToPBX();

    ArrayList<String> getPhoneNumberList(String countryCode);

    ArrayList<String> getQuickReplayMessages();

    void onSendQuickReplayMessage(int index);
}
