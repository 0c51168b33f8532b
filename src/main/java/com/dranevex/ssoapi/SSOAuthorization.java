/*
 * Decides whether a kisso Token holder may access a named resource.
 */
package com.dranevex.ssoapi;

import com.baomidou.kisso.Token;

public interface SSOAuthorization {
	public boolean  isPermitted(Token token ,String resource) ;
}
