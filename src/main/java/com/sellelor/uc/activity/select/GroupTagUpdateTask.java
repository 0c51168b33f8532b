/*
 * Sends a discussion-group tag update for a list of members off the main thread and reports the
 * returned Discussion back to the caller. onPreExecute shows a waiting dialog, doInBackground
 * sends the group id, tag data and members given to the constructor through
 * UCContacterClient.updateDiscussionTag, and onPostExecute closes the dialog and then acts on the
 * result. The dialog field is set on the UI thread before the request runs and read there again
 * after it ends.
 */
package com.sellelor.uc.activity.select;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.rest.contacter.UCContacterClient;

import java.util.List;

/**
 * @description 更新讨论组成员标签
 */
public class GroupTagUpdateTask extends AsyncTask<Void, Void, ReturnMessage> {
    private static final String TAG = "GroupTagUpdateTask";
    private Dialog dialog;
    private Context context;
    private List<Contacter> memberList;
    private int groupId;
    private String tagData;
    private OnTaskFinishListener<Discussion> listener;

    public GroupTagUpdateTask(Context context, int groupId, String tagData, List<Contacter> memberList,
                              OnTaskFinishListener<Discussion> listener) {
        this.groupId = groupId;
        this.memberList = memberList;
        this.context = context;
        this.listener = listener;
        this.tagData = tagData;
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return requestTagUpdate(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        handleUpdateResult(result);
    }

    @Override
    protected void onPreExecute() {
        // show progress msg dialog
        dialog = PromptUtil.showProgressMessage(context.getString(R.string.common_waiting_msg), context, null);
    }

    /**
     * Runs on the background thread and reads the constructor's fields as they are, so memberList
     * should not be changed by the caller while the task is running.
     */
    protected ReturnMessage requestTagUpdate(Void... params) {
        return UCContacterClient.getInstance().updateDiscussionTag(groupId, tagData, memberList);
    }

    protected void handleUpdateResult(ReturnMessage result) {
        // The dialog is closed before any branch runs, so it goes away on success, on the
        // member-limit codes and on every other error.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // A code of 0 counts as success. The body is cast to Discussion, and the listener is
        // called only when it and the body are both non-null, so a success with an empty body
        // reports nothing.
        if (result.errorCode == 0) {
            Discussion discussion = (Discussion) result.body;
            if (listener != null && discussion != null) {
                listener.onFinish(discussion);
            }
        } else if (result.errorCode == 10362
                || result.errorCode == 10387) {
            // member count limit reached
            PromptUtil.showToastMessage(context.getString(R.string.project_team_membercount_reach_limit), context, false);
        } else {
            // Any other non-zero code goes to the shared error handler, with no extra message.
            ErrorHandler.handleErrorCode(context, result.errorCode, null);
        }
    }

}
