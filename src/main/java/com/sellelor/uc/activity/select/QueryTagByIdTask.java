/*
 * Fetches the tags for one id through UCContacterClient on a background thread and passes the
 * ReturnMessage to the listener on the main thread, whatever its outcome.
 */
package com.sellelor.uc.activity.select;

import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.rest.contacter.UCContacterClient;

public class QueryTagByIdTask extends AsyncTask<String, Integer, ReturnMessage> {
    Context context;
    OnTaskFinishListener<ReturnMessage> listener;

    public QueryTagByIdTask(Context context, OnTaskFinishListener<ReturnMessage> listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected ReturnMessage doInBackground(String... params) {
        return queryTags(params);
    }

    protected ReturnMessage queryTags(String... params) {
        // Only the first parameter is used; executing with none throws.
        return UCContacterClient.getInstance().queryTagsById(params[0]);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        dispatchResult(result);
    }

    protected void dispatchResult(ReturnMessage result) {
        // Unlike the select tasks that check success, this one forwards failures too.
        if (listener != null) {
            listener.onFinish(result);
        }
    }
}
