/*
 * Request-driven counter: increase and decrease report success, and count returns the tally as
 * text.
 */
package com.dranevex.ssoapi;

import javax.servlet.http.HttpServletRequest;

public interface SSOStatistic {
    public boolean increase(HttpServletRequest request);
	
    public boolean decrease(HttpServletRequest request);
		
    public String count(HttpServletRequest request);
	
}
