/*
 * Unpins a conversation on the server in the background and passes the result, plus the
 * SessionInfo given at construction, to an optional listener. The request carries the peer id, a
 * session type and the service id of the last message in that session.
 */
package com.sellelor.uc.activity.chat.task;

import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.activity.OnAsyncTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.rest.message.UCMessageClient;

public class SessionUnTopTask extends AsyncTask<Void, Void, ReturnMessage>
{
    private Context context;
    private SessionInfo info;
    private int toUserId;
    private int type;
    private OnAsyncTaskFinishListener<ReturnMessage> listener;

    @Override
    protected void onPreExecute()
    {
    }

    @SuppressWarnings("unchecked")
    protected ReturnMessage doInBackground(Void... contacterServiceIds)
    {
        return unTopSessionInBackground(contacterServiceIds);
    }

    @Override
    protected void onPostExecute(ReturnMessage result)
    {
        handleUnTopResult(result);
    }

    /**
     * The listener stays null here; the request still runs, but its result is dropped unless
     * setListener is called before the task completes.
     */
    public SessionUnTopTask(Context context, int toUserId, int type, SessionInfo info)
    {
        this.context = context;
        this.toUserId = toUserId;
        this.type = type;
        this.info = info;
    }

    public SessionUnTopTask(Context context, int toUserId, int type, SessionInfo info,
            OnAsyncTaskFinishListener<ReturnMessage> listener)
    {
        this.context = context;
        this.toUserId = toUserId;
        this.type = type;
        this.info = info;
        setListener(listener);
    }

    protected ReturnMessage unTopSessionInBackground(Void... contacterServiceIds)
    {
        // Falls back to 0 when info or its last message is missing, e.g. a session opened with no
        // messages.
        long contentServiceId = 0;
        if (info != null && info.lastMsg != null)
        {
            contentServiceId = info.lastMsg.serviceId;
        }

        return UCMessageClient.getInstance().unTopSession(toUserId, type, contentServiceId);
    }

    protected void handleUnTopResult(ReturnMessage result)
    {
        // The info object from the constructor is returned unchanged, so the caller can tell which
        // session the result belongs to.
        if (listener != null)
            listener.onFinish(result,info);
    }

    public OnAsyncTaskFinishListener<ReturnMessage> getListener()
    {
        return listener;
    }

    public void setListener(OnAsyncTaskFinishListener<ReturnMessage> listener)
    {
        this.listener = listener;
    }
}
