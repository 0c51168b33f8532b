/*
 * Static helpers that assemble the Thrift head and body pairs sent to the server, and that encode
 * the bit fields used by the per-content builders. Acknowledgements come in two forms: one built
 * from a received Message and addressed back to its sender or recipient, the other built from a
 * MessageAck and addressed to the server JID. Heartbeat and presence packets are built and
 * serialized here straight to bytes, while chat messages are only assembled as Message objects by
 * dispatching on the content's class to a singleton IMessageBuilder. getPri, getControlPri and
 * getChannelPri turn boolean flags into the pri, controlPri and channelPri values those builders
 * store.
 */
package com.sellelor.uc.mq.msgsender;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.MessageAck;
import com.sellelor.uc.mq.msgparser.MessageParserUtil;
import com.sellelor.uc.mq.msgparser.MessageSerializer;
import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.AckMessageType;
import com.sellelor.uc.thrift.AckPlay;
import com.sellelor.uc.thrift.AckRead;
import com.sellelor.uc.thrift.AckReceived;
import com.sellelor.uc.thrift.AckSent;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ChannelPriType;
import com.sellelor.uc.thrift.CloudFileContent;
import com.sellelor.uc.thrift.CodeCreateContent;
import com.sellelor.uc.thrift.ControlPriType;
import com.sellelor.uc.thrift.CustomContent;
import com.sellelor.uc.thrift.DeviceType;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.EmojiContent;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.LinkShareContent;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.MessageForwardContent;
import com.sellelor.uc.thrift.MessagePing;
import com.sellelor.uc.thrift.MessagePresence;
import com.sellelor.uc.thrift.PingMessageID;
import com.sellelor.uc.thrift.PingMessageType;
import com.sellelor.uc.thrift.PresenceMessageID;
import com.sellelor.uc.thrift.PresenceMessageType;
import com.sellelor.uc.thrift.PresenceType;
import com.sellelor.uc.thrift.PriType;
import com.sellelor.uc.thrift.ReportContent;
import com.sellelor.uc.thrift.SummaryCreateContent;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

public class MessageBuilder
{
    private static final String TAG = MessageBuilder.class.getSimpleName();

    /**
     * 构建消息确认消息体
     * 
     * @param originalMsg 已确认的消息
     * @param ackType 消息确认类型
     * @return <code>UccMessageBody</code>
     */
    public static UcMessageBody buildAckBody(Message originalMsg, AckMessageID ackType)
    {
        // Exactly one ack field is filled, chosen by ackType, and any other AckMessageID returns a
        // body with no field set. Each ack echoes the original message's id and seq so it can be
        // matched to that message.
        UcMessageBody msgBody = new UcMessageBody();

        if (ackType == AckMessageID.AckRead)
        {
            msgBody.ackRead = new AckRead(originalMsg.id, originalMsg.seq);
            msgBody.setAckReadIsSet(true);
            // Only read acks carry a session type, derived from the original message's
            // conversation type by Message.getAckReadSessionTypeByConvType and narrowed to a byte.
            int sessionType = Message.getAckReadSessionTypeByConvType(originalMsg.getConversationType());
            msgBody.ackRead.setSessionType((byte) sessionType);
        }
        else if (ackType == AckMessageID.AckReceived)
        {
            msgBody.ackReceived = new AckReceived(originalMsg.id, originalMsg.seq);
            msgBody.setAckReceivedIsSet(true);
        }
        else if (ackType == AckMessageID.AckPlay)
        {
            msgBody.ackPlay = new AckPlay(originalMsg.id, originalMsg.seq);
            msgBody.setAckPlayIsSet(true);
        }
        else if (ackType == AckMessageID.AckSent)
        {
            // 新建消息使用 AckSent 消息作为已发送的确认响应消息
            msgBody.ackSent = new AckSent(originalMsg.id, originalMsg.seq, originalMsg.conversation);
            // Unlike the other acks, AckSent also carries the conversation of the original
            // message.
            msgBody.setAckSentIsSet(true);
        }

        return msgBody;
    }

    /**
     * 构建消息确认消息体
     * 
     * @param ack ack
     * @param ackType 消息确认类型
     * @return <code>UccMessageBody</code>
     */
    public static UcMessageBody buildAckBody(MessageAck ack, AckMessageID ackType)
    {
        // Built from a MessageAck instead of a Message. There is no AckPlay branch, so AckPlay and
        // any other unlisted id give an empty body, and read acks here carry no session type.
        UcMessageBody msgBody = new UcMessageBody();

        if (ackType == AckMessageID.AckRead)
        {
            msgBody.ackRead = new AckRead(ack.msgId, ack.seq);
            msgBody.setAckReadIsSet(true);
        }
        else if (ackType == AckMessageID.AckReceived)
        {
            msgBody.ackReceived = new AckReceived(ack.msgId, ack.seq);
            msgBody.setAckReceivedIsSet(true);
        }
        else if (ackType == AckMessageID.AckSent)
        {
            // 新建消息使用 AckSent 消息作为已发送的确认响应消息
            msgBody.ackSent = new AckSent(ack.msgId, ack.seq, ack.conversation);
            msgBody.setAckSentIsSet(true);
        }

        return msgBody;
    }

    /**
     * 构建消息确认消息头
     * 
     * @param originalMsg 已确认的消息
     * @param ackType 消息确认类型
     * @return <code>UccMessageHead</code>
     */
    public static UcMessageHead buildAckHead(Message originalMsg, AckMessageID ackType)
    {
        // The head reuses the original id, seq, timestamp and conversation so the ack points at
        // that message, while appid AppAck and the ack id as protocolid mark it as an
        // acknowledgement.
        UcMessageHead messageHead = new UcMessageHead();
        // 消息版本号,小版本的兼容
        messageHead.version = 256;
        messageHead.id = originalMsg.id;
        messageHead.seq = originalMsg.seq;
        // 应用id
        messageHead.appid = (short) AppId.AppAck.getValue();
        // 优先级
        messageHead.pri = originalMsg.pri;
        // 应用子协议类型
        messageHead.protocoltype = (byte) AckMessageType.DefaultType.getValue();
        // 应用子协议id
        messageHead.protocolid = (short) ackType.getValue();
        // When the original pri has the group_type bit set, the ack goes to the original recipient
        // rather than the sender. In both cases a new JID is built from userID and siteID with 0
        // as its third argument.
        if ((messageHead.pri & PriType.group_type.getValue()) != 0)
        {
            messageHead.to = new JID(originalMsg.to.userID, originalMsg.to.siteID, 0);
        }
        else
        {
            messageHead.to = new JID(originalMsg.from.userID, originalMsg.from.siteID, 0);
        }
        // The ack is always sent as the current user, as returned by MessageParserUtil.
        messageHead.fromJid = MessageParserUtil.getCurrentUserJID();
        messageHead.timestamp = originalMsg.timestamp;
        messageHead.conversation = originalMsg.conversation;
        // Assigning a primitive Thrift field directly does not update its isset tracking, so id
        // and conversation are marked as present explicitly.
        messageHead.setIdIsSet(true);
        messageHead.setConversationIsSet(true);

        return messageHead;
    }

    /**
     * 构建消息确认消息头
     * 
     * @param ack ack
     * @param ackType 消息确认类型
     * @return <code>UccMessageHead</code>
     */
    public static UcMessageHead buildAckHead(MessageAck ack, AckMessageID ackType)
    {
        // Acks built from a MessageAck go to the server JID with a fixed pri of 1 instead of the
        // original flags, so the group_type routing of the Message overload does not apply.
        UcMessageHead messageHead = new UcMessageHead();
        // 消息版本号,小版本的兼容
        messageHead.version = 256;
        messageHead.id = ack.msgId;
        messageHead.seq = ack.seq;
        // 应用id
        messageHead.appid = (short) AppId.AppAck.getValue();
        // 优先级
        messageHead.pri = 1;
        // 应用子协议类型
        messageHead.protocoltype = (byte) AckMessageType.DefaultType.getValue();
        // 应用子协议id
        messageHead.protocolid = (short) ackType.getValue();

        messageHead.to = MessageParserUtil.getUccServerJID();
        messageHead.fromJid = MessageParserUtil.getCurrentUserJID();
        messageHead.timestamp = ack.timestamp;
        messageHead.conversation = ack.conversation;
        messageHead.setIdIsSet(true);
        messageHead.setConversationIsSet(true);

        return messageHead;
    }

    /**
     * 序列化心跳包
     * 
     * @return 二进制的心跳包
     */
    public static byte[] buildHeatbeatMsg()
    {
        /********** 构造消息头和消息体 **********/

        UcMessageHead messageHead = new UcMessageHead();
        // A heartbeat always travels from the current user to the server JID.
        messageHead.fromJid = MessageParserUtil.getCurrentUserJID();
        messageHead.to = MessageParserUtil.getUccServerJID();

        // The id is the current time in seconds, so two heartbeats built in the same second share
        // an id; the conversation is flagged as unset.
        messageHead.id = DateUtil.getCurrentTimeSeconds();
        messageHead.setIdIsSet(true);
        messageHead.setConversationIsSet(false);
        messageHead.appid = (short) AppId.AppHeartbeat.getValue();
        messageHead.pri = 1;
        messageHead.protocoltype = (byte) PingMessageType.DefaultType.getValue();
        messageHead.protocolid = (short) PingMessageID.DefaultId.getValue();
        messageHead.version = 256;
        messageHead.timestamp = System.currentTimeMillis();

        // 构造消息体
        UcMessageBody pingMessage = new UcMessageBody();
        // The ping body reports Android as the device type.
        pingMessage.ping = new MessagePing(300, DeviceType.Android);
        pingMessage.setPingIsSet(true);

        // 心跳包序列化
        return MessageSerializer.serialize(messageHead, pingMessage);
    }

    /**
     * 序列化在线状态包
     * 
     * @param status 用户在线状态
     * @param sdkVersion sdk版本
     * @return 二进制的消息包
     */
    public static byte[] buildStatusMsg(PresenceType status, String sdkVersion)
    {
        // Presence packet: the body carries the status, the SDK version in the show field and
        // Android as the device type, and the head routes it from the current user to the server.
        UcMessageHead messageHead = new UcMessageHead();
        UcMessageBody messageBody = new UcMessageBody();
        MessagePresence presence = new MessagePresence();
        presence.pri = 1;
        presence.show = sdkVersion;
        presence.status = status;
        presence.deviceType = DeviceType.Android;
        messageBody.presence = presence;
        messageBody.setPresenceIsSet(true);

        messageHead.fromJid = MessageParserUtil.getCurrentUserJID();
        messageHead.to = MessageParserUtil.getUccServerJID();

        // seq is 0, and both id and conversation are flagged unset, so the packet carries no
        // message identity; MessageDeliver sends it under id 0.
        messageHead.seq = 0;
        messageHead.appid = (short) AppId.AppPresence.getValue();

        messageHead.protocoltype = (byte) PresenceMessageType.DefaultType.getValue();
        messageHead.protocolid = (short) PresenceMessageID.DefaultId.getValue();
        messageHead.pri = 1;
        messageHead.timestamp = System.currentTimeMillis();
        messageHead.version = 256;
        messageHead.setIdIsSet(false);
        messageHead.setConversationIsSet(false);

        return MessageSerializer.serialize(messageHead, messageBody);
    }

    /**
     * 构建聊天消息对象
     * 
     * @param session 会话
     * @param content 聊天消息内容
     * @param extras extras
     * @return 消息对象
     */
    @SuppressWarnings("rawtypes")
    public static Message buildChatMessage(ChatSession session, Object content, Object... extras)
    {
        // Dispatch is by the runtime class of content in a fixed order, and the first match wins;
        // DocumentContent and SummaryCreateContent both go to DocumentMessageBuilder. Null or
        // unknown content is logged and gives null, and a chosen builder can also return null, so
        // the result must be checked.
        IMessageBuilder builder = null;

        if (content instanceof TextContent)
        {
            builder = TextMessageBuilder.getInstance();
        }
        else if (content instanceof MediaContent)
        {
            builder = MediaMessageBuilder.getInstance();
        }
        else if (content instanceof EmojiContent)
        {
            builder = EmojiMessageBuilder.getInstance();
        }
        else if (content instanceof DocumentContent)
        {
            builder = DocumentMessageBuilder.getInstance();
        }
        else if (content instanceof SummaryCreateContent)
        {
            builder = DocumentMessageBuilder.getInstance();
        }
        else if (content instanceof CodeCreateContent)
        {
            builder = CodeMessageBuilder.getInstance();
        }
        else if (content instanceof CloudFileContent)
        {
            builder = CloudFileMessageBuilder.getInstance();
        }
        else if (content instanceof LinkShareContent)
        {
            builder = LinkShareMessageBuilder.getInstance();
        }
        else if (content instanceof ReportContent)
        {
            builder = ReportMessageBuilder.getInstance();
        }
        else if (content instanceof MessageForwardContent)
        {
            builder = ForwardMultiMessageBuilder.getInstance();
        }
        else if (content instanceof CustomContent)
        {
            builder = CustomMessageBuilder.getInstance();
        }
        else
        {
            LogUtil.w(TAG, "buildChatMessage->Unknown Content type : %s", content);
            return null;
        }
        // extras is passed on unchanged; the link-share builder, for example, reads extras[0] as
        // the list of mentioned users.
        return builder.build(session, content, extras);
    }

    /**
     * 构造消息优先级标记字段，第i个标记对应第i位
     * 
     * @param flags 依次为：消息是否持久化数据库（默认为true，false时做到A对B发的消息，只在B上显示，在A上不显示的效果）、是否显示通知、是否是语音消息、
     *            是否是隐藏消息（即不显示）、是否是临时会话（临时会话不显示会话列表）
     * @return 构造消息优先级编码值
     */
    public static byte getPri(boolean... flags)
    {
        // A null flags array, possible only when null is passed explicitly, returns 0 with no bits
        // set.
        if (flags == null)
        {
            LogUtil.i(TAG, "getPri->invalid ");
            // 这里传一个无效的优先级
            return 0;
        }
        int result = 0;

        // Flag i sets bit i; for example, getPri(true, false, true, false, true) gives 1 | 4 | 16
        // = 21. Bits from a ninth flag onward are dropped by the byte cast.
        for (int i = 0; i < flags.length; i++)
        {
            if (flags[i])
            {
                result = result | (1 << i);
            }
        }
        return (byte) result;
    }

    /**
     * 构造控制位
     * 
     * @param isUnreadNumber 是否存在未读提示
     * @param isOffLineStore 是否离线消息保存
     * @param isMobile 是否发送手机端，即是否能读取此消息
     * @param isWebPC web端否接收并保存该消息
     * @return 控制位编码值
     */
    public static byte getControlPri(boolean isUnreadNumber, boolean isOffLineStore, boolean isMobile, boolean isWebPC)
    {
        // Each true argument ORs in the ControlPriType constant paired with it below, so the
        // encoding is set by that pairing. When all four are true, as in the chat builders, the
        // result is the OR of all four constants.
        int res = 0;
        if (isUnreadNumber)
        {
            res = res | ControlPriType.unread_count_type.getValue();
        }

        if (isOffLineStore)
        {
            res = res | ControlPriType.display_type.getValue();
        }

        if (isMobile)
        {
            res = res | ControlPriType.webpush_send_type.getValue();
        }

        if (isWebPC)
        {
            res = res | ControlPriType.webpush_count_type.getValue();
        }
        return (byte) res;
    }

    /**
     * 构建通道位
     * 
     * @param isChatMessage 是否是聊天消息，该type为通用消息类型，出现type，不代表具体业务，需要根据业务实现选择唯一
     * @param isConferenceMessage 是否是会议消息，该type为通用消息类型，出现type，不代表具体业务，需要根据业务实现选择唯一
     * @param isPresence 是否是状态消息，该type为通用消息类型，出现type，不代表具体业务，需要根据业务实现选择唯
     * @param isDataSync 是否是同步消息，该type为通用消息类型，出现type，不代表具体业务，需要根据业务实现选择唯一
     * @param isNotice 是否是推送消息，该type为通用消息类型，出现type，不代表具体业务，需要根据业务实现选择唯
     * @return 控制位编码值
     */
    public static short getChannelPri(boolean isChatMessage, boolean isConferenceMessage, boolean isPresence,boolean isDataSync, boolean isNotice)
    {
        // Each true argument ORs in channel0 to channel4 in order. The chat builders pass only
        // isChatMessage (channel0), except for conference messages, which pass only
        // isConferenceMessage (channel1).
        int result = 0;

        if (isChatMessage)
        {
            result = result | ChannelPriType.channel0.getValue();
        }

        if (isConferenceMessage)
        {
            result = result | ChannelPriType.channel1.getValue();
        }

        if (isPresence)
        {
            result = result | ChannelPriType.channel2.getValue();
        }

        if (isDataSync)
        {
            result = result | ChannelPriType.channel3.getValue();
        }

        if (isNotice)
        {
            result = result | ChannelPriType.channel4.getValue();
        }

        return (byte) result;
    }

}
