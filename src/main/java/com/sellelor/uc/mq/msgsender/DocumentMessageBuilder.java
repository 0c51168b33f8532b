/*
 * Builds a document message whose body form depends on the kind of chat. Single chats send a
 * DocumentContent under DOC_SEND with the DocumentSend id. Discussion and cluster chats send a
 * SummaryCreateContent under SUMMARY_CREATE with their SummaryCreate ids. Two private converters
 * let the caller pass either content type to any branch, copying id, size, name, operator and
 * download link across. Extras are not read.
 */
package com.sellelor.uc.mq.msgsender;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.ClusterMessageId;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.SummaryCreateContent;
import com.sellelor.uc.thrift.UcMessageBody;

public class DocumentMessageBuilder implements IMessageBuilder {
    private static final String TAG = "DocumentMessageBuilder";

    public static DocumentMessageBuilder getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public Message build(ChatSession chatSession, Object content, Object... extras) {
        // set common
        Message message = new Message();
        message.id = DateUtil.generateMsgId();
        message.timestamp = System.currentTimeMillis();
        message.appid = (short) (chatSession.conversationType >> 16);
        message.from = chatSession.fromJID;
        message.to = chatSession.toJID;
        message.conversation = chatSession.conversation;
        message.version = 256;
        message.state = 0;
        // main header
        message.controlPri = MessageBuilder.getControlPri(true, true, true, true);
        // channel header
        message.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
        // app header
        if (chatSession.conversationType == Constants.SESSION_TYPE_SINGLECHAT) {
            message.protocoltype = (byte) ChatMessageType.NormalChat.getValue();
            message.protocolid = (short) ChatMessageId.DocumentSend.getValue();
            message.pri = MessageBuilder.getPri(true, false, false, false, false);
            // body
            message.content = getDocumentContent(content);
            message.contentFieldId = UcMessageBody._Fields.DOC_SEND.getThriftFieldId();
        } else if (chatSession.conversationType == Constants.SESSION_TYPE_GRPCHAT) {
            message.protocoltype = (byte) ChatMessageType.DiscussionChat.getValue();
            message.protocolid = (short) GroupMessageId.SummaryCreate.getValue();
            message.pri = MessageBuilder.getPri(true, false, false, false, true);
            // body
            message.content = getSummaryContent(content);
            message.contentFieldId = UcMessageBody._Fields.SUMMARY_CREATE.getThriftFieldId();
        } else if (chatSession.conversationType == Constants.SESSION_TYPE_CLUCHAT) {
            message.protocoltype = (byte) ChatMessageType.GroupChat.getValue();
            message.protocolid = (short) ClusterMessageId.SummaryCreate.getValue();
            message.pri = MessageBuilder.getPri(true, false, false, false, true);
            message.content = getSummaryContent(content);
            message.contentFieldId = UcMessageBody._Fields.SUMMARY_CREATE.getThriftFieldId();
        }
        // Other conversation types, such as cloud-file chat, get no app header or body.
        return message;
    }

    /**
     * Returns the argument itself when it already is a DocumentContent, so later changes the
     * caller makes to it show in the message. A SummaryCreateContent is copied field by field into
     * a new object, and null or any other type yields null.
     */
    private DocumentContent getDocumentContent(Object content) {
        DocumentContent documentContent = null;
        if (content instanceof DocumentContent) {
            documentContent = (DocumentContent) content;
        } else if (content instanceof SummaryCreateContent) {
            SummaryCreateContent summaryContent = (SummaryCreateContent) content;
            documentContent = new DocumentContent();
            documentContent.setContentId(summaryContent.getContentId());
            documentContent.setSize(summaryContent.getSize());
            // The summary's summary_name becomes the document's doc_name; only these five fields
            // are carried over.
            documentContent.doc_name = summaryContent.summary_name;
            documentContent.operatorid = summaryContent.operatorid;
            documentContent.down_url = summaryContent.down_url;
        }
        return documentContent;
    }

    /**
     * Mirror of getDocumentContent: returns a SummaryCreateContent as is, builds a new one from a
     * DocumentContent, and returns null for anything else.
     */
    private SummaryCreateContent getSummaryContent(Object content) {
        SummaryCreateContent summaryContent = null;
        if (content instanceof SummaryCreateContent) {
            summaryContent = (SummaryCreateContent) content;
        } else if (content instanceof DocumentContent) {
            DocumentContent documentContent = (DocumentContent) content;
            summaryContent = new SummaryCreateContent();
            summaryContent.setContentId(documentContent.contentId);
            summaryContent.setSize(documentContent.size);
            // doc_name is the field that pairs with summary_name, as in the other converter.
            summaryContent.setSummary_name(documentContent.doc_name);
            summaryContent.operatorid = documentContent.operatorid;
            summaryContent.down_url = documentContent.down_url;
        }
        return summaryContent;
    }

    private static class InstanceHolder {
        /**
         * Created when the holder class is initialized, on the first getInstance call.
         */
        private static final DocumentMessageBuilder instance = new DocumentMessageBuilder();
    }

}
