/*
 * Loads a discussion group's data on a background thread and passes the ReturnMessage to an
 * OnTaskFinishListener on the UI thread. The local copy is checked first. When member data is
 * wanted, the group and its member list are returned together. If the group is not stored locally,
 * the task asks the server only when setQueryFromServer(true) was called before execute. Every
 * failure path produces error code -1.
 */
package com.sellelor.uc.activity.chat;

import android.os.AsyncTask;

import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;

public class QueryDiscussionInfoTask extends AsyncTask<Void, Integer, ReturnMessage> {

    private int groupId;
    
    /**
     * 是否查询群成员
     */
    private boolean needQueryMember = true;

    private OnTaskFinishListener<ReturnMessage> onTaskFinishListener;
    
    /**
     * 如果本地查询没有找到该群组，是否从服务器查询
     */
    private boolean queryFromServer;

    public QueryDiscussionInfoTask(int groupId, OnTaskFinishListener<ReturnMessage> onTaskFinishListener) {
        this.groupId = groupId;
        this.onTaskFinishListener = onTaskFinishListener;
    }
    
    public QueryDiscussionInfoTask(int groupId, boolean needQueryMember, OnTaskFinishListener<ReturnMessage> onTaskFinishListener) {
        this(groupId, onTaskFinishListener);
        this.needQueryMember = needQueryMember;
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return queryDiscussionInfo(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        notifyFinish(result);
    }

    protected ReturnMessage queryDiscussionInfo(Void... params) {
        ReturnMessage rm = null;

        boolean found = false;
        // A group id of 0 or below never reaches DiscussionMgr.
        if (groupId <= 0) {
            return new ReturnMessage(-1);
        } else {
            // 先从本地查询群组
            Discussion discuss  = DiscussionMgr.getInstance().getDiscussionFromLocal(groupId);
            if (discuss != null) {
                if (!needQueryMember) {
                    rm = new ReturnMessage(0);
                    rm.body = discuss;
                    found = true;
                } else {
                    // 查询群成员数据
                    rm = DiscussionMgr.getInstance().getDiscussionContacterList(groupId);
                    if (rm != null && rm.isSuccessFul()) {
                        // On success, the body becomes a two-element array: the Discussion at
                        // index 0 and the member-list body at index 1.
                        rm.body = new Object[] { discuss, rm.body };
                        found = true;
                    }
                }
            } else {
                // 本地查询不到群组数据，从服务器查询，直接返回服务器结果
                if (queryFromServer) {
                    rm = DiscussionMgr.getInstance().getDiscussionFromServer(groupId, 0);
                    // The server result is passed back as it is, so a server error reaches the
                    // listener unchanged instead of being turned into -1.
                    found = true;
                }
            }
        }
        
        if (!found) {
            LogUtil.w("QueryDiscussionInfoTask", "query discussion fail :" + groupId);
            rm = new ReturnMessage(-1);
        }
        return rm;
    }
    
    /**
     * Returns this so calls can be chained. It only has an effect if called before execute().
     */
    public QueryDiscussionInfoTask setQueryFromServer(boolean queryFromServer) {
        this.queryFromServer = queryFromServer;
        return this;
    }

    protected void notifyFinish(ReturnMessage result) {
        if (onTaskFinishListener != null) {
            onTaskFinishListener.onFinish(result);
        }
    }
}
