/*
 * Plain serializable record of one send acknowledgement; AckProcessTask reads its code, msgId and
 * conversation and logs it through toString.
 */
package com.sellelor.uc.mq;

import java.io.Serializable;

/**
 * 消息发送应答实体定义
 * 
 */
public class MessageAck implements Serializable {

    public int code;
    public int appId;
    public int msgId;
    public int conversation;
    public long seq;
    public long timestamp;

    /**
     * Leaves every field at zero.
     */
    public MessageAck() {
    }

    public MessageAck(int code, int appId, int msgId, int conversation, long seq, long timestamp) {
        this.code = code;
        this.appId = appId;
        this.msgId = msgId;
        this.conversation = conversation;
        this.seq = seq;
        this.timestamp = timestamp;
    }


	@Override
	public String toString() {
		// Prints every field in declaration order, the form seen in the ack log lines.
		return "MessageAck [code=" + code + ", appId=" + appId + ", msgId="
				+ msgId + ", conversation=" + conversation + ", seq=" + seq
				+ ", timestamp=" + timestamp + "]";
	}
        
}
