package com.tang.gnettangsdkui.entity;

/**
 * 通话类型. The values are bit flags, so a call type may combine audio and video.
 */
public enum CallType {
    CallType_Audio(1),
    CallType_Video(2);

    private final int value;

    CallType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
