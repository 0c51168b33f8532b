/*
 * Deletes one document from a one-to-one chat on the server while a progress dialog is shown, then
 * reports the outcome with a toast. On success the hosting Activity is closed. The dialog field
 * carries the dialog from onPreExecute to handleDeleteResult.
 */
package com.sellelor.uc.activity.chat.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.rest.UCClient;

// 关联文档删除异步任务
public class DeleteSingleChatDocumentTask extends AsyncTask<Void, Void, ReturnMessage>
{
    Context context;

    long documentId;
    
    Dialog progressDialog;
    
    @Override
    @SuppressWarnings("unchecked")
    protected ReturnMessage doInBackground(Void... params)
    {
        return deleteDocumentInBackground(params);
    }
    
    @Override
    protected void onPostExecute(ReturnMessage result)
    {
        handleDeleteResult(result);
    }
    
    public DeleteSingleChatDocumentTask(Context context, long documentId)
    {
        this.context = context;
        this.documentId = documentId;
    }
    
    protected void onPreExecute()
    {
        // Stored so handleDeleteResult can close it before the toast appears.
        progressDialog = PromptUtil.showProgressMessage(context.getString(R.string.common_deleting_msg), context, null);
    }

    protected ReturnMessage deleteDocumentInBackground(Void... params)
    {
        return UCClient.getInstance().deleteDocumentP2P(documentId);
    }
    
    protected void handleDeleteResult(ReturnMessage result)
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }

        // Any result that isSuccessFul rejects shows the generic failure toast and leaves the
        // screen open.
        if (result.isSuccessFul())
        {
            // When the context is not an Activity, a successful delete shows no toast and closes
            // nothing; only failures are reported for such a context.
            if (context instanceof Activity)
            {
                PromptUtil.showToastMessage(context.getString(R.string.meeting_record_delete_succes), false);
                ((Activity) context).finish();
            }
        }
        else
        {
            PromptUtil.showToastMessage(context.getString(R.string.common_operate_failure_msg), false);
        }
    }
}
