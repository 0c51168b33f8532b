/*
 * Removes members from a discussion group in the background and records the current app user as
 * the operator. onPreExecute shows a waiting dialog. deleteMember sends groupId, memberIds and
 * operatorId to DiscussionMgr.deleteMember. handleKickResult closes the dialog and, on success,
 * reports each removed id to the OnDelMemberCompleteListener, one call per id.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.contact.MemberListActivity;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.contact.DiscussionMgr;

import java.util.List;

public class GroupKickMemberTask extends AsyncTask<Void, Void, ReturnMessage> {
    private static final String TAG = "GroupKickMemberTask";

    private Context instance;
    private int groupId;
    private List<Integer> memberIds;
    private Dialog dialog;
    private MemberListActivity.OnDelMemberCompleteListener listener;

    public GroupKickMemberTask(Context context, int groupId, List<Integer> memberIds, MemberListActivity.OnDelMemberCompleteListener listener) {
        this.groupId = groupId;
        this.memberIds = memberIds;
        this.instance = context;
        this.listener = listener;
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return deleteMember(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        handleKickResult(result);
    }

    @Override
    protected void onPreExecute() {
        dialog = PromptUtil.showProgressMessage(instance.getString(R.string.common_waiting_msg), instance, null);
    }

    protected ReturnMessage deleteMember(Void... params) {
        // The operator id is read on the worker thread when the request is sent, so it belongs to
        // whichever user is logged in at that moment.
        int operatorId = MyApplication.getInstance().getAppUserId();
        return DiscussionMgr.getInstance().deleteMember(groupId, memberIds, operatorId);
    }

    protected void handleKickResult(ReturnMessage result) {
        //移除等待框
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (instance == null) {
            LogUtil.w(TAG, "onPostExecute->activity has been destroyed");
            return;
        }

        // On success memberIds is iterated, so it must be non-null here. Ids of zero or below are
        // skipped: [12, 0, 7] yields onComplete(12) and then onComplete(7).
        if (result.errorCode == 0) {
            if (listener != null) {
                for (Integer memberId : memberIds) {
                    if (memberId > 0) {
                        listener.onComplete(memberId);
                    }
                }
            } else {
                LogUtil.w(TAG, "onPostExecute->not found listener to callBack");
            }
        } else {
            // A failure produces no listener call, and the error is left to the shared
            // ErrorHandler.
            ErrorHandler.handleErrorCode(instance, result.errorCode, null);
        }
    }
}
