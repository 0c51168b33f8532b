/*
 * Deletes one group document on the server in the background and reports the outcome. A progress
 * dialog is created in onPreExecute and dismissed in showDeleteResult. On error code 0 a success
 * prompt is shown, and the listener is notified once when that prompt is dismissed. Code 170 shows
 * a network error, and any other code shows a timeout message.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;

public class DocumentDelTask  extends AsyncTask<Void, Void, ReturnMessage> {
    private final String TAG = "DocumentDelTask";
    private Context context;
    private DocumentInfo doc;
    private OnTaskFinishListener<ReturnMessage> listener;
    private Dialog dialog;

    /**
     * The context must be usable when the task executes, because onPreExecute builds the progress
     * dialog from it.
     */
    public DocumentDelTask(Context context, DocumentInfo doc, OnTaskFinishListener<ReturnMessage> listener) {
        this.context = context;
        this.doc = doc;
        this.listener = listener;
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        // 1.从后台删除群文档 long groupId, long contentId
        ReturnMessage result = DiscussionMgr.getInstance().delDocument(doc.groupId, doc.id);

        // A successful cloud-type document only gets an extra log line; the same result is
        // returned either way.
        if(result.isSuccessFul()) {
            if(doc.isCloudFileType()) {
                LogUtil.i(TAG, "doInBackground->cloud file del task has not completed!");
            }
        } else {
            LogUtil.w(TAG, "doInBackground->del from document list failure %d", result.errorCode);
        }
        return result;
    }

    /**
     * Reads the "fid" and "u" query parameters from doc.url and asks the file transport layer to
     * delete fid only when "u" equals the current user's id.
     */
    private void delDocFileFromFS(DocumentInfo doc) {//delete from filesystem
        // valid doc.url
        if(TextUtils.isEmpty(doc.url)) {
            LogUtil.i(TAG, "delDocFileFromFS->invalid param of doc.url null");
            return;
        }

        Uri docUrl = Uri.parse(doc.url);
        String fid = docUrl.getQueryParameter("fid");
        int userId = StringUtil.parseStringToInt(docUrl.getQueryParameter("u"));
        int currUserId = MyApplication.getInstance().getAppUserId();
        // current user is the upload user?
        if(userId == currUserId) {
            ReturnMessage fsResult = FileTransportManager.instance().delFSFile(fid);
            if(!fsResult.isSuccessFul()) {
                LogUtil.w(TAG, "doInBackground->del from document list failure %d", fsResult.errorCode);
                if(fsResult.errorCode == 21) {// user still have auth to del it from doc list if it not exists on file system
                    fsResult.errorCode = 0;
                }
            }
        } else {
            LogUtil.i(TAG, "doInBackground->current user [%d] not the upload user [%d]", currUserId, userId);
        }
    }

    @Override
    protected void onPostExecute(final ReturnMessage result) {
        showDeleteResult(result);
    }

    protected void showDeleteResult(final ReturnMessage message) {
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        // The dialog is dismissed before this check, so it does not stay on screen when there is
        // no context.
        if(context == null) {
            LogUtil.w(TAG, "onPostExecute->activity has been destroyed");
            return;
        }

        switch(message.errorCode) {
            case 0:
                PromptUtil.showProgressResult(context, context.getString(R.string.common_delok_msg),
                        0, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The listener is dropped after its first call, so a second dismiss
                        // notifies nobody.
                        if(listener != null) {
                            listener.onFinish(message);
                        }
                        listener = null;
                    }
                });
                break;
            case 170:
                PromptUtil.showProgressResult(context, context.getString(R.string.common_network_error_msg),
                        170, null);
                break;
            default:
                // Every code other than 0 and 170 shows the timeout message with code -1.
                PromptUtil.showProgressResult(context, context.getString(R.string.login_network_timeout_msg),
                    -1, null);
        }
        super.onPostExecute(message);
    }

    @Override
    protected void onPreExecute() {
        dialog = PromptUtil.showProgressMessage(context.getString(R.string.common_deleting_msg), context, null);
        super.onPreExecute();
    }
}
