package com.dranevex.ssoapi;

import com.dranevex.ssoapi.helper.SSOHttpHelper;
import com.dranevex.ssoapi.web.KissoConfigListener;
import com.dranevex.ssoapi.web.waf.WafHelper;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.http.Cookie;

import standin.oa.OaServer;

/**
 * Example of the SSO client library (com.dranevex.ssoapi) on its own, with no web container and no
 * Android: `mvn -q test -Dtest=SsoExample` (a plain `mvn test` skips this class). kisso is set up
 * as a web system's KissoConfigListener does it, from sso.properties, with the SSO server's prefix
 * taken from the OA stand-in's setting "oa.server". A user signs in at the SSO server; the login
 * callback keeps the server's reply in the SSO cookie; a later request from that browser (a
 * spring-test MockHttpServletRequest) goes through SSOTool.getToken (the cookie's token first, the
 * server only without one), getMenuinfo (always the server), getRedirectLoginURL and WafHelper.
 */
public class SsoExample {

    @Test
    public void run() throws IOException {
        setUp();
        MockHttpServletRequest request = signedIn("zhangsan@corp.example", "Zs@2024pass");
        request.setParameter("q", "请假<script>alert(1)</script>' or 1=1 --");
        SSOUser user = SSOTool.getToken(request).getUserinfo();
        System.out.println("user from the SSO cookie: " + user.getRealname() + ", " + user.getEmployeeID());
        System.out.println("menus from the SSO server: " + SSOTool.getMenuinfo(request));
        System.out.println("parameter q stripped: " + WafHelper.stripSqlXSS(request.getParameter("q")));
        MockHttpServletRequest stranger = new MockHttpServletRequest();
        System.out.println("without the cookie: token " + SSOTool.getToken(stranger) + ", sent to " + SSOTool.getRedirectLoginURL());
    }

    /** kisso set up by KissoConfigListener from sso.properties, its SSO server the OA stand-in. */
    static void setUp() throws IOException {
        OaServer.start();
        Properties sso = new Properties();
        try (InputStream in = SsoExample.class.getResourceAsStream("/sso.properties")) {
            sso.load(in);
        }
        sso.setProperty("sso.server.prefix", System.getProperty("oa.server"));
        File file = File.createTempFile("sso", ".properties");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            sso.store(out, null);
        }
        MockServletContext context = new MockServletContext();
        context.addInitParameter("kissoConfigLocation", file.getPath());
        new KissoConfigListener().contextInitialized(new ServletContextEvent(context));
    }

    /**
     * A request from the browser of a user who signed in at the SSO server's login page: the login
     * callback put the ticket in the SSO cookie, asked the server for the user and kept its reply.
     */
    static MockHttpServletRequest signedIn(String email, String password) throws IOException {
        Map<String, String> login = new HashMap<>();
        login.put("username", email);
        login.put("password", password);
        SSOToken ticket = new SSOToken();
        ticket.setUid(SSOHttpHelper.post(SSOTool.getLoginUrl(), login));
        MockHttpServletRequest callback = withCookie(ticket);
        return withCookie(SSOTool.getServerToken(callback));
    }

    /** A request of the browser that got the response setting the SSO cookie of the token. */
    private static MockHttpServletRequest withCookie(SSOToken token) {
        MockHttpServletResponse response = new MockHttpServletResponse();
        SSOTool.setSSOCookie(new MockHttpServletRequest(), response, token, false);
        HttpCookie cookie = HttpCookie.parse(response.getHeader("Set-Cookie")).get(0);
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setCookies(new Cookie(cookie.getName(), cookie.getValue()));
        return request;
    }
}
