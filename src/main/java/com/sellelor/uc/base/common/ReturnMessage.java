package com.sellelor.uc.base.common;

import com.sellelor.uc.base.log.LogUtil;

/**
 * 返回消息，包含错误码与具体消息体<br/>
 * 
 */
public class ReturnMessage<T> {
	/**
	 * 错误码
	 */
	public int errorCode;
	/**
	 * 错误描述
	 */
	public String errorMessage;
	/**
	 * 数据对象
	 */
	public T body;
	
	/**
	 * Extra payload slot. It is not set by any constructor and is not part of toString.
	 */
	public Object other;

	/**
	 * @param errorCode 错误码
	 */
	public ReturnMessage(int errorCode) {
		this(errorCode, null, null);
	}
	
	/**
     * @param errorCode 错误码
     */
    public ReturnMessage(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, null);
    }


	/**
	 * @param errorCode 错误码
	 * @param errorMessage 错误描述
	 * @param body 数据对象
	 */
	public ReturnMessage(int errorCode, String errorMessage, Object body) {
		this();
		LogUtil.v("ReturnMessage", "constructor->errorCode = %d, body = %s", errorCode, body);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.body = (T) body;
	}
	
	public ReturnMessage() {
	}
	
	/**
	 * 检查是否成功
	 * 
	 * @return boolean
	 */
	public boolean isSuccessFul() {
		// Success means exactly errorCode 0. The no-argument constructor leaves errorCode at 0, so
		// a bare ReturnMessage counts as successful.
		if(errorCode==0){
			return true;
		}
		return false;
	}
	
	/**
	 * 检查是否成功且数据对象不为空
	 * 
	 * @return boolean
	 */
	public boolean isValid() {
		// Also requires a body, so a successful reply with a null body is not valid.
		return isSuccessFul() && body != null;
		
	}

	@Override
	public String toString() {
		return "ReturnMessage [errorCode=" + errorCode + ", errorMessage="
				+ errorMessage + ", body=" + body + "]";
	}

}
