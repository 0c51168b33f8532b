/*
 * Fetches a conference summary's details by id on a background thread and hands the ReturnMessage
 * to an optional listener on the UI thread.
 */
package com.sellelor.uc.activity.msgmgr;

import android.os.AsyncTask;

import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.rest.conf.UCConfClient;

public class RequestSummaryDetailTask extends AsyncTask<Void, Void, ReturnMessage>
{
    private long summaryId;
    
    private OnTaskFinishListener<ReturnMessage> onTaskFinishListener;
    
    public RequestSummaryDetailTask(long id, OnTaskFinishListener<ReturnMessage> onFinishListener)
    {
        summaryId = id;
        onTaskFinishListener = onFinishListener;
    }
    
    @Override
    protected ReturnMessage doInBackground(Void... params)
    {
        return requestSummaryDetail(params);
    }
    
    @Override
    protected void onPostExecute(ReturnMessage result)
    {
        deliverResult(result);
    }
    
    /**
     * request summary detail
     * @param params noargs
     * @return summary details
     */
    protected ReturnMessage requestSummaryDetail(Void... params)
    {
        // Blocking request for the id given to the constructor; it runs off the UI thread.
        return UCConfClient.getInstance().requestConfSummaryInfo(summaryId);
    }

    /**
     * deliver result
     * @param result result
     */
    protected void deliverResult(ReturnMessage result)
    {
        super.onPostExecute(result);
        // A null listener is allowed; the result is then dropped.
        if (onTaskFinishListener != null)
        {
            onTaskFinishListener.onFinish(result);
        }
    }
    
}
