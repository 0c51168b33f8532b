/*
 * Routes a sent message's job events to that message's chat view holder in a MessageViewCache.
 * Each event carries the message's local key, either as a Long or as a string "key_value" whose
 * second part is a status or a progress. The handler looks up the view holder by key and calls
 * handleSendStart, handleSendProgress or handleSendEnd. Success and failure also remove the send
 * task from MessageSender, and clear() detaches the cache so that handleMessage drops every later
 * event.
 */
package com.sellelor.uc.biz.msgmgr;

import com.sellelor.uc.activity.msgmgr.MessageViewCache;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.log.JobHandler;
import com.sellelor.uc.base.log.LogUtil;

/**
 * Description: 消息handler类
 */
public class MessageJobHandler extends JobHandler
{
    private final static String TAG = "MessageHandler";

    private MessageViewCache cache;

    public MessageJobHandler(MessageViewCache viewCache)
    {
        cache = viewCache;
    }

    @Override
    protected void onStart(Object obj)
    {
        LogUtil.d(TAG, "jobHandler->start");
        // Start events must carry a Long key; any other type throws ClassCastException here.
        long localKey = (Long) obj;
        MsgHolder.ChatViewHolder viewHolder = cache.getViewHolder(localKey);
        if (viewHolder != null)
        {
            viewHolder.handleSendStart();
        }
        else
        {
            LogUtil.w(TAG, "jobHandler->start->can't get ViewHolder of msg: %s", String.valueOf(localKey));
        }
        super.onStart(obj);
    }

    @Override
    protected void onSucceed(Object object)
    {
        LogUtil.d(TAG, "jobHandler->succeed, object = %s", object);

        long localKey;
        // Status stays 0 for a plain Long key; a string such as "123_5" gives key 123 and status
        // 5.
        int status = 0;

        if (object instanceof Long)
        {
            localKey = (Long) object;
        }
        else if (object instanceof String)
        {
            String value = (String) object;
            int displace = value.indexOf('_');
            // The underscore must follow at least one character. A string without one falls back
            // to key 0, which is still looked up and removed from MessageSender, and non-numeric
            // parts throw NumberFormatException.
            if (displace > 0)
            {
                localKey = Long.parseLong(value.substring(0, displace));
                status = Integer.parseInt(value.substring(displace + 1));
            }
            else
            {
                localKey = 0;
                LogUtil.w(TAG, "job succeed->string object invalid: %s", value);
            }
        }
        else
        {
            // Unknown payload types return early, so neither the view nor MessageSender's task
            // list is touched.
            LogUtil.w(TAG, "job succeed->unknown object : %s", object);
            return;
        }

        MsgHolder.ChatViewHolder viewHolder = cache.getViewHolder(localKey);
        if (viewHolder != null)
        {
            viewHolder.handleSendEnd(status);
        }
        else
        {
            LogUtil.w(TAG, "jobHandler->succeed->can't get ViewHolder of msg: %s", String.valueOf(object));
        }

        // The send task is removed whether or not a view holder was found.
        MessageSender.removeSendTask(localKey);
        super.onSucceed(object);
    }

    @Override
    protected void onFailed(Object object)
    {
        LogUtil.d(TAG, "jobHandler->failed");
        // Failures use status -1 unless the string form supplies its own status; for example,
        // "77_3" gives key 77 and status 3.
        int status = -1;

        long localKey;
        if (object instanceof Long)
        {
            localKey = (Long) object;
        }
        else if (object instanceof String)
        {
            String value = (String) object;
            int displace = value.indexOf('_');
            if (displace > 0)
            {
                localKey = Long.parseLong(value.substring(0, displace));
                status = Integer.parseInt(value.substring(displace + 1));
            }
            else
            {
                localKey = 0;
                LogUtil.w(TAG, "job failed->string object invalid: %s", value);
            }
        }
        else
        {
            LogUtil.w(TAG, "job failed->unknown object : %s", object);
            return;
        }

        MsgHolder.ChatViewHolder viewHolder = cache.getViewHolder(localKey);
        if (viewHolder != null)
        {
            viewHolder.handleSendEnd(status);
        }
        else
        {
            LogUtil.w(TAG, "jobHandler->failed->can't get ViewHolder of localKey: %d", localKey);
        }

        MessageSender.removeSendTask(localKey);
    }

    @Override
    protected void onProgress(Object object)
    {
        LogUtil.d(TAG, "jobHandler-progress = %s", object);
        // Progress events must be strings like "42_60", meaning key 42 at progress 60; a Long
        // payload is rejected here.
        if (!(object instanceof String))
        {
            LogUtil.d(TAG, "job progress->param of object not instanceof Long");
            return;
        }
        String value = (String) object;

        int index = value.indexOf('_');
        if (index > 0)
        {
            long localKey = Long.parseLong(value.substring(0, index));
            int progress = Integer.parseInt(value.substring(index + 1));
            MsgHolder.ChatViewHolder viewHolder = cache.getViewHolder(localKey);
            if (viewHolder != null)
            {
                viewHolder.handleSendProgress(progress);
            }
            else
            {
                LogUtil.w(TAG, "jobHandler->progress->can't get ViewHolder of msg: %s", String.valueOf(localKey));
            }
        }
        else
        {
            LogUtil.w(TAG, "jobHandler->progress->error index of _:%d", index);
        }

    }

    /**
     * Once clear() has set cache to null, incoming messages are dropped instead of reaching the
     * callbacks above, which all dereference cache.
     */
    @Override
    public void handleMessage(android.os.Message msg)
    {
        if (cache != null)
        {
            super.handleMessage(msg);
        }
        else
        {
            LogUtil.w(TAG, "handleMessage->activity has been destroyed, adapter is null");
        }
    }

    /**
     * Detaches the cache; the handler remains usable but ignores every later message.
     */
    public void clear()
    {
        LogUtil.d(TAG, "clear");
        cache = null;
    }
}
