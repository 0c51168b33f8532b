/*
 * Three constants naming a group view mode: none, audio or video.
 */
package com.tang.gnettangsdkui.entity;

/**
 * 组视图模式
 */
public enum GroupViewMode {
    MODE_NONE,
    MODE_AUDIO,
    MODE_VIDEO
}
