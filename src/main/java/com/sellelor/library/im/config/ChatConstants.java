/*
 * Shared compile-time constants for the chat library: session kinds, extra-key names, message and
 * recording states, send results, long-press menu ids, and the key names and item kinds used by
 * rich-text items. Nothing here is computed. Java inlines static final primitives and String
 * literals into the classes that use them, so changing a value only takes effect in a caller once
 * that caller is recompiled.
 */
package com.sellelor.library.im.config;

/**
 * Holds only static final members, so it carries no state and code never needs an instance of it.
 */
public class ChatConstants {
    /**
     * 单聊
     */
    public static final int SESSION_TYPE_SINGLE = 1;
    /**
     * 群聊
     */
    public static final int SESSION_TYPE_GROUP = 2;

    /**
     * The three EXTRA_ strings are key names, so callers must write and read a value under the
     * exact same string to find it.
     */
    public static final String EXTRA_KEYWORD = "extra_keyword";
    public static final String EXTRA_START_TIME = "extra_start_time";
    public static final String EXTRA_END_TIME = "extra_end_time";

    /**
     * 创建本地消息
     */
    public static final int MESSAGE_STATE_LOCAL_CREATE = 0;

    /**
     * 已发送消息
     */
    public static final int MESSAGE_STATE_SENT = 2;

    /**
     * 已读消息
     */
    public static final int MESSAGE_STATE_READ = 3;

    /**
     * 播放状态的消息
     */
    public static final int MESSAGE_STATE_PLAY = 4;

    /**
     * 发送成功
     */
    public final static int MESSAGE_SEND_RESULT_SUCCESS = 0;
    /**
     * 发送 失败
     */
    public final static int MESSAGE_SEND_RESULT_FAILED = 1;

    /**
     * 未录音
     */
    public static final int MESSAGE_RECORD_STATE_NOT = 0;
    /**
     * 录音中
     */
    public static final int MESSAGE_RECORD_STATE_RECORDING = 1;
    /**
     * 录音完成
     */
    public static final int MESSAGE_RECORD_STATE_OVER = 2;

    /**
     * 长按菜单：复制
     */
    public static final byte MESSAGE_LCLICK_MENU_COPY = 1;
    /**
     * 长按菜单：转发
     */
    public static final byte MESSAGE_LCLICK_MENU_FORRWAD = 2;
    /**
     * 长按菜单：转存云盘
     */
    public static final byte MESSAGE_LCLICK_MENU_SAVE_TO_CLOUD = 3;
    /**
     * 长按菜单：接收模式切换
     */
    public static final byte MESSAGE_LCLICK_MENU_EARPHONE_SWITCH = 4;
    /**
     * 长按菜单：播放
     */
    public static final byte MESSAGE_LCLICK_MENU_PLAY = 5;
    /**
     * 长按菜单：重发
     */
    public static final byte MESSAGE_LCLICK_MENU_RESEND = 6;
    /**
     * 长按菜单：撤回
     */
    public static final byte MESSAGE_LCLICK_MENU_REVOCATION = 7;
    /**
     * 长按菜单：删除（本地）
     */
    public static final byte MESSAGE_LCLICK_MENU_DEL = 8;
    /**
     * 长按菜单：创建任务
     */
    public static final byte MESSAGE_LCLICK_MENU_CREATE_TASK = 9;

    /** *********富文本有关语句***************************** */
    public static final String HYBIRD_ITEM_TYPE = "type";
    /**
     * Key names for the fields of one rich-text item; together with HYBIRD_ITEM_TYPE they form the
     * vocabulary that both writer and reader of an item must share.
     */
    public static final String HYBIRD_ITEM_VALUE = "value";
    public static final String HYBIRD_ITEM_URL = "url";
    public static final String HYBIRD_ITEM_IMAGE_PATH = "imagePath";
    public static final String HYBIRD_ITEM_FILE_TYPE = "file_type";
    public static final String HYBIRD_ITEM_THUMB_TYPE = "file_thumb_type";
    public static final String HYBIRD_ITEM_FILE_NAME = "file_name";
    public static final String HYBIRD_ITEM_THUMBNAIL = "thumbnail";

    /**
     * Byte-typed values meant for the HYBIRD_ITEM_TYPE key: 0 marks a text item and 1 an image
     * item.
     */
    public static final byte HYBIRD_ITEM_TYPE_TEXT = 0;
    public static final byte HYBIRD_ITEM_TYPE_IMAGE = 1;

}
