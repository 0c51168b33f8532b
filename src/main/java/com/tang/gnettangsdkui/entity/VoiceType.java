package com.tang.gnettangsdkui.entity;

/**
 * 语音类型
 */
public enum VoiceType {
    NONE,
    VOIP,
    TEL
}
