/*
 * Sets a group's display scope on the server. Only if the server accepts it is the new scope
 * written to the local discussion table for the logged-in user. Both steps run in the background,
 * so by the time the listener sees the server's result, the database is already updated.
 */
package com.sellelor.uc.activity.chat.task;

import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.rest.UCClient;

/**
 * 设置群组显示范围时的异步任务
 * <p>
 * 1、设置显示范围<br/>
 * 2、更新数据库
 */
public class GroupDisplayScopeTask extends AsyncTask<Void, Void, ReturnMessage>
{

    private int grpID;

    private int display_scope;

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
        return setDisplayScopeInBackground(args);
    }

    @Override
    protected void onPostExecute(ReturnMessage result)
    {
        handleDisplayScopeResult(result);
    }

    public GroupDisplayScopeTask(int grpID, int display_scope, OnTaskFinishListener<ReturnMessage> listener)
    {
        this.grpID = grpID;
        this.display_scope = display_scope;
        this.listener = listener;
    }

    protected ReturnMessage setDisplayScopeInBackground(Void... params)
    {
        ReturnMessage res = UCClient.getInstance().setGroupDisplayScope(grpID, display_scope);

        // A rejected request leaves the local scope untouched. On success the row is updated by
        // group id and the current app user id, keeping the database in line with the server.
        if (res.isSuccessFul())
        {
            // 更新数据库中的显示范围
            AppFactory.getDiscussionDAO().updateDisplayScope(grpID, MyApplication.getInstance().getAppUserId(),
                    display_scope);
        }

        return res;
    }

    protected void handleDisplayScopeResult(ReturnMessage result)
    {
        
        // The listener is told on success and failure alike and has to inspect the result itself.
        if (listener != null)
        	listener.onFinish(result);
    }
}
