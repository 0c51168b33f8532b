/*
 * Contract for turning a chat session, content and extras into a Message.
 */
package com.sellelor.uc.mq.msgsender;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.biz.msgmgr.Message;

public interface IMessageBuilder {
    Message build(ChatSession chatSession, Object content, Object... extras);
}
