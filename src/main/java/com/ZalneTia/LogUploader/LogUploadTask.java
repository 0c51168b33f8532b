package com.ZalneTia.LogUploader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 日志上传任务：把日志目录中的日志文件（以及日志模块正在写的文件）打成一个zip，
 * 交给UploadLogManager上传。结果经QsLogUploaderManager.onLogUploadDone返回：
 * 1 参数无效，2 网络不可用，4 内部错误，6 上传失败，7 文件过大，0 成功。
 */
public class LogUploadTask implements Runnable {
    private static final String TAG = "LogUploadTask";
    private static final String ZIP_FOLDER = "qslogupload";
    private static final long MAX_ZIP_SIZE = 20L * 1024 * 1024;
    private static final int MAX_DIR_DEPTH = 2;

    private Context mContext;
    private QsLogUploaderManager mManager;
    private String mServerUrl;
    private String mLogDir;
    private String mFileName;
    private String mFileSuffix;

    public void init(Context context, QsLogUploaderManager manager) {
        mContext = context;
        mManager = manager;
    }

    public boolean isInit() {
        return mContext != null && mManager != null;
    }

    public boolean setBaseInfo(String serverUrl, String logDir, String fileName, String fileSuffix) {
        if (isEmpty(serverUrl) || isEmpty(logDir) || isEmpty(fileName) || isEmpty(fileSuffix)) {
            return false;
        }
        mServerUrl = serverUrl;
        mLogDir = logDir;
        mFileName = fileName;
        mFileSuffix = fileSuffix;
        return true;
    }

    @Override
    public void run() {
        if (!isInit()) {
            return;
        }
        if (!isNetworkConnected()) {
            mManager.onLogUploadDone(2, "network is not available");
            return;
        }
        List<File> logFiles = new ArrayList<File>();
        collectLogFiles(new File(mLogDir), 0, logFiles);
        collectLoggerFiles(logFiles);
        if (logFiles.isEmpty()) {
            mManager.onLogUploadDone(4, "no log file found in " + mLogDir);
            return;
        }

        File zipFolder = new File(mContext.getCacheDir(), ZIP_FOLDER);
        File[] oldFiles = zipFolder.listFiles();
        if (oldFiles != null) {
            for (File old : oldFiles) {
                old.delete();
            }
        }
        if (!zipFolder.exists() && !zipFolder.mkdirs()) {
            mManager.onLogUploadDone(4, "cannot create " + zipFolder);
            return;
        }
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        File zipFile = new File(zipFolder, mFileName + "_" + time + "." + mFileSuffix + ".zip");
        try {
            zip(logFiles, zipFile);
        } catch (IOException e) {
            Log.e(TAG, "zip log files failed: " + e.getMessage());
            zipFile.delete();
            mManager.onLogUploadDone(4, "zip log files failed");
            return;
        }
        if (zipFile.length() > MAX_ZIP_SIZE) {
            zipFile.delete();
            mManager.onLogUploadDone(7, "log file is too large");
            return;
        }

        HttpParameters params = new HttpParameters();
        params.add("tangLogFileName", zipFile.getName());
        UploadLogManager uploadLogManager = UploadLogManager.getInstance(mContext);
        uploadLogManager.setManager(mManager);
        if (!uploadLogManager.uploadAllZipFiles(zipFolder.getAbsolutePath(), mServerUrl, params)) {
            mManager.onLogUploadDone(4, "an upload is already running");
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private void collectLogFiles(File dir, int depth, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (depth < MAX_DIR_DEPTH) {
                    collectLogFiles(file, depth + 1, out);
                }
            } else if (file.getName().contains(".log") && !out.contains(file)) {
                out.add(file);
            }
        }
    }

    /**
     * Files of the log4j file appenders (the current file and its backups).
     */
    private void collectLoggerFiles(List<File> out) {
        Enumeration<?> appenders = Logger.getRootLogger().getAllAppenders();
        while (appenders.hasMoreElements()) {
            Appender appender = (Appender) appenders.nextElement();
            if (appender instanceof FileAppender && ((FileAppender) appender).getFile() != null) {
                File current = new File(((FileAppender) appender).getFile());
                collectLogFiles(current.getParentFile(), MAX_DIR_DEPTH, out);
            }
        }
    }

    private static void zip(List<File> files, File zipFile) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            for (File file : files) {
                zos.putNextEntry(new ZipEntry(file.getParentFile().getName() + "/" + file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        zos.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                }
                zos.closeEntry();
            }
        } finally {
            zos.close();
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
