/*
 * Downloads one remote file to a local path on a background thread and reports the outcome to a
 * download callback. onPreExecute optionally shows a waiting dialog and hands this task to the
 * callback. doInBackground performs the download with the URL and path passed to execute.
 * onPostExecute, or onCancelled if the task is cancelled, dismisses the dialog, detaches the task
 * from the callback and drops the listener and context. Each instance is meant for a single run.
 */
package com.sellelor.uc.activity.chat;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.DefaultFSDownloadCallBack;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.rest.UCClient;

public class MediaDownloadTask extends AsyncTask<String, Integer, ReturnMessage> {

    private final String TAG = MediaDownloadTask.class.getSimpleName();

    // 是否显示进度条
    private boolean dialogShowable;
    // 下载进度条
    private Dialog dialog;

    // 下载回调接口
    private FileTransportFS.FSDownloadCallBack listener;

    // 下载文件的远程URL
    private String downUrl;
    // 下载文件的本地路径
    private String localPath;

    private Context context;

    /**
     * The URL and the local path are not given here; they arrive later as the first two arguments
     * to execute().
     */
    public MediaDownloadTask(Context context, FileTransportFS.FSDownloadCallBack listener, boolean dialogShowable) {
        this.context = context;
        this.listener = listener;
        this.dialogShowable = dialogShowable;
    }

    @Override
    protected ReturnMessage doInBackground(String... params) {
        LogUtil.d(TAG, "doinBackground->params");
        ReturnMessage rm;
        if (params == null || params.length < 2) {
            // If execute() gets fewer than two arguments, no download is attempted and the task
            // finishes with error code 101.
            rm = new ReturnMessage(101);
        } else {
            // Both values are kept so that onPostExecute, on the UI thread, can report which
            // download finished.
            downUrl = params[0].toString();
            localPath = params[1].toString();
            rm = UCClient.getInstance().downloadFile(params[0].toString(), params[1].toString());
        }
        return rm;
    }

    @Override
    protected void onPreExecute() {
        // 显示下载进度条
        LogUtil.d(TAG, "onPreExecute->loading dialog showable : %b", dialogShowable);
        if (dialogShowable) {
            // The dialog is kept in a field so that either onPostExecute or onCancelled can
            // dismiss it.
            dialog = PromptUtil.showProgressMessage(context.getString(R.string.common_waiting_msg), context, null);
        }

        // 更新回调对下载任务的引用
        maskTaskRef(this);

        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ReturnMessage rm) {
        LogUtil.d(TAG, "onPostExecute-> rm = %s", rm);
        // 取消进度条提示
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (listener != null) {
            int resultCode = rm.errorCode;
            // Progress is reported in one step: 100 on success and 0 on failure. No intermediate
            // progress is published.
            int progress = rm.isSuccessFul() ? 100 : 0;
            // For example, a failed download with errorCode 5 calls callBack(0, url, path, 5, 0).
            listener.callBack(0, downUrl, localPath, resultCode, progress);
            // 移除回调引用的下载任务
            maskTaskRef(null);
        }

        listener = null;
        context = null;
        super.onPostExecute(rm);
    }

    @Override
    protected void onCancelled() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        // This also runs before the fields are cleared, so the callback stops holding a reference
        // to a task that was cancelled.
        maskTaskRef(null);

        listener = null;
        context = null;
        super.onCancelled();
    }

    /**
     * 更新回调对下载任务的引用
     */
    private void maskTaskRef(AsyncTask task) {
        // Only a DefaultFSDownloadCallBack tracks its task. Any other callback type is left
        // unchanged.
        if (listener != null && listener instanceof DefaultFSDownloadCallBack) {
            ((DefaultFSDownloadCallBack) listener).setTask(task);
        }
    }
}
