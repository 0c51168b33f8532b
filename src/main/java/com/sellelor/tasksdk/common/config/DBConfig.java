/*
 * Defines, as string constants, the schema of a task database written in SQLite syntax: one name
 * constant per table and column, CREATE TABLE statements built by joining those names, and a list
 * of CREATE INDEX statements. USER_DB_INIT_SQL gathers twenty table statements and
 * USER_DB_INDEX_INIT_SQL twenty-two index statements. Each index targets a table from the first
 * list, so the table statements must run before the index statements. Most tables share
 * bookkeeping columns: a text uid or numeric internal_id key, is_deleted, update_time, action_type
 * and sync_state. The standalone *_TABLE_SQL strings are either placed into the init list by
 * reference or spell out the same SQL text as an inline entry there.
 */
package com.sellelor.tasksdk.common.config;

/**
 * Every member is a public static final constant, and every String here is built only from
 * literals and other constants. Java inlines such compile-time constants into the classes that
 * read them, so those classes must be recompiled after a value changes. The two arrays are not
 * constants in that sense and are read at run time.
 */
public class DBConfig {

	//数据库版本
	public static final int USER_DB_VERSION = 56;
	
	//user db
	public static final String USER_DB_SUFFIX = "_ts.db";
	
	//folder
	public static final String FOLDER_TB_NAME = "folder";
	/**
	 * Folder keys: the DDL makes uid the primary key and internal_id a separate UNIQUE column.
	 * Neither has a default, so every insert must supply both.
	 */
	public static final String FOLDER_COL_INTERNAL_ID = "internal_id";
	public static final String FOLDER_COL_UID = "uid";
	public static final String FOLDER_COL_NAME = "folder_name";
	/**
	 * folder_type is declared BIGINT NOT NULL with no default, so an insert that omits it fails.
	 */
	public static final String FOLDER_COL_TYPE = "folder_type";
	public static final String FOLDER_COL_CREATOR_ID = "creator_id";
	public static final String FOLDER_COL_SITE_ID = "site_id";
	public static final String FOLDER_COL_ORDER_NUM = "order_num";
	/**
	 * Declared INT with default 0 in the folder table, while manifest and smart_manifest give
	 * their is_system_default columns different types and defaults.
	 */
	public static final String FOLDER_COL_DEFAULT = "is_system_default";
	public static final String FOLDER_COL_DELETED = "is_deleted";
	public static final String FOLDER_COL_CREATE_TIME = "create_time";
	/**
	 * In the folder DDL this is the only update_time column without NOT NULL, so folder rows may
	 * store NULL here, unlike the other tables.
	 */
	public static final String FOLDER_COL_UP_TIME = "update_time";
	/**
	 * action_type and sync_state default to 0 in every table that declares them. The schema stores
	 * them as plain integers and puts no range check on them.
	 */
	public static final String FOLDER_COL_ACTION = "action_type";
	public static final String FOLDER_COL_SYNC_STATE = "sync_state";
	
	//manifest
	public static final String MF_TB_NAME = "manifest";
	/**
	 * Manifest keys follow the folder pattern: uid is the primary key and internal_id is UNIQUE.
	 * The manifest DDL also adds an mf_avatar column that has no constant here and appears only as
	 * a literal inside the statement.
	 */
	public static final String MF_COL_INTERNAL_ID = "internal_id";
	public static final String MF_COL_UID = "uid";
	public static final String MF_COL_NAME = "mf_name";
	/**
	 * mf_type and relation_type both default to 1, not 0, so a row inserted without them reads
	 * back 1.
	 */
	public static final String MF_COL_TYPE = "mf_type";
	public static final String MF_COL_RELATION_TYPE = "relation_type";
	public static final String MF_COL_CREATOR_ID = "creator_id";
	public static final String MF_COL_SITE_ID = "site_id";
	/**
	 * In SQLite, BOOLEAN columns such as is_shared take numeric affinity and are stored as
	 * integers. DEFAULT (0) therefore stores 0, and any nonzero integer written by callers is kept
	 * as it is.
	 */
	public static final String MF_COL_SHARED = "is_shared";
	public static final String MF_COL_DELETED = "is_deleted";
	public static final String MF_COL_SYSTEM_DEFAULT = "is_system_default";
	public static final String MF_COL_CREATE_TIME = "create_time";
	public static final String MF_COL_UP_TIME = "update_time";
	public static final String MF_COL_ACTION = "action_type";
	public static final String MF_COL_SYNC_STATE = "sync_state";
	/**
	 * is_archived, manager_id, task_order_by and complete_count all default to 0 in the manifest
	 * DDL, so an insert may leave them out.
	 */
	public static final String MF_COL_IS_ARCHIVED = "is_archived";
	public static final String MF_COL_MANAGER_ID= "manager_id";
	public static final String MF_COL_COMPLETE_COUNT = "complete_count";
	public static final String MF_COL_TASK_ORDERBY = "task_order_by";
	
	//smart_manifest
	public static final String SMART_MF_TB_NAME = "smart_manifest";
	/**
	 * smart_manifest reuses uid/internal_id keying, but its own name and avatar columns carry an
	 * smf_ prefix rather than mf_.
	 */
	public static final String SMART_MF_COL_INTERNAL_ID = "internal_id";
	public static final String SMART_MF_COL_UID = "uid";
	public static final String SMART_MF_COL_NAME = "smf_name";
	public static final String SMART_MF_COL_AVATAR = "smf_avatar";
	public static final String SMART_MF_COL_TYPE = "smf_type";
	/**
	 * version is an INT defaulting to 0. Nothing in the DDL ties it to USER_DB_VERSION.
	 */
	public static final String SMART_MF_COL_VERSION = "version";
	/**
	 * order_num is BIGINT NOT NULL with no default here, unlike the folder and task order columns,
	 * so inserts must set it.
	 */
	public static final String SMART_MF_COL_ORDER_NUM = "order_num";
	public static final String SMART_MF_COL_SITE_ID = "site_id";
	public static final String SMART_MF_COL_CREATOR_ID = "creator_id";
	public static final String SMART_MF_COL_DELETED = "is_deleted";
	/**
	 * filter_rule is declared VARCHAR(4096) NOT NULL without a default. SQLite does not enforce
	 * the 4096 length, so longer text is still stored.
	 */
	public static final String SMART_MF_COL_FILTER_RULE = "filter_rule";
	public static final String SMART_MF_COL_SYSTEM_DEFAULT = "is_system_default";
	public static final String SMART_MF_COL_UP_TIME = "update_time";
	public static final String SMART_MF_COL_CREATE_TIME = "create_time";
	public static final String SMART_MF_COL_ACTION = "action_type";
	public static final String SMART_MF_COL_SYNC_STATE = "sync_state";
	/**
	 * can_create_task and can_show_complete are INT columns defaulting to 0, not BOOLEAN as in
	 * most other tables.
	 */
	public static final String SMART_MF_COL_CAN_CREATE_TASK = "can_create_task";
	public static final String SMART_MF_COL_CAN_SHOW_COMPLETE = "can_show_complete";
	
	//task
	public static final String TASK_TB_NAME = "task";
	/**
	 * Task keys: uid is the primary key and internal_id is UNIQUE. The index list also builds a
	 * unique index on internal_id.
	 */
	public static final String TASK_COL_INTERNAL_ID = "internal_id";
	public static final String TASK_COL_UID = "uid";
	public static final String TASK_COL_NAME = "task_name";
	public static final String TASK_COL_DESC = "task_desc";
	/**
	 * mf_id defaults to 0, so a task inserted without a manifest id stores 0. The task table gets
	 * a non-unique index on this column.
	 */
	public static final String TASK_COL_MF_ID = "mf_id";
	public static final String TASK_COL_CREATOR_ID = "creator_id";
	public static final String TASK_COL_SITE_ID = "site_id";
	/**
	 * executor_id, order_num and end_time all default to 0, and each has its own index in
	 * USER_DB_INDEX_INIT_SQL.
	 */
	public static final String TASK_COL_EXECUTOR_ID = "executor_id";
	public static final String TASK_COL_ORDER_NUM = "order_num";
	public static final String TASK_COL_END_TIME = "end_time";
	public static final String TASK_COL_IS_EXIST_COMMENT = "is_exist_comment";
	public static final String TASK_COL_IS_EXIST_ATTACH = "is_exist_attach";
	public static final String TASK_COL_IS_STAR = "is_star";
	/**
	 * is_complete, is_star and the exist flags are BOOLEAN columns defaulting to 0. The task DDL
	 * gives task_name VARCHAR(1024) and task_desc VARCHAR(4096), and SQLite does not enforce
	 * either length.
	 */
	public static final String TASK_COL_IS_COMPLETE = "is_complete";
	public static final String TASK_COL_DELETED = "is_deleted";
	/**
	 * complete_uid and complete_time default to 0, so a task that was never completed reads 0 in
	 * both.
	 */
	public static final String TASK_COL_COMPLETE_UID = "complete_uid";
	public static final String TASK_COL_COMPLETE_TIME = "complete_time";
	public static final String TASK_COL_IS_ARCHIVED = "is_archived";
	public static final String TASK_COL_CREATE_TIME= "create_time";
	public static final String TASK_COL_UP_TIME= "update_time";
	/**
	 * complete_pct is an INTEGER defaulting to 0. The schema puts no bound on it, so any range
	 * rule lives in the code that writes it.
	 */
	public static final String TASK_COL_COMPLETE_PERCENT= "complete_pct";
	/**
	 * no_send_msg is a BOOLEAN defaulting to 0 in every table that declares it.
	 */
	public static final String TASK_COL_NO_SEND_MSG = "no_send_msg";
	public static final String TASK_COL_ACTION = "action_type";
	public static final String TASK_COL_SYNC_STATE = "sync_state";
	
	//task_relevance
	public static final String TASKRELEVANCE_TB_NAME = "task_relevance";
	/**
	 * task_relevance is keyed by uid, with internal_id UNIQUE. In the DDL, internal_id is declared
	 * INTEGER here rather than BIGINT, which SQLite treats with the same integer affinity.
	 */
	public static final String TASKRELEVANCE_COL_INTERNAL_ID = "internal_id";
	public static final String TASKRELEVANCE_COL_UID = "uid";
	/**
	 * from_data_type defaults to 5, the only table column in this schema whose default is 5 apart
	 * from inbox_rule.creator_id.
	 */
	public static final String TASKRELEVANCE_COL_FROM_DATA_TYPE = "from_data_type";
	/**
	 * from_tid and to_tid default to 0, while from_mf_id and to_mf_id have no default and must be
	 * given on every insert.
	 */
	public static final String TASKRELEVANCE_COL_FROM_TID = "from_tid";
	public static final String TASKRELEVANCE_COL_FROM_MF_ID = "from_mf_id";
	public static final String TASKRELEVANCE_COL_TO_TID = "to_tid";
	public static final String TASKRELEVANCE_COL_TO_MF_ID = "to_mf_id";
	public static final String TASKRELEVANCE_COL_DELETED = "is_deleted";
	public static final String TASKRELEVANCE_COL_RELATION_TYPE = "relation_type";
	public static final String TASKRELEVANCE_COL_CREATE_TIME= "create_time";
	public static final String TASKRELEVANCE_COL_NO_SEND_MSG = "no_send_msg";
	public static final String TASKRELEVANCE_COL_UP_TIME= "update_time";
	public static final String TASKRELEVANCE_COL_ACTION = "action_type";
	public static final String TASKRELEVANCE_COL_SYNC_STATE = "sync_state";
	
	//inbox_rule
	public static final String INBOXRULE_TB_NAME = "inbox_rule";
	/**
	 * inbox_rule follows the uid-primary-key, internal_id-unique pattern of the other synced
	 * tables.
	 */
	public static final String INBOXRULE_COL_INTERNAL_ID = "internal_id";
	public static final String INBOXRULE_COL_UID = "uid";
	/**
	 * In the inbox_rule DDL, creator_id is INT NOT NULL DEFAULT (5), so an insert that omits it
	 * stores 5 rather than 0.
	 */
	public static final String INBOXRULE_COL_CREATOR_ID = "creator_id";
	public static final String INBOXRULE_COL_FROM_MANAGER_ID = "from_manager_id";
	/**
	 * target_folder_id is BIGINT NOT NULL with no default, while from_manager_id defaults to 0.
	 */
	public static final String INBOXRULE_COL_TARGET_FOLDER_ID = "target_folder_id";
	/**
	 * is_apply_now is a BOOLEAN defaulting to 0.
	 */
	public static final String INBOXRULE_COL_APPLY_NOW = "is_apply_now";
	public static final String INBOXRULE_COL_DELETED = "is_deleted";
	public static final String INBOXRULE_COL_CREATE_TIME= "create_time";
	public static final String INBOXRULE_COL_NO_SEND_MSG = "no_send_msg";
	public static final String INBOXRULE_COL_UP_TIME= "update_time";
	public static final String INBOXRULE_COL_ACTION = "action_type";
	public static final String INBOXRULE_COL_SYNC_STATE = "sync_state";
	
	//mf_third
	public static final String MF_THIRD_TB_NAME = "mf_third";
	/**
	 * mf_third is keyed by uid, with internal_id UNIQUE.
	 */
	public static final String MF_THIRD_COL_INTERNAL_ID = "internal_id";
	public static final String MF_THIRD_COL_UID = "uid";
	/**
	 * mf_id, third_type and third_id are all INTEGER NOT NULL without defaults, so each insert
	 * must provide all three.
	 */
	public static final String MF_THIRD_COL_MF_ID = "mf_id";
	public static final String MF_THIRD_COL_THIRD_TYPE = "third_type";
	public static final String MF_THIRD_COL_THIRD_ID = "third_id";
	public static final String MF_THIRD_COL_DELETED = "is_deleted";
	public static final String MF_THIRD_COL_NO_SEND_MSG = "no_send_msg";
	public static final String MF_THIRD_COL_UP_TIME= "update_time";
	public static final String MF_THIRD_COL_ACTION = "action_type";
	public static final String MF_THIRD_COL_SYNC_STATE = "sync_state";
	
	//subtask
	public static final String SUBTASK_TB_NAME = "sub_task";
	/**
	 * sub_task is keyed by uid, with internal_id UNIQUE. The index list adds a unique index on
	 * internal_id and a plain index on task_id.
	 */
	public static final String SUBTASK_COL_INTERNAL_ID = "internal_id";
	public static final String SUBTASK_COL_UID = "uid";
	public static final String SUBTASK_COL_NAME = "subtask_name";
	/**
	 * task_id is BIGINT NOT NULL with no default, so a subtask row always names its task.
	 */
	public static final String SUBTASK_COL_TASK_ID = "task_id";
	public static final String SUBTASK_COL_EXECUTOR_ID = "executor_id";
	public static final String SUBTASK_COL_END_TIME = "end_time";
	/**
	 * Unlike task, sub_task declares is_complete and is_deleted as INT rather than BOOLEAN. Both
	 * still default to 0 and hold integers.
	 */
	public static final String SUBTASK_COL_IS_COMPLETE = "is_complete";
	public static final String SUBTASK_COL_DELETED = "is_deleted";
	public static final String SUBTASK_COL_CREATE_TIME= "create_time";
	public static final String SUBTASK_COL_NO_SEND_MSG = "no_send_msg";
	public static final String SUBTASK_COL_COMPLETE_TIME = "complete_time";
	public static final String SUBTASK_COL_UP_TIME = "update_time";
	public static final String SUBTASK_COL_ACTION = "action_type";
	public static final String SUBTASK_COL_SYNC_STATE = "sync_state";
	
	//attach
	public static final String ATTACH_TB_NAME = "attach";
	/**
	 * attach is keyed by uid, with internal_id UNIQUE. Indexes cover internal_id (unique) and
	 * task_id.
	 */
	public static final String ATTACH_COL_INTERNAL_ID = "internal_id";
	public static final String ATTACH_COL_UID = "uid";
	/**
	 * file_name is VARCHAR(100), file_url VARCHAR(4096) and file_suffix VARCHAR(50), but SQLite
	 * stores longer strings anyway because declared lengths are not enforced.
	 */
	public static final String ATTACH_COL_NAME = "file_name";
	public static final String ATTACH_COL_THUMB = "file_thumb";
	/**
	 * file_thumb_type is TINYINT(3), which SQLite maps to integer affinity, and it defaults to 0.
	 */
	public static final String ATTACH_COL_THUMB_TYPE = "file_thumb_type";
	public static final String ATTACH_COL_CONTENT_TYPE = "content_type";
	public static final String ATTACH_COL_URL = "file_url";
	public static final String ATTACH_COL_SIZE = "file_size";
	/**
	 * file_type is INT NOT NULL with no default, so inserts must set it.
	 */
	public static final String ATTACH_COL_TYPE = "file_type";
	public static final String ATTACH_COL_SUFFIX = "file_suffix";
	/**
	 * The creator constants map to the columns file_owner and file_owner_name, not creator_id.
	 * Queries must use these constants and not the shared creator_id spelling.
	 */
	public static final String ATTACH_COL_CREATOR_ID = "file_owner";
	public static final String ATTACH_COL_CREATOR_NAME = "file_owner_name";
	/**
	 * file_duration is INT defaulting to 0.
	 */
	public static final String ATTACH_COL_DURATION = "file_duration";
	public static final String ATTACH_COL_TASK_ID = "task_id";
	public static final String ATTACH_COL_DELETED = "is_deleted";
	/**
	 * is_temp is a BOOLEAN defaulting to 0.
	 */
	public static final String ATTACH_COL_TEMP = "is_temp";
	public static final String ATTACH_COL_UP_TIME = "update_time";
	public static final String ATTACH_COL_CREATE_TIME= "create_time";
	public static final String ATTACH_COL_ACTION = "action_type";
	public static final String ATTACH_COL_SYNC_STATE = "sync_state";
	
	//tag
	public static final String TAG_TB_NAME = "tag";
	/**
	 * tag is keyed by uid, with UNIQUE constraints on both internal_id and tag_name.
	 */
	public static final String TAG_COL_INTERNAL_ID = "internal_id";
	public static final String TAG_COL_UID = "uid";
	/**
	 * tag_name is UNIQUE over the whole table and not per site_id. For example, inserting "urgent"
	 * for site 1 and then "urgent" for site 2 fails on the second insert.
	 */
	public static final String TAG_COL_NAME = "tag_name";
	public static final String TAG_COL_SITE_ID = "site_id";
	/**
	 * frequency is BIGINT NOT NULL with no default, so a new tag must carry an explicit count.
	 */
	public static final String TAG_COL_FREQUENCY = "frequency";
	public static final String TAG_COL_UP_TIME = "update_time";
	public static final String TAG_COL_ACTION = "action_type";
	public static final String TAG_COL_SYNC_STATE = "sync_state";
	
	//user_setting
	public static final String USET_TB_NAME = "user_settings";
	/**
	 * user_settings uses internal_id as its primary key and has no uid column, unlike the other
	 * synced tables.
	 */
	public static final String USET_COL_INTERNAL_ID = "internal_id";
	/**
	 * The triple (user_id, category, key_name) is UNIQUE. Writing user 3, category "ui", key
	 * "theme" twice conflicts, while the same key under category "sync" does not.
	 */
	public static final String USET_COL_USER_ID = "user_id";
	public static final String USET_COL_CATEGORY = "category";
	public static final String USET_COL_KEY_NAME = "key_name";
	/**
	 * key_value is always stored as text up to a declared 1024 characters, and value_type (default
	 * 0) records the type separately.
	 */
	public static final String USET_COL_KEY_VALUE = "key_value";
	public static final String USET_COL_VALUE_TYPE = "value_type";
	public static final String USET_COL_UP_TIME = "update_time";
	public static final String USET_COL_ACTION = "action_type";
	public static final String USET_COL_SYNC_STATE = "sync_state";
	
	//member
	public static final String MEMBER_TB_NAME = "member";
	/**
	 * member is keyed by user_id alone. Because the column is declared BIGINT rather than exactly
	 * INTEGER, SQLite keeps it as an ordinary key column, not an alias of the rowid.
	 */
	public static final String MEMBER_COL_USER_ID = "user_id";
	/**
	 * user_account and user_name are bare VARCHAR NOT NULL with no length. The remaining contact
	 * fields are nullable.
	 */
	public static final String MEMBER_COL_USER_ACCOUNT = "user_account";
	public static final String MEMBER_COL_USER_NAME = "user_name";
	/**
	 * site_id is INTEGER NOT NULL DEFAULT 0 here, where most other tables declare site_id as
	 * BIGINT.
	 */
	public static final String MEMBER_COL_SITE_ID = "site_id";
	public static final String MEMBER_COL_AVATAR_URL = "avatar_url";
	public static final String MEMBER_COL_MOBILE = "mobile";
	public static final String MEMBER_COL_EMAIL = "email";
	public static final String MEMBER_COL_CUSTOM_CODE = "custom_code";
	public static final String MEMBER_COL_NAME_PINYIN = "name_pinyin";
	public static final String MEMBER_COL_DEPT_NAME = "dept_name";
	public static final String MEMBER_COL_POSITION = "position";
	
	//mf_mem_relation
	public static final String MFMEM_TB_NAME = "mf_mem_relation";
	/**
	 * mf_mem_relation uses internal_id as its primary key, with a default of 0. Two inserts that
	 * both omit it would both try to use key 0, and the second would fail.
	 */
	public static final String MFMEM_COL_INTERNAL_ID = "internal_id";
	/**
	 * mf_id and member_id together are UNIQUE, so one member has at most one relation row per
	 * manifest. Both default to 0.
	 */
	public static final String MFMEM_COL_MF_ID = "mf_id";
	public static final String MFMEM_COL_MEM_ID = "member_id";
	/**
	 * mem_state, is_disturb and new_flag are BOOLEAN columns defaulting to 0.
	 */
	public static final String MFMEM_COL_MEM_STATE = "mem_state";
	public static final String MFMEM_COL_IS_DISTURB = "is_disturb";
	/**
	 * folder_id defaults to 0 and has its own non-unique index.
	 */
	public static final String MFMEM_COL_FOLDER_ID = "folder_id";
	public static final String MFMEM_COL_ORDER_NUM = "order_num";
	public static final String MFMEM_COL_NEW_FLAG = "new_flag";
	public static final String MFMEM_COL_DELETED = "is_deleted";
	public static final String MFMEM_COL_UP_TIME = "update_time";
	public static final String MFMEM_COL_ACTION = "action_type";
	public static final String MFMEM_COL_SYNC_STATE = "sync_state";
	
	//notify_msg
	public static final String NOTIFY_TB_NAME = "notify_msg";
	/**
	 * notify_msg is keyed by uid. Its internal_id carries a UNIQUE constraint with an ON CONFLICT
	 * FAIL clause, and the index list adds a unique index on internal_id too.
	 */
	public static final String NOTIFY_COL_INTERNAL_ID = "internal_id";
	public static final String NOTIFY_COL_UID = "uid";
	/**
	 * data_id is required. data_type, data_sub_type and data_sub_id default to 0, and data_id,
	 * data_type and create_time are indexed together in that order.
	 */
	public static final String NOTIFY_COL_DATA_ID = "data_id";
	public static final String NOTIFY_COL_DATA_TYPE = "data_type";
	public static final String NOTIFY_COL_DATA_SUB_TYPE = "data_sub_type";
	public static final String NOTIFY_COL_DATA_SUB_ID = "data_sub_id";
	/**
	 * msg_type is declared NOT NULL DEFAULT NULL. An insert that leaves it out receives NULL and
	 * fails the NOT NULL check, so every insert has to supply msg_type.
	 */
	public static final String NOTIFY_COL_MSG_TYPE = "msg_type";
	/**
	 * This constant maps to the column "action", which is separate from the action_type column
	 * that NOTIFY_COL_ACTION names.
	 */
	public static final String NOTIFY_COL_DATA_ACTION = "action";
	public static final String NOTIFY_COL_MF_ID = "mf_id";
	/**
	 * conv_id is INTEGER NOT NULL DEFAULT 0.
	 */
	public static final String NOTIFY_COL_CONV_ID = "conv_id";
	/**
	 * data_content is the one nullable body column, declared varchar(4096) with DEFAULT NULL.
	 */
	public static final String NOTIFY_COL_DATA_CONTENT = "data_content";
	public static final String NOTIFY_COL_DELETED = "is_deleted";
	public static final String NOTIFY_COL_MSG_STATE = "msg_state";
	public static final String NOTIFY_COL_CREATE_TIME= "create_time";
	public static final String NOTIFY_COL_UP_TIME= "update_time";
	/**
	 * unread_count defaults to -1, so a row inserted without a count reads -1 rather than 0.
	 */
	public static final String NOTIFY_COL_UNREAD_COUNT= "unread_count";
	/**
	 * The creator constants map to operate_user_id and operate_user_name. operate_user_id defaults
	 * to 0 and the name is nullable.
	 */
	public static final String NOTIFY_COL_CREATOR_ID = "operate_user_id";
	public static final String NOTIFY_COL_CREATOR_NAME = "operate_user_name";
	public static final String NOTIFY_COL_ACTION = "action_type";
	public static final String NOTIFY_COL_SYNC_STATE = "sync_state";
	
	//member_top
	public static final String MEMTOP_TB_NAME = "member_top";
	/**
	 * member_top uses internal_id as an INTEGER primary key. (user_id, member_id) is UNIQUE, and
	 * user_id, member_id, is_deleted and update_time are also indexed.
	 */
	public static final String MEMTOP_COL_INTERNAL_ID = "internal_id";
	public static final String MEMTOP_COL_USER_ID = "user_id";
	public static final String MEMTOP_COL_MEM_ID = "member_id";
	public static final String MEMTOP_COL_DELETED = "is_deleted";
	public static final String MEMTOP_COL_UP_TIME = "update_time";
	public static final String MEMTOP_COL_ACTION = "action_type";
	public static final String MEMTOP_COL_SYNC_STATE = "sync_state";
	
	//at_msg
	public static final String ATMSG_TB_NAME = "at_msg";
	/**
	 * seq is declared exactly INTEGER and is the sole primary key, so SQLite makes it an alias of
	 * the rowid. Inserting NULL there assigns the next rowid automatically.
	 */
	public static final String ATMSG_COL_SEQ = "seq";
	public static final String ATMSG_COL_FROM_ID = "from_id";
	/**
	 * to_id is TEXT(40), so it holds text, while from_id is an INTEGER.
	 */
	public static final String ATMSG_COL_TO_ID = "to_id";
	
	//task_attention
	public static final String TASKATTEN_TB_NAME = "task_attention";
	/**
	 * task_attention uses internal_id as an INTEGER primary key. (task_id, member_id) is UNIQUE,
	 * so a member can appear only once per task.
	 */
	public static final String TASKATTEN_COL_INTERNAL_ID = "internal_id";
	public static final String TASKATTEN_COL_TASK_ID = "task_id";
	public static final String TASKATTEN_COL_MEM_ID = "member_id";
	public static final String TASKATTEN_COL_DELETED = "is_deleted";
	public static final String TASKATTEN_COL_NO_SEND_MSG = "no_send_msg";
	public static final String TASKATTEN_COL_UP_TIME = "update_time";
	public static final String TASKATTEN_COL_ACTION = "action_type";
	public static final String TASKATTEN_COL_SYNC_STATE = "sync_state";
	
	//task_chat_draft
	public static final String TASKCHATDRAFT_TB_NAME = "task_chat_draft";
	/**
	 * task_chat_draft has task_id as both PRIMARY KEY and UNIQUE, so there is one draft row per
	 * task. Its content is TEXT NOT NULL.
	 */
	public static final String TASKCHATDRAFT_COL_TASK_ID = "task_id";
	/**
	 * The empty column is TINYINT(3) with default -1, so a row written without it reads -1.
	 */
	public static final String TASKCHATDRAFT_COL_EMPTY = "empty";
	public static final String TASKCHATDRAFT_COL_CONTENT = "content";
	
	//task_source
	public static final String TASK_SOURCE_TB_NAME = "task_source";
	/**
	 * task_source is keyed by uid. Its UNIQUE constraint spans internal_id together with task_id.
	 */
	public static final String TASK_SOURCE_COL_INTERNAL_ID = "internal_id";
	public static final String TASK_SOURCE_COL_UID = "uid";
	public static final String TASK_SOURCE_COL_TASK_ID = "task_id";
	public static final String TASK_SOURCE_COL_MF_ID = "mf_id";
	/**
	 * source_id and source_type, like task_id and mf_id, are INTEGER NOT NULL without defaults.
	 */
	public static final String TASK_SOURCE_COL_SOURCE_ID = "source_id";
	public static final String TASK_SOURCE_COL_SOURCE_TYPE= "source_type";
	public static final String TASK_SOURCE_COL_DELETED = "is_deleted";
	public static final String TASK_SOURCE_COL_NO_SEND_MSG = "no_send_msg";
	public static final String TASK_SOURCE_COL_UP_TIME = "update_time";
	public static final String TASK_SOURCE_COL_ACTION = "action_type";
	public static final String TASK_SOURCE_COL_SYNC_STATE = "sync_state";
	
	//sync
	public static final String SYNC_COL_ACTION = "action_type";
	public static final String SYNC_COL_CREATE_TIME = "create_time";
	public static final String SYNC_COL_CREATOR_ID = "creator_id";
	public static final String SYNC_COL_DEFAULT = "is_system_default";
	public static final String SYNC_COL_DELETED = "is_deleted";
	public static final String SYNC_COL_FOLDER_ID = "folder_id";
	public static final String SYNC_COL_FOLDER_NAME = "folder_name";
	public static final String SYNC_COL_FOLDER_TYPE = "folder_type";
	public static final String SYNC_COL_INBOX_RULE_APPLY_NOW = "is_apply_now";
	public static final String SYNC_COL_INBOX_RULE_FROM_MANAGER_ID = "from_manager_id";
	/**
	 * rule_id names no column in the inbox_rule DDL, which keys by uid and internal_id.
	 */
	public static final String SYNC_COL_INBOX_RULE_ID = "rule_id";
	public static final String SYNC_COL_INBOX_RULE_TARGET_FOLDER_ID = "target_folder_id";
	public static final String SYNC_COL_INTERNAL_ID = "internal_id";
	/**
	 * SYNC_COL_MF_ID and SYNC_COL_MF_THIRD_MF_ID both hold "mf_id", so the two constants are
	 * interchangeable wherever the string is what counts.
	 */
	public static final String SYNC_COL_MF_ID = "mf_id";
	/**
	 * mt_id names no column in the mf_third DDL.
	 */
	public static final String SYNC_COL_MF_THIRD_ID = "mt_id";
	public static final String SYNC_COL_MF_THIRD_MF_ID = "mf_id";
	public static final String SYNC_COL_MF_THIRD_THIRD_ID = "third_id";
	public static final String SYNC_COL_MF_THIRD_THIRD_TYPE = "third_type";
	public static final String SYNC_COL_NEW_FLAG = "new_flag";
	public static final String SYNC_COL_NO_SEND_MSG = "no_send_msg";
	public static final String SYNC_COL_ORDER_NUM = "order_num";
	public static final String SYNC_COL_SITE_ID = "site_id";
	public static final String SYNC_COL_SYNC_STATE = "sync_state";
	public static final String SYNC_COL_TASK_ID = "task_id";
	/**
	 * ts_id names no column in the task_source DDL.
	 */
	public static final String SYNC_COL_TASK_SOURCE_ID = "ts_id";
	public static final String SYNC_COL_TASK_SOURCE_SOURCE_ID = "source_id";
	public static final String SYNC_COL_TASK_SOURCE_SOURCE_TYPE = "source_type";
	public static final String SYNC_COL_UID = "uid";
	public static final String SYNC_COL_UP_TIME = "update_time";
	
	/**
	 * Creates folder only if it is absent, so running this on an existing database leaves the
	 * table unchanged even if its columns differ from this text. The matching indexes are in
	 * USER_DB_INDEX_INIT_SQL.
	 */
	public static final String FOLDER_TABLE_SQL = "CREATE TABLE IF NOT EXISTS folder ("
			+ FOLDER_COL_UID + " VARCHAR (64) NOT NULL, "
			+ FOLDER_COL_INTERNAL_ID + " BIGINT NOT NULL, "
			+ FOLDER_COL_NAME + " VARCHAR (256) NOT NULL, "
			+ FOLDER_COL_TYPE + " BIGINT NOT NULL, "
			+ FOLDER_COL_CREATOR_ID + " BIGINT NOT NULL, "
			+ FOLDER_COL_SITE_ID + " BIGINT NOT NULL, "
			+ FOLDER_COL_ORDER_NUM + " BIGINT NOT NULL DEFAULT (0), "
			+ FOLDER_COL_DEFAULT + " INT NOT NULL DEFAULT (0), "
			+ FOLDER_COL_DELETED + " BOOLEAN NOT NULL DEFAULT (0), "
			+ FOLDER_COL_CREATE_TIME + " BIGINT NOT NULL, "
			+ FOLDER_COL_UP_TIME + " BIGINT, "
			+ FOLDER_COL_ACTION + " INTEGER NOT NULL DEFAULT (0), "
			+ FOLDER_COL_SYNC_STATE + " INT NOT NULL DEFAULT (0), "
			+ "PRIMARY KEY (" + FOLDER_COL_UID + "), "
			+ "CONSTRAINT uk_folder_fid UNIQUE (" + FOLDER_COL_INTERNAL_ID + " ASC)"
			+ ")";	
	
	/**
	 * Uses plain CREATE TABLE without IF NOT EXISTS, so running it when task_chat_draft already
	 * exists raises a "table already exists" error.
	 */
	public static final String TASK_CHAT_DRAFT_TABLE_SQL = "CREATE TABLE " + TASKCHATDRAFT_TB_NAME + " (" +
		TASKCHATDRAFT_COL_TASK_ID + " varchar(64) NOT NULL," +
		TASKCHATDRAFT_COL_EMPTY + " TINYINT(3) NOT NULL DEFAULT -1," +
		TASKCHATDRAFT_COL_CONTENT + " TEXT NOT NULL," +
		"PRIMARY KEY (" + TASKCHATDRAFT_COL_TASK_ID + ")," +
		"CONSTRAINT uk_tt_tid UNIQUE (" + TASKCHATDRAFT_COL_TASK_ID + ")" +
		")";
	
	/**
	 * Also a plain CREATE TABLE, so running it a second time fails. The internal_id UNIQUE
	 * constraint gets SQLite's automatic index, and the index list adds none for this table.
	 */
	public static final String TASK_RELEVANCE_TABLE_SQL = "CREATE TABLE " + TASKRELEVANCE_TB_NAME + " ("
		+ TASKRELEVANCE_COL_UID + " varchar(64) NOT NULL,"
		+ TASKRELEVANCE_COL_INTERNAL_ID + " INTEGER NOT NULL,"
		+ TASKRELEVANCE_COL_FROM_DATA_TYPE + " INT NOT NULL DEFAULT (5),"
		+ TASKRELEVANCE_COL_FROM_TID + " BIGINT NOT NULL DEFAULT (0),"
		+ TASKRELEVANCE_COL_FROM_MF_ID + " BIGINT NOT NULL,"
		+ TASKRELEVANCE_COL_TO_TID + " BIGINT NOT NULL DEFAULT (0),"
		+ TASKRELEVANCE_COL_TO_MF_ID + " BIGINT NOT NULL,"
		+ TASKRELEVANCE_COL_DELETED + " BOOLEAN NOT NULL DEFAULT (0),"
		+ TASKRELEVANCE_COL_RELATION_TYPE + "  TINYINT(3) NOT NULL DEFAULT 0,"
		+ TASKRELEVANCE_COL_CREATE_TIME + "  BIGINT(20) NOT NULL,"
		+ TASKRELEVANCE_COL_UP_TIME + "  BIGINT(20) NOT NULL DEFAULT 0,"
		+ TASKRELEVANCE_COL_NO_SEND_MSG + " BOOLEAN NOT NULL DEFAULT (0),"
		+ TASKRELEVANCE_COL_ACTION + "  TINYINT(3) NOT NULL DEFAULT 0,"
		+ TASKRELEVANCE_COL_SYNC_STATE + "  TINYINT(3) NOT NULL DEFAULT 0,"
		+ "PRIMARY KEY (" + TASKRELEVANCE_COL_UID + ")," 
		+ "CONSTRAINT uk_relevance UNIQUE (" + TASKRELEVANCE_COL_INTERNAL_ID + " ASC)"
		+ ")";
	
	/**
	 * Plain CREATE TABLE, so it must run only once per database. The DDL defaults creator_id to 5
	 * and from_manager_id to 0.
	 */
	public static final String INBOXRULE_TABLE_SQL = "CREATE TABLE " + INBOXRULE_TB_NAME + " ("
		+ INBOXRULE_COL_UID + " varchar(64) NOT NULL,"
		+ INBOXRULE_COL_INTERNAL_ID + " INTEGER NOT NULL,"
		+ INBOXRULE_COL_CREATOR_ID + " INT NOT NULL DEFAULT (5),"
		+ INBOXRULE_COL_FROM_MANAGER_ID + " BIGINT NOT NULL DEFAULT (0),"
		+ INBOXRULE_COL_TARGET_FOLDER_ID + " BIGINT NOT NULL,"
		+ INBOXRULE_COL_APPLY_NOW + " BOOLEAN NOT NULL DEFAULT (0),"
		+ INBOXRULE_COL_DELETED + " BOOLEAN NOT NULL DEFAULT (0),"
		+ INBOXRULE_COL_CREATE_TIME + "  BIGINT(20) NOT NULL,"
		+ INBOXRULE_COL_UP_TIME + "  BIGINT(20) NOT NULL DEFAULT 0,"
		+ INBOXRULE_COL_NO_SEND_MSG + " BOOLEAN NOT NULL DEFAULT (0),"
		+ INBOXRULE_COL_ACTION + " TINYINT(3) NOT NULL DEFAULT 0,"
		+ INBOXRULE_COL_SYNC_STATE + " TINYINT(3) NOT NULL DEFAULT 0,"
		+ "PRIMARY KEY (" + INBOXRULE_COL_UID + "), "  
		+ "CONSTRAINT uk_inboxrule UNIQUE (" + INBOXRULE_COL_INTERNAL_ID + " ASC)"
		+ ")";
	
	/**
	 * Plain CREATE TABLE with uid as the primary key and internal_id UNIQUE. Every integer data
	 * column must be supplied.
	 */
	public static final String MF_THIRD_TABLE_SQL = "CREATE TABLE " + MF_THIRD_TB_NAME + " ("
		+ MF_THIRD_COL_UID + " varchar(64) NOT NULL,"
		+ MF_THIRD_COL_INTERNAL_ID + " INTEGER NOT NULL,"
		+ MF_THIRD_COL_MF_ID + " INTEGER NOT NULL,"
		+ MF_THIRD_COL_THIRD_TYPE + " INTEGER NOT NULL,"
		+ MF_THIRD_COL_THIRD_ID + " INTEGER NOT NULL,"
		+ MF_THIRD_COL_DELETED + " BOOLEAN NOT NULL DEFAULT (0),"
		+ MF_THIRD_COL_UP_TIME + "  BIGINT(20) NOT NULL DEFAULT 0,"
		+ MF_THIRD_COL_NO_SEND_MSG + " BOOLEAN NOT NULL DEFAULT (0),"
		+ MF_THIRD_COL_ACTION + " TINYINT(3) NOT NULL DEFAULT 0,"
		+ MF_THIRD_COL_SYNC_STATE + " TINYINT(3) NOT NULL DEFAULT 0,"
		+ "PRIMARY KEY (" + MF_THIRD_COL_UID + "), "  
		+ "CONSTRAINT uk_mfthird UNIQUE (" + MF_THIRD_COL_INTERNAL_ID + " ASC)"
		+ ")";
	
	/**
	 * The UNIQUE constraint covers (internal_id, task_id), so internal_id alone may repeat. For
	 * example, rows (7, 100) and (7, 101) are both accepted, and a second (7, 100) is rejected.
	 */
	public static final String TASK_SOURCE_TABLE_SQL = "CREATE TABLE " + TASK_SOURCE_TB_NAME + " ("
		+ TASK_SOURCE_COL_UID + " varchar(64) NOT NULL,"
		+ TASK_SOURCE_COL_INTERNAL_ID + " INTEGER NOT NULL,"
		+ TASK_SOURCE_COL_TASK_ID + " INTEGER NOT NULL,"
		+ TASK_SOURCE_COL_MF_ID + " INTEGER NOT NULL,"
		+ TASK_SOURCE_COL_SOURCE_ID + " INTEGER NOT NULL,"
		+ TASK_SOURCE_COL_SOURCE_TYPE + " INTEGER NOT NULL,"
		+ TASK_SOURCE_COL_DELETED + " BOOLEAN NOT NULL DEFAULT (0),"
		+ TASK_SOURCE_COL_UP_TIME + "  BIGINT(20) NOT NULL DEFAULT 0,"
		+ TASK_SOURCE_COL_NO_SEND_MSG + " BOOLEAN NOT NULL DEFAULT (0),"
		+ TASK_SOURCE_COL_ACTION + " TINYINT(3) NOT NULL DEFAULT 0,"
		+ TASK_SOURCE_COL_SYNC_STATE + " TINYINT(3) NOT NULL DEFAULT 0,"
		+ "PRIMARY KEY (" + TASK_SOURCE_COL_UID + "), "  
		+ "CONSTRAINT uk_tasksource UNIQUE (" + TASK_SOURCE_COL_INTERNAL_ID + " ASC, " + TASK_SOURCE_COL_TASK_ID + " ASC)"
		+ ")";
	
	/**
	 * The twenty statements run in array order. Folder comes first, then the tables written
	 * inline, then the five standalone constants. Those five are declared above the array, and
	 * moving one below it would turn the simple-name reference into an illegal forward reference.
	 * The inline entries produce the same text as the standalone constants further down, but they
	 * are separate literals, so a column change must be made in both copies. Entries after
	 * task_attention have no IF NOT EXISTS, so rerunning the array on a database that already has
	 * those tables throws.
	 */
	public static final String[] USER_DB_INIT_SQL = {
			
		FOLDER_TABLE_SQL,
		
		"CREATE TABLE IF NOT EXISTS manifest ("
			+ MF_COL_UID + " VARCHAR (64) NOT NULL, "
			+ MF_COL_INTERNAL_ID + " BIGINT NOT NULL, "
			+ MF_COL_NAME + " VARCHAR (256) NOT NULL, "
			+ "mf_avatar VARCHAR (256), "
			+ MF_COL_CREATOR_ID + " BIGINT NOT NULL, "
			+ MF_COL_SITE_ID + " BIGINT NOT NULL, "
			+ MF_COL_SHARED + " BOOLEAN NOT NULL DEFAULT (0), "
			+ MF_COL_DELETED + " BOOLEAN NOT NULL DEFAULT (0), "
			+ MF_COL_SYSTEM_DEFAULT + " BOOLEAN NOT NULL DEFAULT (0), "
			+ MF_COL_TYPE + " INTEGER NOT NULL DEFAULT (1), "
			+ MF_COL_RELATION_TYPE + " INTEGER NOT NULL DEFAULT (1), "
			+ MF_COL_IS_ARCHIVED + " INTEGER NOT NULL DEFAULT(0), "
			+ MF_COL_MANAGER_ID + " BIGINT NOT NULL DEFAULT(0), "
			+ MF_COL_TASK_ORDERBY + " INTEGER NOT NULL DEFAULT(0),"
			+ MF_COL_COMPLETE_COUNT + " BIGINT NOT NULL DEFAULT(0), "
			+ MF_COL_CREATE_TIME + " BIGINT NOT NULL, "
			+ MF_COL_UP_TIME + " BIGINT NOT NULL, "
			+ MF_COL_ACTION + " INTEGER NOT NULL DEFAULT 0, "
			+ MF_COL_SYNC_STATE + " INTEGER NOT NULL DEFAULT (0),"
			+ "PRIMARY KEY (" + MF_COL_UID + "), "
			+ "CONSTRAINT uk_mf_mfid UNIQUE (" + MF_COL_INTERNAL_ID + " ASC)"
			+ ")",
			
		"CREATE TABLE IF NOT EXISTS task ("
			+ TASK_COL_UID + " VARCHAR (64) NOT NULL, "
			+ TASK_COL_INTERNAL_ID + " BIGINT NOT NULL, "
			+ TASK_COL_NAME + " VARCHAR (1024) NOT NULL, "
			+ TASK_COL_DESC + " VARCHAR (4096), "
			+ TASK_COL_MF_ID + " BIGINT NOT NULL DEFAULT (0), "
			+ TASK_COL_CREATOR_ID + " BIGINT NOT NULL, "
			+ TASK_COL_SITE_ID + " BIGINT NOT NULL, "
			+ TASK_COL_EXECUTOR_ID + " BIGINT NOT NULL DEFAULT (0), "
			+ TASK_COL_ORDER_NUM + " BIGINT NOT NULL DEFAULT (0), "
			+ TASK_COL_END_TIME + " BIGINT NOT NULL DEFAULT (0), "
			+ TASK_COL_IS_EXIST_COMMENT + " BOOLEAN NOT NULL DEFAULT (0), "
			+ TASK_COL_IS_EXIST_ATTACH + " BOOLEAN NOT NULL DEFAULT (0), "
			+ TASK_COL_IS_STAR + " BOOLEAN NOT NULL DEFAULT (0), "
			+ TASK_COL_IS_COMPLETE + " BOOLEAN NOT NULL DEFAULT (0),"
			+ TASK_COL_DELETED + " BOOLEAN NOT NULL DEFAULT (0), "
			+ TASK_COL_COMPLETE_UID + " BIGINT NOT NULL DEFAULT (0), "
			+ TASK_COL_COMPLETE_TIME + " BIGINT NOT NULL DEFAULT (0), "
			+ TASK_COL_IS_ARCHIVED + " INTEGER NOT NULL DEFAULT(0), "
			+ TASK_COL_CREATE_TIME + " BIGINT NOT NULL, "
			+ TASK_COL_UP_TIME + " BIGINT NOT NULL, "
			+ TASK_COL_COMPLETE_PERCENT + " INTEGER NOT NULL DEFAULT(0), "
			+ TASK_COL_NO_SEND_MSG + " BOOLEAN NOT NULL DEFAULT (0),"
			+ TASK_COL_ACTION + " INTEGER NOT NULL DEFAULT 0, "
			+ TASK_COL_SYNC_STATE + " INTEGER NOT NULL DEFAULT (0), "
			+ "PRIMARY KEY (" + TASK_COL_UID + "), "
			+ "CONSTRAINT uk_task_taskid UNIQUE (" + TASK_COL_INTERNAL_ID + " ASC)"
			+ ")",
			
		"CREATE TABLE IF NOT EXISTS sub_task ("
			+ SUBTASK_COL_UID + " VARCHAR (64) NOT NULL, "
			+ SUBTASK_COL_INTERNAL_ID + " BIGINT NOT NULL, "
			+ SUBTASK_COL_NAME + " VARCHAR (256) NOT NULL, "
			+ SUBTASK_COL_TASK_ID + " BIGINT NOT NULL, "
			+ SUBTASK_COL_EXECUTOR_ID + " BIGINT NOT NULL DEFAULT (0), "
			+ SUBTASK_COL_END_TIME + " BIGINT NOT NULL DEFAULT (0), "
			+ SUBTASK_COL_IS_COMPLETE + " INT NOT NULL DEFAULT (0), "
			+ SUBTASK_COL_DELETED + " INT NOT NULL DEFAULT (0), "
			+ SUBTASK_COL_CREATE_TIME + " BIGINT NOT NULL, "
			+ SUBTASK_COL_COMPLETE_TIME + " BIGINT NOT NULL DEFAULT (0), "
			+ SUBTASK_COL_UP_TIME + " BIGINT NOT NULL, "
			+ SUBTASK_COL_NO_SEND_MSG + " BOOLEAN NOT NULL DEFAULT (0),"
			+ SUBTASK_COL_ACTION + " INTEGER NOT NULL DEFAULT 0, "
			+ SUBTASK_COL_SYNC_STATE + " INT NOT NULL DEFAULT (0),"
			+ "PRIMARY KEY (" + SUBTASK_COL_UID + "),"
			+ "CONSTRAINT uk_subtask_subid UNIQUE (" + SUBTASK_COL_INTERNAL_ID + " ASC)"
			+ ")",
			
		"CREATE TABLE IF NOT EXISTS attach ("
			+ ATTACH_COL_UID + " VARCHAR (64) NOT NULL, "
			+ ATTACH_COL_INTERNAL_ID + " BIGINT NOT NULL, "
			+ ATTACH_COL_NAME + " VARCHAR (100) NOT NULL, "
			+ ATTACH_COL_THUMB + " VARCHAR (512), "
			+ ATTACH_COL_THUMB_TYPE + " TINYINT(3) NOT NULL DEFAULT 0, "
			+ ATTACH_COL_CONTENT_TYPE + " INTEGER NOT NULL DEFAULT 0, "
			+ ATTACH_COL_URL + " VARCHAR (4096) NOT NULL, "
			+ ATTACH_COL_SIZE + " BIGINT NOT NULL DEFAULT (0), "
			+ ATTACH_COL_TYPE + " INT NOT NULL, "
			+ ATTACH_COL_SUFFIX + " VARCHAR (50), "
			+ ATTACH_COL_CREATOR_ID + " BIGINT NOT NULL, "
			+ ATTACH_COL_CREATOR_NAME + " VARCHAR(50), "
			+ ATTACH_COL_DURATION + " INT NOT NULL DEFAULT (0), "
			+ ATTACH_COL_TASK_ID + " BIGINT NOT NULL, "
			+ ATTACH_COL_DELETED + " BOOLEAN NOT NULL DEFAULT (0), "
			+ ATTACH_COL_TEMP + " BOOLEAN NOT NULL DEFAULT(0), "
			+ ATTACH_COL_UP_TIME + " BIGINT NOT NULL DEFAULT (0),"
			+ ATTACH_COL_CREATE_TIME + " BIGINT NOT NULL, "
			+ ATTACH_COL_ACTION + " INTEGER NOT NULL DEFAULT 0, "
			+ ATTACH_COL_SYNC_STATE + " INT NOT NULL DEFAULT (0), "
			+ "PRIMARY KEY (" + ATTACH_COL_UID + "), "
			+ "CONSTRAINT uk_attach_fileid UNIQUE (" + ATTACH_COL_INTERNAL_ID + " ASC)"
			+ ")",
			
		"CREATE TABLE IF NOT EXISTS tag ("
			+ TAG_COL_UID + " VARCHAR (64) NOT NULL, "
			+ TAG_COL_INTERNAL_ID + " BIGINT NOT NULL, "
			+ TAG_COL_NAME + " VARCHAR (256) NOT NULL, "
			+ TAG_COL_SITE_ID + " BIGINT NOT NULL DEFAULT (0), "
			+ TAG_COL_FREQUENCY + " BIGINT NOT NULL, "
			+ TAG_COL_UP_TIME + " BIGINT NOT NULL, "
			+ TAG_COL_ACTION + " INTEGER NOT NULL DEFAULT 0, "
			+ TAG_COL_SYNC_STATE + " INTEGER NOT NULL DEFAULT (0),"
			+ "PRIMARY KEY (" + TAG_COL_UID + "), "
			+ "CONSTRAINT uk_tag_tagid UNIQUE (" + TAG_COL_INTERNAL_ID + " ASC), "
			+ "CONSTRAINT uk_tag_name UNIQUE (" + TAG_COL_NAME + " ASC)"
			+ ")",
		
		"CREATE TABLE IF NOT EXISTS smart_manifest ("
			+ SMART_MF_COL_UID + " VARCHAR (64) NOT NULL, "
			+ SMART_MF_COL_INTERNAL_ID + " BIGINT NOT NULL, "
			+ SMART_MF_COL_NAME + " VARCHAR (256) NOT NULL, "
			+ SMART_MF_COL_AVATAR + " VARCHAR (256), "
			+ SMART_MF_COL_TYPE + " INT NOT NULL DEFAULT (0), "
			+ SMART_MF_COL_VERSION + " INT NOT NULL DEFAULT (0), "
			+ SMART_MF_COL_ORDER_NUM + " BIGINT NOT NULL, "
			+ SMART_MF_COL_SITE_ID + " BIGINT NOT NULL DEFAULT (0), "
	        + SMART_MF_COL_CREATOR_ID + " BIGINT NOT NULL DEFAULT (0), "
			+ SMART_MF_COL_DELETED + " INT NOT NULL DEFAULT (0), "
			+ SMART_MF_COL_FILTER_RULE + " VARCHAR (4096) NOT NULL, "
			+ SMART_MF_COL_SYSTEM_DEFAULT + " INT NOT NULL DEFAULT (0), "
			+ SMART_MF_COL_CAN_CREATE_TASK + " INT NOT NULL DEFAULT (0), "
			+ SMART_MF_COL_CAN_SHOW_COMPLETE + " INT NOT NULL DEFAULT (0), "
			+ SMART_MF_COL_UP_TIME + " BIGINT NOT NULL, "
			+ SMART_MF_COL_CREATE_TIME + " BIGINT NOT NULL, "
			+ SMART_MF_COL_ACTION + " INTEGER NOT NULL DEFAULT 0, "
			+ SMART_MF_COL_SYNC_STATE + " INT NOT NULL DEFAULT (0),"
			+ "PRIMARY KEY (" + SMART_MF_COL_UID + "), "
			+ "CONSTRAINT uk_smf_smfid UNIQUE (" + SMART_MF_COL_INTERNAL_ID + " ASC)"
			+ ")",
			
		"CREATE TABLE IF NOT EXISTS mf_mem_relation ("
			+ MFMEM_COL_INTERNAL_ID + " BIGINT NOT NULL DEFAULT (0),"
			+ MFMEM_COL_MF_ID + " BIGINT NOT NULL DEFAULT (0), "
			+ MFMEM_COL_MEM_ID + " BIGINT NOT NULL DEFAULT (0), "
			+ MFMEM_COL_MEM_STATE + " BOOLEAN NOT NULL DEFAULT (0), "
			+ MFMEM_COL_IS_DISTURB + " BOOLEAN NOT NULL DEFAULT (0), "
			+ MFMEM_COL_FOLDER_ID + " BIGINT NOT NULL DEFAULT (0), "
			+ MFMEM_COL_ORDER_NUM + " BIGINT NOT NULL DEFAULT (0), "
			+ MFMEM_COL_NEW_FLAG + " BOOLEAN NOT NULL DEFAULT (0), "
			+ MFMEM_COL_DELETED + " BOOLEAN NOT NULL DEFAULT (0), "
			+ MFMEM_COL_ACTION + " INTEGER NOT NULL DEFAULT (0), "
			+ MFMEM_COL_UP_TIME + " BIGINT NOT NULL, "
			+ MFMEM_COL_SYNC_STATE + " INTEGER NOT NULL DEFAULT (0),"
			+ "PRIMARY KEY (" + MFMEM_COL_INTERNAL_ID + "), "
			+ "CONSTRAINT uk_mfmem_union_id UNIQUE (" + MFMEM_COL_MF_ID + " ASC, " + MFMEM_COL_MEM_ID + " ASC)"
			+ ")",
			
		"CREATE TABLE IF NOT EXISTS task_tag ("
			+ "uid VARCHAR (64) NOT NULL, "
			+ "task_id BIGINT NOT NULL, "
			+ "tag_id BIGINT NOT NULL, "
			+ "update_time BIGINT NOT NULL, "
			+ "action_type INTEGER NOT NULL DEFAULT 0, "
			+ "sync_state INT NOT NULL DEFAULT (0)"
			+ ")",
			
		"CREATE TABLE IF NOT EXISTS user_settings ("
			+ USET_COL_INTERNAL_ID + " BIGINT NOT NULL, "
			+ USET_COL_USER_ID + " BIGINT NOT NULL, "
			+ USET_COL_CATEGORY + " VARCHAR (32) NOT NULL, "
			+ USET_COL_KEY_NAME + " VARCHAR (32) NOT NULL, "
			+ USET_COL_KEY_VALUE + " VARCHAR (1024) NOT NULL, "
			+ USET_COL_VALUE_TYPE + " INT NOT NULL DEFAULT (0), "
			+ USET_COL_UP_TIME + " BIGINT NOT NULL, "
			+ USET_COL_ACTION + " INTEGER NOT NULL DEFAULT 0, "
			+ USET_COL_SYNC_STATE + " INT NOT NULL DEFAULT (0), "
			+ "PRIMARY KEY (" + USET_COL_INTERNAL_ID + "), "
			+ "CONSTRAINT uk_uset_union_id UNIQUE (" + USET_COL_USER_ID + " ASC, " + USET_COL_CATEGORY + " ASC, " + USET_COL_KEY_NAME + " ASC)"
			+ ")",
			
		"CREATE TABLE IF NOT EXISTS member (" +
			MEMBER_COL_USER_ID + "  BIGINT NOT NULL, " + 
			MEMBER_COL_USER_ACCOUNT + "  VARCHAR NOT NULL, " +
			MEMBER_COL_USER_NAME + "  varchar NOT NULL," +
			MEMBER_COL_NAME_PINYIN + "  varchar, " +
			MEMBER_COL_AVATAR_URL + " varchar, " +
			MEMBER_COL_SITE_ID + "  INTEGER NOT NULL DEFAULT 0, " +
			MEMBER_COL_EMAIL + "  varchar, " +
			MEMBER_COL_MOBILE + "  varchar, " +
			MEMBER_COL_CUSTOM_CODE + "  varchar, " +
			MEMBER_COL_DEPT_NAME + " varchar, " +
			MEMBER_COL_POSITION + " varchar," +
			"PRIMARY KEY (" + MEMBER_COL_USER_ID + "))",
		
		"CREATE TABLE " + NOTIFY_TB_NAME + " ("
			+ NOTIFY_COL_UID + "  varchar(64) NOT NULL,"
			+ NOTIFY_COL_INTERNAL_ID + "  bigint(20) NOT NULL,"
			+ NOTIFY_COL_DATA_ID + "  bigint(20) NOT NULL,"
			+ NOTIFY_COL_DATA_TYPE + "  tinyint(3) NOT NULL DEFAULT 0,"
			+ NOTIFY_COL_DATA_SUB_TYPE + "  tinyint(3) NOT NULL DEFAULT 0,"
			+ NOTIFY_COL_DATA_SUB_ID + "  bigint(20) NOT NULL DEFAULT 0,"
			+ NOTIFY_COL_MSG_TYPE + " tinyint(3) NOT NULL DEFAULT NULL,"
			+ NOTIFY_COL_DATA_ACTION + "  tinyint(3) NOT NULL DEFAULT 0,"
			+ NOTIFY_COL_MF_ID + " bigint(20) NOT NULL DEFAULT 0,"
			+ NOTIFY_COL_CONV_ID + " INTEGER NOT NULL DEFAULT 0,"
			+ NOTIFY_COL_DELETED + "  BOOLEAN NOT NULL DEFAULT 0,"
			+ NOTIFY_COL_MSG_STATE + " tinyint(3) NOT NULL DEFAULT 0,"
			+ NOTIFY_COL_CREATOR_ID + "  bigint(20) NOT NULL DEFAULT 0,"
			+ NOTIFY_COL_CREATOR_NAME + " varchar(100),"
			+ NOTIFY_COL_DATA_CONTENT + "  varchar(4096) DEFAULT NULL,"
			+ NOTIFY_COL_CREATE_TIME + "  bigint(20) NOT NULL,"
			+ NOTIFY_COL_UP_TIME + "  BIGINT(20) NOT NULL DEFAULT 0,"
			+ NOTIFY_COL_UNREAD_COUNT + " BIGINT(20) NOT NULL DEFAULT -1,"
			+ NOTIFY_COL_ACTION + "  tinyint(3) NOT NULL DEFAULT 0,"
			+ NOTIFY_COL_SYNC_STATE + "  tinyint(3) NOT NULL DEFAULT 0,"
			+ "PRIMARY KEY (" + NOTIFY_COL_UID + " ASC),"
			+ "CONSTRAINT uk_notify_id UNIQUE (" + NOTIFY_COL_INTERNAL_ID + " ASC) ON CONFLICT FAIL"
			+ ")",
		
		"CREATE TABLE " + MEMTOP_TB_NAME + " (" +
			MEMTOP_COL_INTERNAL_ID + "  INTEGER NOT NULL," +
			MEMTOP_COL_USER_ID + "  INTEGER NOT NULL," +
			MEMTOP_COL_MEM_ID + "  INTEGER NOT NULL," +
			MEMTOP_COL_DELETED + "  INTEGER NOT NULL DEFAULT 0," +
			MEMTOP_COL_UP_TIME + "  INTEGER NOT NULL DEFAULT 0," +
			MEMTOP_COL_ACTION + "  INTEGER NOT NULL DEFAULT 0," +
			MEMTOP_COL_SYNC_STATE + "  INTEGER NOT NULL DEFAULT 0," +
			"PRIMARY KEY (" + MEMTOP_COL_INTERNAL_ID + ")," +
			"CONSTRAINT uk_mtop_um UNIQUE (" + MEMTOP_COL_USER_ID + ", " + MEMTOP_COL_MEM_ID + ")" +
			")",
			
		"CREATE TABLE " + ATMSG_TB_NAME + " (" +
			ATMSG_COL_SEQ + " INTEGER NOT NULL," +
			ATMSG_COL_FROM_ID + " INTEGER NOT NULL," +
			ATMSG_COL_TO_ID + " TEXT(40) NOT NULL," +
			"PRIMARY KEY (" + ATMSG_COL_SEQ + ")" +
			")",
		
		"CREATE TABLE " + TASKATTEN_TB_NAME + " (" +
			TASKATTEN_COL_INTERNAL_ID + "  INTEGER NOT NULL," +
			TASKATTEN_COL_TASK_ID + "  INTEGER NOT NULL," +
			TASKATTEN_COL_MEM_ID + "  INTEGER NOT NULL," +
			TASKATTEN_COL_DELETED + "  TINYINT(3) NOT NULL DEFAULT 0," +
			TASKATTEN_COL_UP_TIME + "  INTEGER NOT NULL DEFAULT 0," +
			TASKATTEN_COL_NO_SEND_MSG + " BOOLEAN NOT NULL DEFAULT (0),"+
			TASKATTEN_COL_ACTION + "  TINYINT(3) NOT NULL DEFAULT 0," +
			TASKATTEN_COL_SYNC_STATE + "  TINYINT(3) NOT NULL DEFAULT 0," +
			"PRIMARY KEY (" + TASKATTEN_COL_INTERNAL_ID + ")," +
			"CONSTRAINT uk_tt_tid_memid UNIQUE (" + TASKATTEN_COL_TASK_ID + ", " + TASKATTEN_COL_MEM_ID + ")" +
			")",
		TASK_CHAT_DRAFT_TABLE_SQL,
		TASK_RELEVANCE_TABLE_SQL,
		INBOXRULE_TABLE_SQL,
		MF_THIRD_TABLE_SQL,
		TASK_SOURCE_TABLE_SQL
	};
	
	/**
	 * Index names and columns are written as literals, not built from the column constants, so
	 * renaming a column constant does not update these statements. Each statement has the main.
	 * schema prefix, which names SQLite's primary database, and none uses IF NOT EXISTS, so a
	 * rerun fails on the first index that already exists.
	 */
	public static final String[] USER_DB_INDEX_INIT_SQL = {
		"CREATE UNIQUE INDEX main.index_attach_fileid ON attach (internal_id ASC)",
		"CREATE INDEX main.index_attach_taskid ON attach (task_id ASC)",
		"CREATE UNIQUE INDEX main.index_folder_fid ON folder (internal_id ASC)",
		"CREATE INDEX main.index_folder_order_num ON folder (order_num ASC)",
		"CREATE UNIQUE INDEX main.index_mf_mfid ON manifest (internal_id ASC)",
		"CREATE INDEX main.index_mfmem_fid ON mf_mem_relation (folder_id ASC)",
		"CREATE UNIQUE INDEX main.index_mfmem_union_id ON mf_mem_relation (mf_id ASC, member_id ASC)",
		"CREATE UNIQUE INDEX main.index_notify_find ON notify_msg (internal_id ASC)",
		"CREATE INDEX main.index_notify_select ON notify_msg (data_id ASC, data_type ASC, create_time ASC)",
		"CREATE UNIQUE INDEX main.index_smf_ukid ON smart_manifest (internal_id ASC)",
		"CREATE INDEX main.index_subtask_taskid ON sub_task (task_id ASC)",
		"CREATE UNIQUE INDEX main.index_subtask_ukid ON sub_task (internal_id ASC)",
		"CREATE UNIQUE INDEX main.index_tag_tagid ON tag (internal_id ASC)",
		"CREATE INDEX main.index_task_end_time ON task (end_time COLLATE BINARY ASC)",
		"CREATE INDEX main.index_task_executor_id ON task (executor_id COLLATE BINARY ASC)",
		"CREATE INDEX main.index_task_mfid ON task (mf_id COLLATE BINARY ASC)",
		"CREATE INDEX main.index_task_order_num ON task (order_num COLLATE BINARY ASC)",
		"CREATE UNIQUE INDEX main.index_task_taskid ON task (internal_id COLLATE BINARY ASC)",
		"CREATE UNIQUE INDEX main.index_uset_union_id ON user_settings (user_id ASC, category ASC, key_name ASC)",
		"CREATE UNIQUE INDEX main.index_mtop_uk ON member_top (user_id ASC, member_id ASC)",
		"CREATE INDEX main.index_mtop_del ON member_top (is_deleted ASC)",
		"CREATE INDEX main.index_mtop_uptime ON member_top (update_time ASC)"
	};
	
	/**
	 * Produces the same SQL as the at_msg entry in USER_DB_INIT_SQL and likewise has no IF NOT
	 * EXISTS.
	 */
	public static final String AT_MSG_INIT_SQL = "CREATE TABLE " + ATMSG_TB_NAME + " (" +
			ATMSG_COL_SEQ + " INTEGER NOT NULL," +
			ATMSG_COL_FROM_ID + " INTEGER NOT NULL," +
			ATMSG_COL_TO_ID + " TEXT(40) NOT NULL," +
			"PRIMARY KEY (" + ATMSG_COL_SEQ + ")" +
			")";
	
	/**
	 * Same text as the task_attention entry in the init list. Running it where the table exists
	 * throws.
	 */
	public static final String TASK_ATTENTION_TABLE_SQL = "CREATE TABLE " + TASKATTEN_TB_NAME + " (" +
		TASKATTEN_COL_INTERNAL_ID + "  INTEGER NOT NULL," +
		TASKATTEN_COL_TASK_ID + "  INTEGER NOT NULL," +
		TASKATTEN_COL_MEM_ID + "  INTEGER NOT NULL," +
		TASKATTEN_COL_DELETED + "  TINYINT(3) NOT NULL DEFAULT 0," +
		TASKATTEN_COL_UP_TIME + "  INTEGER NOT NULL DEFAULT 0," +
		TASKATTEN_COL_NO_SEND_MSG + " BOOLEAN NOT NULL DEFAULT (0),"+
		TASKATTEN_COL_ACTION + "  TINYINT(3) NOT NULL DEFAULT 0," +
		TASKATTEN_COL_SYNC_STATE + "  TINYINT(3) NOT NULL DEFAULT 0," +
		"PRIMARY KEY (" + TASKATTEN_COL_INTERNAL_ID + ")," +
		"CONSTRAINT uk_tt_tid_memid UNIQUE (" + TASKATTEN_COL_TASK_ID + ", " + TASKATTEN_COL_MEM_ID + ")" +
		")";
	
	/**
	 * Uses IF NOT EXISTS, so running it against an existing member table does nothing, even if
	 * that table's columns differ.
	 */
	public static final String MEMBER_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + MEMBER_TB_NAME + " (" +
			MEMBER_COL_USER_ID + "  BIGINT NOT NULL, " + 
			MEMBER_COL_USER_ACCOUNT + "  VARCHAR NOT NULL, " +
			MEMBER_COL_USER_NAME + "  varchar NOT NULL," +
			MEMBER_COL_NAME_PINYIN + "  varchar, " +
			MEMBER_COL_AVATAR_URL + " varchar, " +
			MEMBER_COL_SITE_ID + "  INTEGER NOT NULL DEFAULT 0, " +
			MEMBER_COL_EMAIL + "  varchar, " +
			MEMBER_COL_MOBILE + "  varchar, " +
			MEMBER_COL_CUSTOM_CODE + "  varchar, " +
			MEMBER_COL_DEPT_NAME + " varchar, " +
			MEMBER_COL_POSITION + " varchar," +
			"PRIMARY KEY (" + MEMBER_COL_USER_ID + ")" +
			")";
	
	/**
	 * Same text as the notify_msg entry in the init list. The ON CONFLICT FAIL clause applies to
	 * the internal_id UNIQUE constraint. A duplicate insert then stops that statement but keeps
	 * rows it already changed, unless the statement names its own conflict resolution such as
	 * INSERT OR REPLACE.
	 */
	public static final String NOTIFY_MSG_TABLE_SQL = "CREATE TABLE " + NOTIFY_TB_NAME + " ("
			+ NOTIFY_COL_UID + "  varchar(64) NOT NULL,"
			+ NOTIFY_COL_INTERNAL_ID + "  bigint(20) NOT NULL,"
			+ NOTIFY_COL_DATA_ID + "  bigint(20) NOT NULL,"
			+ NOTIFY_COL_DATA_TYPE + "  tinyint(3) NOT NULL DEFAULT 0,"
			+ NOTIFY_COL_DATA_SUB_TYPE + "  tinyint(3) NOT NULL DEFAULT 0,"
			+ NOTIFY_COL_DATA_SUB_ID + "  bigint(20) NOT NULL DEFAULT 0,"
			+ NOTIFY_COL_MSG_TYPE + " tinyint(3) NOT NULL DEFAULT NULL,"
			+ NOTIFY_COL_DATA_ACTION + "  tinyint(3) NOT NULL DEFAULT 0,"
			+ NOTIFY_COL_MF_ID + " bigint(20) NOT NULL DEFAULT 0,"
			+ NOTIFY_COL_CONV_ID + " INTEGER NOT NULL DEFAULT 0,"
			+ NOTIFY_COL_DELETED + "  BOOLEAN NOT NULL DEFAULT 0,"
			+ NOTIFY_COL_MSG_STATE + " tinyint(3) NOT NULL DEFAULT 0,"
			+ NOTIFY_COL_CREATOR_ID + "  bigint(20) NOT NULL DEFAULT 0,"
			+ NOTIFY_COL_CREATOR_NAME + " varchar(100),"
			+ NOTIFY_COL_DATA_CONTENT + "  varchar(4096) DEFAULT NULL,"
			+ NOTIFY_COL_CREATE_TIME + "  bigint(20) NOT NULL,"
			+ NOTIFY_COL_UP_TIME + "  BIGINT(20) NOT NULL DEFAULT 0,"
			+ NOTIFY_COL_UNREAD_COUNT + " BIGINT(20) NOT NULL DEFAULT -1,"
			+ NOTIFY_COL_ACTION + "  tinyint(3) NOT NULL DEFAULT 0,"
			+ NOTIFY_COL_SYNC_STATE + "  tinyint(3) NOT NULL DEFAULT 0,"
			+ "PRIMARY KEY (" + NOTIFY_COL_UID + " ASC),"
			+ "CONSTRAINT uk_notify_id UNIQUE (" + NOTIFY_COL_INTERNAL_ID + " ASC) ON CONFLICT FAIL"
			+ ")";
	
	
	/**
	 * Matches the inline mf_mem_relation entry. IF NOT EXISTS makes it harmless to run when the
	 * table is already present.
	 */
	public static final String MF_MEM_RELATION_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + MFMEM_TB_NAME + " ("
			+ MFMEM_COL_INTERNAL_ID + " BIGINT NOT NULL DEFAULT (0),"
			+ MFMEM_COL_MF_ID + " BIGINT NOT NULL DEFAULT (0), "
			+ MFMEM_COL_MEM_ID + " BIGINT NOT NULL DEFAULT (0), "
			+ MFMEM_COL_MEM_STATE + " BOOLEAN NOT NULL DEFAULT (0), "
			+ MFMEM_COL_IS_DISTURB + " BOOLEAN NOT NULL DEFAULT (0), "
			+ MFMEM_COL_FOLDER_ID + " BIGINT NOT NULL DEFAULT (0), "
			+ MFMEM_COL_ORDER_NUM + " BIGINT NOT NULL DEFAULT (0), "
			+ MFMEM_COL_NEW_FLAG + " BOOLEAN NOT NULL DEFAULT (0), "
			+ MFMEM_COL_DELETED + " BOOLEAN NOT NULL DEFAULT (0), "
			+ MFMEM_COL_ACTION + " INTEGER NOT NULL DEFAULT (0), "
			+ MFMEM_COL_UP_TIME + " BIGINT NOT NULL, "
			+ MFMEM_COL_SYNC_STATE + " INTEGER NOT NULL DEFAULT (0),"
			+ "PRIMARY KEY (" + MFMEM_COL_INTERNAL_ID + "), "
			+ "CONSTRAINT uk_mfmem_union_id UNIQUE (" + MFMEM_COL_MF_ID + " ASC, " + MFMEM_COL_MEM_ID + " ASC)"
			+ ")";
	
	/**
	 * Matches the inline manifest entry, including the literal mf_avatar column, which has no
	 * MF_COL_ constant.
	 */
	public static final String MANIFEST_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + MF_TB_NAME + " ("
			+ MF_COL_UID + " VARCHAR (64) NOT NULL, "
			+ MF_COL_INTERNAL_ID + " BIGINT NOT NULL, "
			+ MF_COL_NAME + " VARCHAR (256) NOT NULL, "
			+ "mf_avatar VARCHAR (256), "
			+ MF_COL_CREATOR_ID + " BIGINT NOT NULL, "
			+ MF_COL_SITE_ID + " BIGINT NOT NULL, "
			+ MF_COL_SHARED + " BOOLEAN NOT NULL DEFAULT (0), "
			+ MF_COL_DELETED + " BOOLEAN NOT NULL DEFAULT (0), "
			+ MF_COL_SYSTEM_DEFAULT + " BOOLEAN NOT NULL DEFAULT (0), "
			+ MF_COL_TYPE + " INTEGER NOT NULL DEFAULT (1), "
			+ MF_COL_RELATION_TYPE + " INTEGER NOT NULL DEFAULT (1), "
			+ MF_COL_IS_ARCHIVED + " INTEGER NOT NULL DEFAULT(0), "
			+ MF_COL_MANAGER_ID + " BIGINT NOT NULL DEFAULT(0), "
			+ MF_COL_TASK_ORDERBY + " INTEGER NOT NULL DEFAULT(0),"
			+ MF_COL_COMPLETE_COUNT + " BIGINT NOT NULL DEFAULT(0), "
			+ MF_COL_CREATE_TIME + " BIGINT NOT NULL, "
			+ MF_COL_UP_TIME + " BIGINT NOT NULL, "
			+ MF_COL_ACTION + " INTEGER NOT NULL DEFAULT 0, "
			+ MF_COL_SYNC_STATE + " INTEGER NOT NULL DEFAULT (0),"
			+ "PRIMARY KEY (" + MF_COL_UID + "), "
			+ "CONSTRAINT uk_mf_mfid UNIQUE (" + MF_COL_INTERNAL_ID + " ASC)"
			+ ")";
	
	/**
	 * Plain CREATE TABLE with the same text as the member_top entry in the init list. Its three
	 * member_top indexes come only from USER_DB_INDEX_INIT_SQL.
	 */
	public static final String MEMBER_TOP_TABLE_SQL = "CREATE TABLE " + MEMTOP_TB_NAME + " (" +
			MEMTOP_COL_INTERNAL_ID + "  INTEGER NOT NULL," +
			MEMTOP_COL_USER_ID + "  INTEGER NOT NULL," +
			MEMTOP_COL_MEM_ID + "  INTEGER NOT NULL," +
			MEMTOP_COL_DELETED + "  INTEGER NOT NULL DEFAULT 0," +
			MEMTOP_COL_UP_TIME + "  INTEGER NOT NULL DEFAULT 0," +
			MEMTOP_COL_ACTION + "  INTEGER NOT NULL DEFAULT 0," +
			MEMTOP_COL_SYNC_STATE + "  INTEGER NOT NULL DEFAULT 0," +
			"PRIMARY KEY (" + MEMTOP_COL_INTERNAL_ID + ")," +
			"CONSTRAINT uk_mtop_um UNIQUE (" + MEMTOP_COL_USER_ID + ", " + MEMTOP_COL_MEM_ID + ")" +
			")";
	
	/**
	 * Matches the inline user_settings entry. The UNIQUE triple gets an automatic index here, and
	 * the index list adds an explicitly named unique index on the same three columns.
	 */
	public static final String USER_SETTINGS_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + USET_TB_NAME + " ("
			+ USET_COL_INTERNAL_ID + " BIGINT NOT NULL, "
			+ USET_COL_USER_ID + " BIGINT NOT NULL, "
			+ USET_COL_CATEGORY + " VARCHAR (32) NOT NULL, "
			+ USET_COL_KEY_NAME + " VARCHAR (32) NOT NULL, "
			+ USET_COL_KEY_VALUE + " VARCHAR (1024) NOT NULL, "
			+ USET_COL_VALUE_TYPE + " INT NOT NULL DEFAULT (0), "
			+ USET_COL_UP_TIME + " BIGINT NOT NULL, "
			+ USET_COL_ACTION + " INTEGER NOT NULL DEFAULT 0, "
			+ USET_COL_SYNC_STATE + " INT NOT NULL DEFAULT (0), "
			+ "PRIMARY KEY (" + USET_COL_INTERNAL_ID + "), "
			+ "CONSTRAINT uk_uset_union_id UNIQUE (" + USET_COL_USER_ID + " ASC, " + USET_COL_CATEGORY + " ASC, " + USET_COL_KEY_NAME + " ASC)"
			+ ")";
	
	/**
	 * Matches the inline attach entry. The task_id lookup index is defined only in
	 * USER_DB_INDEX_INIT_SQL.
	 */
	public static final String ATTACH_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + ATTACH_TB_NAME + " ("
			+ ATTACH_COL_UID + " VARCHAR (64) NOT NULL, "
			+ ATTACH_COL_INTERNAL_ID + " BIGINT NOT NULL, "
			+ ATTACH_COL_NAME + " VARCHAR (100) NOT NULL, "
			+ ATTACH_COL_THUMB + " VARCHAR (512), "
			+ ATTACH_COL_THUMB_TYPE + " TINYINT(3) NOT NULL DEFAULT 0, "
			+ ATTACH_COL_CONTENT_TYPE + " INTEGER NOT NULL DEFAULT 0, "
			+ ATTACH_COL_URL + " VARCHAR (4096) NOT NULL, "
			+ ATTACH_COL_SIZE + " BIGINT NOT NULL DEFAULT (0), "
			+ ATTACH_COL_TYPE + " INT NOT NULL, "
			+ ATTACH_COL_SUFFIX + " VARCHAR (50), "
			+ ATTACH_COL_CREATOR_ID + " BIGINT NOT NULL, "
			+ ATTACH_COL_CREATOR_NAME + " VARCHAR(50), "
			+ ATTACH_COL_DURATION + " INT NOT NULL DEFAULT (0), "
			+ ATTACH_COL_TASK_ID + " BIGINT NOT NULL, "
			+ ATTACH_COL_DELETED + " BOOLEAN NOT NULL DEFAULT (0), "
			+ ATTACH_COL_TEMP + " BOOLEAN NOT NULL DEFAULT(0), "
			+ ATTACH_COL_UP_TIME + " BIGINT NOT NULL DEFAULT (0),"
			+ ATTACH_COL_CREATE_TIME + " BIGINT NOT NULL, "
			+ ATTACH_COL_ACTION + " INTEGER NOT NULL DEFAULT 0, "
			+ ATTACH_COL_SYNC_STATE + " INT NOT NULL DEFAULT (0), "
			+ "PRIMARY KEY (" + ATTACH_COL_UID + "), "
			+ "CONSTRAINT uk_attach_fileid UNIQUE (" + ATTACH_COL_INTERNAL_ID + " ASC)"
			+ ")";
	
	/**
	 * Matches the inline smart_manifest entry. order_num and filter_rule have no defaults, so
	 * inserts must set them.
	 */
	public static final String SMART_MF_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + SMART_MF_TB_NAME + " ("
			+ SMART_MF_COL_UID + " VARCHAR (64) NOT NULL, "
			+ SMART_MF_COL_INTERNAL_ID + " BIGINT NOT NULL, "
			+ SMART_MF_COL_NAME + " VARCHAR (256) NOT NULL, "
			+ SMART_MF_COL_AVATAR + " VARCHAR (256), "
			+ SMART_MF_COL_TYPE + " INT NOT NULL DEFAULT (0), "
			+ SMART_MF_COL_VERSION + " INT NOT NULL DEFAULT (0), "
			+ SMART_MF_COL_ORDER_NUM + " BIGINT NOT NULL, "
			+ SMART_MF_COL_SITE_ID + " BIGINT NOT NULL DEFAULT (0), "
			+ SMART_MF_COL_CREATOR_ID + " BIGINT NOT NULL DEFAULT (0), "
			+ SMART_MF_COL_DELETED + " INT NOT NULL DEFAULT (0), "
			+ SMART_MF_COL_FILTER_RULE + " VARCHAR (4096) NOT NULL, "
			+ SMART_MF_COL_SYSTEM_DEFAULT + " INT NOT NULL DEFAULT (0), "
			+ SMART_MF_COL_CAN_CREATE_TASK + " INT NOT NULL DEFAULT (0), "
			+ SMART_MF_COL_CAN_SHOW_COMPLETE + " INT NOT NULL DEFAULT (0), "
			+ SMART_MF_COL_UP_TIME + " BIGINT NOT NULL, "
			+ SMART_MF_COL_CREATE_TIME + " BIGINT NOT NULL, "
			+ SMART_MF_COL_ACTION + " INTEGER NOT NULL DEFAULT 0, "
			+ SMART_MF_COL_SYNC_STATE + " INT NOT NULL DEFAULT (0),"
			+ "PRIMARY KEY (" + SMART_MF_COL_UID + "), "
			+ "CONSTRAINT uk_smf_smfid UNIQUE (" + SMART_MF_COL_INTERNAL_ID + " ASC)"
			+ ")";
	
	/**
	 * Matches the inline tag entry, including the table-wide UNIQUE on tag_name.
	 */
	public static final String TAG_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TAG_TB_NAME + " ("
			+ TAG_COL_UID + " VARCHAR (64) NOT NULL, "
			+ TAG_COL_INTERNAL_ID + " BIGINT NOT NULL, "
			+ TAG_COL_NAME + " VARCHAR (256) NOT NULL, "
			+ TAG_COL_SITE_ID + " BIGINT NOT NULL DEFAULT (0), "
			+ TAG_COL_FREQUENCY + " BIGINT NOT NULL, "
			+ TAG_COL_UP_TIME + " BIGINT NOT NULL, "
			+ TAG_COL_ACTION + " INTEGER NOT NULL DEFAULT 0, "
			+ TAG_COL_SYNC_STATE + " INTEGER NOT NULL DEFAULT (0),"
			+ "PRIMARY KEY (" + TAG_COL_UID + "), "
			+ "CONSTRAINT uk_tag_tagid UNIQUE (" + TAG_COL_INTERNAL_ID + " ASC), "
			+ "CONSTRAINT uk_tag_name UNIQUE (" + TAG_COL_NAME + " ASC)"
			+ ")";
	
	/**
	 * Matches the inline task entry. Its five task indexes, four plain and one unique, live in
	 * USER_DB_INDEX_INIT_SQL, and their COLLATE BINARY affects only text comparisons, not the
	 * integer values these columns hold.
	 */
	public static final String TASK_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TASK_TB_NAME + " ("
			+ TASK_COL_UID + " VARCHAR (64) NOT NULL, "
			+ TASK_COL_INTERNAL_ID + " BIGINT NOT NULL, "
			+ TASK_COL_NAME + " VARCHAR (1024) NOT NULL, "
			+ TASK_COL_DESC + " VARCHAR (4096), "
			+ TASK_COL_MF_ID + " BIGINT NOT NULL DEFAULT (0), "
			+ TASK_COL_CREATOR_ID + " BIGINT NOT NULL, "
			+ TASK_COL_SITE_ID + " BIGINT NOT NULL, "
			+ TASK_COL_EXECUTOR_ID + " BIGINT NOT NULL DEFAULT (0), "
			+ TASK_COL_ORDER_NUM + " BIGINT NOT NULL DEFAULT (0), "
			+ TASK_COL_END_TIME + " BIGINT NOT NULL DEFAULT (0), "
			+ TASK_COL_IS_EXIST_COMMENT + " BOOLEAN NOT NULL DEFAULT (0), "
			+ TASK_COL_IS_EXIST_ATTACH + " BOOLEAN NOT NULL DEFAULT (0), "
			+ TASK_COL_IS_STAR + " BOOLEAN NOT NULL DEFAULT (0), "
			+ TASK_COL_IS_COMPLETE + " BOOLEAN NOT NULL DEFAULT (0),"
			+ TASK_COL_DELETED + " BOOLEAN NOT NULL DEFAULT (0), "
			+ TASK_COL_COMPLETE_UID + " BIGINT NOT NULL DEFAULT (0), "
			+ TASK_COL_COMPLETE_TIME + " BIGINT NOT NULL DEFAULT (0), "
			+ TASK_COL_IS_ARCHIVED + " INTEGER NOT NULL DEFAULT(0), "
			+ TASK_COL_CREATE_TIME + " BIGINT NOT NULL, "
			+ TASK_COL_UP_TIME + " BIGINT NOT NULL, "
			+ TASK_COL_COMPLETE_PERCENT + " INTEGER NOT NULL DEFAULT(0), "
			+ TASK_COL_NO_SEND_MSG + " BOOLEAN NOT NULL DEFAULT (0),"
			+ TASK_COL_ACTION + " INTEGER NOT NULL DEFAULT 0, "
			+ TASK_COL_SYNC_STATE + " INTEGER NOT NULL DEFAULT (0), "
			+ "PRIMARY KEY (" + TASK_COL_UID + "), "
			+ "CONSTRAINT uk_task_taskid UNIQUE (" + TASK_COL_INTERNAL_ID + " ASC)"
			+ ")";
	
	/**
	 * task_tag is written entirely with literal column names and declares no primary key or UNIQUE
	 * constraint, so the same task_id and tag_id pair can be inserted any number of times.
	 */
	public static final String TASK_TAG_TABLE_SQL = "CREATE TABLE IF NOT EXISTS task_tag ("
			+ "uid VARCHAR (64) NOT NULL, "
			+ "task_id BIGINT NOT NULL, "
			+ "tag_id BIGINT NOT NULL, "
			+ "update_time BIGINT NOT NULL, "
			+ "action_type INTEGER NOT NULL DEFAULT 0, "
			+ "sync_state INT NOT NULL DEFAULT (0)"
			+ ")";
	
	/**
	 * Matches the inline sub_task entry. task_id has no default, so each subtask must name its
	 * parent task when inserted.
	 */
	public static final String SUBTASK_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + SUBTASK_TB_NAME + " ("
			+ SUBTASK_COL_UID + " VARCHAR (64) NOT NULL, "
			+ SUBTASK_COL_INTERNAL_ID + " BIGINT NOT NULL, "
			+ SUBTASK_COL_NAME + " VARCHAR (256) NOT NULL, "
			+ SUBTASK_COL_TASK_ID + " BIGINT NOT NULL, "
			+ SUBTASK_COL_EXECUTOR_ID + " BIGINT NOT NULL DEFAULT (0), "
			+ SUBTASK_COL_END_TIME + " BIGINT NOT NULL DEFAULT (0), "
			+ SUBTASK_COL_IS_COMPLETE + " INT NOT NULL DEFAULT (0), "
			+ SUBTASK_COL_DELETED + " INT NOT NULL DEFAULT (0), "
			+ SUBTASK_COL_CREATE_TIME + " BIGINT NOT NULL, "
			+ SUBTASK_COL_COMPLETE_TIME + " BIGINT NOT NULL DEFAULT (0), "
			+ SUBTASK_COL_UP_TIME + " BIGINT NOT NULL, "
			+ SUBTASK_COL_NO_SEND_MSG + " BOOLEAN NOT NULL DEFAULT (0),"
			+ SUBTASK_COL_ACTION + " INTEGER NOT NULL DEFAULT 0, "
			+ SUBTASK_COL_SYNC_STATE + " INT NOT NULL DEFAULT (0),"
			+ "PRIMARY KEY (" + SUBTASK_COL_UID + "),"
			+ "CONSTRAINT uk_subtask_subid UNIQUE (" + SUBTASK_COL_INTERNAL_ID + " ASC)"
			+ ")";
}
