package com.dranevex.ssoapi.web.waf.attack;

/**
 * Implementations return the input with their matched patterns removed.
 */
public  interface Istrip {
	public String strip(String value);
}
