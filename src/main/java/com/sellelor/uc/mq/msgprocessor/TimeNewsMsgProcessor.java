/*
 * Returns time-news messages of the default protocoltype whose protocolid is WB_ATTENTION,
 * unchanged; every other message gives null. A static holder creates the single instance on the
 * first getInstance call.
 */
package com.sellelor.uc.mq.msgprocessor;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.TimeNewsMessageId;
import com.sellelor.uc.thrift.TimeNewsMessageType;

public class TimeNewsMsgProcessor extends AbsMessageProcessor
{
    private static final String TAG = TimeNewsMsgProcessor.class.getSimpleName();

    private TimeNewsMsgProcessor()
    {
    }

    private static class InstanceHolder
    {
        public static TimeNewsMsgProcessor instance = new TimeNewsMsgProcessor();
    }

    public static TimeNewsMsgProcessor getInstance()
    {
        return InstanceHolder.instance;
    }

    @Override
    protected Message handleMessage(Message msg)
    {
        // Other protocoltypes give null without their protocolid being checked.
        if (msg.protocoltype == TimeNewsMessageType.DefaultType.getValue())
        {
            return processTimeNewsMsg(msg);
        }

        return null;
    }

    private Message processTimeNewsMsg(Message msg)
    {
        Message notifyMessage = null;
        if ((msg.protocolid == TimeNewsMessageId.WB_ATTENTION.getValue()))
        {
            notifyMessage = msg;
        }

        return notifyMessage;
    }

}
