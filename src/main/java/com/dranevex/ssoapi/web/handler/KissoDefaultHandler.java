package com.dranevex.ssoapi.web.handler;

import com.dranevex.ssoapi.common.util.SSOHttpUtil;

import java.net.HttpURLConnection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Default interceptor: tokenless Ajax requests get HTTP 401 and stop; all other tokenless requests
 * continue.
 */
public class KissoDefaultHandler implements SSOHandlerInterceptor {

    private static KissoDefaultHandler handler = null;


    /**
     * Creates the shared handler lazily on first call, though the public constructor still allows
     * separate instances.
     */
    public static KissoDefaultHandler getInstance() {
        if (handler == null) {
            handler = new KissoDefaultHandler();
        }
        return handler;
    }

    public KissoDefaultHandler() {
    }

    @Override
    public boolean preTokenIsNullAjax(HttpServletRequest request
            , HttpServletResponse response) {
        SSOHttpUtil.ajaxStatus(response, HttpURLConnection.HTTP_UNAUTHORIZED
                , "prompt login exception, please login again.");
        return false;
    }

    @Override
    public boolean preTokenIsNull(HttpServletRequest request
            , HttpServletResponse response) {
        return true;
    }


}
