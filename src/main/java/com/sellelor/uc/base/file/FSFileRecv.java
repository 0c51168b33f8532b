/*
 * Receives one file from an FS download URL into an absolute local path and reports progress to
 * the FileRecv listener. startRecv registers this object as the download callback and keeps the
 * returned task ID for isReceiving and stopRecv. Download callbacks become JobHandler messages,
 * whose handlers call publishProgress with an error code and a percent.
 */
package com.sellelor.uc.base.file;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.JobHandler;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.UmengUtil;

public class FSFileRecv extends FileRecv implements FileTransportFS.FSDownloadCallBack
{
    private static final String TAG = "FSFileRecv";
    private String downUrl;
    private String localSavePath;
    private int recvTaskId;
    private JobHandler UIHandler;

    public FSFileRecv(String downUrl, String savePath)
    {
        if(downUrl == null){
            throw new NullPointerException("Invalid param of downUrl null!");
        }
        if(!FileUtil.isAbsolutePath(savePath)){
            throw new IllegalArgumentException("Invalid param of localSavePath not a legal absolute path:" + savePath);
        }
        this.downUrl = downUrl;
        this.localSavePath = savePath;
        this.UIHandler = createJobHandler();
    }

    @Override
    public void startRecv() {
        // The flag is reset first, so a receive restarted after stopRecv publishes progress again.
        clearCancelled();// clear operation cancelled flag.
        ReturnMessage rst = FileTransportManager.instance().fsDownload(downUrl, null, localSavePath, (long)(Math.random() * 10000), this);
        if(rst.isSuccessFul()) {
            // rst.body holds the task ID, parsed through its string form. It stays 0 until a start
            // succeeds.
            recvTaskId = StringUtil.parseStringToInt(String.valueOf(rst.body));
            UIHandler.sendEmptyMessage(0);
            UmengUtil.record(MyApplication.getInstance(), "downloadfile", "success", "true");
        }else{
            UIHandler.sendEmptyMessage(1);
            UmengUtil.record(MyApplication.getInstance(), "downloadfile", "othererrorreason", "true");
        }
    }

    @Override
    public void stopRecv() {
        // The flag is set before cancelling, so any report that still arrives is dropped by
        // publishProgress.
        markCancelled();// set operation cancelled flag.
        FileTransportManager.instance().cancelFSDownloadByTaskId(recvTaskId);
        UmengUtil.record(MyApplication.getInstance(), "downloadfile", "canceldownload", "true");
    }

    @Override
    public boolean isAlreadyReceived()
    {
        return FileUtil.fileExists(localSavePath);
    }

    @Override
    public boolean isReceiving() {
        // True while the manager still holds a callback under the stored task ID.
        return FileTransportManager.instance().getFsDownloadTask(recvTaskId) != null;
    }

    @Override
    public String getFileLocalPath() {
        return localSavePath;
    }

    @Override
    public void callBack(long taskId, String downUrl, String localSavePath, int result, int percent)
    {
        LogUtil.d(TAG, "downloadMedia->taskId = %d, result = %d, percent = %d", taskId, result, percent);
        // Failure messages carry the result as their object.
        if(result != 0){
            UIHandler.obtainMessage(4, result).sendToTarget();
        }else{
            if(percent>=100){
                UIHandler.sendEmptyMessage(2);
            }else {
                // Progress carries the raw percent as an Integer; the 100 percent case sends an
                // empty message instead.
                UIHandler.obtainMessage(3, percent).sendToTarget();
            }
        }
    }

    private JobHandler createJobHandler(){
        return new JobHandler() {
            @Override
            protected void onStart(Object msgObj) {
                // Each handler maps its event to publishProgress(error, percent): start gives (0,
                // 0) and success gives (0, 100).
                publishProgress(0, 0);
                super.onStart(msgObj);
            }

            @Override
            protected void onSucceed(Object msgObj) {
                publishProgress(0, 100);
                super.onSucceed(msgObj);
            }

            @Override
            protected void onFailed(Object msgObj) {
                // A message with no Integer object, such as an empty message, is reported with
                // reason 1.
                int reason = 1;
                if(msgObj instanceof Integer){
                    reason = (Integer)msgObj;
                }
                publishProgress(reason, 0);
                super.onFailed(msgObj);
            }

            @Override
            protected void onProgress(Object msgObj) {
                // Any object that is not an Integer is logged, and no progress is published.
                if(msgObj instanceof Integer){
                    publishProgress(0, (Integer)msgObj);
                }else{
                    LogUtil.w(TAG, "jobHandler-progress->invalid param object %s", msgObj);
                }
                super.onProgress(msgObj);
            }
        };
    }
}
