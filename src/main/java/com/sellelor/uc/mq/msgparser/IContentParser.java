/*
 * Contract for turning a decoded Thrift body into message content, and back again.
 */
package com.sellelor.uc.mq.msgparser;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.UcMessageBody;

public interface IContentParser {
 void parseContent(Message message, UcMessageBody body, byte[] originalContent);

 UcMessageBody packContent(Message message);


}
