package com.tang.gnettangsdkui.entity;

/**
 * 用户在通话中的状态
 */
public enum UserStatus {
    UserStatus_NotJoined,
    UserStatus_Joined,
    UserStatus_Left,
    UserStatus_Rejected
}
