package com.tang.eventmodel;

/**
 * Headset state and the loudspeaker switch, with listeners for their changes.
 */
public interface IHeadsetPlugEventModel {
    int toggleLoudSpeaker(boolean enable);

    boolean isHeadsetConnected();

    void registerListener(IHeadsetPlugEventListener listener);

    void unRegisterListener(IHeadsetPlugEventListener listener);
}
