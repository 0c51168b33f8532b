/*
 * Computes the message count in the background and broadcasts it from the UI thread. With nobody
 * logged in it broadcasts 0 without asking SessionMgr.
 */
package com.sellelor.uc.activity.chat.task;

import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.biz.settings.UserInfo;

/**
 * 查询消息总数的子线程
 */
public class QueryNewMsgNumTask extends AsyncTask<Void, Void, Integer>
{
    @SuppressWarnings("unchecked")
    @Override
    protected Integer doInBackground(Void... params)
    {
        return calculateNewMsgNumInBackground(params);
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        handleNewMsgNumResult(result);
    }
    
    protected Integer calculateNewMsgNumInBackground(Void... params)
    {
        // This default of 0 is what gets broadcast when no user is logged in.
        Integer msgNum = 0;
        
        UserInfo user = MyApplication.getInstance().getLoginUser();
        if (user != null)
        {
            msgNum = SessionMgr.getInstance().calculateTotalMsgNum();
        }
        
        return msgNum;
    }

    protected void handleNewMsgNumResult(Integer result)
    {
        if (result != null)
        {
            // 广播消息总数
            BroadcastUtil.sendNewTotalMsg(result);
        }
    }
}
