package com.sellelor.uc.activity.chat;

/**
 * 开始录音时停止正在播放的语音。
 */
public interface OnStopPreVoicePlayerListener {
    void onStopPreVoice();
}
