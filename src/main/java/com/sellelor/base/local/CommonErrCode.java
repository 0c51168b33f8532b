/*
 * Gathers the integer result codes used across the local layer: 0 for success, -1 for generic
 * failure, and positive values grouped by area. Bad parameters use 11, storage and file errors
 * 150-152, network and HTTP errors 170-178, and local data errors 600-609, with 610 for an empty
 * server reply. The class holds no state and no methods; callers compare a returned int against
 * these constants.
 */
package com.sellelor.base.local;

/**
 * 通用错误码：0表示成功，负数保留（表示已知的错误），其他为大于0的唯一值
 */
public class CommonErrCode
{

    /**
     * 正常成功：=0，负数：-1，其他：0~自定义
     */
    public static final int CODE_SUCCESS = 0;
    /**
     * The only negative value defined here; every other failure code is a distinct positive
     * number.
     */
    public static final int CODE_FAILURE = -1;
    // 参数
    public static final int CODE_PARAM_ERROR = 11;
    // 网络错误100-200
    /**
     * 网络不可用
     */
    public static final int CODE_NO_NETWORK_ERROR = 170;
    /**
     * 网络连接错误
     */
    public static final int CODE_NETWORK_CONNECT_ERROR = 171;
    /**
     * 网络请求超时
     */
    public static final int CODE_RESPONSE_TIMEOUT = 172;
    /**
     * 服务器返回错误
     */
    public static final int CODE_SERVER_RESPONSE_ERROR = 173;
    /**
     * Json解析错误
     */
    public static final int CODE_JSON_PARSE_ERROR = 174;
    /**
     * Http请求返回错误
     */
    public static final int CODE_HTTP_RESPONSE_ERROR = 178;

    // 本地数据处理错误
    // 本地存取异常
    /**
     * 本地数据库连接失败
     */
    public static final int CODE_LOCAL_DB_CONNECT_FAILED = 602;
    /**
     * 本地数据库操作失败
     */
    public static final int CODE_LOCAL_DB_OPERATE_FAILED = 603;
    /**
     * 本地查询失败
     */
    public static final int CODE_LOCAL_QUERY_FAILED = 600;
    /**
     * 本地SQL执行异常
     */
    public static final int CODE_LOCAL_SQL_EXCEPTION = 601;

    // 本地数据完整性
    /**
     * 本地无数据
     */
    public static final int CODE_LOCAL_DATA_EMPTY = 604;
    /**
     * 本地不支持此种操作
     */
    public static final int CODE_LOCAL_NOT_SUPPORT_OPERATION = 605;
    /**
     * 本地不存在此数据
     */
    public static final int CODE_LOCAL_DATA_NOT_EXIST = 606;
    /**
     * 本地数据冲突
     */
    public static final int CODE_LOCAL_DATA_CONFLICT = 607;
    /**
     * 本地数据未授权
     */
    public static final int CODE_LOCAL_DATA_NOT_AUTH = 608;
    /**
     * 本地数据对MF未授权
     */
    public static final int CODE_LOCAL_DATA_NOT_AUTH_FOR_MF = 609;

    /**
     * 服务器数据为空
     */
    public static final int CODE_SERVER_DATA_EMPTY = 610;

    /**
     * 用户存储空间不足
     */
    public static final int CODE_DISK_NO_SPACE_ERROR = 150;
    /**
     * SdCard不存在
     */
    public static final int CODE_SDCARD_NOTFOUND_ERROR = 151;
    /**
     * 文件不存在
     */
    public static final int CODE_FILE_NOTFOUND_ERROR = 152;

}
