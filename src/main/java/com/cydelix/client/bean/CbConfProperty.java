package com.cydelix.client.bean;

/**
 * A changed property of the meeting.
 */
public class CbConfProperty {
    private final String name;
    private final long value;

    public CbConfProperty(String name, long value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public long getValue() {
        return value;
    }
}
