/*
 * Forwards a conference to the selected recipients off the main thread and reports the outcome in
 * the UI. onPreExecute shows a progress dialog. doInBackground passes the work to
 * forwardConfInBackground, which calls the conference manager. onPostExecute hands the result to
 * onForwardResult, which closes the dialog, shows a prompt chosen by error code and then notifies
 * the listener. After a success, or error code 4051, closing the success prompt opens
 * ConferenceMsgActivity and finishes the caller, so the Context given here must be an Activity.
 */
package com.sellelor.uc.activity.conf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;

import java.util.ArrayList;

public class ForwardConfTask extends AsyncTask<Void, Integer, ReturnMessage> {
    private static final String TAG = "ForwardConfTask";
    private Context instance;
    private Conference conference;
    private int shareUserId;
    private ArrayList<Object> selectedList;
    /**
     * Set in onPreExecute and closed in onForwardResult; it stays null until the task starts.
     */
    private Dialog dialog = null;
    /**
     * When true, an empty or null selection still goes to the manager, and a successful result
     * shows no success prompt and does not navigate.
     */
    private boolean isThirdShare = false;
    private OnTaskFinishListener listener;
    private int forwardType = 0;

    public ForwardConfTask(Context instance, int forwardType, Conference conference, int shareUserId, ArrayList<Object> selectedList, boolean isThirdShare,
                           OnTaskFinishListener listener) {
        this.instance = instance;
        this.conference = conference;
        this.shareUserId = shareUserId;
        this.selectedList = selectedList;
        this.forwardType = forwardType;
        this.isThirdShare = isThirdShare;
        this.listener = listener;
    }

    protected ReturnMessage forwardConfInBackground(Void... params) {
        int uid = MyApplication.getInstance().getAppUserId();
        // Without third-party sharing, at least one recipient is required. An empty or null list
        // returns the local code -7028 without any request, and onForwardResult shows its own
        // prompt for that code.
        if (!isThirdShare && (selectedList == null || selectedList.size() == 0)) {
            ReturnMessage rm = new ReturnMessage();
            rm.errorCode = -7028;
            return rm;
        }
        return ConferenceMgrImpl.getInstance().forwardConf(uid, shareUserId, selectedList, conference, forwardType, isThirdShare);
    }

    protected void onForwardResult(ReturnMessage rm) {
        if (dialog != null) {
            // Dismissal is wrapped so that an exception from the dialog is only logged and the
            // result handling below still runs.
            try {
                dialog.dismiss();
            } catch (Exception e) {
                LogUtil.e(TAG, "dialog dismiss exception");
            }
        }

        // The success prompt and navigation run only for a successful forward that is not a
        // third-party share.
        if (rm.isSuccessFul()) {
            if (!isThirdShare) {
                forwardConfSuccess();
            } else {
                ReturnMessage msg = new ReturnMessage();
                msg.errorCode = 0;
                msg.body = conference;
            }
        } else {
            switch (rm.errorCode) {
                case -7028: {
                    PromptUtil.showProgressResult(instance, instance.getString(R.string.conference_groupmem_all_patlist), -1, null);
                    break;
                }
                case 1010: {
                    PromptUtil.showProgressResult(instance, instance.getString(R.string.chat_forward_paramempty_msg), 1010, null);
                    break;
                }
                // Code 4051 takes the same path as success: the success prompt and navigation run
                // even though isSuccessFul() returned false.
                case 4051: {
                    forwardConfSuccess();
                    break;
                }
                case 6040: {
                    PromptUtil.showProgressResult(instance, instance.getString(R.string.conf_forward_outcontacter_limit), -1, null);
                    break;
                }
                case 50502: {
                    PromptUtil.showProgressResult(instance, instance.getString(R.string.common_forward_startime_msg), -1, null);
                    break;
                }
                default: {
                    PromptUtil.showProgressResult(instance, instance.getString(R.string.conf_forward_error), -1, null);
                }
            }
        }

        // The listener is called after the prompt is shown, for success and every error code
        // alike, and gets the unchanged result.
        if (listener != null) {
            listener.onFinish(rm);
        }

        super.onPostExecute(rm);
    }

    /**
     * 转发成功
     */
    private void forwardConfSuccess() {
        // Navigation waits until the success prompt is dismissed. The Intent carries the event id,
        // original start time, share user id and forward type, and CLEAR_TOP brings an existing
        // ConferenceMsgActivity forward by clearing the activities above it.
        PromptUtil.showProgressResult(instance, instance.getString(R.string.conf_forward_success), 0, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Intent intent = new Intent(instance, ConferenceMsgActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("extra_event_id", conference.eventID);
                intent.putExtra("extra_ori_start_time", conference.oriStartTime);
                intent.putExtra("extra_share_id", shareUserId);
                intent.putExtra("extra_send_forward_type", forwardType);
                instance.startActivity(intent);
                ((Activity) instance).finish();
            }
        });
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog reference is kept so that onForwardResult can close it.
        dialog = PromptUtil.showProgressMessage(instance.getString(R.string.conf_forward_prompt), instance, null);
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return forwardConfInBackground(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage returnMessage) {
        onForwardResult(returnMessage);
    }
}
