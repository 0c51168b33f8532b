package com.tang.gnettangsdkui.entity;

/**
 * 用户类型: 发起者或接收者
 */
public enum UserType {
    Originator,
    Recipient
}
