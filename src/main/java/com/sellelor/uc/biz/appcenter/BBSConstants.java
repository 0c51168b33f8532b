/*
 * Gathers the module's shared values in one place. These include status codes for tasks, image
 * attachments and submissions, file download states, broadcast action names, activity request
 * codes and intent extra keys. It also holds the keys and String.format templates for JSON content
 * blocks. SCREEN_WIDTH and EXTRA_VIDEO_DESC are mutable statics rather than constants, so their
 * values depend on code that assigns them at runtime.
 */
package com.sellelor.uc.biz.appcenter;

/**
 * 微应用模块业务相关常量，如界面跳转请求码及业务处理的Action常量
 */
public class BBSConstants {
    /**
     * 1.0f makes this float division, so the value is 0.125 and not the 0 that integer division
     * would give.
     */
    public static final float maxSizePercentOfAppMemory = 1.0f / 8; // 可以使用的最大虚拟机空间比例系数

    public static final int MaxPixels = 2073600; // 第一次解码时，图片长，宽乘积的最大值。避免得到的bitmap过大，引起OutofMemory异常
    /**
     * Task statuses run from 0 to 4, plus -1 for to-do. The default 9 lies outside both, so none
     * of the listed codes collide.
     */
    public static final int BBS_TASK_STATUS_TO_REVIEW = 0; // 审核中
    public static final int BBS_TASK_STATUS_PASSED = 1; // 已通过
    public static final int BBS_TASK_STATUS_NOT_PASSED = 2; // 未通过
    public static final int BBS_TASK_STATUS_OUT_DATE = 3; // 已过期
    public static final int BBS_TASK_STATUS_CANCELLED = 4; // 已取消
    public static final int BBS_TASK_STATUS_TO_DO = -1; //待操作
    public static final int BBS_TASK_STATUS_DEFAULT = 9;


    /**
     * These review codes 0 to 2 use the same numbers as the task and submission review codes, and
     * also share the default 9.
     */
    public static final int BBS_IMG_ATTACH_STATUS_TO_REVIEW = 0; // submit 审核中
    public static final int BBS_IMG_ATTACH_STATUS_PASSED = 1; // submit 已通过
    public static final int BBS_IMG_ATTACH_STATUS_NOT_PASSED = 2; // submit 未通过
    public static final int BBS_IMG_ATTACH_STATUS_DEFAULT = 9;


    /**
     * The negative values -1, -2 and -3 are the local save states, while 0 to 2 are the review
     * outcomes.
     */
    public static final int BBS_SUB_STATUS_TO_REVIEW = 0; // 审核中
    public static final int BBS_SUB_STATUS_PASSED = 1; // 已通过
    public static final int BBS_SUB_STATUS_NOT_PASSED = 2; // 未通过
    public static final int BBS_SUB_STATUS_SAVED = -2; // 无需提交，默认保存的值
    public static final int BBS_SUB_STATUS_SAVED_NOT_COMMITED = -1; // 已暂存未提交
    public static final int BBS_SUB_STATUS_SAVED_NOT_COMPLETE = -3; // 暂存未完整
    public static final int BBS_SUB_STATUS_DEFAULT = 9;

    // 文件附件的下载状态
    public static final byte BBS_FILE_STATE_NORMAL = 0; //初始状态
    /**
     * Declared as byte, so these states widen into int fields without a cast.
     */
    public static final byte BBS_FILE_STATE_LOADING = 1; //正在下载
    public static final byte BBS_FILE_STATE_SUCCESS = 2; //下载成功
    public static final byte BBS_FILE_STATE_ERROR = 3; //下载失败

    /**
     * Not final, so it stays 0 until some code assigns it.
     */
    public static int SCREEN_WIDTH;

    // 分享过来的消息所在的类型
    public static final int BBS_SHARE_MSGTYEPE_PROGRESS = 1;
    public static final int BBS_SHARE_MSGTYPE_FEEDBACK = 2;

    public static final String EXTRA_BBS_UPLOAD_ATTACH = "extra_bbs_upload_attach";

    /**
     * Action names are matched by exact string, so each value must stay distinct from the others
     * in this group.
     */
    public static final String ACTION_IMG_UPLOAD_ING = "action_img_upload_ing";
    public static final String ACTION_IMG_UPLOAD_SUC = "action_img_upload_suc";
    public static final String ACTION_IMG_UPLOAD_FAIL = "action_img_upload_fail";
    public static final String ACTION_BBS_UPLOAD = "action_bbs_upload";
    public static final String ACTION_IMG_DELETE = "action_img_delete";
    public static final String ACTION_IMG_DELETE_ACK = "action_img_delete_ack";
    public static final String ACTION_IMG_REUPLOAD = "action_img_reupload";

    /**
     * These are consecutive request codes 32, 33 and 34. A result handler tells the three preview
     * flows apart only by these values.
     */
    public static final int REQUESTCODE_IMAGE_FROM_CAMERA_PERVIEW = 0x20;
    public static final int REQUESTCODE_NEW_IMAGE_PREVIEW = 0x21;
    public static final int REQUESTCODE_RETAKE_IMAGE_PREVIEW = 0x22;

    public static final String EXTRA_ATTACH_IMAGE = "extra_attach_image";
    public static final String EXTRA_RETAKE_NEW_IMAGE = "extra_retake_new_image";

    // 文本长度类型
    public static final int BBS_SUB_TEXT_TYPE_TXT = 1;
    /**
     * Text field input kinds run from 1 to 4. BBS_SUB_TEXT_TYPE_TXT above is 1.
     */
    public static final int BBS_SUB_TEXT_TYPE_NUM = 2;
    public static final int BBS_SUB_TEXT_TYPE_MAIL = 3;
    public static final int BBS_SUB_TEXT_TYPE_PHONE = 4;

    //是否是图片的常量
    public static final int BBS_FILE_TYPE_IS_IMG = 1;
    /**
     * BBS_FILE_TYPE_IS_IMG above is 1, which is the default of BBSImage.fileType.
     */
    public static final int BBS_FILE_TYPE_IS_ICON = 2;

    //是否显示批准按钮
    public static final String EXTRA_SHOW_APPROVAL = "extra_show_approval";

    /**
     * 微应用视频时长的单位ms
     */
    public static final int MAX_VIDEO_SECONDS = 2147483647;
    /**
     * 微应用音频时长的单位ms
     */
    public static final int MAX_AUDIO_SECONDS = 7200000;

    /**
     * URI scheme prefix for local file paths.
     */
    public static final String FILE_PR = "file://";

    //customized_data 字段中的 key
    //评论是否可用
    public static final String BBS_COMMENT_ENABLE_KEY = "comment_enable";
    //微应用的homeId
    public static final String BBS_CUSTOM_BOARD_ID = "board_id";
    //微应用homeId 的名称
    public static final String BBS_CUSTOM_BOARD_NAME = "board_name";
    //微应用的头像
    public static final String BBS_CUSTOM_BOARD_AVATAR = "avatar";
    //微应用的微应用消息ID
    public static final String BBS_CUSTOM_BBS_ID = "bbs_id";
    //微应用的微应用消息发送时间
    public static final String BBS_CUSTOM_BBS_CREATETIME = "created_at";
    //微应用的微应用消息的标题
    public static final String BBS_CUSTOM_BBS_TITLE = "title";
    //微应用的处理跳转的特征位
    public static final String BBS_CUSTOM_ACTION = "action";
    /**
     * The two data type values are plain strings placed alongside the customized_data keys above.
     */
    public static final String BBS_CUSTOM_DISCUSS_ID = "discuss_id";
    public static final String BBS_CUSTOM_DATA_TYPE_DEFAULT = "default";
    public static final String BBS_CUSTOM_DATA_TYPE_PREVIEW = "preview";

    //JSON字符串中的type值
    public static final String LONG_TYPE_IMAGE = "image";
    public static final String LONG_TYPE_TEXT = "text";
    public static final String LONG_TYPE_VIDEO = "video";
    public static final String LONG_TYPE_AUDIO = "audio";
    public static final String LONG_TYPE_FILE = "file";
    // JSON字符串的格式
    public static final String JSON_STR_TEXT = "{\"type\":\"text\",\"data\":{\"text\":\"%1$s\"}}";
    /**
     * The media templates wrap their JSON between SPLIT_TAG markers, while the text template above
     * has none. For example, String.format(JSON_STR_AUDIO, "a.amr", 3000) gives
     * <bbs.media>{"type":"audio","data":{"file_name":"1.amr","src":"a.amr","duration":3000}}<bbs.media>.
     * Arguments are inserted unchanged, so string arguments must already be JSON-escaped.
     */
    public static final String JSON_STR_IMAGE = "<bbs.media>{\"type\":\"image\",\"data\":{\"file_name\":\"1.jpg\",\"src\":\"%1$s\"}}<bbs.media>";
    public static final String JSON_STR_AUDIO = "<bbs.media>{\"type\":\"audio\",\"data\":{\"file_name\":\"1.amr\",\"src\":\"%1$s\",\"duration\":%2$d}}<bbs.media>";
    public static final String JSON_STR_VIDEO = "<bbs.media>{\"type\":\"video\",\"data\":{\"file_name\":\"1.mp4\",\"src\":\"%1$s\",\"thumb\":\"%2$s\",\"duration\":%3$d}}<bbs.media>";
    /**
     * Here %1$s has no surrounding quotes, so the argument must itself be a complete JSON value.
     * %3$d needs an integral argument.
     */
    public static final String JSON_STR_FILE = "<bbs.media>{\"type\":\"file\",\"data\":{\"type\":\"cloud\",\"src\":%1$s,\"file_name\":\"%2$s\",\"size\":%3$d}}<bbs.media>";
    /**
     * This is the same marker that opens and closes each media template, so splitting a combined
     * string on it separates the media blocks from the text.
     */
    public static final String SPLIT_TAG = "<bbs.media>";
    /**
     * JSON的key值
     */
    // 数据类型
    public static final String LONG_DATA_TYPE = "type";
    public static final String LONG_DATA_TYPE_CLOUD = "cloud";
    public static final String LONG_DATA_TYPE_LOCAL = "local";
    /**
     * Same string as LONG_DATA_TYPE_LOCAL, but it is meant as a path prefix rather than as a type
     * value.
     */
    public static final String LOCAL_PREFIX = "local"; // 本地文件路径以该字符串开头
    // 文件地址
    public static final String LONG_DATA_SRC = "src";

    // 图片＋视频
    public static final String LONG_DATA_THUMB = "thumb";

    // 视频+音频
    public static final String LONG_DATA_DURATION = "duration";

    // 文件＋视频+音频
    public static final String LONG_DATA_FILE_NAME = "file_name";
    public static final String LONG_DATA_SIZE = "size";

    public static final String LONG_DATA_TEXT = "text";

    /**
     * Unlike the other EXTRA_ keys, this is neither final nor a literal, so it is null until
     * assigned.
     */
    public static String EXTRA_VIDEO_DESC; // 传入视频的描述，用于录制期间的状态显示

    /**
     * The first five values repeat the LONG_TYPE_ strings, so the two groups can be compared
     * against each other.
     */
    public static final String BBS_ATTACH_TYPE_FILE = "file";
    public static final String BBS_ATTACH_TYPE_IMAGE = "image";
    public static final String BBS_ATTACH_TYPE_TEXT = "text";
    public static final String BBS_ATTACH_TYPE_VIDEO = "video";
    public static final String BBS_ATTACH_TYPE_AUDIO = "audio";
    public static final String BBS_ATTACH_TYPE_CHECKBOX = "checkbox";
    public static final String BBS_ATTACH_TYPE_RADIO = "radio";
    public static final String BBS_ATTACH_TYPE_LONGTEXT = "longtext";
    public static final String BBS_ATTACH_TYPE_GEO = "geo";
    public static final String BBS_ATTACH_TYPE_SCORE = "score";

    /**
     * The long-text kinds are 1 for plain text and 2 for rich text.
     */
    public static final int BBS_SUB_LANGTEXT_TYPE_TXT = 1;
    public static final int BBS_SUB_LANGTEXT_TYPE_RTF = 2;

    /**
     * Several action constants share the strings "update" and "delete", so one value cannot tell
     * them apart.
     */
    public static final String BBS_ATTACH_ACTION_UPDATE = "update";
    public static final String BBS_ATTACH_ACTION_DELETE = "delete";
    public static final String BBS_COMMENT_ACTION_UPDATE = "update";
    public static final String BBS_COMMENT_ACTION_DELETE = "delete";
    public static final String BBS_COMMENT_ACTION_DELETEROOT = "deleteRoot";
    public static final String BBS_COMMENT_ACTION_INSERT = "insert";
    public static final String BBS_CUSTOM_ACTION_DESTROY_MSG = "destroy_msg";
    public static final String BBS_CUSTOM_ACTION_DELETE = "delete";
    public static final String BBS_CUSTOM_ACTION_ACKREAD = "ackread";
    public static final String BBS_CUSTOM_ACTION_ACKREAD_BATCH = "ackread_batch";
    public static final String BBS_CUSTOM_ACTION_BOARD_EDIT = "board_edit";
    public static final String BBS_CUSTOM_ACTION_BOARD_DESTROY = "board_destroy";
    public static final String BBS_CUSTOM_ACTION_TASK_UPDATE = "task_update";
    public static final String BBS_CUSTOM_ACTION_TASK_REPLY_UPDATE = "task_reply_update";

    /**
     * 查看评论或编辑评论
     */
    public static final int BBS_COMMENTS_ACTION_VIEW = 0;

    /**
     * 0 means view and 1 means edit.
     */
    public static final int BBS_COMMENTS_ACTION_EDIT = 1;

    //微应用积分类型
    public static final int BBS_SCORE_TYPE_STAR = 1; // 星星

    /**
     * Score types are 1 for star, 2 for heart and 3 for gold.
     */
    public static final int BBS_SCORE_TYPE_HEART = 2; // 爱心

    public static final int BBS_SCORE_TYPE_GOLD = 3; // 金币
}
