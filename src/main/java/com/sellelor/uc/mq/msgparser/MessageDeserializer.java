/*
 * Turns raw Thrift bytes into application Message objects. deserialize(byte[]) splits the buffer
 * into a UcMessageHead and a trailing UcMessageBody, then parseMessage copies the head fields onto
 * a Message and hands the body to ContentParserProxy. Every Thrift decode goes through
 * deserialize(TBase, byte[]), which uses a per-thread TDeserializer. Field-id lookups go through
 * MessageParserUtil to create the right struct. Failures are logged and reported as false or null
 * rather than thrown.
 */
package com.sellelor.uc.mq.msgparser;

import android.util.Base64;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

import java.util.Arrays;

import org.apache.thrift.TBase;
import org.apache.thrift.TDeserializer;

public class MessageDeserializer implements IMessageParser {
	private static final String TAG = MessageDeserializer.class.getSimpleName();

	/**
	 * Each thread lazily gets its own TDeserializer on its first get(), so concurrent callers
	 * never share one. If construction throws TTransportException, that thread's value is null,
	 * which deserialize checks.
	 */
	private static final ThreadLocal<TDeserializer> threadLocalDeserialize = new ThreadLocal<TDeserializer>() {
		@Override
		protected TDeserializer initialValue() {
			return createDeserializer();
		}

		protected TDeserializer createDeserializer() {
			try {
				return new TDeserializer(factory);
			} catch (org.apache.thrift.transport.TTransportException e) {
				return null;
			}
		}
	};

	public static Message parseMessage(UcMessageHead head, UcMessageBody body) {
		return parseMessage(head, body, null);
	}

	/**
	 * 将UcMessageHead和UcMessageBody的内容转换为应用层的Message
	 *
	 * @param srcContent
	 *            消息的原始内容
	 */
	public static Message parseMessage(UcMessageHead head, UcMessageBody body, byte[] srcContent) {
		Message msg = new Message();

		msg.id = head.id;
		msg.seq = head.seq;
		msg.appid = head.appid;
		msg.from = head.fromJid;
		msg.to = head.to;
		msg.protocolid = head.protocolid;
		msg.protocoltype = head.protocoltype;
		msg.pri = head.pri;
		msg.conversation = head.conversation;
		msg.version = head.version;
		msg.timestamp = head.timestamp;
		// contentLen records the body size given by the head, the same value deserialize(byte[])
		// uses to slice the body out of the buffer.
		msg.contentLen = head.length;
		msg.toPrivate = head.toPrivate;
		msg.controlPri = head.controlPri;
		msg.channelPri = head.channelPri;
		msg.groupAtUsers = head.groupAtUsers;
		msg.serviceId = head.serviceid;

		// Body content is filled in by ContentParserProxy on the same msg, after all head fields
		// are set.
		ContentParserProxy.parseContent(msg, body, srcContent);
		return msg;
	}

	/**
	 * 消息反序列化
	 *
	 * @param content
	 *            需要反序列化的内容
	 */
	public static boolean deserialize(TBase tBase, byte[] content) {
		boolean result = false;
		try {
			// Null or empty content is rejected before the deserializer is fetched; any exception
			// thrown by Thrift is caught below and yields false.
			if (content != null && content.length > 0) {
				TDeserializer deserializer = threadLocalDeserialize.get();
				if(deserializer == null) {
					LogUtil.w(TAG, "deserialize->deserializer is null ");
					return false;
				}
				deserializer.deserialize(tBase, content);
				result = true;
			} else {
				LogUtil.w(TAG, "deserialize->content is null or length less than 0");
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "deserialize->exception: %s", e.getMessage());
		}

		return result;
	}

	/**
	 * 根据UcMessageBody中fieldId的号码信息，从content中解析工作类
	 * 
	 * @param thriftId
	 *            UcMessageBody中的Field的Thrift ID
	 * @param content
	 *            需要反序列化的内容
	 * @return 错误则返回null,正确则返回工作类的实例
	 */
	public static TBase deserialize(short thriftId, byte[] content) {
		// A fresh empty struct of the type mapped to thriftId is created and then filled in place,
		// so each call returns a new object.
		TBase tBase = MessageParserUtil.findClassByContentFieldId(thriftId);
		if (tBase == null) {
			LogUtil.w(TAG, "deserialize->invalid tBaseObj null, thriftId = %d", thriftId);
			return null;
		}

		if (deserialize(tBase, content)) {
			return tBase;
		}
		LogUtil.w(TAG, "deserialize->deserialize failure, thriftId = %d, tBase = %s", thriftId, tBase);
		return null;
	}

	/**
	 * 从content中解析出UcMessageHead和UcMessageBody，并从UcMessageBody中获取工作类型
	 * 
	 * @param content
	 *            需要反序列化的内容
	 */
	public static Message deserialize(byte[] content) {
		UcMessageHead head = new UcMessageHead();
		final UcMessageBody body = new UcMessageBody();
		if (deserialize(head, content)) {
			// The body is taken as the last head.length bytes of content, and the strict bounds
			// keep the copy range valid and non-empty. For example, 100 bytes with head.length 60
			// yields bytes 40 through 99.
			if (head.length > 0 && head.length < content.length) {
				byte[] bodyContent = Arrays.copyOfRange(content, content.length - head.length, content.length);
				// The raw body slice is passed on as srcContent together with the decoded body.
				if (deserialize(body, bodyContent)) {
					return parseMessage(head, body, bodyContent);
				}else {
					LogUtil.w(TAG, "deserialize->body deserialize error:head =  %s", head);
				}			
			}else {
				LogUtil.e(TAG, "deserialize->invalid head.length = %d, head : %s", head.length, head);	
			}
		} else {
			LogUtil.e(TAG, "deserialize->head deserialize error: %s", content);
		}

		return null;
	}

	public static TBase deserialize(Class<?> classStruct, String base64Content) {
		TBase tbase = null;
		try {
			byte[] content = Base64.decode(base64Content, Base64.DEFAULT);
			tbase = (TBase) classStruct.newInstance();
			// The boolean result is not checked, so a new instance is returned even when decoding
			// fails; null comes back only when the class cannot be instantiated.
			deserialize(tbase, content);
		} catch (InstantiationException e) {
			LogUtil.e(TAG, "deserialize->exception:%s", e.getMessage());
		} catch (IllegalAccessException e) {
			LogUtil.e(TAG, "deserialize->exception:%s", e.getMessage());
		}

		return tbase;
	}
}
