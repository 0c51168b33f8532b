/*
 * Defines the numeric codes and small strings shared across the task SDK. These cover data-type
 * and data-action codes for synchronised records, sync and load states, manifest, folder, file and
 * task-source kinds, paging sizes and fixed limits. Most codes are bytes, so each must stay within
 * -128 to 127. Byte and int groups that reuse the same small values are told apart only by the
 * field they are compared against. SYNC_ORDER fixes a sequence over a subset of the data-type
 * codes.
 */
package com.sellelor.tasksdk.common.constants;

public class Constants {

    /**
     * These are one-character Strings, not chars, so they join by string concatenation and must be
     * compared with equals.
     */
    public static final String CHAR_AT = "@";
    public static final String CHAR_BLANK = " ";
    public static final String CHAR_POUND = "#";

    /**
     * A relative path whose file name includes spaces; it must match the font file's name exactly.
     */
    public static final String PATH_FONT_DIN_CONDENSED_BOLD = "fonts/DIN Condensed Bold.ttf";

    public static final String CATEGORY_SMARTMF_VISIBLE = "smart_mf_visible";
    public static final int SMART_MF_VALUE_AUTO = 0;
    public static final int SMART_MF_VALUE_VISIBLE = 1;
    public static final int SMART_MF_VALUE_INVISIBLE = 2;

    public static final String CATEGORY_SMARTMF_TASK_ORDER_BY = "smart_mf_task_order_by";
    /**
     * Sort modes run from 0 to 4, with 0 as the default order.
     */
    public static final int TASK_ORDER_BY_DEFAULT = 0;
    public static final int TASK_ORDER_BY_EXECUTOR = 1;
    public static final int TASK_ORDER_BY_DEADLINE = 2;
    public static final int TASK_ORDER_BY_STAR = 3;
    public static final int TASK_ORDER_BY_MANIFEST = 4;

    public static final int PAGE_COUNT_20 = 20;
    public static final int PAGE_COUNT_10 = 10;
    public static final int PAGE_COUNT_200 = 200;

    // 相应数据已经同步完成
    public static final byte DATA_SYNC_OVER = 0;
    // 相应数据需要同步
    public static final byte DATA_SYNC_NOT = 1;

    // 相应数据完全为空
    public static final int STATE_INIT_NOT = 0;
    // 相应数据正在初始化
    public static final int STATE_INITING = 1;
    // 相应数据已经同步完成
    public static final int STATE_INIT_SUCCESS = 2;


    /**
     * Unlike the sync flags just above, these four load modes start at 0, so 0 here means the
     * initial load, not a completed sync.
     */
    public static final byte DATA_LOAD_INIT = 0;
    public static final byte DATA_LOAD_REFRESH = 1;
    public static final byte DATA_LOAD_HISTORY = 2;
    public static final byte DATA_LOAD_UPDATE = 3;

    public static final byte DATA_TYPE_SMART_MF = 1;
    public static final byte DATA_TYPE_FOLDER = 2;
    public static final byte DATA_TYPE_MF = 3;
    public static final byte DATA_TYPE_MF_MEMBER = 4;
    public static final byte DATA_TYPE_TASK = 5;
    public static final byte DATA_TYPE_SUBTASK = 6;
    public static final byte DATA_TYPE_ATTACH = 7;
    public static final byte DATA_TYPE_TAG = 8;
    public static final byte DATA_TYPE_USER_SET = 9;
    public static final byte DATA_TYPE_COLDCOIN = 10;
    public static final byte DATA_TYPE_COMMENT = 11;
    public static final byte DATA_TYPE_EVENT = 12;
    public static final byte DATA_TYPE_TASK_TAG = 13;
    public static final byte DATA_TYPE_MEMBER_TOP = 14;
    public static final byte DATA_TYPE_IM = 15;
    public static final byte DATA_TYPE_TASK_ATTENTION = 16;
    public static final byte DATA_TYPE_TASK_AGENT = 17;
    public static final byte DATA_TYPE_TASK_RELEVANCE = 18;
    public static final byte DATA_TYPE_INBOX_RULE = 19;
    public static final byte DATA_TYPE_MF_THIRD = 20;
    public static final byte DATA_TYPE_TASK_SOURCE = 21;

    /**
     * 127 is Byte.MAX_VALUE, the largest value a byte can hold, which keeps this code well apart
     * from the consecutive 1 to 21 range above.
     */
    public static final byte DATA_TYPE_CONTACT = 127;

    /**
     * Action codes run consecutively from 1 to 28 except that 10 is unassigned. A new code must
     * avoid every existing value, including the separate 64 to 70 block.
     */
    public static final byte DATA_ACTION_CREATE = 1;
    public static final byte DATA_ACTION_UPDATE = 2;
    public static final byte DATA_ACTION_UP_NAME = 3;
    public static final byte DATA_ACTION_UP_DESC = 4;
    public static final byte DATA_ACTION_UP_DEADLINE = 5;
    public static final byte DATA_ACTION_UP_PARENT = 6;
    public static final byte DATA_ACTION_UP_DISTURB = 7;
    public static final byte DATA_ACTION_UP_STAR = 8;
    public static final byte DATA_ACTION_UP_COMPLETE = 9;
    public static final byte DATA_ACTION_UP_EXECUTOR = 11;
    public static final byte DATA_ACTION_UP_ORDER = 12;
    public static final byte DATA_ACTION_ADD = 13;
    public static final byte DATA_ACTION_DEL = 14;
    public static final byte DATA_ACTION_REWARD = 15;
    public static final byte DATA_ACTION_UNDO_DEL = 16;
    public static final byte DATA_ACTION_QUIT = 17;
    public static final byte DATA_ACTION_UNDO_COMPLETE = 18;
    public static final byte DATA_ACTION_ACK_READ = 19;
    public static final byte DATA_ACTION_UP_ARCHIVED = 20;
    public static final byte DATA_ACTION_REVOCATION = 21;
    public static final byte DATA_ACTION_UP_MANAGER = 22;
    public static final byte DATA_ACTION_BATCH_ADD = 23;
    public static final byte DATA_ACTION_BATCH_DEL = 24;
    public static final byte DATA_ACTION_MOVE_DEL = 25;
    public static final byte DATA_ACTION_RECYCLE_CLEAN = 26;
    public static final byte DATA_ACTION_UP_STATE = 27;
    public static final byte DATA_ACTION_UP_TASK_ORDERBY = 28;

    /**
     * A second block starts at 64. It can grow up to 127, 57 more codes after 70, before it would
     * no longer fit in a byte.
     */
    public static final byte DATA_ACTION_UP_SHARED = 64;
    public static final byte DATA_ACTION_UP_IS_EXIST_ATTACH = 65;
    public static final byte DATA_ACTION_UP_IS_EXIST_COMMENT = 66;
    //未完成记录，比如子任务完成/总数
    public static final byte DATA_ACTION_UP_COMPLETE_PERCENT = 67;
    public static final byte DATA_ACTION_UP_COMPLETE_COUNT = 68;
    public static final byte DATA_ACTION_ARCHIVE = 69;
    public static final byte DATA_ACTION_UNDO_ARCHIVE = 70;

    public static final byte SMARTMF_TYPE_CUSTOM = 1;
    public static final byte SMARTMF_TYPE_ASSIGN_ME = 2;
    public static final byte SMARTMF_TYPE_STAR = 3;
    public static final byte SMARTMF_TYPE_TODAY = 4;
    public static final byte SMARTMF_TYPE_WEEK = 5;
    public static final byte SMARTMF_TYPE_EXECUTOR_ME = 6;
    public static final byte SMARTMF_TYPE_ATTENTION_ME = 7;

    public static final byte MF_THIRD_TYPE_NONE = 0;
    public static final byte MF_THIRD_TYPE_CALENDAR = 1;

    public static final byte MF_IS_SYSTEM_DEFAULT = 1;
    public static final byte MF_NOT_SYSTEM_DEFAULT = 0;


    /**
     * Manifest kinds are bytes starting at 1, while the folder kinds below are ints starting at 0.
     * Their values overlap, so the two sets are not interchangeable.
     */
    public static final byte MF_TYPE_COMMON = 1;// 普通清单
    public static final byte MF_TYPE_TO_ASSIGN = 2;// 待分配
    public static final byte MF_TYPE_CALENDAR = 3;// 日历清单

    public static final int FOLDER_TYPE_CUSTOM = 0;
    public static final int FOLDER_TYPE_INBOX = 1;
    public static final int FOLDER_TYPE_CALENDAR = 2;

    public static final byte FILE_STATE_DEFAULT = 0;
    public static final byte FILE_STATE_LOADING = 1;
    public static final byte FILE_STATE_ERROR = 2;

    public static final byte FILE_TYPE_FS_URL = 0;
    public static final byte FILE_TYPE_YUNPAN = 1;
    public static final byte FILE_TYPE_FS_FID = 2;

    public static final byte FILE_CONTENT_FS_URL = 0;
    public static final byte FILE_CONTENT_FS_FID = 1;
    public static final byte FILE_CONTENT_CLOUD_JSON = 2;

    /**
     * Default and false both equal 0, so a field left at its default reads the same as an explicit
     * false.
     */
    public static final byte COMMON_DEFAULT_INT = 0;
    public static final byte COMMON_TRUE_INT = 1;
    public static final byte COMMON_FALSE_INT = 0;

    /**
     * The name negates: 0 means the message is sent and 1 means it is not.
     */
    public static final int NO_SEND_MSG_SEND = 0;
    public static final int NO_SEND_MSG_NO_SEND = 1;

    public static final byte TASK_SOURCE_TYPE_DEFAULT = 0;
    public static final byte TASK_SOURCE_TYPE_BEE_SINGLE_CHAT = 1;
    public static final byte TASK_SOURCE_TYPE_BEE_GROUP_CHAT = 2;
    public static final byte TASK_SOURCE_TYPE_BEE_CLOUD_CHAT = 3;
    public static final byte TASK_SOURCE_TYPE_BEE_CONF_CHAT = 4;
    public static final byte TASK_SOURCE_TYPE_TUDOU_TASK_CHAT = 5;

    /**
     * Lists 14 of the 22 data-type codes. ATTACH, COLDCOIN, COMMENT, EVENT, TASK_TAG, IM,
     * TASK_AGENT and CONTACT are not in it. MF comes before MF_MEMBER and TASK before SUBTASK, and
     * anything walking the array sees them in this order.
     */
    public static final byte[] SYNC_ORDER = new byte[]{DATA_TYPE_SMART_MF, DATA_TYPE_FOLDER,
            DATA_TYPE_MF, DATA_TYPE_MF_MEMBER, DATA_TYPE_TASK, DATA_TYPE_SUBTASK, DATA_TYPE_TAG,
            DATA_TYPE_USER_SET, DATA_TYPE_MEMBER_TOP, DATA_TYPE_TASK_ATTENTION,
            DATA_TYPE_TASK_RELEVANCE, DATA_TYPE_INBOX_RULE, DATA_TYPE_MF_THIRD, DATA_TYPE_TASK_SOURCE};

    public static final int SUBTASK_NOTIFY_CONTENT_MAX_LENGTH = 10;
    /**
     * The value is in milliseconds since the epoch and exceeds Integer.MAX_VALUE (2147483647).
     * That is why it needs the long type and the L suffix; without the suffix the literal would
     * not compile.
     */
    public static final long DEADLINE_MAX_VALUE = 32503651199000L;   //最大截止时间，2999-12-31 23:59:59 (UTC+8)

    public static final int DATA_DELETE_SYNC_DELAY = 5000;

    /**
     * Grouping modes run 0 to 2, with 0 as the no-group mode.
     */
    public static final byte GROUPBY_TYPE_NO_GROUP = 0;
    public static final byte GROUPBY_TYPE_MANIFEST = 1;
    public static final byte GROUPBY_TYPE_DATE = 2;

    public static final int RELATIAON_TYPE_RELEVANCE = 0;//关联
    public static final int RELATIAON_TYPE_COPY = 1;    //复制
}
