package com.sellelor.uc.activity.chat;

import com.sellelor.uc.biz.msgmgr.Message;

/**
 * 聊天录音回调：录音开始时带一条占位消息，结束、取消或无音量时再带回这条消息。
 */
public interface OnChatRecordListener {
    void onStartRecord(Message msg);

    void onFinishedRecord(Message msg, String filePath);

    void onCanceledRecord(Message msg);

    void noVolumeRecord(Message msg);
}
