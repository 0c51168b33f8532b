/*
 * Replaces the phone contacters stored through UCContacterClient with a new list. In the
 * background it deletes the existing phone contacters, uploads the first list given to execute and
 * returns the upload's ReturnMessage. On the UI thread it can show a progress dialog beforehand,
 * then dismisses it and passes the result to the listener.
 */
package com.sellelor.uc.activity.contact.task;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.rest.contacter.UCContacterClient;

import java.util.List;

public class PhoneContacterUploadTask extends AsyncTask<List<PhoneContacter>, Void, ReturnMessage> {

    Context context;
    Dialog progressDialog;
    OnTaskFinishListener<ReturnMessage> listener;
    boolean showProgress;

    public PhoneContacterUploadTask(Context context, OnTaskFinishListener<ReturnMessage> listener,
            boolean showProgress) {
        this.context = context;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            progressDialog = PromptUtil.showProgressMessage(context.getString(R.string.uc_phone_syncing), context, null);
        }
    }

    @Override
    protected ReturnMessage doInBackground(List<PhoneContacter>... avatarFiles) {
        return uploadContacters(avatarFiles);
    }

    /**
     * Only the upload's ReturnMessage is returned, and the delete call's outcome does not change
     * it; only contacters[0] is sent, so execute must be given at least one list.
     */
    protected ReturnMessage uploadContacters(List<PhoneContacter>... contacters) {
        UCContacterClient.getInstance().deletePhoneContacter();
        return UCContacterClient.getInstance().uploadPhoneContacter(contacters[0]);
    }

    @Override
    protected void onPostExecute(ReturnMessage response) {
        handleResult(response);
    }

    protected void handleResult(ReturnMessage response) {
        // 取消进度条
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // A null listener only skips the notification; the dialog is dismissed either way.
        if (null != listener) {
            listener.onFinish(response);
        }
    }
}
