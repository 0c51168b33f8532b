package com.dranevex.ssoapi.web.handler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hooks run when a request has no token; returning false stops decryption for that request.
 */
public interface SSOHandlerInterceptor {

	/**
	 * POST ajax 请求，Token 为 Null 的时候调用
	 * 
	 * @param request
	 * @param response
	 * @return boolean 接下来是否继续进行解密操作
	 */
	boolean preTokenIsNullAjax(HttpServletRequest request,
			HttpServletResponse response);

	/**
	 * 当 GET 请求， Token 为 Null ，或者，POST ,普通API请求，Token 为 Null 的时候调用
	 * 
	 * @param request
	 * @param response
	 * @return boolean 接下来是否继续进行解密操作
	 */
	boolean preTokenIsNull(HttpServletRequest request,
			HttpServletResponse response);
	
}
