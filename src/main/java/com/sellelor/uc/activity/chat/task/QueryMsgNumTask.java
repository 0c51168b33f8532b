/*
 * Counts messages across all sessions in the background and broadcasts the total from the UI
 * thread; any arguments passed to execute are ignored.
 */
package com.sellelor.uc.activity.chat.task;

import android.os.AsyncTask;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.biz.msgmgr.SessionMgr;

public class QueryMsgNumTask extends AsyncTask<Object, Void, ReturnMessage>
{
    @SuppressWarnings("unchecked")
    @Override
    protected ReturnMessage doInBackground(Object... args)
    {
        return calculateMsgNumInBackground(args);
    }

    @Override
    protected void onPostExecute(ReturnMessage result)
    {
        handleMsgNumResult(result);
    }

    protected ReturnMessage calculateMsgNumInBackground(Object... params)
    {
        int msgNum = SessionMgr.getInstance().calculateTotalMsgNum();
        // Wraps the count as the body with code 0, so handleMsgNumResult can unbox it as an
        // Integer and broadcast it.
        return new ReturnMessage(0, null, msgNum);
    }

    protected void handleMsgNumResult(ReturnMessage result)
    {
        if (result.isSuccessFul())
        {
            Integer count = (Integer) result.body;
            BroadcastUtil.sendNewTotalMsg(count);
        }
    }
}
