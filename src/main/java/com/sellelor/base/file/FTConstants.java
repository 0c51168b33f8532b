/*
 * Holds the numeric result and error codes exchanged with the native layer, and the key names used
 * to read values out of the ContentValues that native calls return.
 */
package com.sellelor.base.file;

public class FTConstants {
    /**
     * RESULT_OK and FT_OK are both 0; FileTransportManager tests native error codes against
     * RESULT_OK.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILURE = 1;

    public static final int FT_OK = 0; // 操作成功，或者下载成功
    public static final int FT_FAIL = 1; // 操作失败
    public static final int FT_WAIT = 2; // 等待, 下载或上传过程中仍旧返回的是2
    /**
     * FT_FINISH shares the value 1 with FT_FAIL and RESULT_FAILURE, so a 1 means different things
     * depending on which call returned it.
     */
    public static final int FT_FINISH = 1; // 上传完成
    public static final int FT_SUCCEED_FINISH = 3; // 发起的请求这一块已经下载完成
    public static final int FT_UPLOAD_INTERRUPT = 7; // 上传中断

    /**
     * FileTransportManager reads task_id, error_code and download_url as strings and parses them
     * into numbers itself.
     */
    public static final String FILE_KEY_TASKID = "task_id";
    public static final String FILE_KEY_ERRORCODE = "error_code";
    public static final String FILE_KEY_DOWNLOAD_URL = "download_url";
    public static final String FILE_KEY_HISTFILE = "hist_file";
    public static final String FILE_KEY_TRANSPOINT = "trans_point";
    public static final String FILE_KEY_TRANSPORT_TYPE = "transport_type";
    public static final String FILE_KEY_SERVER_PORT = "server_port";

    /**
     * FS_ERROR_DEL_PERMISSION and FT_ERROR_P2P_SERVICE_NOTOPEN below both equal 21, so that value
     * alone cannot tell them apart.
     */
    public static final int FT_ERROR_NETSESSION_EXCEPTION = 3; // FS异常
    public static final int FT_ERROR_SPACE_NOT_ENOUGH = 5; // 磁盘空间不足
    public static final int FT_ERROR_PARAMETER = 11; // 参数错误
    public static final int FT_ERROR_SERVER_EXCEPTION = 6; // 服务器异常
    public static final int FT_ERROR_FS_SERVICE_NOTOPEN = 20; // FS服务未开启
    public static final int FT_ERROR_NETCONNECT_EXCEPTION = 33; // 网络异常


    /**
     * FSID 异常
     */
    public static final int FS_ERROR_DEL_PERMISSION = 21;

    /**
     * 未开启P2P
     */
    public static final int FT_ERROR_P2P_SERVICE_NOTOPEN = 21;

    public static final int FT_ERROR_TASK_NOT_EXIST = 22;

    public static final int FT_ERROR_NO_IDLE_WORK_THREAD = 23;

    public static final int FT_ERROR_WORK_EVENT_EXCEPTION = 24;

    public static final int FT_ERROR_WORK_THREAD_EXCEPTION = 25;

    public static final int FT_P2P_CALLBACK_OK = 1;
}
