/*
 * Sends one Serializable content to each selected target through MessageSender on a background
 * thread, then passes a ReturnMessage with error code 0 or -1 to an optional listener once the
 * task finishes.
 */
package com.sellelor.uc.activity.select;

import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.msgmgr.MessageSender;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Description:
 * 转发系统链接消息到各个选中的联系人任务
 */
public class SendSystemLinkShareMsgTask extends AsyncTask<Void, Void, ReturnMessage>
{

    private Context context;
    /**
     * Stored as a raw list, so each target reaches MessageSender as a plain Object.
     */
    private ArrayList selectedList;
    private Serializable content;
    private OnTaskFinishListener<ReturnMessage> onTaskFinishListener;

    public <T> SendSystemLinkShareMsgTask(Context context, ArrayList<T> selectedList, Serializable content, OnTaskFinishListener<ReturnMessage> taskFinishListener)
    {
        this.context = context;
        this.selectedList = selectedList;
        this.content = content;
        this.onTaskFinishListener = taskFinishListener;
    }

    @Override
    protected ReturnMessage doInBackground(Void... params)
    {
        return sendContentToSelected(params);
    }

    protected ReturnMessage sendContentToSelected(Void... params)
    {
        ReturnMessage result = new ReturnMessage();
        // A null or empty list, or null content, sends nothing and gives -1.
        if (!VerifyUtil.isNullOrEmpty(selectedList) && content != null)
        {

            for (Object obj : selectedList)
            {
                MessageSender.sendMessage(obj, content);
            }
            // Set to 0 after the loop; the results of the individual sends are not checked.
            result.errorCode = 0;
        }
        else
        {
            result.errorCode = -1;
        }
        return result;
    }

    @Override
    protected void onPostExecute(ReturnMessage result)
    {
        deliverResult(result);
    }

    protected void deliverResult(ReturnMessage result)
    {
        // The listener is optional; without one the result is dropped.
        if (this.onTaskFinishListener != null)
        {
            this.onTaskFinishListener.onFinish(result);
        }
    }

}
