/*
 * AsyncTask skeleton for sending Message objects. doInBackground delegates to sendMessages, and
 * the UI-thread callbacks delegate to handleResult and handleProgress, which are protected so a
 * subclass can replace them. As shown, sendMessages returns null and the other hooks only call the
 * AsyncTask base methods.
 */
package com.sellelor.uc.biz.msgmgr;

import android.os.AsyncTask;

import com.sellelor.uc.base.common.ReturnMessage;

public class MessageSendTask extends AsyncTask<Message, Integer, ReturnMessage>
{
    private static final String TAG = "MessageSendTask";

    @Override
    protected ReturnMessage doInBackground(Message... message)
    {
        return sendMessages(message);
    }

    @Override
    protected void onPostExecute(ReturnMessage result)
    {
        handleResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {
        handleProgress(progress);
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
    }

    protected void handleResult(ReturnMessage result)
    {
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    protected void handleProgress(Integer... progress)
    {
        super.onProgressUpdate(progress);
    }

    /**
     * Returns null here; whatever this returns reaches handleResult on the UI thread through
     * onPostExecute.
     */
    protected ReturnMessage sendMessages(Message... message)
    {
        return null;
    }
}
