/*
 * Sits between the REST API classes and UCConnection and sends each request. When the reply
 * carries code 14444, it tries a relogin through UserService and resends the same request once.
 * All other replies are returned untouched.
 */
package com.sellelor.tasksdk.core.conn;

import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.service.impl.UserService;
import com.sellelor.tasksdk.net.UCConnection;
import com.sellelor.tasksdk.net.UCRequest;
import com.sellelor.tasksdk.util.HttpUtil;

import org.json.JSONObject;

/**
 * Connection proxy
 */
public class ConnectionProxy {
    private static final String TAG = "ConnectionProxy";

    private ConnectionProxy() {
    }

    public static ConnectionProxy instance() {
        return InstanceHolder.instance;
    }

    public JSONObject sendCommonRequest(UCRequest request) {
        // optInt yields 0 when code is absent, so such replies pass straight through without any
        // retry.
        JSONObject response = UCConnection.getInstance().sendCommonRequest(request);
        // session timeout
        if (response.optInt("code") == 14444) {
            return processSessionTimeout(request, response);
        }
        return response;
    }

    private JSONObject processSessionTimeout(UCRequest request, JSONObject sessionTimeoutResponse) {
        final String url = request.getUrl();
        // Requests to the logout or authorize endpoints are never retried; their timeout reply
        // goes back to the caller as-is.
        if (url.contains("/user/logout") || url.contains("/user/authorize")) {
            return sessionTimeoutResponse;
        } else { // retry relogin
            // Cast to the concrete UserService because nReLogin is called on that class directly.
            UserService userService = (UserService) ServiceFactory.instance().getUserService();
            boolean isSuccess = userService.nReLogin();
            if (isSuccess) {
                LogUtil.i(TAG, "relogin success , resend request: %s", url);
                // Headers are rebuilt after the relogin, so the resend carries the values HttpUtil
                // returns now rather than those built before the relogin.
                request.setHeaderList(HttpUtil.getHeaderList());
                // The resent reply is returned without being checked for 14444 again, so each call
                // makes at most one relogin.
                return UCConnection.getInstance().sendCommonRequest(request);
            }

            LogUtil.w(TAG, "relogin failed, return before response");
            return sessionTimeoutResponse;
        }
    }

    /**
     * Use Initialization Holder to implement lazy initialization
     */
    private static class InstanceHolder {
        private static final ConnectionProxy instance = new ConnectionProxy();
    }
}
