package com.sellelor.uc.event;

import com.sellelor.uc.biz.msgmgr.Message;

/**
 * 语音通话消息的事件：邀请、接受、拒绝、挂断、占线、取消、最近通话记录、群组加人同步
 */
public interface IAudioChatEvent {
    void OnAudioChatInvitationReceived(Message msg);

    void OnAudioChatAccepted(Message msg);

    void OnAudioChatRejected(Message msg);

    void OnAudioChatBlockCall(Message msg);

    void OnAudioChatCancelCall(Message msg);

    void OnAudioChatStopped(Message msg);

    void OnAudioChatRecentCall(Message msg);

    void onAudioGroupAddSync(Message msg);
}
