/*
 * Holds fixed settings shared across the SDK. These are the log level, prefixes and retention days
 * that SystemInit passes to LogConfig, input length limits, and page sizes for loading and
 * syncing. The bitmap limits give a disk cache of 100 × 1024 × 1024 = 104,857,600 bytes and a 512
 * × 1024 = 524,288 byte ceiling per cached bitmap. Of the preference keys, SystemInit reads the
 * first-use guide flag and the last login time from the user preferences. The sync interval works
 * out to 5 × 60 × 1000 = 300,000 ms.
 */
package com.sellelor.tasksdk.common.config;

/**
 * 本地配置信息
 */
public class LocalConfig {

    private static final String TAG = "LocalConfig";

    /**
     * 日志级别
     */
    public static final int LOG_LEVEL = 3;
    /**
     * 日志前缀
     */
    public static final String LOG_PREFIX = "TS->";
    /**
     * 日志文件前缀
     */
    public static final String LOG_FILE_PREFIX = "TASK_";
    /**
     * 日志文件保存天数
     */
    public static final int LOG_FILE_SAVE_DAYS = 3;

    /**
     * 文件夹名称最大长度
     */
    public static final int FOLDER_NAME_MAX_LENGTH = 40;
    /**
     * 清单名称最大长度
     */
    public static final int MF_NAME_MAX_LENGTH = 40;
    /**
     * 待办名称最大长度
     */
    public static final int TASK_NAME_MAX_LENGTH = 100;
    /**
     * task描述最大长度
     */
    public static final int TASK_DESC_MAX_LENGTH = 500;
    /**
     * subtask名称最大长度
     */
    public static final int SUBTASK_NAME_MAX_LENGTH = 100;
    /**
     * 评论内容最大长度
     */
    public static final int COMMENT_CONTENT_MAX_LENGTH = 500;
    /**
     * 附件名称最大长度
     */
    public static final int ATTACH_NAME_MAX_LENGTH = 50;
    /**
     * User偏好设置文件命名后缀
     */
    public static final String USER_PREF_SUFFIX = "_ts";
    /**
     * 广播动作：同步数据
     */
    public static final String ACTION_SYNC_DATA = "com.sellelor.task.action.sync";

    /**
     * 预览部分列表时加载的个数
     */
    public static final int LOAD_ATTEN_BAR_PAGE_COUNT = 4;
    /**
     * 同步数据页大小
     */
    public static final int SYNC_DOWN_PAGE_COUNT = 200;
    /**
     * 同步数据页大小
     */
    public static final int SYNC_UP_PAGE_COUNT = 20;

    /**
     * 同步消息页大小 SYNC_MSG_PAGE_COUNT
     */
    public static final int SYNC_MSG_PAGE_COUNT = 10;

    /**
     * 加载标签列表页大小
     */
    public static final int LOAD_TAG_PAGE_COUNT = 1000;

    public static final int FAST_CLICK_CHECK_TIME = 1000;

    // BitmapCache配置
    /**
     * bitmap memory cache 大小
     */
    public static final float BITMAP_MEMORYCACHE_PERCENT = 0.15f;
    /**
     * bitmap 最大高度
     */
    public static final int BITMAP_AVATAR_IMAGE_MAX_HEIGHT = 80;
    /**
     * bitmap 最大宽度
     */
    public static final int BITMAP_AVATAR_IMAGE_MAX_WIDTH = 80;
    /**
     * bitmap disk cache 大小 100M
     */
    public static final int BITMAP_DISKCACHE_SIZE = 100 * 1024 * 1024;
    /**
     * bitmap 单个最大文件
     */
    public static final int BITMAP_SINGLE_FILE_MAX_SIZE = 512 * 1024; // 512KB

    // SharedPreferences Key
    /**
     * 用户上次登录成功标识
     */
    public static final String PREF_G_KEY_LAST_USER_ID = "g_key_last_user_id";

    /**
     * 用户上次登录session id
     */
    public static final String PREF_G_KEY_LAST_USER_SESSIONID = "g_key_last_user_sessionid";

    /**
     * 是否已经进入过指引页面
     */
    public static final String PREF_U_KEY_ALREADY_GUIDE_FIRSTUSE = "u_key_already_guide_first_use";

    /**
     * 上一次强制展示指引页面的版本号
     */
    public static final String PREF_U_KEY_LAST_GUIDE_VERSION = "u_key_last_guide_version";

    /**
     * 标记是否已经进入过inbox
     */
    public static final String PREF_U_KEY_ALREADY_GUIDE_INBOX = "u_key_already_guide_inbox";

    /**
     * 标记是否已经进入过subtask
     */
    public static final String PREF_U_KEY_ALREADY_GUIDE_SUBTASK = "u_key_already_guide_subtask";

    /**
     * 标记是否已经进入过relevance
     */
    public static final String PREF_U_KEY_ALREADY_GUIDE_RELEVANCE = "u_key_already_guide_relevance";

    /**
     * 标记是否已经进入过tag use
     */
    public static final String PREF_U_KEY_ALREADY_GUIDE_TAG_USE = "u_key_already_guide_tag_use";

    /**
     * 标记是否已经进入过search activity
     */
    public static final String PREF_U_KEY_ALREADY_GUIDE_SEARCH = "u_key_already_guide_search";

    /**
     * 标记是否已经进入过 organization add
     */
    public static final String PREF_U_KEY_ALREAD_USE_ORGANIZATION_ADD = "u_key_already_use_orgnization_add";
    /**
     * 记录上次同步全部数据时间
     */
    public static final String PREF_U_KEY_LAST_SYNC_TIME = "u_key_last_sync_time";

    /**
     * 上次登录时间
     */
    public static final String PREF_U_KEY_LAST_LOGIN_TIME = "u_key_last_login_time";

    /**
     * 同步数据间隔 5分钟。单位：毫秒
     */
    public static final int SYNC_DATA_INTERVAL = 5 * 60 * 1000;


    /**
     * 根据用户ID获取User数据库名称
     */
    public static final String getUserDBName(long userId) {
        // For user ID 42 this yields 42_ts.db, so the database name is always the preference file
        // name plus .db.
        return userId + USER_PREF_SUFFIX + ".db";
    }

    /**
     * 根据用户ID获取用户偏好设置文件名称
     */
    public static final String getUserPrefName(long userId) {
        // The long is turned into decimal text before the suffix is appended. For user ID 42 this
        // yields 42_ts, and a negative ID keeps its minus sign, as in -7_ts.
        return userId + USER_PREF_SUFFIX;
    }
}
