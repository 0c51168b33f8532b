/*
 * Holds a token and options for authorization. The constructor replaces a null params map with an
 * empty HashMap, so params is never null right after construction, and it sets isManualLogin to
 * false.
 */
package com.sellelor.tasksdk.core.entity;

import java.util.HashMap;
import java.util.Map;

public class AuthorizeInfo {

    public String token;
    public int consumerType;
    public int authType;
    public String clientInfoJson;
    public Map<String, String> params;
    /**
     * Set to false by the constructor and left out of toString.
     */
    public boolean isManualLogin;

    public AuthorizeInfo(String token, int consumerType, int authType,
                         String clientInfoJson, Map<String, String> params) {
        this.token = token;
        this.consumerType = consumerType;
        this.authType = authType;
        this.clientInfoJson = clientInfoJson;
        this.isManualLogin = false;
        this.params = params;
        if(this.params == null) this.params = new HashMap<>(0);
    }

    @Override
    public String toString() {
        return "AuthorizeInfo{" +
                "token='" + token + '\'' +
                ", consumerType=" + consumerType +
                ", authType=" + authType +
                ", clientInfoJson='" + clientInfoJson + '\'' +
                ", params=" + params +
                '}';
    }
}
