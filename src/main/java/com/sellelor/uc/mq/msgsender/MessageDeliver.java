/*
 * Turns outgoing acknowledgements, presence updates and chat messages into serialized Thrift bytes
 * and passes them to UCACClient.sendMsg, while heartbeats are handed to the user manager on a
 * background thread. Each sending method builds a head and body, through MessageBuilder or through
 * MessageSerializer and ContentParserProxy, then serializes them. It sends the bytes, or logs when
 * serialization returns null. Every byte send in this class goes through the private sendMessage,
 * which counts a non-negative return code as success.
 */
package com.sellelor.uc.mq.msgsender;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.UCACClient;
import com.sellelor.uc.mq.msgparser.ContentParserProxy;
import com.sellelor.uc.mq.msgparser.MessageSerializer;
import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.PresenceType;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

/**
 * 将Message转化为thrift格式编码，并发送
 */
public class MessageDeliver
{
    private static final String TAG = MessageDeliver.class.getSimpleName();

    /**
     * 发送消息确认消息
     * 
     * @param message 你想要确认回执的消息msg
     * @param ackMsgId 具体哪个AckMessageID的确认消息，如 ackRead,ackReceived,ackSent等
     */
    public static void sendAckMessage(Message message, AckMessageID ackMsgId)
    {
        // Missing input is logged and nothing is sent.
        if (null == message || null == ackMsgId)
        {
            LogUtil.e(TAG, "sendAckMessage->error param: originalMsg = %s, ackType = %s", message, ackMsgId);
            return;
        }

        // No ack is sent for a message whose sender userID equals the logged-in user's id.
        if (message.from.userID == MyApplication.getInstance().getAppUserId())
        {
            LogUtil.w(TAG, "sendAckMessage->original msg from current user");
            return;
        }

        // 构建 Ack 消息
        UcMessageBody msgBody = MessageBuilder.buildAckBody(message, ackMsgId);

        UcMessageHead msgHead = MessageBuilder.buildAckHead(message, ackMsgId);

        // 序列化
        byte[] data = MessageSerializer.serialize(msgHead, msgBody);
        if (null != data)
        {
            // The ack is sent under the original message's id, the same id its head carries.
            sendMessage(message.id, data);
            LogUtil.i(TAG, "sendAckMessage->head = %s, body = %s", msgHead.toString(), msgBody.toString());
        }
        else
        {
            LogUtil.e(TAG, "sendAckMessage->serialize failure");
        }
    }

    /**
     * 发送客户端状态变化的通知
     * 
     * @param status 客户端的状态
     * @param sdkVersion SDK版本
     */
    public static void sendStatusMessage(PresenceType status, String sdkVersion)
    {
        // 构建消息体
        byte[] data = MessageBuilder.buildStatusMsg(status, sdkVersion);
        if (null != data)
        {
            // Presence packets have no message id, so 0 is passed.
            sendMessage(0, data);
            LogUtil.d(TAG, "sendStatusMessage->status = %s", status);
        }
        else
        {
            LogUtil.e(TAG, "sendStatusMessage->serialize failure");
        }
    }

    /**
     * 发送心跳包
     * 
     */
    public static void sendHeatMessage()
    {
        LogUtil.i(TAG, "sendHeatMessage");
        try
        {
            // The heartbeat runs on a pool thread; this catch covers only failure to submit the
            // task, not exceptions thrown inside run.
            ThreadPool.executeAsyncTask(new Runnable()
            {
                
                @Override
                public void run()
                {
                    AppFactory.getUserMgr().sendHeartbeat();
                }
            });
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * 发送聊天消息
     * 
     * @param message 聊天消息
     * @return boolean
     */
    public static boolean sendChatMessage(Message message)
    {
        if (message == null)
        {
            LogUtil.w(TAG, "sendChatMessage->param of msg is null");
            return false;
        }

        // The head is derived from the Message's own fields and the body from its content; if
        // serialization of the pair returns null, false is returned without sending.
        UcMessageHead header = MessageSerializer.parseHeaderFromMsg(message);
        UcMessageBody body = ContentParserProxy.packContent(message);

        byte[] data = MessageSerializer.serialize(header, body);
        if (null != data)
        {
            LogUtil.i(TAG, "sendChatMessage->head = %s", message);
            return sendMessage(message.id, data);
        }
        else
        {
            LogUtil.w(TAG, "sendChatMessage->serialize failure, msg = %s", message.toString());
            return false;
        }
    }

    /**
     * 实际发送消息方法
     * 
     * @param msgID 消息id
     * @param thriftData 包含消息头和消息体的byte数组
     * @return boolean
     */
    private static boolean sendMessage(int msgID, byte[] thriftData)
    {
        // The whole array is sent, with its length and the message id passed alongside it.
        int ret = UCACClient.sendMsg(thriftData, thriftData.length, msgID);
        // true only means sendMsg returned a non-negative code.
        return ret >= 0;
    }

}
