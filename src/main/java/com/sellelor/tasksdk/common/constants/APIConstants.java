/*
 * Holds the string names that cross the boundary to the host communication app. These are action
 * strings that pick a target component, extra keys for conference, contact-selection and chat
 * data, URL prefixes, cloud-file field names and permission parameter keys. Every member is a
 * compile-time String constant, so the text itself is the contract. Sender and receiver must use
 * identical strings, and changing a value here breaks any counterpart built with the old one.
 */
package com.sellelor.tasksdk.common.constants;

public class APIConstants {
	/**
	 * Unlike the other actions, this one lies outside the com.sellelor namespace, and it has to match
	 * the receiving app's intent filter exactly.
	 */
	public static final String UC_ACTION_SELECT_CLOUDFILE = "com.gokuai.yunku.embed.fileSelect";
	/**
	 * Its value is Android's generic view action, not a namespaced one like its neighbours, so the
	 * action alone does not single out one receiver.
	 */
	public static final String UC_ACTION_ADD_CONFERENCE = "android.intent.action.VIEW";
	public static final String UC_ACTION_SELECT_CONTACTER = "com.sellelor.uc.action.selectContacter";
	public static final String UC_ACTION_SELECT_FROM_ORGANIZATION = "com.sellelor.uc.action.selectFromOrganization";
	public static final String ACTION_EXTERNAL_START_CHAT = "com.sellelor.uc.action.externalChat";

	public static final String UC_EXTRA_FOR_RESULT = "extra_for_result";
	/**
	 * The three gnet prefixes each end in a slash, so an identifier can be appended without adding
	 * a separator. The conference prefixes differ only in the new versus view segment.
	 */
	public static final String UC_EXTRA_CONTACTER_VIEW_URL = "gnet://com.sellelor.uc/contacter/";
	public static final String UC_EXTRA_CONF_ADD_DATA_URL = "gnet://com.sellelor.uc/conference/new/";
	public static final String UC_EXTRA_CONF_DETAIL_DATA_URL = "gnet://com.sellelor.uc/conference/view/";
	public static final String UC_EXTRA_CONF_ADD_PARTY_IDS = "extra_conf_add_party_ids";
	public static final String UC_EXTRA_CONF_ADD_START_TIME = "extra_conf_add_start_time";
	public static final String UC_EXTRA_CONF_ADD_REMARK = "extra_conf_add_remark";
	public static final String UC_EXTRA_CONF_ADD_CONF_NAME = "extra_conf_add_conf_name";
	public static final String UC_EXTRA_CONF_ADD_FROM_TYPE = "extra_conf_add_from_type";
	/**
	 * This key is separate from the add-flow start time above. The two strings differ, so a value
	 * stored under one is not found under the other.
	 */
	public static final String UC_EXTRA_CONF_START_TIME = "extra_conference_start_time";
	public static final String UC_EXTRA_CONF_ADD_THIRD_APP_ID = "extra_conf_add_third_app_id";
	public static final String UC_EXTRA_CONF_ADD_THIRD_SUB_ID = "extra_conf_add_third_sub_id";
	public static final String UC_EXTRA_CONF_ADD_THIRD_SUB_TYPE = "extra_conf_add_third_sub_type";

	public static final String EXTRA_EVENT_ID = "extra_event_id";
	public static final String EXTRA_CHAT_TYPE = "extra_chat_type";
	public static final String EXTRA_CHATSESSION_ID = "extra_session_id";
	public static final String EXTRA_SESSION_TITLE = "extra_session_title";

	public static final String UC_EXTRA_SELECT_MEMBER_COUNT_LIMIT = "extra_member_count_limit";
	public static final String UC_EXTRA_SELECT_USERID_LIST = "extra_userid_list";
	public static final String UC_EXTRA_SELECT_FROM_TYPE = "extra_select_from_type";
	public static final String UC_EXTRA_MF_MEMBER_IDS = "extra_mf_member_ids";

	public static final String CLOUD_FILE_MOUNT_ID = "mount_id";//挂载目录ID
	public static final String CLOUD_FILE_NAME = "filename";//文件名称
	public static final String CLOUD_FILE_NAME_TO = "filename_to";//文件名称
	public static final String CLOUD_FILE_SIZE = "filesize";//文件大小
	public static final String CLOUD_FILE_ISDIR = "dir";//是否是文件夹
	public static final String CLOUD_FILE_PERMISSION = "check_permission";//检查权限
	public static final String CLOUD_FILE_HASH = "hash";//文件hash
	public static final String CLOUD_FILE_FILEHASH = "filehash";//文件fid
	public static final String CLOUD_FILE_OPERATE_TYPE = "type";//操作类型

	public static final String PARAMS_KEY_CALENDAR_PERMISSION = "params_key_calendar_permission";
	public static final String PARAMS_KEY_SEND_FILE_PERMISSION = "params_key_send_file_permission";
	public static final String PARAMS_KEY_EARPHONE_MODE = "params_key_earphone_mode";
	public static final String PARAMS_KEY_YUNKU_PERMISSION = "params_key_yunku_permission";
}
