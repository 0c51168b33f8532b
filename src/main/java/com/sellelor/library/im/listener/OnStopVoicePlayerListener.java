/*
 * A single callback asking that voice playback be stopped; OnChatRecordListener inherits it.
 */
package com.sellelor.library.im.listener;

/**
 * 停止语音播放的监听接口
 */
public interface OnStopVoicePlayerListener {
    void onStopPlayVoice();
}
