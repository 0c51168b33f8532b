package com.cydelix.client.bean;

/**
 * A changed property of the own audio, such as "audioDataReady" or "loudSpeakerStatus".
 */
public class CbAudioProperty {
    private final String name;
    private final boolean value;

    public CbAudioProperty(String name, boolean value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public boolean getValue() {
        return value;
    }
}
