/*
 * Defines int constants for a conferencing protocol: run mode, channel connection states, a result
 * code, protocol message ids and role-change types. A SparseArray filled once at class load maps a
 * subset of the message ids to their constant names. getDiaplayCode uses that map to turn an id
 * into readable text for logs. Several constants in different groups share numeric values, so a
 * number only means something together with the group it came from.
 */
package com.sellelor.uc.base.common;

import android.util.SparseArray;

/**
 * Tang系统常量定义类<br/>
 */
public class TangConstants
{
    /**
     * 当前运行模式
     */
    public static final int RUN_MOD = 0;

    public static final int WEB_ACTIVE = 1;

    /**
     * The reject and accept choices are 0 and 1.
     */
    public static final int TANG_CONF_NOPART_DO_TYPE_REJECTT = 0;
    public static final int TANG_CONF_NOPART_DO_TYPE_ACCEPT = 1;

    /** 通道已断开 */
    public static final int CHANNEL_CONNECTION_DISCONNECTED = 0;
    /** 通道正在建立 */
    public static final int CHANNEL_CONNECTION_CONNECTTING = 1;
    /** 通道已建立 */
    public static final int CHANNEL_CONNECTION_CONNECTTED = 2;

    /** tang接口调用成功的结果码 */
    public static final int RESULT_CODE_OK = 0;
    /** 内部通道事件编号 */
    public static final int INTERNEL_CHANNEL_EVENT = 0x00000001;

    /** 请求会议信息的协议编号0x00000101 */
    public static final int MESSAGE_ID_REQUEST_CONF_INFO = 0x00000101;

    /** 添加用户（联系人）到会议列表，添加联系人到锁列表0x00000051 */
    public static final int MESSAGE_ID_ADD_USER_LOCK = 0x00000051;

    /** 退出会议成功应答的协议编号0x00000082 */
    public static final int MESSAGE_ID_REQUEST_EXIT_CONF_SUCCEED_ACK = 0x00000082;

    /** 切换用户角色的协议编号0x000001D1 */
    public static final int MESSAGE_ID_SWITCH_USER_ROLE = 0x000001D1;

    /** 会议开始通知的协议编号0x00000132 */
    public static final int MESSAGE_ID_CONFERENCE_START_NOTIFY = 0x00000132;

    /** 用户接受或拒绝会议邀请通知服务器的协议编号0x00000152 */
    public static final int MESSAGE_ID_USER_ADD_CONFERENCE_ACK = 0x00000152;
    /** 查询用户信息0x000000f1 */
    public static final int MESSAGE_ID_REQUEST_USER_INFO = 0x000000f1;
    /** 更新配置缓冲的协议编号0x00000181 */
    public static final int MESSAGE_ID_UPDATE_CONFIG_BUFFER = 0x00000181;

    /** 用户发起语音申请协议0x000013AB */
    public static final int AUDIO_START_REQ = 0x000013AB;

    /**
     * PHONE_USER_UNBIND_RES has no entry in displayCodeMap, so getDiaplayCode returns " null " for
     * it.
     */
    public static final int PHONE_USER_BIND_RES = 0x0000145E;
    public static final int PHONE_USER_UNBIND_RES = 0x00001460;
    public final static int PHONE_USER_JOIN = 0x00001459;
    public final static int PHONE_USER_QUIT = 0x0000145B;
    public static final int PHONE_CALL_RES = 0x00001462;

    public static final int AUDIO_DEVICE_STATUS = 0x00001397;
    public static final int AUDIO_MUTE_REQ = 0x00001393;
    public static final int AUDIO_MUTE_RES = 0x00001394;

    public static final int MESSAGE_ID_CUSTOM_MESSAGE_SUCCEED_ACK = 0x00007FFE;

    /** 协议编号转换成字符串——用于日志打印 */
    private static final SparseArray<String> displayCodeMap;
    public static final String KEY_CONF_IS_SHUT_DOWN = "conf_shut_down";

    /**
     * Fills the map with 18 ids at class load. SparseArray.append is fastest with increasing keys
     * but also takes keys out of order by inserting normally, so the order of these lines does not
     * change the lookups.
     */
    static
    {
        displayCodeMap = new SparseArray<String>();
        displayCodeMap.append(AUDIO_START_REQ, "AUDIO_START_REQ");
        displayCodeMap.append(MESSAGE_ID_REQUEST_CONF_INFO, "MESSAGE_ID_REQUEST_CONF_INFO");
        displayCodeMap.append(MESSAGE_ID_ADD_USER_LOCK, "MESSAGE_ID_ADD_USER_LOCK");

        displayCodeMap.append(MESSAGE_ID_CONFERENCE_START_NOTIFY, "MESSAGE_ID_CONFERENCE_START_NOTIFY");
        displayCodeMap.append(MESSAGE_ID_UPDATE_CONFIG_BUFFER, "MESSAGE_ID_UPDATE_CONFIG_BUFFER");
        displayCodeMap.append(MESSAGE_ID_USER_ADD_CONFERENCE_ACK, "MESSAGE_ID_USER_ADD_CONFERENCE_ACK");
        displayCodeMap.append(MESSAGE_ID_REQUEST_USER_INFO, "MESSAGE_ID_REQUEST_USER_INFO");
        // INTERNEL_CHANNEL_EVENT is 1, the same value as WEB_ACTIVE, so getDiaplayCode(1) returns
        // "INTERNEL_CHANNEL_EVENT" even when the 1 came from WEB_ACTIVE.
        displayCodeMap.append(INTERNEL_CHANNEL_EVENT, "INTERNEL_CHANNEL_EVENT");
        displayCodeMap.append(MESSAGE_ID_REQUEST_EXIT_CONF_SUCCEED_ACK, "MESSAGE_ID_REQUEST_EXIT_CONF_SUCCEED_ACK");
        displayCodeMap.append(MESSAGE_ID_SWITCH_USER_ROLE, "MESSAGE_ID_SWITCH_USER_ROLE");
        displayCodeMap.append(PHONE_USER_JOIN, "PHONE_USER_JOIN");
        displayCodeMap.append(AUDIO_MUTE_RES, "AUDIO_MUTE_RES");
        displayCodeMap.append(AUDIO_MUTE_REQ, "AUDIO_MUTE_REQ");
        displayCodeMap.append(PHONE_USER_BIND_RES, "PHONE_USER_BIND_RES");
        displayCodeMap.append(PHONE_CALL_RES, "PHONE_CALL_RES");

        displayCodeMap.append(AUDIO_DEVICE_STATUS, "AUDIO_DEVICE_STATUS");
        displayCodeMap.append(MESSAGE_ID_CUSTOM_MESSAGE_SUCCEED_ACK, "MESSAGE_ID_CUSTOM_MESSAGE_SUCCEED_ACK");
        displayCodeMap.append(PHONE_USER_QUIT, "PHONE_USER_QUIT");
    }

    /**
     * Returns the stored name, or the literal " null " with spaces, and never a Java null.
     * Example: 0x00000101 gives "MESSAGE_ID_REQUEST_CONF_INFO", while 0 gives " null " because
     * RESULT_CODE_OK is not in the map.
     */
    public static String getDiaplayCode(int code)
    {
        return null != displayCodeMap.get(code) ? displayCodeMap.get(code) : " null ";
    }

    /** 添加新用户 */
    public static final int MODIFY_ROLE_TYPE_ADD = 0x01;
    /** 删除用户 */
    public static final int MODIFY_ROLE_TYPE_REMOVE = 0x02;
    /** 更新用户 */
    public static final int MODIFY_ROLE_TYPE_UPDATE = 0x03;

    // ==============================会议角色===============================

    /** Host角色权限列表 */
    public static final int[] HOST_PERMISSION_LIST = { 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
}
