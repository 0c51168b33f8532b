/*
 * Extension point for login and logout on servlet requests; subclasses must implement both, while
 * token validation accepts every token unless overridden.
 */
package com.dranevex.ssoapi;

import com.baomidou.kisso.Token;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class SSOPlugin {

    public abstract boolean login(HttpServletRequest request,
                                  HttpServletResponse response);
    
    public abstract boolean logout(HttpServletRequest request,
                                  HttpServletResponse response);

    public boolean validateToken(Token token) { return true; }

}
