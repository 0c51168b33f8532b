/*
 * Turns a LinkShareContent into an outgoing Message for a chat session, filling the routing, flag
 * and body fields the send path needs. One shared instance is handed out through a lazily loaded
 * holder class, and MessageBuilder.buildChatMessage chooses it when the content is a
 * LinkShareContent. build first sets the fields that are the same for every conversation. It then
 * uses session.conversationType to choose the protocol type and id, the priority and channel bits,
 * and the body field. The discussion, cluster, cloud and conference branches may attach mentioned
 * users taken from the first extra argument, and the conference branch wraps the link inside a
 * ConfChatContent tied to the conference id.
 */
package com.sellelor.uc.mq.msgsender;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.CloudFileMessageId;
import com.sellelor.uc.thrift.ClusterMessageId;
import com.sellelor.uc.thrift.ConfChatContent;
import com.sellelor.uc.thrift.ConfChatMessageId;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.LinkShareContent;
import com.sellelor.uc.thrift.UcMessageBody;

import java.util.List;

public class LinkShareMessageBuilder implements IMessageBuilder
{
    private static final String TAG = "LinkShareMessageBuilder";

    /**
     * Holder idiom: the instance is created when getInstance first touches this nested class, and
     * JVM class initialisation makes sure that happens once, even across threads.
     */
    private static class InstanceHolder
    {
        private static final LinkShareMessageBuilder instance = new LinkShareMessageBuilder();
    }

    /**
     * 获得单例对象
     * 
     * @return LinkShareMessageBuilder
     */
    public static LinkShareMessageBuilder getInstance()
    {
        return InstanceHolder.instance;
    }

    /**
     * Returns null only when content is not a LinkShareContent; otherwise a Message is returned
     * even when the conversation type matches no branch.
     */
    @Override
    public Message build(ChatSession session, Object content, Object... extras)
    {
        if (content instanceof LinkShareContent)
        {
            LinkShareContent linkshareContent = (LinkShareContent) content;
            Message msg = new Message();
            // The id comes from DateUtil and the timestamp from the local clock at build time, not
            // at send time.
            msg.id = DateUtil.generateMsgId();
            msg.timestamp = System.currentTimeMillis();
            // The app id is the upper 16 bits of conversationType; for example, a type of
            // 0x00030001 shifted right by 16 gives 3, and the cast keeps the low 16 bits of that
            // result.
            msg.appid = (short) (session.conversationType >> 16);
            msg.from = session.fromJID;
            msg.to = session.toJID;
            msg.conversation = session.conversation;
            msg.version = 256;
            msg.state = 0;
            // All four control flags are passed as true, so controlPri is the OR of every
            // ControlPriType value that getControlPri combines.
            msg.controlPri = MessageBuilder.getControlPri(true, true, true, true);

            if (session.conversationType == Constants.SESSION_TYPE_SINGLECHAT)
            {
                msg.protocoltype = (byte) ChatMessageType.NormalChat.getValue();
                msg.protocolid = (short) ChatMessageId.LinkShareContent.getValue();
                // Only bit 0 is set here, so pri is 1; the discussion, cluster, cloud and
                // conference branches also set bit 4, giving 1 | 16 = 17.
                msg.pri = MessageBuilder.getPri(true, false, false, false, false);
                msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
                msg.content = linkshareContent;
                // contentFieldId records which UcMessageBody field the content belongs to; the
                // four non-conference branches store the link itself under LINK_SHARE.
                msg.contentFieldId = UcMessageBody._Fields.LINK_SHARE.getThriftFieldId();
            }
            else if (session.conversationType == Constants.SESSION_TYPE_GRPCHAT)
            {
                msg.protocoltype = (byte) ChatMessageType.DiscussionChat.getValue();
                msg.protocolid = (short) GroupMessageId.LinkShareContent.getValue();
                msg.pri = MessageBuilder.getPri(true, false, false, false, true);
                msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
                msg.content = linkshareContent;
                msg.contentFieldId = UcMessageBody._Fields.LINK_SHARE.getThriftFieldId();
                // extras is optional, so without it no mentions are attached. When it is present,
                // extras[0] must be a List or the cast throws ClassCastException; an empty list is
                // skipped, and groupAtUsers keeps its default.
                if (extras.length > 0)
                {
                    @SuppressWarnings("unchecked")
                    List<JID> atUsers = (List<JID>) extras[0];
                    if (!VerifyUtil.isNullOrEmpty(atUsers))
                    {
                        msg.groupAtUsers = atUsers;
                    }
                }
            }
            else if (session.conversationType == Constants.SESSION_TYPE_CLUCHAT)
            {
                // The CLUCHAT session type maps to ChatMessageType.GroupChat and ClusterMessageId,
                // while GRPCHAT above maps to DiscussionChat and GroupMessageId, so the constant
                // names cross over.
                msg.protocoltype = (byte) ChatMessageType.GroupChat.getValue();
                msg.protocolid = (short) ClusterMessageId.LinkShareContent.getValue();
                msg.pri = MessageBuilder.getPri(true, false, false, false, true);
                msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
                msg.content = linkshareContent;
                msg.contentFieldId = UcMessageBody._Fields.LINK_SHARE.getThriftFieldId();
                if (extras.length > 0)
                {
                    @SuppressWarnings("unchecked")
                    List<JID> atUsers = (List<JID>) extras[0];
                    if (!VerifyUtil.isNullOrEmpty(atUsers))
                    {
                        msg.groupAtUsers = atUsers;
                    }
                }
            }
            else if (session.conversationType == Constants.SESSION_TYPE_CLOUDCHAT)
            {
                msg.protocoltype = (byte) ChatMessageType.CloudFileChat.getValue();
                msg.protocolid = (short) CloudFileMessageId.LinkShareContent.getValue();
                msg.pri = MessageBuilder.getPri(true, false, false, false, true);
                msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
                msg.content = linkshareContent;
                msg.contentFieldId = UcMessageBody._Fields.LINK_SHARE.getThriftFieldId();
                if (extras.length > 0)
                {
                    @SuppressWarnings("unchecked")
                    List<JID> atUsers = (List<JID>) extras[0];
                    if (!VerifyUtil.isNullOrEmpty(atUsers))
                    {
                        msg.groupAtUsers = atUsers;
                    }
                }
            }
            else if (session.conversationType == Constants.SESSION_TYPE_CONFERENCE)
            {
                msg.protocoltype = (byte) ConfMessageType.ConfChatMsg.getValue();
                msg.protocolid = (short) ConfChatMessageId.LinkShareMsg.getValue();
                msg.pri = MessageBuilder.getPri(true, false, false, false, true);
                // Conference messages set channel1 (the conference flag) instead of the channel0
                // used in every other branch.
                msg.channelPri = MessageBuilder.getChannelPri(false, true, false, false, false);
                // The link is wrapped in a ConfChatContent built from session.confId, with the
                // event id taken from the session, so the body field becomes CONF_CHAT rather than
                // LINK_SHARE.
                ConfChatContent chatConentConf = new ConfChatContent(session.confId);
                chatConentConf.setLinkShare(linkshareContent);
                chatConentConf.setEventId(session.getIdentifyFromChatSessionID());
                msg.content = chatConentConf;
                msg.contentFieldId = UcMessageBody._Fields.CONF_CHAT.getThriftFieldId();
                if (extras.length > 0)
                {
                    @SuppressWarnings("unchecked")
                    List<JID> atUsers = (List<JID>) extras[0];
                    if (!VerifyUtil.isNullOrEmpty(atUsers))
                    {
                        msg.groupAtUsers = atUsers;
                    }
                }
            }
            else
            {
                // An unknown conversation type is only logged; the common fields set above stay,
                // and the message is still returned with no protocol ids or content.
                LogUtil.w(TAG, "build->Invalid conversationType %d", session.conversationType);
            }

            return msg;
        }
        else
        {
            LogUtil.w(TAG, "build->Invalid media content: %s", content);
        }
        return null;
    }

}
