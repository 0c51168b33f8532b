/*
 * Notified when a voice message starts and finishes playing; OnMsgShowListener inherits it.
 */
package com.sellelor.library.im.listener;

import com.sellelor.library.im.data.VoiceData;

/**
 * 播放语音监听回调接口
 */

public interface OnVoicePlayListener {
    void onPlayStart(VoiceData voiceData);

    void onPlayFinish(VoiceData voiceData);
}
