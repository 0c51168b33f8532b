package com.dranevex.ssoapi;

import com.dranevex.ssoapi.web.waf.WafHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** SSOTool against the OA stand-in's SSO pages, on SsoExample's path; and a request without the SSO cookie. */
public class SSOToolTest {

    @BeforeClass
    public static void setUp() throws IOException {
        SsoExample.setUp();
    }

    @Test
    public void signedInRequest() throws IOException {
        MockHttpServletRequest request = SsoExample.signedIn("zhangsan@corp.example", "Zs@2024pass");
        assertEquals("张三丰", SSOTool.getToken(request).getUserinfo().getRealname());
        assertEquals("公告通知", SSOTool.getMenuinfo(request).get(0).getString("name"));
        assertEquals(System.getProperty("oa.server") + "sso/login.html?systemCode=oa", SSOTool.getRedirectLoginURL());
        assertEquals("请假", WafHelper.stripSqlXSS("请假<script>alert(1)</script>' or 1=1 --"));
    }

    @Test
    public void withoutCookie() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        assertNull(SSOTool.getToken(request));
        assertNull(SSOTool.getMenuinfo(request));
    }
}
