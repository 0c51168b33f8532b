package com.tang.gnettangsdkui.entity;

/**
 * 手机状态(呼叫手机)
 */
public enum PhoneState {
    PhoneState_Idle,
    PhoneState_Connecting,
    PhoneState_Connected,
    PhoneState_Disconnect
}
