/*
 * Transfers ownership of a group to another member on the server and mirrors the change in the
 * local discussion table, all in the background. The listener then receives the server result on
 * the UI thread.
 */
package com.sellelor.uc.activity.chat.task;

import android.os.AsyncTask;

import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.rest.UCClient;

/** 
 * 群主移交或移交继续加入群
 */
public class TransferGroupTask extends AsyncTask<Void, Void, ReturnMessage>
{
    /**群id*/
    private int group_id;
    /**被移交者id*/
    private int transfereeId;
    /**1:转移群并退群*/
    private int type;
    
    private OnTaskFinishListener<ReturnMessage> listener;

    /**
     * <Void, Void, ReturnMessage>
     * <ul>
     * <li>参数Void:入参类型</li>
     * <li>参数Void:进度更新或信息的类型</li>
     * <li>参数ReturnMessage:执行结果的类型</li>
     * </ul>
     */
    @SuppressWarnings("unchecked")
    @Override
    protected ReturnMessage doInBackground(Void... args)
    {
        return transferGroupInBackground(args);
    }
    
    @Override
    protected void onPostExecute(ReturnMessage result)
    {
        handleTransferResult(result);
    }
    
    public TransferGroupTask(int group_id, int transfereeId, int type, OnTaskFinishListener<ReturnMessage> listener)
    {
        this.group_id = group_id;
        this.transfereeId = transfereeId;
        this.type = type;
        this.listener = listener;
    }

    protected ReturnMessage transferGroupInBackground(Void... params)
    {
        ReturnMessage res = UCClient.getInstance().transferGroup(group_id, transfereeId, type);
        // Local owner and join state change only after the server succeeds, so a failed transfer
        // leaves the database untouched.
        if(res.isSuccessFul())
        {
            AppFactory.getDiscussionDAO().updateDiscussionOwner(group_id, transfereeId);
            // Type 1 also marks the group as no longer joined, which matches the
            // transfer-and-leave mode in the field comment; other types keep the join state.
            if(type == 1)
            {
                AppFactory.getDiscussionDAO().updateDiscussionJoinState(group_id, false);
            }
        }
        return res;
    }
    
    protected void handleTransferResult(ReturnMessage result)
    {
        // Called for both outcomes; the listener has to check the result itself.
        if (listener != null)
        	listener.onFinish(result);
    }
}
