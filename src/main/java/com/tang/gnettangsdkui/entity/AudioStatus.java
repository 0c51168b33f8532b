/*
 * Maps integer audio-state codes to enum constants and back. Each constant stores its code in
 * value, and statusOfValue turns a raw code into a constant. The codes run 0–7 and then 10, so 8
 * and 9 have no constant of their own.
 */
package com.tang.gnettangsdkui.entity;

/**
 * 音频状态枚举
 */
public enum AudioStatus {
    // 无声音
    AUDIO_NONE(0),
    // VOIP不静音
    AUDIO_VOIPUNMUTE(1),
    // VOIP自己静音
    AUDIO_VOIPMUTEBYSELF(2),
    // VOIP被主持人静音
    AUDIO_VOIPMUTEBYHOST(3),
    // 电话不静音
    AUDIO_PSTNUNMUTE(4),
    // 电话自己静音
    AUDIO_PSTNMUTEBYSELF(5),
    // 电话被主持人静音
    AUDIO_PSTNMUTEBYHOST(6),
    // 电话呼叫中
    AUDIO_PSTNCALLING(7),
    /**
     * Carries code 10, skipping 8 and 9. Those two codes fall to the default branch of
     * statusOfValue.
     */
    AUDIO_PSTNCORRIDOR(10);

    private int value;

    /**
     * Round-trips with statusOfValue: statusOfValue(x.getValue()) returns x for every constant.
     */
    public int getValue() {
        return value;
    }

    AudioStatus(int status) {
        this.value = status;
    }

    /**
     * Any code not listed maps to AUDIO_NONE, including negatives, 8 and 9. So the lookup never
     * returns null or throws, and callers cannot tell an unknown code from a real 0. Example:
     * statusOfValue(9) gives AUDIO_NONE, and statusOfValue(10) gives AUDIO_PSTNCORRIDOR.
     */
    public static AudioStatus statusOfValue(int status) {
        AudioStatus audioStatus;
        switch (status) {
            case 0:
                audioStatus = AUDIO_NONE;
                break;
            case 1:
                audioStatus = AUDIO_VOIPUNMUTE;
                break;
            case 2:
                audioStatus = AUDIO_VOIPMUTEBYSELF;
                break;
            case 3:
                audioStatus = AUDIO_VOIPMUTEBYHOST;
                break;
            case 4:
                audioStatus = AUDIO_PSTNUNMUTE;
                break;
            case 5:
                audioStatus = AUDIO_PSTNMUTEBYSELF;
                break;
            case 6:
                audioStatus = AUDIO_PSTNMUTEBYHOST;
                break;
            case 7:
                audioStatus = AUDIO_PSTNCALLING;
                break;
            case 10:
                audioStatus = AUDIO_PSTNCORRIDOR;
                break;
            default:
                audioStatus = AUDIO_NONE;
                break;
        }
        return audioStatus;
    }
}
