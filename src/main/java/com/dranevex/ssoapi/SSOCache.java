/*
 * Keyed store for kisso Tokens; get and set also take an int millisecond argument.
 */
package com.dranevex.ssoapi;

import com.baomidou.kisso.Token;

public interface SSOCache {
	
	public Token get(String key,int millis);
	
	public boolean set(String key,Token token,int millis);
	
	public boolean delete(String key);
	
}
