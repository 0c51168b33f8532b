/*
 * Adds a list of contacts to a discussion group on a background thread while a waiting dialog is
 * shown. onPreExecute opens the dialog. doInBackground passes groupId and memberList to
 * DiscussionMgr.addMember. onPostExecute hands the ReturnMessage to handleAddResult, which closes
 * the dialog and then either gives the updated Discussion to the listener or shows an error
 * prompt. addMember and handleAddResult are protected, so a subclass can override either the
 * request or the result handling on its own.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;

import java.util.List;

public class GroupAddMemberTask extends AsyncTask<Void, Void, ReturnMessage> {
    private static final String TAG = "GroupAddMemberTask";
    private Context instance;
    private int groupId;
    private List<Contacter> memberList;
    private Dialog dialog;
    private OnTaskFinishListener<Object> listener;

    public GroupAddMemberTask(Context context, int groupId, List<Contacter> memberList, OnTaskFinishListener<Object> listener) {
        this.groupId = groupId;
        this.memberList = memberList;
        this.instance = context;
        this.listener = listener;
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return addMember(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        handleAddResult(result);
    }

    @Override
    protected void onPreExecute() {
        // The context must be non-null here, because it supplies the waiting text and hosts the
        // dialog.
        dialog = PromptUtil.showProgressMessage(instance.getString(R.string.common_waiting_msg), instance, null);
        super.onPreExecute();
    }

    protected ReturnMessage addMember(Void... params) {
        return DiscussionMgr.getInstance().addMember(groupId, memberList);
    }

    protected void handleAddResult(ReturnMessage result) {
        // The list is only needed for the background call, so the reference is dropped before any
        // of the early returns below.
        this.memberList = null;

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (instance == null) {
            LogUtil.w(TAG, "onPostExecute->activity has been destroyed");
            return;
        }

        // Only an errorCode of 0 counts as success. The body is cast to Discussion, and when it is
        // null the listener gets no callback at all.
        if (result.errorCode == 0) {
            Discussion discussion = (Discussion) result.body;
            if (listener != null && discussion != null) {
                listener.onFinish(discussion);
            }
        } else if (result.errorCode == 10362
                || result.errorCode == 10387) {
            // 成员数量达到最大值提示
            PromptUtil.showToastMessage(instance.getString(R.string.project_team_membercount_reach_limit), instance, false);
        } else if (result.errorCode == 10410) {
            // 非群创建者或管理员不能加人
            PromptUtil.showToastMessage(instance.getString(R.string.uc_group_only_admin_can_invite), instance, false);
        } else {
            // Every code not matched above is passed to the shared ErrorHandler, and the listener
            // is not called.
            ErrorHandler.handleErrorCode(instance, result.errorCode, null);
        }
        super.onPostExecute(result);
    }
}
