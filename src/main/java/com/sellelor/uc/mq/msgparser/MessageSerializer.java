package com.sellelor.uc.mq.msgparser;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

import org.apache.thrift.TBase;
import org.apache.thrift.TSerializer;

/**
 * The counterpart of MessageDeserializer: a message on the wire is the serialized UcMessageHead
 * followed by the serialized UcMessageBody, with head.length holding the body's size.
 */
public class MessageSerializer implements IMessageParser {
    private static final String TAG = MessageSerializer.class.getSimpleName();

    /**
     * One TSerializer per thread, because an instance keeps its buffer between calls.
     */
    private static final ThreadLocal<TSerializer> threadLocalSerializer = new ThreadLocal<TSerializer>() {
        @Override
        protected TSerializer initialValue() {
            try {
                return new TSerializer(factory);
            } catch (Exception e) {
                LogUtil.e(TAG, "createSerializer->exception: %s", e.getMessage());
                return null;
            }
        }
    };

    /**
     * 消息序列化
     *
     * @param content 消息内容（thrift结构）
     * @return 序列化后的内容，content不是thrift结构或序列化失败时返回null
     */
    public static byte[] serialize(Object content) {
        if (!(content instanceof TBase)) {
            LogUtil.w(TAG, "serialize->invalid content: %s", content);
            return null;
        }
        try {
            TSerializer serializer = threadLocalSerializer.get();
            if (serializer == null) {
                return null;
            }
            return serializer.serialize((TBase) content);
        } catch (Exception e) {
            LogUtil.e(TAG, "serialize->exception: %s", e.getMessage());
            return null;
        }
    }

    /**
     * 将消息头和消息体序列化为一条消息：消息头在前，消息体在后，消息头的length为消息体的长度
     */
    public static byte[] serialize(UcMessageHead head, UcMessageBody body) {
        if (head == null || body == null) {
            LogUtil.w(TAG, "serialize->invalid head = %s, body = %s", head, body);
            return null;
        }
        byte[] bodyBytes = serialize(body);
        if (bodyBytes == null) {
            return null;
        }
        head.length = bodyBytes.length;
        head.setLengthIsSet(true);
        byte[] headBytes = serialize(head);
        if (headBytes == null) {
            return null;
        }
        byte[] data = new byte[headBytes.length + bodyBytes.length];
        System.arraycopy(headBytes, 0, data, 0, headBytes.length);
        System.arraycopy(bodyBytes, 0, data, headBytes.length, bodyBytes.length);
        return data;
    }

    /**
     * 由应用层的Message生成消息头，与MessageDeserializer.parseMessage相反
     */
    public static UcMessageHead parseHeaderFromMsg(Message msg) {
        UcMessageHead head = new UcMessageHead();
        head.id = msg.id;
        head.seq = msg.seq;
        head.appid = msg.appid;
        head.fromJid = msg.from;
        head.to = msg.to;
        head.protocolid = msg.protocolid;
        head.protocoltype = msg.protocoltype;
        head.pri = msg.pri;
        head.conversation = msg.conversation;
        head.version = msg.version;
        head.timestamp = msg.timestamp;
        head.toPrivate = msg.toPrivate;
        head.controlPri = msg.controlPri;
        head.channelPri = msg.channelPri;
        head.groupAtUsers = msg.groupAtUsers;
        head.serviceid = msg.serviceId;
        return head;
    }
}
