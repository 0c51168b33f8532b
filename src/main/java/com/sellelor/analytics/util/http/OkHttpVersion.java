package com.sellelor.analytics.util.http;

/**
 * OkHttp generation the analytics client posts with.
 */
public enum OkHttpVersion {
    OKHTTP_2,
    OKHTTP_3
}
