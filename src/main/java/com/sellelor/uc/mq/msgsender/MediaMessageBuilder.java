/*
 * Builds an outgoing Message from a MediaContent for a chat session, and is reached through
 * MessageBuilder.buildChatMessage. The fields that are the same for every conversation are filled
 * first, then conversationType chooses the protocol ids, the priority and channel bits, and where
 * the content goes. The media type feeds the priority bits, so audio is flagged differently from
 * other media. Conference sessions wrap the media in a ConfChatContent, while the other four
 * session types carry it directly in the MEDIA body field. extras is accepted but never read here,
 * so no mention list is attached.
 */
package com.sellelor.uc.mq.msgsender;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.CloudFileMessageId;
import com.sellelor.uc.thrift.ClusterMessageId;
import com.sellelor.uc.thrift.ConfChatContent;
import com.sellelor.uc.thrift.ConfChatMessageId;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.UcMessageBody;

public class MediaMessageBuilder implements IMessageBuilder
{
    private static final String TAG = "MediaMessageBuilder";

    /**
     * Holder idiom: the single instance is created on the first getInstance call, and class
     * initialisation makes that happen once, even across threads.
     */
    private static class InstanceHolder
    {
        private static final MediaMessageBuilder instance = new MediaMessageBuilder();
    }

    /**
     * 创建MediaMessageBuilder对象（单例对象）
     * 
     * @return （单例对象）
     */
    public static MediaMessageBuilder getInstance()
    {
        return InstanceHolder.instance;
    }

    /**
     * Returns null only for content that is not a MediaContent; for an unknown conversation type
     * the partly filled message is still returned.
     */
    @Override
    public Message build(ChatSession session, Object content, Object... extras)
    {
        if (content instanceof MediaContent)
        {
            MediaContent mediaContent = (MediaContent) content;
            Message msg = new Message();
            msg.id = DateUtil.generateMsgId();
            msg.timestamp = System.currentTimeMillis();
            // The upper 16 bits of conversationType become the app id; for example, 0x00030001
            // gives appid 3.
            msg.appid = (short) (session.conversationType >> 16);
            msg.from = session.fromJID;
            msg.to = session.toJID;
            msg.conversation = session.conversation;
            msg.version = 256;
            msg.state = 0;
            msg.controlPri = MessageBuilder.getControlPri(true, true, true, true);

            // True only when the media type equals MediaTypeAudio, and a null media type counts as
            // not audio. In every branch below this flag sets bit 2 of pri; for example, a
            // discussion audio message gets 1 | 4 | 16 = 21, and a non-audio one gets 17.
            boolean isAudioMsg = ChatMediaType.MediaTypeAudio.equals(mediaContent.getMedia_type());
            if (session.conversationType == Constants.SESSION_TYPE_SINGLECHAT)
            {
                msg.protocoltype = (byte) ChatMessageType.NormalChat.getValue();
                msg.protocolid = (short) ChatMessageId.MediaContent.getValue();
                // Single chat leaves bit 4 clear, so pri is 5 for audio and 1 for other media.
                msg.pri = MessageBuilder.getPri(true, false, isAudioMsg, false, false);
                msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
                msg.content = mediaContent;
                msg.contentFieldId = UcMessageBody._Fields.MEDIA.getThriftFieldId();
            }
            else if (session.conversationType == Constants.SESSION_TYPE_GRPCHAT)
            {
                msg.protocoltype = (byte) ChatMessageType.DiscussionChat.getValue();
                msg.protocolid = (short) GroupMessageId.MediaContent.getValue();
                msg.pri = MessageBuilder.getPri(true, false, isAudioMsg, false, true);
                msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
                msg.content = mediaContent;
                msg.contentFieldId = UcMessageBody._Fields.MEDIA.getThriftFieldId();
            }
            else if (session.conversationType == Constants.SESSION_TYPE_CLUCHAT)
            {
                msg.protocoltype = (byte) ChatMessageType.GroupChat.getValue();
                msg.protocolid = (short) ClusterMessageId.MediaContent.getValue();
                msg.pri = MessageBuilder.getPri(true, false, isAudioMsg, false, true);
                msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
                msg.content = mediaContent;
                msg.contentFieldId = UcMessageBody._Fields.MEDIA.getThriftFieldId();
            }
            else if (session.conversationType == Constants.SESSION_TYPE_CLOUDCHAT)
            {
                msg.protocoltype = (byte) ChatMessageType.CloudFileChat.getValue();
                msg.protocolid = (short) CloudFileMessageId.MediaContent.getValue();
                msg.pri = MessageBuilder.getPri(true, false, isAudioMsg, false, true);
                msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
                msg.content = mediaContent;
                msg.contentFieldId = UcMessageBody._Fields.MEDIA.getThriftFieldId();
            }
            else if (session.conversationType == Constants.SESSION_TYPE_CONFERENCE)
            {
                msg.protocoltype = (byte) ConfMessageType.ConfChatMsg.getValue();
                msg.protocolid = (short) ConfChatMessageId.MediaType.getValue();
                msg.pri = MessageBuilder.getPri(true, false, isAudioMsg, false, true);
                // Conference media uses channel1 rather than the channel0 used by the chat
                // branches.
                msg.channelPri = MessageBuilder.getChannelPri(false, true, false, false, false);
                // The media is carried inside a ConfChatContent built from the conference id, with
                // its media field explicitly marked present and the event id taken from the
                // session.
                ConfChatContent chatConentConf = new ConfChatContent(session.confId);
                chatConentConf.setMedia(mediaContent);
                chatConentConf.setMediaIsSet(true);
                chatConentConf.setEventId(session.getIdentifyFromChatSessionID());
                msg.content = chatConentConf;
                msg.contentFieldId = UcMessageBody._Fields.CONF_CHAT.getThriftFieldId();
            }
            else
            {
                // Unknown conversation types are only logged; no protocol ids or content are set
                // on the returned message.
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
