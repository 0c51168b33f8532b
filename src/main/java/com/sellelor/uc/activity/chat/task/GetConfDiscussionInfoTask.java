/*
 * Resolves a conference event to its linked discussion group and loads that group's members, all
 * in the background. The event id goes to the conference DAO to read relateDiscussionID. The group
 * is then refreshed from the server through DiscussionMgr, and only after that is the member list
 * requested. The listener gets one of three outcomes: a ReturnMessage with code -1 when no group
 * is linked, null when the server fetch fails, or the member-list result.
 */
package com.sellelor.uc.activity.chat.task;

import android.os.AsyncTask;

import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.DiscussionMgr;

/**
 * 获取会议详情中群信息<br/>
 * <ul>
 * <li>1、从数据库会议中取得群组id</li>
 * <li>2、根据群组id从服务器获取群信息，成功后获取群成员</li>
 * </ul>
 */
public class GetConfDiscussionInfoTask extends AsyncTask<Void, Void, ReturnMessage>
{
    private String TAG = GetConfDiscussionInfoTask.class.getSimpleName();

    private long eventId;

    private OnTaskFinishListener<ReturnMessage> onTaskFinishListener;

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
        return queryDiscussionInfoInBackground(args);
    }

    @Override
    protected void onPostExecute(ReturnMessage result)
    {
        handleDiscussionInfoResult(result);
    }

    public GetConfDiscussionInfoTask(long eventId, OnTaskFinishListener<ReturnMessage> onTaskFinishListener)
    {
        this.eventId = eventId;
        this.onTaskFinishListener = onTaskFinishListener;
    }

    protected ReturnMessage queryDiscussionInfoInBackground(Void... params)
    {
        // A non-positive event id is only logged; the database lookup still runs with it.
        if (eventId <= 0)
        {
            LogUtil.w(TAG, "doInBackground->  eventId = %d", eventId);
        }

        // Stays 0 when the conference is missing or has no body, which the check below turns into
        // the -1 result.
        int groupId = 0;

        ReturnMessage result = AppFactory.getConferenceDAO().queryConference(eventId, 0);
        if (result != null && result.body != null)
        {
            Conference conf = (Conference) result.body;
            if (conf != null)
            {
                groupId = conf.relateDiscussionID;
            }
        }

        // Any group id of 0 or below, e.g. a conference with no linked discussion, stops here
        // before any network call.
        if (groupId <= 0)
        {
            LogUtil.w(TAG, "doInBackground-> groupId = %d,eventId = %d", groupId, eventId);
            return new ReturnMessage(-1);
        }

        result = DiscussionMgr.getInstance().getDiscussionFromServer(groupId, 0);
        // This branch returns null rather than an error message, so listeners have to handle a
        // null result.
        if (result == null || result.body == null || !result.isSuccessFul())
        {
            LogUtil.e(TAG, "getDiscussionFromServer is null, groupId: " + groupId);
            return null;
        }
        else
        {
            // 再获取群组联系人列表
            return DiscussionMgr.getInstance().getDiscussionContacterList(groupId);
        }
    }

    protected void handleDiscussionInfoResult(ReturnMessage result)
    {
        // AsyncTask's own onPostExecute does nothing, so this call has no effect before the
        // listener runs.
        super.onPostExecute(result);
        if (onTaskFinishListener != null)
            onTaskFinishListener.onFinish(result);
    }
}
