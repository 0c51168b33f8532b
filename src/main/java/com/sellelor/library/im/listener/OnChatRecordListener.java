/*
 * Reports the stages of recording a voice message, each with its VoiceData, and inherits the
 * stop-playback callback.
 */
package com.sellelor.library.im.listener;

import com.sellelor.library.im.data.VoiceData;

/**
 * 录音控件监听兼录音播放监听
 */

public interface OnChatRecordListener extends OnStopVoicePlayerListener {

    void onStartRecord(VoiceData voiceData);

    void onFinishedRecord(VoiceData voiceData, String recordFile);

    void noVolumeRecord(VoiceData voiceData);

    void onCanceledRecord(VoiceData voiceData);
}
