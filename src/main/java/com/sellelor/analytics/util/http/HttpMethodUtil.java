/*
 * Lazily builds one shared sender, backed by OkHttp 2 or 3 according to the analytics settings,
 * that posts batched event JSON to the feedback endpoint.
 */
package com.sellelor.analytics.util.http;

import com.sellelor.analytics.qsanalytics.QSAnalytics;

public class HttpMethodUtil {
    private IHttpUtil httpUtil;
    private static volatile HttpMethodUtil httpMethodUtil;

    private HttpMethodUtil() {

        // Decided once, on the first getInstance call; any version except OKHTTP_2 selects OkHttp
        // 3.
        if (QSAnalytics.getInstance().getHttpVersion() == OkHttpVersion.OKHTTP_2) {
            httpUtil = OkHttp2Util.create();
        } else {
            httpUtil = OkHttp3Util.create();
        }
    }

    public static HttpMethodUtil getInstance() {
        if (httpMethodUtil == null) {
            synchronized (HttpMethodUtil.class) {
                if (httpMethodUtil == null) {
                    httpMethodUtil = new HttpMethodUtil();
                }
            }
        }

        return httpMethodUtil;
    }

    public void doPostEvent(String json, HttpCallback httpCallback) {
        // The base URL comes from the analytics.server system property when it is set.
        String url = System.getProperty("analytics.server", "https://statis.analytics.example") + "/statis/batchfeedback";
        httpUtil.doPost(url, json, null, null, httpCallback);
    }

}
