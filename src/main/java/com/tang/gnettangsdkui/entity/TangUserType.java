package com.tang.gnettangsdkui.entity;

/**
 * 会议用户类型: 数据用户或电话用户
 */
public enum TangUserType {
    DATAUSER,
    PHONEUSER
}
