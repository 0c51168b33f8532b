/*
 * Bridges Java and the native "fs" library: static native methods start, query and cancel uploads
 * and downloads, and static Java methods receive progress reports by task id. Each report method
 * looks up the listener that FileTransportManager registered under that task id. If no listener
 * was registered, or it has already been removed, the report is only logged. Uploads report
 * through two fsUploadCallBack overloads, and the seven-argument one forwards a null fileUrl.
 */
package com.sellelor.base.file;

import android.content.ContentValues;

import com.sellelor.base.log.LogUtil;

public class FileTransportFS {
    private static final String TAG = "FileTransportFS";

    static {
        // The static initializer loads the library the first time the class is used, so every
        // native method depends on it; FileTransportP2P loads the same library name.
        System.loadLibrary("fs");
    }

    /**
     * FTConfig.initFT calls this with its pool size, its worker counts and the checked log
     * directory.
     */
    public static native long fsInit(int threadPoolSize, int uploadWorkerCount, int downloadWorkerCount, String logPath);

    public static native long fsUnInit();

    public static native ContentValues fsUpload(String serverUrl, String localPath, long userId, String loginSession,
                                                int actionFlage, int actionState);

    /**
     * FileTransportManager.fsUpload uses this variant, with actionFlage 0 and actionState 1, and
     * reads error_code and task_id from the result.
     */
    public static native ContentValues fsUploadEx(String serverUrl, String localPath, long userId, String loginSession,
                                                  int actionFlage, int actionState);

    /**
     * The listener is handed over before the task id exists; FileTransportManager fills the id in
     * afterwards if the start succeeds.
     */
    public static native ContentValues fsDownload(String downUrl, String fileMd5, String localSavePath,
                                                  FSDownloadCallBack fsDownloadListener);

    public static native ContentValues isFileUploading(long taskId);

    public static native ContentValues isFileDownloading(long taskId);

    public static native long cancelUpload(long taskId);

    public static native long cancelDownload(long taskId);

    public static native ContentValues fsGetDownloadUrl(String serverUrl, String fid, long userId);

    /**
     * Called with a task id, this dispatches to the registered download listener and passes
     * errorCode and percent through unchanged.
     */
    public static void fsDownloadCallBack(long taskId, String downUrl, String localSavePath, int errorCode, int percent) {
        FSDownloadCallBack uiDownloadCallBack = FileTransportManager.instance().getDownloadCallBack(taskId);
        if (uiDownloadCallBack != null) {
            uiDownloadCallBack.callBack(taskId, downUrl, localSavePath, errorCode, percent);
        } else {
            LogUtil.w(TAG, "fsDownloadCallBack->callBack not found, taskId = %d, downURL = %s", taskId, downUrl);
        }
    }

    /**
     * Same dispatch as the eight-argument overload below, except that it passes null for fileUrl.
     */
    public static void fsUploadCallBack(long taskId, String md5, String localSavePath, int errorCode, int percent, String uploadURL, String fsIID) {
        FSUploadCallBack callBack = FileTransportManager.instance().getUploadCallBack(taskId);
        if (callBack != null) {
            callBack.callBack(taskId, md5, localSavePath, errorCode, percent, uploadURL, fsIID, null);
        } else {
            LogUtil.w(TAG, "fsUploadCallBack->callBack not found, taskId = %d, localSavePath = %s", taskId, localSavePath);
        }
    }

    /**
     * Delegates to FTConfig, which may create the default log directory on first use.
     */
    public static String getLogPath() {
        return FTConfig.getFtLogSavePath();
    }

    public static void fsUploadCallBack(long taskId, String md5, String localSavePath, int errorCode, int percent, String uploadURL, String fsIID, String fileUrl) {
        FSUploadCallBack callBack = FileTransportManager.instance().getUploadCallBack(taskId);
        if (callBack != null) {
            callBack.callBack(taskId, md5, localSavePath, errorCode, percent, uploadURL, fsIID, fileUrl);
        } else {
            LogUtil.w(TAG, "fsUploadCallBack->callBack not found, taskId = %d, localSavePath = %s", taskId, localSavePath);
        }
    }

    /**
     * 下载的回调接口
     */
    interface FSDownloadCallBack {
        /**
         * Each report carries the task id, both paths, an error code and a percent.
         */
        void callBack(long taskId, String downUrl, String localSavePath, int errorCode, int percent);
    }

    /**
     * 上传的回调接口。fs中的上传分为两块：1、开始上传的接口返回的ContentValues。2、上传过程中的回调。
     */
    interface FSUploadCallBack {
        /**
         * fileUrl is null when the seven-argument fsUploadCallBack delivered the report.
         */
        void callBack(long taskId, String md5, String localSavePath, int errorCode, int percent, String uploadURL,
                      String fsIID, String fileUrl);
    }

}
