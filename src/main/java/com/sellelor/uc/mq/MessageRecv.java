/*
 * Holds one received frame as raw bytes, a length and a type string, and classifies it by that
 * type as data, server noop or error.
 */
package com.sellelor.uc.mq;

/**
 * <p>Title: MessageRecv</p>
 * <p>Description: 消息接收实体，作为消息包装对象解析原始二进制数据</p>
 * 
 */
public class MessageRecv {
	public static final String RECV_TYPE_DATA = "data";
	public static final String RECV_TYPE_NOOP = "noop";
	
	public byte[] body;
	public int length;
	public String type;

	public MessageRecv() {}
	
	public MessageRecv(byte[] body, int length, String type) {
		this.body = body;
		this.length = length;
		this.type = type;
	}
	
	/**
	 * 判断消息是否错误数据
	 * 
	 * @return
	 */
	public boolean isErrorMsg() {
		// A type matching neither constant, including null, is an error; matching ignores case, so
		// DATA counts as data.
		return !(isDataMsg() || isNoopMsg());
	}
	
	/**
	 * 判断消息是否为数据消息
	 * 
	 * @return
	 */
	public boolean isDataMsg() {
		return (MessageRecv.RECV_TYPE_DATA.equalsIgnoreCase(type));
	}
	
	/**
	 * 判断消息是否为服务端心跳消息
	 * 
	 * @return
	 */
	public boolean isNoopMsg() {
		return (MessageRecv.RECV_TYPE_NOOP.equalsIgnoreCase(type));
	}
}
