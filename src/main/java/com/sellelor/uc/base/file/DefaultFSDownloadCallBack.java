/*
 * Wraps a download listener so that each report from the FS stack also keeps
 * FileTransportManager's download task registry in step. The task is removed by its local key once
 * the download finishes or fails, and every report is then passed unchanged to the optional
 * listener. The last percent is kept for polling through getPercent.
 */
package com.sellelor.uc.base.file;

import android.os.AsyncTask;

import com.sellelor.uc.base.log.LogUtil;

public class DefaultFSDownloadCallBack implements FileTransportFS.FSDownloadCallBack
{
    private static final String TAG = "DefaultFSDownloadCallBack";
    /**
     * 文件接收关联的下载任务ID，便于取消下载时使用
     */
    private long taskId;
    private long localKey; // the global unique id of the local data, the primary key.
    private transient int percent;
    private FileTransportFS.FSDownloadCallBack listener;
    private AsyncTask task;

    public DefaultFSDownloadCallBack(long taskId, long localkey, FileTransportFS.FSDownloadCallBack listener) {
        this.taskId = taskId;
        this.localKey = localkey;
        this.listener = listener;
    }

    @Override
    public void callBack(long taskId, String downUrl, String localSavePath, int result, int percent) {
        // Stored before any branching, so getPercent shows the latest report even when the
        // download fails.
        this.percent = percent;
        // Result 0 below 100 percent is plain progress and leaves the task registered; any nonzero
        // result removes it at once.
        if (result == 0){
            if(percent>=100){
                FileTransportManager.instance().removeFsDownloadTask(localKey);
            }
        } else {
            LogUtil.w(TAG, "callBack->taskId = %d, downUrl =%s, localSavePath = %s, result = %d, precent = %d", taskId, downUrl, localSavePath, result, percent);
            FileTransportManager.instance().removeFsDownloadTask(localKey);
        }
        // The listener is still called after removal, so it also receives the final report.
        if (listener != null) {
            listener.callBack(taskId, downUrl, localSavePath, result, percent);
        }
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getLocalKey() {
        return localKey;
    }

    public int getPercent() {
        return percent;
    }

    public FileTransportFS.FSDownloadCallBack getListener() {
        return listener;
    }

    public void setListener(FileTransportFS.FSDownloadCallBack listener) {
        this.listener = listener;
    }

    public void setTask(AsyncTask task) {
        this.task = task;
    }

    public AsyncTask getTask() {
        return task;
    }
}
