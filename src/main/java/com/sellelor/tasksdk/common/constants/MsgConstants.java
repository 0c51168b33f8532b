/*
 * Numeric codes for task messages: content, text, scope, message and control types, each a byte
 * within its own small range.
 */
package com.sellelor.tasksdk.common.constants;

public class MsgConstants {
	// content type
	public static final byte CONTENT_TYPE_FS_URL = 0;
	/**
	 * The content codes 0 to 2 match Constants.FILE_CONTENT_FS_URL, FS_FID and CLOUD_JSON value
	 * for value.
	 */
	public static final byte CONTENT_TYPE_FS_FID = 1;
	public static final byte CONTENT_TYPE_CLOUD_JSON = 2;

	// text type
	public static final byte TEXT_TYPE_PLAIN = 1;
	/**
	 * Value 2 is not assigned in this group.
	 */
	public static final byte TEXT_TYPE_HYBRID = 3;
	public static final byte TEXT_TYPE_OA = 4;

	// send scope
	public static final byte SEND_SCOPE_TASK = 0;
	public static final byte SEND_SCOPE_MF = 1;

	// msg type
	public static final byte MSG_TYPE_TEXT = 1;
	public static final byte MSG_TYPE_IMAGE = 2;
	public static final byte MSG_TYPE_VOICE = 3;
	public static final byte MSG_TYPE_VIDEO = 4;
	public static final byte MSG_TYPE_FILE = 5;
	public static final byte MSG_TYPE_NOTICE = 6;

    // control_type
    // 只保存消息至数据库
    public static final byte CONTROL_TYPE_MSG_SAVE = 1;
    // 1.显示消息给接收者 2.语音来电未接，显示
    public static final byte CONTROL_TYPE_CALLER_SHOW = 2;

}
