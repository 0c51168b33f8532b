/*
 * Uploads every zip file in one folder to an HTTP endpoint, one file at a time, on a dedicated
 * background thread. uploadAllZipFiles stores the folder, URL and parameters in shared fields and
 * posts a single message. MyHandler then lists the folder, tags the parameters with each file's
 * name, uploads the file and reports to the QsLogUploaderManager given to setManager. isRunning
 * refuses a second batch until the handler finishes. setManager must be called before a batch
 * reaches a result.
 */
package com.ZalneTia.LogUploader;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UploadLogManager {

    private final static String TAG = UploadLogManager.class.getName();

    private static volatile MyHandler mHandler;
    private HandlerThread mHandlerThread;
    private volatile Looper mLooper;

    private Context mContext;
    private  String  zipFolder;
    private String url;
    private HttpParameters params;
    private volatile boolean isRunning = false;
    private static UploadLogManager sInstance;
    private static QsLogUploaderManager mManager;

    private UploadLogManager(Context context) {
        // Keeps the application context, so the long-lived singleton holds no shorter-lived
        // context. The handler thread is started only once, here.
        mContext = context.getApplicationContext();
        mHandlerThread = new HandlerThread(TAG + ":HandlerThread");
        mHandlerThread.start();
    }

    public static synchronized UploadLogManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UploadLogManager(context);
        }

        return sInstance;
    }

    public void setManager(QsLogUploaderManager manager) {
        mManager = manager;
    }

    /**
     * Returns false while a batch is running, and true once the message is queued. Each call binds
     * a new handler to the same looper.
     */
    public boolean uploadAllZipFiles(String path, String url, HttpParameters params) {
        mLooper = mHandlerThread.getLooper();
        mHandler = new  MyHandler(mLooper);
        if (mHandlerThread == null)
            return false;

        if (isRunning)
            return false;

       this.url = url;
       this.params = params;
       this.zipFolder = path;
        // set before sending so the handler thread cannot clear it first
        isRunning = true;
        mHandler.sendMessage(mHandler.obtainMessage());

        return true;
    }

    /**
     * Get the upload log file
     *
     * @return if the file is not exist, return null, otherwise return the file
     */
    public File getUploadLogFile(String key) {
        File uploadFile = new File(key);

        if (uploadFile.exists())
            return uploadFile;
        else
            return null;
    }

    /**
     * delete the zip file
     */
    public boolean deleteUploadLogFile(String key) {
        File uploadFile = new File(key);

        return uploadFile.delete();
    }

    private final class MyHandler extends Handler {

        public MyHandler(Looper looper) {
            super(looper);
        }

        /**
         * Returns true only when the response text equals MOVE_FILE_SUCCESS. A missing file, a
         * null response, any other text or an IOException all give false.
         */
        private boolean UploadSingleFile(String filePath) {
            Log.i(TAG, "====== UploadSingleFile : " + filePath);
            File zipFile = getUploadLogFile(filePath);
            if ( zipFile == null) {
                Log.e(TAG, "====== UploadSingleFile, not found this log file!!! ");
                return false;
            }

            try {
                Log.i(TAG, "====== Ready to upload log file : " + filePath);
                String result = HttpManager.uploadFile(url, params, zipFile);
                Log.i(TAG, "====== Upload log file done. result is " + result);
                if (result == null) {
                    Log.e(TAG, "====== httpmanager return null!!! ");
                    return false;
                }

                if (result.equals("MOVE_FILE_SUCCESS")) {
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.e(TAG, "====== UploadSingleFile, catch a IOException, return false");
            return false;
        }

        @Override
        public void handleMessage(Message msg) {
            boolean allSuccess = true;
            List<String> fileList = new ArrayList<>();
            File folder = new File(zipFolder);
            // Clearing isRunning here lets the next call proceed, although no result is reported
            // for this batch.
            if (!folder.exists() || !folder.isDirectory()) {
                Log.e(TAG, "-----Invalid zip files folder : " + zipFolder);
                isRunning = false;
                return;
            }

            //get the list of all zip files
            for (File file : folder.listFiles()) {
                // Matches any name that contains .zip, not only names that end in it. Subfolders
                // are skipped and not searched.
                if (!file.isDirectory() && file.getName().contains(".zip"))
                    fileList.add(file.getAbsolutePath());
            }

            Log.i(TAG, "====== uploadAllZip" +
            "" +
            "" +
            "Files, number = " + fileList.size());
            for (int i=0; i<fileList.size(); i++) {
                File zipFile = new File(fileList.get(i));
                // The entry is removed and added again, so it names the current file before that
                // file's request.
                params.remove("tangLogFileName");
                params.add("tangLogFileName", zipFile.getName());

                // The batch stops at the first failure and reports code 6. Later files are not
                // tried in this run.
                if (!UploadSingleFile(fileList.get(i))) {
                    mManager.onLogUploadDone(6, "HTTPREQUEST return unexcepted result, please see log to get details.");
                    allSuccess = false;
                    break;
                }
            }

            // Success is reported only when at least one file was found and every file uploaded.
            // An empty folder gives no callback.
            if (allSuccess && fileList.size() != 0)
                mManager.onLogUploadDone(0, "MOVE_FILE_SUCCESS");
            // Cleared last, so a new batch cannot overwrite url, params or zipFolder while this
            // one still reads them.
            isRunning = false;
            return;
        }
   }
}
