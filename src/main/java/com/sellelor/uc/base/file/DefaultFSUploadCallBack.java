/*
 * Tracks one FS upload for a chat Message. Each progress report becomes a throttled message on the
 * chat session's JobHandler. When the upload completes, the message content is rewritten with the
 * returned URL, saved, delivered, and the local file is moved to match. On completion or failure
 * the task is removed from FileTransportManager and the message, listener and task are cleared, so
 * later reports on this object reach no handler. The upload key is read from the message in the
 * constructor, so the message passed in must not be null.
 */
package com.sellelor.uc.base.file;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.uc.activity.chat.MediaHelper;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.log.JobHandler;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.biz.msgmgr.JobHandlerManager;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.thrift.APIFileDetailType;
import com.sellelor.uc.thrift.APIImageContent;
import com.sellelor.uc.thrift.MediaContent;

public class DefaultFSUploadCallBack implements FileTransportFS.FSUploadCallBack {
    private static final String TAG = DefaultFSUploadCallBack.class.getSimpleName();
    private long taskId;
    private long uploadKey;// the global unique id of the upload data, the primary key.
    private Message msg;
    private transient int percent;// the percent of uploading state.
    private FileTransportFS.FSUploadCallBack listener;
    private AsyncTask task;

    public DefaultFSUploadCallBack(Message msg) {
        this.msg = msg;
        this.uploadKey = msg.getLocalKey();
    }

    @Override
    public void callBack(long taskId, String localFile, String localSavePath, int result, int percent, String downUrl, String extra) {
        // Result 0 at or above 100 percent means completion; result 0 below 100 is progress only
        // and keeps the task registered.
        if (result == 0) {
            if (percent >= 100) {
                LogUtil.i(TAG, "callBack->taskId = %d, result = %d, percent = %d, downURL = %s", taskId, result, percent, downUrl);
                if (TextUtils.isEmpty(downUrl)) {
                    result = 1;// if down url is empty then treat as failed.
                } else {
                    handleSucceed(downUrl);
                }
                // This call must come before removeCallBack, because clear() nulls msg and
                // notifyUI would then return without reporting. If the URL was empty, result is
                // now 1, so the UI gets the failure message instead of 100 percent.
                notifyUI(result, percent);
                removeCallBack(taskId);
            } else {
                notifyUI(result, percent);
            }
        } else {
            LogUtil.w(TAG, "callBack->taskId = %d, downUrl =%s, localSavePath = %s, result = %d, precent = %d", taskId, downUrl, localSavePath, result, percent);
            notifyUI(result, percent);
            removeCallBack(taskId);
        }
    }

    /**
     * Swaps the reference held in the message content for the uploaded one and, for media content,
     * moves the local file to the path derived from the new URL. For content of any other type
     * both strings stay empty, so the equality check returns before any file operation.
     */
    private void handleSucceed(String mediaDownUrl) {
        String oldStr = "";
        String newStr = "";
        Object chatObj = msg.getChatContent();
        if (chatObj instanceof MediaContent) {
            MediaContent mediaContent = (MediaContent) msg.getChatContent();
            oldStr = mediaContent.media_down_url;
            mediaContent.media_down_url = mediaDownUrl;
            AppFactory.getMessageDAO().saveOrUpdateTempMsg(msg);

            if (msg != null && msg.getChatContent() instanceof MediaContent) {
                MediaContent mediacontent = (MediaContent) msg.getChatContent();
                LogUtil.i(TAG, "handleSucceed -> content.media_down_url = %s", mediacontent.getMedia_down_url());
            }
            // deliver message after change to biz server.
            MessageSender.deliverMessage(msg);
            // The target path is computed from the media type and the new URL, while oldStr serves
            // as the current file path below.
            newStr = MediaHelper.getLocalPath(mediaContent.media_type, mediaContent.media_down_url);
        } else if (chatObj instanceof APIImageContent) {
            APIImageContent content = (APIImageContent) msg.getChatContent();
            oldStr = content.mediaId;
            content.mediaId = mediaDownUrl;
            content.detailType = (byte) APIFileDetailType.FSType.getValue();
            AppFactory.getMessageDAO().saveOrUpdateTempMsg(msg);
            MessageSender.deliverMessage(msg);
            // Image content keeps its file in place, because equal strings end the method at the
            // check below.
            newStr = oldStr;
        }
        // The file already sits at the target path, so there is nothing to move or delete.
        if (TextUtils.equals(oldStr, newStr)) {
            return;
        }
        // If a file already exists at the target, the old copy is deleted instead of moved. A
        // failed move is only logged, and the message has already been delivered by then.
        if (FileUtil.fileExists(newStr)) {
            FileUtil.deleteFile(oldStr);
        } else {
            if (!FileUtil.moveFile(oldStr, newStr)) {
                LogUtil.w(TAG, "callBack->move file failed:%s to %s", oldStr, newStr);
            }
        }
    }

    private void removeCallBack(long taskId) {
        FileTransportManager.instance().removeFsUploadTask(taskId);
        clear();
    }

    /**
     * Success reports are throttled. A percent is sent only at 100 or when it is at least 5 above
     * the last sent value, which starts at 0. For example, with 10 last sent, 13 is skipped and 15
     * goes out as localKey_15 and becomes the new baseline. A failure is always sent, with the
     * local key as its object.
     */
    private void notifyUI(int result, int percent) {
        if (msg == null) {
            LogUtil.w(TAG, "notifyUI->invalid state of msg null");
            return;
        }
        // notify client update the message send status.
        JobHandler handler = JobHandlerManager.instance().getJobHandler(msg.getChatSessionID());
        if (null == handler) {
            LogUtil.w(TAG, "notifyUI->not found handler of sessionID = %d", msg.getChatSessionID());
            return;
        }
        LogUtil.d(TAG, "callBack->result = %d, percent = %d", result, percent);
        if (result == 0) {
            if (percent >= 100 || (percent - this.percent >= 5)) {
                this.percent = percent;
                handler.obtainMessage(3, msg.getLocalKey() + "_" + percent).sendToTarget();
            }
        } else {
            // update the failed message status.
            handler.obtainMessage(4, msg.getLocalKey()).sendToTarget();
        }
    }

    public int getPercent() {
        return percent;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public synchronized void setListener(FileTransportFS.FSUploadCallBack listener) {
        this.listener = listener;
    }

    public long getLocalKey() {
        return uploadKey;
    }

    public Message getMsg() {
        return msg;
    }

    public void setMsg(Message msg) {
        this.msg = msg;
    }

    public void setTask(AsyncTask task) {
        this.task = task;
    }

    public AsyncTask getTask() {
        return task;
    }

    /**
     * getLocalKey and getTaskId still work after this, because their fields are not cleared.
     */
    public void clear() {
        this.listener = null;
        this.msg = null;
        this.task = null;
        LogUtil.d(TAG, "clear->");
    }
}
