package com.sellelor.analytics.util.http;

/**
 * Receives the lines the OkHttp 2 logging interceptor writes.
 */
public interface Logger {
    void log(String message);
}
