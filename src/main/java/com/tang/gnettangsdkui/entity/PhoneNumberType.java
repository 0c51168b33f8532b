package com.tang.gnettangsdkui.entity;

/**
 * 手机号类型
 */
public enum PhoneNumberType {
    PhoneNumber,
    PBX
}
