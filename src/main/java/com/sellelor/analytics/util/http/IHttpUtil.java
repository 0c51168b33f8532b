package com.sellelor.analytics.util.http;

import java.util.Map;

/**
 * Asynchronous JSON post.
 */
public interface IHttpUtil {
    void doPost(String url, String json, Map<String, String> headerMap, Map<String, String> queryMap,
                HttpCallback httpCallback);

    void doPost(String url, String json, HttpCallback httpCallback);
}
