/*
 * Quits a discussion group in the background. onPreExecute shows a waiting dialog, and
 * quitDiscussion asks DiscussionMgr.quitDiscussion and returns its errorCode. handleQuitResult
 * closes the dialog, shows a result prompt and, only on success, notifies the listener.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.contact.DiscussionMgr;

public class GroupQuitTask extends AsyncTask<Void, Void, Integer> {
    private final String TAG = "GroupQuitTask";

    private Context context;
    private Dialog dialog;
    private int grpId;
    private OnTaskFinishListener<Integer> listener;

    public GroupQuitTask(Context context, int grpId, OnTaskFinishListener<Integer> listener) {
        this.context = context;
        this.grpId = grpId;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return quitDiscussion(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        handleQuitResult(result);
    }

    @Override
    protected void onPreExecute() {
        dialog = PromptUtil.showProgressMessage(context.getString(R.string.chatoption_groupquit_waiting_msg), context, null);
        super.onPreExecute();
    }

    protected Integer quitDiscussion(Void... params) {
        ReturnMessage result = new ReturnMessage();
        result = DiscussionMgr.getInstance().quitDiscussion(grpId);

        return result.errorCode;
    }

    /**
     * The parameter is final so that the dismiss listener below can capture it.
     */
    protected void handleQuitResult(final Integer result) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (context == null) {
            LogUtil.w(TAG, "onPostExecute->activity has been destroyed");
            return;
        }

        int retCode = result;
        switch (retCode) {
            case 0:
                // The listener is called from the OnDismissListener, so success is reported only
                // after the user closes the prompt, and the reference is cleared then. Codes other
                // than 0 never reach the listener.
                PromptUtil.showProgressResult(context, context.getString(R.string.chatoption_groupquit_request_ok), 0, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onFinish(result);
                        }
                        listener = null;
                    }
                });
                break;

            // 170 gets the network-error text, and any other non-zero code gets the timeout text
            // with status -1.
            case 170:
                PromptUtil.showProgressResult(context, context.getString(R.string.common_network_error_msg), 170, null);
                break;

            default:
                PromptUtil.showProgressResult(context, context.getString(R.string.login_network_timeout_msg), -1, null);
                break;
        }
        super.onPostExecute(result);
    }
}
