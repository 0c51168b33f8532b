/*
 * Fetches the latest message of a conversation and reports it to a listener. When a pinned session
 * turns out to have no messages, it builds a SessionInfo instead. Callers set the public id and
 * content fields before executing, and these decide how an empty reply is handled. The background
 * step only calls UCClient.requestMsgListById. handleLastMsgResult then picks what the listener
 * gets: topindex when a message came back, a SessionInfo for a pinned session, or null otherwise.
 * Without a listener, or on an unsuccessful reply, nothing is reported.
 */
package com.sellelor.uc.activity.chat.task;

import android.os.AsyncTask;

import com.sellelor.uc.activity.OnAsyncTaskFinishListener;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.rest.UCClient;
import com.sellelor.uc.thrift.SessionTopContent;
import com.sellelor.uc.thrift.SessionType;
import com.sellelor.uc.thrift.SyncMessageId;

import java.util.List;

public class GetLastMsgTask extends AsyncTask<Void, Void, ReturnMessage>
{
    private final String TAG = "GetLastMsgTask";

    private int from_user_id;
    private int to_user_id;
    private int type;
    /**
     * Handed back to the listener with a non-empty result and copied into the SessionInfo built
     * for a pinned session.
     */
    public String topindex;
    private OnAsyncTaskFinishListener<ReturnMessage> listener;
    /**
     * Set by the caller; only SessionTopSet turns on the SessionInfo fallback for an empty reply.
     */
    public SyncMessageId id;
    /**
     * Set by the caller for a pinned session; its to.userID and sessionType drive the fallback.
     */
    public SessionTopContent content;
    
    @SuppressWarnings("unchecked")
    protected ReturnMessage doInBackground(Void... params)
    {
        return requestLastMsgInBackground(params);
    }
    
    @Override
    protected void onPostExecute(ReturnMessage result)
    {
        handleLastMsgResult(result);
    }
    
    /**
     * Leaves the listener null, so setListener has to be called before the task finishes for any
     * result to be reported.
     */
    public GetLastMsgTask(int from_user_id, int to_user_id, int type, String topindex)
    {
        this.from_user_id = from_user_id;
        this.to_user_id = to_user_id;
        this.type = type;
        this.topindex = topindex;
    }

    public GetLastMsgTask(int from_user_id, int to_user_id, int type, String topindex, OnAsyncTaskFinishListener<ReturnMessage> listener)
    {
        this.from_user_id = from_user_id;
        this.to_user_id = to_user_id;
        this.type = type;
        this.topindex = topindex;
        setListener(listener);
    }

    protected ReturnMessage requestLastMsgInBackground(Void... params)
    {
        return UCClient.getInstance().requestMsgListById(from_user_id, to_user_id, type, 0, 0, 1, 1, 0);
    }
    
    @SuppressWarnings("unchecked")
    protected void handleLastMsgResult(ReturnMessage result)
    {
        // A missing listener and a failed reply both end the method silently, with no log.
        if(getListener()!= null && result.isSuccessFul())
        {
            List<Message> msgList = null;
            // A body that is not a List is treated like an empty list and goes to the fallback
            // branch.
            if(result.body instanceof List)
            {
                msgList = (List<Message>)result.body;
            }
            if (msgList!= null && !msgList.isEmpty())
            {
                getListener().onFinish(result,topindex);
            }
            else
            {
                // For an empty list, only a session-top sync builds a SessionInfo; any other id
                // gives the listener null as its second argument.
                if(id == SyncMessageId.SessionTopSet)
                {
                    if(content != null)
                    {
                        // The peer id feeds every session type below, both for the chat session id
                        // and, in single chat, for the contact lookup.
                        int peer_id = content.to.userID;
                        SessionInfo info = new SessionInfo();
                        info.setTopIndex(topindex);
                        // Each supported session type maps to a local session constant. For
                        // example, a GroupChat value yields a SESSION_TYPE_CLUCHAT id, while
                        // DiscussionChat yields SESSION_TYPE_GRPCHAT.
                        if(content.sessionType == SessionType.SingleChat.getValue())
                        {
                            info.setChatSessionID(Message.getChatSessionID(Constants.SESSION_TYPE_SINGLECHAT, peer_id));
                            Contacter contacter = ContacterMgr.getInstance().getContacter(peer_id);
                            // An unknown contact leaves the avatar and title unset, but the
                            // listener is still called.
                            if(contacter != null)
                            {
                                info.avatarUri = contacter.avatarUrl;
                                info.sessionTitle = contacter.realName;
                            }
                            getListener().onFinish(result, info);
                        }
                        else if(content.sessionType == SessionType.GroupChat.getValue())
                        {
                            info.setChatSessionID(Message.getChatSessionID(Constants.SESSION_TYPE_CLUCHAT, peer_id));
                            getListener().onFinish(result, info);
                        }
                        else if(content.sessionType == SessionType.DiscussionChat.getValue())
                        {
                            info.setChatSessionID(Message.getChatSessionID(Constants.SESSION_TYPE_GRPCHAT, peer_id));
                            getListener().onFinish(result, info);
                        }
                        else if(content.sessionType == SessionType.CloudFileChat.getValue())
                        {
                            info.setChatSessionID(Message.getChatSessionID(Constants.SESSION_TYPE_CLOUDCHAT, peer_id));
                            getListener().onFinish(result, info);
                        }
                        else if(content.sessionType == SessionType.APIType.getValue())
                        {
                            info.setChatSessionID(Message.getChatSessionID(Constants.SESSION_TYPE_APPLY, peer_id));
                            getListener().onFinish(result, info);
                        }
                        else if(content.sessionType == SessionType.TodoTaskType.getValue())
                        {
                            info.setChatSessionID(Message.getChatSessionID(Constants.SESSION_TYPE_TODO_TASK, peer_id));
                            getListener().onFinish(result, info);
                        }
                        else
                        {
                            // An unsupported session type is only logged and the listener is never
                            // called, so the caller gets no answer for it.
                            LogUtil.w(TAG, "this type is not support:"+content.sessionType);
                        }
                    }
                    else
                    {
                        // A missing content also ends without a listener call.
                        LogUtil.w(TAG, "content is null");
                    }
                }
                else
                {
                    getListener().onFinish(result, null);
                }              
            }
        } 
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
