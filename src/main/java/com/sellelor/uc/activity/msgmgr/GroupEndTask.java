/*
 * Ends a discussion group in the background. onPreExecute shows a waiting dialog, and
 * endDiscussion calls DiscussionMgr.endDiscussion and keeps only its errorCode. handleEndResult
 * then closes the dialog, shows a result prompt and forwards the code to the listener.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.contact.DiscussionMgr;

public class GroupEndTask extends AsyncTask<Void, Void, Integer> {
    private final String TAG = "GroupEndTask";

    private Context context;
    private Dialog dialog;
    private int grpId;
    private OnTaskFinishListener<Integer> listener;

    public GroupEndTask(Context context, int grpId, OnTaskFinishListener<Integer> listener) {
        this.context = context;
        this.grpId = grpId;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return endDiscussion(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        handleEndResult(result);
    }

    @Override
    protected void onPreExecute() {
        dialog = PromptUtil.showProgressMessage(context.getString(R.string.chatoption_groupend_waiting_msg), context, null);
        super.onPreExecute();
    }

    protected Integer endDiscussion(Void... params) {
        // Only the integer errorCode of the ReturnMessage is passed on, and any body is discarded.
        return DiscussionMgr.getInstance().endDiscussion(grpId).errorCode;
    }

    protected void handleEndResult(Integer errCode) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (context == null) {
            LogUtil.w(TAG, "onPostExecute->activity has been destroyed");
            return;
        }

        int retCode = errCode;
        // 0 shows the success text and 170 shows the network-error text. Every other code,
        // including unknown ones, shows the timeout text with status -1.
        switch (retCode) {
            case 0:
                PromptUtil.showProgressResult(context, context.getString(R.string.project_team_end_success), 0, null);
                break;

            case 170:
                PromptUtil.showProgressResult(context, context.getString(R.string.common_network_error_msg), 170, null);
                break;

            default:
                PromptUtil.showProgressResult(context, context.getString(R.string.login_network_timeout_msg), -1, null);
                break;
        }

        // The listener gets the raw code for success and failure alike. It is cleared afterwards,
        // so a finished task keeps no reference to it.
        if (listener != null) {
            listener.onFinish(errCode);
        }
        listener = null;
        super.onPostExecute(errCode);
    }
}
