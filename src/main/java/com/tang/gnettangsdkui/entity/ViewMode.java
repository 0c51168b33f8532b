/*
 * Five view-mode constants with no codes: AUDIO_P2P, AUDIO_GROUP, VIDEO_P2P, VIDEO_GROUP and
 * RECEIVE_CALL.
 */
package com.tang.gnettangsdkui.entity;

/**
 * 视图模式
 */
public enum ViewMode {
    AUDIO_P2P,
    AUDIO_GROUP,
    VIDEO_P2P,
    VIDEO_GROUP,
    RECEIVE_CALL
}
