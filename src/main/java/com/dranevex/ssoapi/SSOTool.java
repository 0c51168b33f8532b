/*
 * Client-side helper for kisso-based single sign-on: it reads the session token, falling back to
 * posting the cookie's ticket to the SSO server, builds server and client URLs from SSO
 * properties, and passes login, logout and cookie work through to SSOHelper. Every URL builder
 * joins a prefix property (sso.server.prefix or sso.client.prefix) with a path property, all read
 * from the shared static prop. Cookie, parameter and output helpers work directly on the servlet
 * request and response.
 */
package com.dranevex.ssoapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.kisso.AuthToken;
import com.baomidou.kisso.SSOConfig;
import com.baomidou.kisso.Token;
import com.baomidou.kisso.common.CookieHelper;
import com.baomidou.kisso.common.SSOProperties;
import com.baomidou.kisso.web.waf.request.WafRequestWrapper;
import com.dranevex.ssoapi.common.PropertiesHelper;
import com.dranevex.ssoapi.common.util.SSOHttpUtil;
import com.dranevex.ssoapi.helper.SSOHttpHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * SSO Tool Lib,obtain user info of server and login or logout SSO Server.
 * DO NOT REWRITE THIS CLASS,IF YOU ARE NOT VERY UNDERSTANDING IT.
 */
public class SSOTool {
	
	/**
	 * Taken from sso.cookie.name in the sso properties, falling back to "uid" when that property
	 * is absent; resolved once at class load.
	 */
	public static final String COOKIE_NAME = PropertiesHelper.getString("sso", "sso.cookie.name")==null?"uid":PropertiesHelper.getString("sso", "sso.cookie.name");

	/**
	 * Captured once at class load; every prefix, URL and key lookup below reads this shared
	 * instance rather than calling getSSOProperties again.
	 */
	static SSOProperties prop = getSSOProperties();
	
	public static SSOProperties getSSOProperties(){
		return SSOConfig.getSSOProperties();
	}

	/**
	 * Read from local cache or from  server remotely if not exists,
	 * 优先读取本地缓存,本地缓存失败时再去远程SSO 服务器请求
	 * @param request
	 */
	public static SSOToken getToken(HttpServletRequest request) {
	    // The cast expects SSOHelper to return an SSOToken or null; null sends the lookup on to
	    // the server.
	    SSOToken token = (SSOToken) SSOHelper.getToken(request);
	    if (token != null){
	        return token;
	    }
	    //如果从本地缓存中获取不到，则到服务器端读取
	    return getServerToken(request);
	}
	
	/**
	 * Read from server remotely
	 * 直接请求远程SSO 服务器请求
	 * @param request
	 */
	public static SSOToken getServerToken(HttpServletRequest request) {
		// Without the SSO cookie there is no ticket to send, so the server is not contacted and
		// null is returned.
		Cookie cookie = CookieHelper.findCookieByName(request, COOKIE_NAME);
		if (cookie != null) {
			String ciphertext = cookie.getValue();
			String role = getSSOString("sso.role");
			// The cookie value is ciphertext; kisso's service turns it into the ticket id sent
			// with the system code from sso.role.
			String kId = SSOHelper.getKissoService().getUid(ciphertext);
			
			Map<String,String> params = new HashMap<String,String>();
			params.put("ticket", kId);
			params.put("syscode", role);
			try {
				// The endpoint is the server prefix plus "sso/getUserinfo.html", so a prefix "P/"
				// gives "P/sso/getUserinfo.html"; the prefix must end with a slash.
				String json = SSOHttpHelper.post(getServerPrefix()+"sso/getUserinfo.html", params);
				// A null or whitespace-only reply means no user; any other text is parsed by
				// fastjson into an SSOToken.
				if (null!=json && json.trim().length()>=1) {
				    
					return JSON.parseObject(json,SSOToken.class);
				}else {
					return null;
				}
			} catch (Exception e) {
				// Any failure in the post or the parse is printed, and the method falls through to
				// return null.
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Encodes the return URL
	 * @param url
	 * @param encodeKey
	 * @param encodeValue
	 * @return
	 */
	public static String encodeReturnURL(String url, String encodeKey, String encodeValue){
		return SSOHttpUtil.encodeRetURL(url, encodeKey, encodeValue);
	}
	
	public static String decodeURL(String str){
		return SSOHttpUtil.decodeURL(str);
	}
	
	public static String decodeURL(String str, Map<String,String> values){
		return SSOHttpUtil.decodeURL(str,values);
	}
	
	/**
	 * ReturnURL and systemCode are added only when non-empty, then the login URL and these
	 * attributes go to decodeURL.
	 */
	public static String getRedirectLoginURL(){
		Map<String,String> attributes = new HashMap<String, String>();
		String returnURL = null;
		String systemCode = null;
		returnURL = getReturnURL();
		if(returnURL != null && returnURL.length() > 0) {
			attributes.put("ReturnURL", returnURL);
		}
		// Same sso.role value that getServerToken sends as syscode.
		systemCode = getSSOString("sso.role");
		if(systemCode != null && systemCode.length() > 0) {
			attributes.put("systemCode", systemCode);
		}
		return decodeURL(getLoginUrl(),attributes);
	}
	
	
    /**
     * Obtain Server SSO Authorization Ciphertext,and SSO Login Reply.
     * 服务器SSO认证响应,并解密
     * @param request
     */
    public static AuthToken replyCiphertext(HttpServletRequest request, String ciphertext) {
        return SSOHelper.replyCiphertext(request, ciphertext);
    }

    /**
     * request ticket from server
     * 客户端向SSO 服务器请求ticket
     * 
     * @param request
     * @param response
     * @return
     */
    public static AuthToken askCiphertext(HttpServletRequest request,
                                     HttpServletResponse response, 
                                     String ciphertext) {
        return SSOHelper.askCiphertext(request, response, ciphertext);
    }

    /**
     * Client Authorization After SSO Server.
     * @param request
     * @param response 
     * @param uid    user id
     * @param ciphertext Server SSO Authorization  ciphertext ,uid with ciphertext is unique index in SSO.
     * @param returnURL return URL
     */
    public static AuthToken ok(HttpServletRequest request, 
                          HttpServletResponse response,
    					  String uid,
                          String ciphertext,
                          String returnURL) {
        return SSOHelper.ok(request, response, uid, ciphertext, returnURL);
    }

    /**
     * Set Client SSO Cookie.
     */
    public static void setSSOCookie(HttpServletRequest request,
                                    HttpServletResponse response,
                                    Token cookie,
                                    boolean writeThrough) {
        SSOHelper.setSSOCookie(request, response, cookie, writeThrough);
    }

    /**
     * Clear client authorization
     */
    public static boolean clearLogin(HttpServletRequest request,
                                     HttpServletResponse response){
        return SSOHelper.clearLogin(request, response);
    }

    
    public static String getReturnURL(HttpServletRequest request) {
    	// The parameter name comes from SSOConfig's return-URL setting, not a fixed name; null
    	// when the parameter is absent.
    	return request.getParameter(SSOConfig.getInstance().getParamReturl());
    }
    
    public static String geParameter(HttpServletRequest request,String name){
    	// The parameter is read through kisso's WAF request wrapper rather than the raw request.
    	WafRequestWrapper sr = new WafRequestWrapper(request);
    	return sr.getParameter(name);
    }
    
    public static void outPrint(HttpServletResponse response,String msg,String encode)throws IOException{
    	// Content type is set before getWriter so its charset applies to the writer; encode is
    	// used as given, e.g. "UTF-8" yields text/html;charset=UTF-8.
    	response.setContentType("text/html;charset="+encode);
		PrintWriter writer = response.getWriter();
		writer.print(msg);
		// Flushes without closing, so the response stays open for further writes.
		writer.flush();
    }

    /**
     * Redirect view name for the given URL
     * @param url
     * @return
     */
    public static String redirectTo(String url){
    	// For example "/home" becomes "redirect:/home".
    	return new StringBuffer().append("redirect:").append(url).toString();
    }
    
 
    /**
     * 系统地址前缀
     * @return
     */
    private static String getClientPrefix(){
        
		// Base for every client-side URL below; if the property is missing, concatenation puts the
		// text "null" at the front of those URLs.
		return prop.get("sso.client.prefix");
	}
    
    /**
     * SSO Server Index Address
     */
    public static String getServerIndexUrl(){
    	return getServerPrefix();
    }
    /**
     * SSO Server Prefix
     * @return
     */
    private static String getServerPrefix(){
    	return prop.get("sso.server.prefix");
    }
    
	/**
     * SSO Login Address
     */
    public static String getLoginUrl(){
        
		// With server prefix "S/" and sso.login.url "login.html" the result is "S/login.html".
		return getServerPrefix()+prop.get("sso.login.url");
	}
	
    /**
     * SSO Logout Address
     */
    public static String getLogoutUrl(){
		
		return getServerPrefix()+prop.get("sso.logout.url");
	}

    public static String getLogmyUrl(){
        
		// Unlike the login, logout and ask URLs, this one is built on the client prefix.
		return getClientPrefix()+prop.get("sso.logmy.url");
	}
    
    /**
     * 请求SSO 使用该地址
     * @return
     */
	public static String getAskUrl(){
		return getServerPrefix()+prop.get("sso.defined.askurl");
	}
	
	/**
	 * 统一系统的重定向地址
	 */
	public static String getReturnURL(){
		// An unset or empty sso.callback.ReturnURL gives null rather than a bare prefix, which
		// lets getRedirectLoginURL omit ReturnURL.
		String returnURL = prop.get("sso.callback.ReturnURL");
		if(returnURL != null && returnURL.length() > 0) {
			return getClientPrefix()+returnURL;
		}
		return null;
	}

	/**
     * 没有登录权限
     * @return
     */
	public static String getTimeoutURL(){
		return getClientPrefix()+prop.get("sso.timeout.url");
	}
	
	/**
     * 客户端首页
     * @return
     */
	public static String getClientIndexURL(){
		
		return getClientPrefix()+prop.get("sso.client.index");
	}
	
	/**
	 * 没有权限转向的登录界面
	 * @return
	 */
	public static String getOkLoginURL(){	
		return getClientPrefix()+prop.get("sso.defined.oklogin");
	}
	
	public static String getSSOString(String key){
		return prop.get(key);
	}
	
	public static String getCookie(HttpServletRequest request, String key){
		// Builds the whole name-to-cookie map on each call and then looks up one name.
		Cookie temp = getCookieMap(request).get(key);
		if(temp!=null){
			return temp.getValue();
		}
		return null;
	}
	
	public static Map<String,Cookie> getCookieMap(HttpServletRequest  request){
		Map<String, Cookie> map=new HashMap<String,Cookie>();
		// 当前这个Request里面带有的 Cookies
		Cookie[] cookies = request.getCookies();
		// getCookies returns null when the request carries no cookies, leaving the map empty.
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				// With duplicate cookie names, the last one in the array replaces earlier ones.
				map.put(cookies[i].getName(), cookies[i]);
			}
		}
		return map;
	}
	
	public static List<JSONObject> getMenuinfo(HttpServletRequest request){
		// Calls the server directly instead of getToken, so each call makes a remote request.
		SSOToken token = getServerToken(request);
		if(token != null){
    		Map<String, List<JSONObject>> map = token.getUserinfo().getMenuinfo();
    		// Menus are keyed by system code; only the list for this client's sso.role is
    		// returned, or null when the map is empty or lacks that key.
    		if(map != null && map.size() > 0){
    			return map.get(getSSOString("sso.role"));
    		}
    	}
		return null;
	}
}
