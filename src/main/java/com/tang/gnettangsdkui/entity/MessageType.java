package com.tang.gnettangsdkui.entity;

/**
 * 呼叫对方发来的消息类型
 */
public enum MessageType {
    MessageType_Accept,
    MessageType_Rejected,
    MessageType_Cancelled,
    MessageType_InAnotherCall
}
