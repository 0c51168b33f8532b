package com.sellelor.uc.activity.conf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.rest.conf.UCConfClient;

/**
 * Deletes a conference document (by its summary id and document type) off the UI thread, with a
 * progress dialog; on success the calling screen closes.
 */
public class DeleteFileTask extends AsyncTask<Void, Void, ReturnMessage>
{
    Context context;
    long summaryId;
    int documentType;
    Dialog progressDialog;

    public DeleteFileTask(Context context, long summaryId, int documentType)
    {
        this.context = context;
        this.summaryId = summaryId;
        this.documentType = documentType;
    }

    @Override
    protected void onPreExecute()
    {
        progressDialog = PromptUtil.showProgressMessage(context.getString(R.string.common_deleting_msg), context, null);
    }

    @Override
    protected ReturnMessage doInBackground(Void... params)
    {
        return UCConfClient.getInstance().deleteFile(summaryId, documentType);
    }

    @Override
    protected void onPostExecute(ReturnMessage result)
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }

        if (result != null && result.isSuccessFul())
        {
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
