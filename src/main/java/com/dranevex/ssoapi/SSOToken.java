package com.dranevex.ssoapi;

import com.baomidou.kisso.Token;

/**
 * The SSO server's reply to sso/getUserinfo.html: a kisso token (its uid the ticket) with the
 * user's info. It is also the token class that kisso keeps in the SSO cookie (sso.token.class).
 */
public class SSOToken extends Token {

    private SSOUser userinfo;

    public SSOUser getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(SSOUser userinfo) {
        this.userinfo = userinfo;
    }
}
