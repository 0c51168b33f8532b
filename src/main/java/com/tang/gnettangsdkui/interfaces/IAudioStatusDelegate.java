package com.tang.gnettangsdkui.interfaces;

/**
 * Told whenever the audio status of a call changes.
 */
public interface IAudioStatusDelegate {
    void onAudioStatusChanged();
}
