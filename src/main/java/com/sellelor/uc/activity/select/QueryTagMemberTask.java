/*
 * Shows a loading dialog, loads the members of one tag through UCContacterClient in the
 * background, and then, on the main thread, dismisses the dialog. It records the tag id in
 * SelectedDataStore and passes the result to the listener.
 */
package com.sellelor.uc.activity.select;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.rest.contacter.UCContacterClient;

public class QueryTagMemberTask extends AsyncTask<String, Integer, ReturnMessage> {
    Context context;
    OnTaskFinishListener<ReturnMessage> listener;
    SelectFromWhere selectFrom;

    Dialog progressDialog;

    public QueryTagMemberTask(Context context, OnTaskFinishListener<ReturnMessage> listener, SelectFromWhere from) {
        this.context = context;
        this.listener = listener;
        this.selectFrom = from;
    }

    String tagId;

    @Override
    protected void onPreExecute() {
        // The context must be non-null and able to host a dialog, because the dialog is created
        // before the background work starts.
        progressDialog = PromptUtil.showProgressMessage(context.getString(R.string.contact_start_loading_data),
                context, null);
    }

    @Override
    protected ReturnMessage doInBackground(String... params) {
        return queryMembers(params);
    }

    protected ReturnMessage queryMembers(String... params) {
        // tagId is written on the background thread and read in dispatchResult after the task
        // completes.
        tagId = params[0];
        return UCContacterClient.getInstance().queryMembersFromTag(params[0]);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        dispatchResult(result);
    }

    protected void dispatchResult(ReturnMessage result) {
        // The dialog is dismissed before the listener runs, whether or not the query succeeded.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (listener != null) {
            // The tag id is stored only when a listener exists, and before onFinish, so the
            // listener can read it.
            SelectedDataStore.getIntance().setTagJsonParam(tagId);
            listener.onFinish(result);
        }
    }
}
