/*
 * Fetches skin data through UCClient on a background thread and passes the resulting ReturnMessage
 * to an optional listener on the UI thread. doInBackground delegates to loadSkin, which turns any
 * exception into a message with errorCode -1. onPostExecute hands the result to notifyFinish. The
 * listener can be replaced through setListener before the task completes.
 */
package com.sellelor.uc.activity.login.task;

import android.os.AsyncTask;

import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.rest.UCClient;

public class LoadSkinAsyncTask extends AsyncTask<Void, Void, ReturnMessage>
{
    /** 加载皮肤参数监听 */
    private OnTaskFinishListener<ReturnMessage> listener;

    /**
     * @param inListener - 任务完成监听
     */
    public LoadSkinAsyncTask(OnTaskFinishListener<ReturnMessage> inListener)
    {
        listener = inListener;
    }

    /**
     * The exception is not passed on, so callers only see code -1 and cannot tell one failure from
     * another.
     */
    protected ReturnMessage loadSkin(Void... params)
    {
        ReturnMessage ret;
        // 请求皮肤数据，异常时返回错误码-1
        try
        {
            ret = UCClient.getInstance().requestSkin();
        }
        catch (Exception e)
        {
            ret = new ReturnMessage();
            ret.errorCode = -1;
        }

        return ret;
    }

    @Override
    protected ReturnMessage doInBackground(Void... params)
    {
        return loadSkin(params);
    }

    /**
     * 通知完成
     * 
     * @param ret - 返回信息
     */
    protected void notifyFinish(ReturnMessage ret)
    {
        // A null listener is allowed; the result is then dropped without error.
        if (null != listener)
        {
            listener.onFinish(ret);
        }
    }

    @Override
    protected void onPostExecute(ReturnMessage result)
    {
        notifyFinish(result);
    }

    /**
     * 获取任务完成监听
     * 
     * @return 任务完成监听
     */
    public OnTaskFinishListener<ReturnMessage> getListener()
    {
        return listener;
    }

    /**
     * 设置任务完成监听
     * 
     * @param listener - 任务完成监听
     */
    public void setListener(OnTaskFinishListener<ReturnMessage> listener)
    {
        this.listener = listener;
    }

}
