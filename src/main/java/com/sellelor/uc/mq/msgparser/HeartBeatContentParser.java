/*
 * Handles keep-alive pings: parsing copies the ping field and marks it not to save, and packing
 * wraps the MessagePing back into a body.
 */
package com.sellelor.uc.mq.msgparser;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.MessagePing;
import com.sellelor.uc.thrift.UcMessageBody;

public class HeartBeatContentParser implements IContentParser {
    private static final String TAG = HeartBeatContentParser.class.getSimpleName();

    private HeartBeatContentParser() {

    }

    private static class InstanceHolder {
        public static final HeartBeatContentParser instance = new HeartBeatContentParser();
    }

    public static HeartBeatContentParser getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void parseContent(Message message, UcMessageBody body, byte[] originalContent) {
        // protocoltype, protocolid and originalContent are ignored, so every heartbeat message is
        // treated as a ping.
        message.content = body.ping;
        message.contentFieldId = UcMessageBody._Fields.PING.getThriftFieldId();
        message.canSave = false;
    }

    @Override
    public UcMessageBody packContent(Message message) {
        UcMessageBody body = new UcMessageBody();
        // Throws ClassCastException if content is not a MessagePing; a null content is passed to
        // setPing as is.
        body.setPing((MessagePing) (message.content));
        return body;
    }
}
