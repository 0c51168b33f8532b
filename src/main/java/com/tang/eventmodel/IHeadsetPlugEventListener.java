package com.tang.eventmodel;

/**
 * Told of headset and speaker changes. CHeadsetPlugEventModel calls these by name.
 */
public interface IHeadsetPlugEventListener {
    void onHeadsetPlugin();

    void onHeadsetPlugout();

    void onSpeakerOn();

    void onSpeakerOff();
}
