/*
 * Posts JSON asynchronously over an OkHttp 2 client and turns the server's JSON reply into success
 * or failure on the caller's HttpCallback. The constructor builds one client with logging and
 * token interceptors. Each doPost enqueues a call, and its CallBackImpl parses the status field of
 * the reply body.
 */
package com.sellelor.analytics.util.http;

import android.util.Log;

import com.sellelor.analytics.util.http.intercepter.LoggingInterceptor;
import com.sellelor.analytics.util.http.intercepter.TokenInterceptor;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttp2Util implements IHttpUtil {
    private static final String TAG = "OkHttp2Util";

    private OkHttpClient okHttpClient;

    public static OkHttp2Util create() {
        return new OkHttp2Util();
    }

    private OkHttp2Util() {
        initHttpClient();
    }

    private void initHttpClient() {
        Log.i(TAG, "init()");
        okHttpClient = new OkHttpClient();
        LoggingInterceptor httpLoggingInterceptor = new LoggingInterceptor(new Logger() {
            @Override
            public void log(String message) {
                Log.i(TAG, message);
            }
        });
        // Logging is registered before the token interceptor, so it runs outermost and logs the
        // request before the token and timestamp headers are added.
        httpLoggingInterceptor.setLevel(LoggingInterceptor.Level.BODY);
        okHttpClient.interceptors().add(httpLoggingInterceptor);
        okHttpClient.interceptors().add(new TokenInterceptor());
        // Connecting gives up after 5 seconds, while reads and writes may each take up to 2
        // minutes.
        okHttpClient.setReadTimeout(2, TimeUnit.MINUTES);
        okHttpClient.setConnectTimeout(5, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(2, TimeUnit.MINUTES);
    }

    @Override
    public void doPost(String url, String json, Map<String, String> headerMap, Map<String, String> queryMap,
                       HttpCallback httpCallback) {
        // A null payload is sent as an empty JSON-typed body rather than failing.
        if (json == null) {
            json = "";
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        Call call = okHttpClient.newCall(request);
        // Returns at once; the outcome reaches httpCallback later on an OkHttp worker thread.
        call.enqueue(new CallBackImpl(httpCallback));
    }

    @Override
    public void doPost(String url, String json, HttpCallback httpCallback) {
        doPost(url, json, null, null, httpCallback);
    }

    static class CallBackImpl implements Callback {
        private HttpCallback httpCallback;

        public CallBackImpl(HttpCallback httpCallback) {
            this.httpCallback = httpCallback;
        }

        @Override
        public void onFailure(Request request, IOException e) {
            // Network errors and timeouts land here, and the message passed on may be null.
            httpCallback.onFail(e.getMessage());
            Log.e(TAG, "onFailure", e);
        }

        @Override
        public void onResponse(Response response) throws IOException {
            // The HTTP status code is not checked; only the JSON body, read fully as one string,
            // decides the outcome.
            final String resultStr = response.body().string();
            Log.d(TAG, "onResponse: " + resultStr);
            try {
                JSONObject resultObj = new JSONObject(resultStr);
                int status = resultObj.getInt("status");
                // For example {"status":0} calls onSuccess, and {"status":3,"msg":"busy"} calls
                // onFail("busy"). A non-JSON body or a missing status goes to the JSONException
                // branch.
                if (status == 0) {
                    httpCallback.onSuccess();
                } else {
                    String strMsg = (String) resultObj.get("msg");
                    httpCallback.onFail(strMsg);
                }
            } catch (JSONException e1) {
                httpCallback.onFail(e1.getMessage());
                Log.e(TAG, "JSONExceptin onResponse", e1);
            }
        }
    }
}
