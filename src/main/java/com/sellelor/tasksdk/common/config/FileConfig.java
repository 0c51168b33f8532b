/*
 * Resolves and creates the SDK's storage directories. init derives an external root under shared
 * storage and an internal root under the app's internal storage. It creates the external root only
 * when an SD card is present and limits the internal root to owner-only read, write and execute.
 * The log, database, cache and download getters join a fixed subfolder onto a root, create it on
 * demand and return its absolute path. Only the two root getters initialize lazily, so the others
 * expect init to have run.
 */
package com.sellelor.tasksdk.common.config;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.sellelor.base.R;
import com.sellelor.base.local.ContextHolder;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.FileUtil;
import com.sellelor.base.local.MainThreadUtil;
import com.sellelor.base.log.LogUtil;

import java.io.File;

/**
 * 文件存储配置
 */
public class FileConfig {

    private static final String TAG = FileConfig.class.getSimpleName();

    // APP Config root path
    private static final String EXTERNAL_MAIN_PATH = "GNet/ts";
    private static final String INTERNAL_MAIN_PATH = "ts";

    // APP Config information
    private static final String LOG_PATH = "log";
    private static final String DATABASE_PATH = "db";
    private static final String CACHE_PATH = "cache";
    private static final String DOWNLOAD_PATH = "download";
    // APP root path
    private static String externalRootPath;
    private static String internalRootPath;
    /**
     * APP上下文
     */
    private static Context appContext;

    /**
     * Default constructor
     */
    private FileConfig() {
    }

    /**
     * init:(初始化内外部根目录). <br/>
     */
    public static void init() {
        // appContext is kept for the low-space toast, which may run later on the main thread.
        appContext = ContextHolder.getContext();
        externalRootPath = FileUtil.join(DeviceUtil.getExternalStorage(), EXTERNAL_MAIN_PATH);
        internalRootPath = FileUtil.join(DeviceUtil.getInternalStorage(appContext),
                INTERNAL_MAIN_PATH);

        if (DeviceUtil.hasSDCard(appContext)) {
            mkdir(externalRootPath);
        }

        mkdir(internalRootPath);
        changePermission(internalRootPath);

        LogUtil.i(TAG, "init file config");
    }

    /**
     * getExternalROOTPath:(返回外部目录根路径). <br/>
     */
    private static String getExternalROOTPath() {
        if (externalRootPath == null) {
            init();
        }

        return externalRootPath;
    }

    /**
     * getInternalRootPath:(获取内部根目录). <br/>
     */
    public static String getInternalRootPath() {
        if (internalRootPath == null) {
            init();
        }

        return internalRootPath;
    }

    /**
     * getLogPath:(返回LOG目录路径). <br/>
     */
    public static String getLogPath() {
        return mkdir(FileUtil.join(internalRootPath, LOG_PATH));
    }

    /**
     * getDBPath:(返回数据库存储目录). <br/>
     */
    public static String getDBPath() {
        return mkdir(FileUtil.join(internalRootPath, DATABASE_PATH));
    }

    /**
     * getDownloadPath:(下载目录). <br/>
     */
    public static String getDownloadPath(Context context) {
        // Download files go to external storage when an SD card is present; with one inserted, the
        // result is the external root plus download.
        String path = FileUtil.join(
                DeviceUtil.hasSDCard(context) ? externalRootPath : internalRootPath, DOWNLOAD_PATH);
        return mkdir(path);
    }

    /**
     * getCachePath:(返回缓存目录). <br/>
     */
    public static String getCachePath() {
        return mkdir(FileUtil.join(internalRootPath, CACHE_PATH));
    }

    /**
     * mkdir:(创建目录). <br/>
     * 
     * @param path 需要创建的目录
     * @return 创建的目录路径
     */
    private static String mkdir(String path) {
        // Returns the absolute path even when mkdirs fails. A failure only triggers the space
        // check, so callers can get a path that does not exist.
        File dir = new File(path);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                checkSpace(path);
            }
        }
        return dir.getAbsolutePath();
    }

    /**
     * checkSpace:(检查空间). <br/>
     */
    private static void checkSpace(final String path) {
        // A Toast needs the main thread, so it is posted there. It is skipped when no context is
        // stored yet, while the warning is still logged.
        if (!DeviceUtil.isPathHasSpace(path)) {
            MainThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (appContext == null) {
                        return;
                    }
                    Toast.makeText(appContext, appContext.getString(R.string.base_disk_no_space_msg),
                            Toast.LENGTH_LONG).show();
                }
            });
            Log.w(TAG, "create path failure, space not enough: " + path);
        }
    }

    /**
     * changePermission:(修改权限). <br/>
     */
    private static void changePermission(String path) {
        File f = new File(path);
        if (f.exists()) {
            // The second argument true restricts each permission to the owner.
            f.setReadable(true, true);
            f.setWritable(true, true);
            f.setExecutable(true, true);
        }
    }
}
