/*
 * Builds a fresh header map for each request, carrying the cached user id and session id from
 * CacheManager plus a fixed "v" value of 4.
 */
package com.sellelor.tasksdk.util;

import com.sellelor.tasksdk.core.CacheManager;

import java.util.HashMap;
import java.util.Map;

public class HttpUtil {

    /**
     * 创建头数据
     */
    public static Map<String, String> getHeaderList() {
        long userId = CacheManager.instance().getUserId();
        String sessionId = CacheManager.instance().getSessionId();
        Map<String, String> headerMaps = new HashMap<>(3);
        headerMaps.put("User-Id", String.valueOf(userId));
        headerMaps.put("Session-Id", sessionId);
        headerMaps.put("v", String.valueOf(4));

        return headerMaps;
    }
}
