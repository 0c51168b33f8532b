/*
 * Holds process-wide static settings for the native transfer layer: server URL, user id, login
 * session, log directory and worker counts. The setters should run before initFT, which checks the
 * log directory and passes it with the pool and worker counts to FileTransportFS.fsInit.
 * FileTransportManager reads the server URL, user id and session from here on every upload or URL
 * lookup, so changing them affects only later calls.
 */
package com.sellelor.base.file;

import android.text.TextUtils;

import com.sellelor.base.local.ContextHolder;
import com.sellelor.base.local.FileUtil;
import com.sellelor.base.log.LogUtil;

import java.io.File;

public class FTConfig {
    private static String FT_SERVER_URL; // fs 服务器地址
    private static long userId; // fs登录用户的Id
    private static String loginSessionId; // fs登录时生成的session
    private static String FT_LOG_SAVE_PATH; // fs的日志保存本地路径

    /**
     * initFT passes these package-private defaults to fsInit; p2pWorkerCount is not among them.
     */
    static int uploadWorkerCount = 1;
    static int downloadWorkerCount = 1;
    static int p2pWorkerCount = 1;
    static int threadPoolSize = 8;

    public static void configLogPath(String FT_LOG_SAVE_PATH) {
        FTConfig.FT_LOG_SAVE_PATH = FT_LOG_SAVE_PATH;
    }

    public static void configServerUrl(String FT_SERVER_URL) {
        FTConfig.FT_SERVER_URL = FT_SERVER_URL;
    }

    public static void configLoginSessionId(String loginSessionId) {
        FTConfig.loginSessionId = loginSessionId;
    }

    public static void configUserId(long userId) {
        FTConfig.userId = userId;
    }

    public static void initFT() {
        // An unset or empty path falls back to a "log" folder under the app's files directory, and
        // a warning is logged.
        if (TextUtils.isEmpty(FT_LOG_SAVE_PATH)) {
            String packagePath = ContextHolder.getContext().getFilesDir().getAbsolutePath();
            FT_LOG_SAVE_PATH = FileUtil.join(packagePath, "log");
            LogUtil.w("FT_LOG_SAVE_PATH has not configed, will use defualt path:%s", FT_LOG_SAVE_PATH);
        }

        // Checks run in order (create if missing, must be a directory, must be writable), and each
        // failure throws IllegalArgumentException, so fsInit is never reached with an unusable
        // path.
        File logFile = new File(FT_LOG_SAVE_PATH);
        if (!logFile.exists()) {
            boolean ret = logFile.mkdirs();
            if (!ret) {
                throw new IllegalArgumentException("FT_LOG_SAVE_PATH not exist: " + FT_LOG_SAVE_PATH);
            }
        }

        if (!logFile.isDirectory()) {
            throw new IllegalArgumentException("FT_LOG_SAVE_PATH must be a directory:" + FT_LOG_SAVE_PATH);
        }

        if (!logFile.canWrite()) {
            throw new IllegalArgumentException("FT_LOG_SAVE_PATH can't be write:" + FT_LOG_SAVE_PATH);
        }

        // The value returned by fsInit is discarded.
        FileTransportFS.fsInit(threadPoolSize, uploadWorkerCount, downloadWorkerCount, FT_LOG_SAVE_PATH);
    }

    /**
     * Applies the same default as initFT, but ignores the mkdirs result and skips the directory
     * and write checks; FileTransportFS.getLogPath delegates here.
     */
    public static String getFtLogSavePath() {
        if (TextUtils.isEmpty(FT_LOG_SAVE_PATH)) {
            String packagePath = ContextHolder.getContext().getFilesDir().getAbsolutePath();
            FT_LOG_SAVE_PATH = FileUtil.join(packagePath, "log");
            File logFile = new File(FT_LOG_SAVE_PATH);
            logFile.mkdirs();
        }
        return FT_LOG_SAVE_PATH;
    }

    public static String getFtServerUrl() {
        return FT_SERVER_URL;
    }

    public static String getLoginSessionId() {
        return loginSessionId;
    }

    public static long getUserId() {
        return userId;
    }

}
