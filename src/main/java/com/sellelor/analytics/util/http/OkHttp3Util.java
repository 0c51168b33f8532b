/*
 * Sends JSON the same way as the OkHttp 2 sender, but on OkHttp 3. The constructor makes one
 * immutable client, and each doPost enqueues its call asynchronously. The JSON status in the reply
 * is turned into onSuccess or onFail on the given HttpCallback.
 */
package com.sellelor.analytics.util.http;

import android.util.Log;

import com.sellelor.analytics.util.http.intercepter2.LoggingInterceptor;
import com.sellelor.analytics.util.http.intercepter2.TokenInterceptor;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttp3Util implements IHttpUtil {
    private static final String TAG = "OkHttp3Util";

    private OkHttpClient okHttpClient;

    public static OkHttp3Util create() {
        return new OkHttp3Util();
    }

    private OkHttp3Util() {
        initHttpClient();
    }

    private void initHttpClient() {
        Log.i(TAG, "init()");
        LoggingInterceptor loggingInterceptor = new LoggingInterceptor(new LoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.i(TAG, message);
            }
        });
        loggingInterceptor.setLevel(LoggingInterceptor.Level.BODY);

        // Interceptors run in the order they are added, so the token headers are attached before
        // the logging interceptor prints the request, and the logs include them.
        okHttpClient = new OkHttpClient.Builder()
                .readTimeout(2, TimeUnit.MINUTES)
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(2, TimeUnit.MINUTES)
                .addInterceptor(new TokenInterceptor())
                .addInterceptor(loggingInterceptor)
                .build();
    }

    @Override
    public void doPost(String url, String json, Map<String, String> headerMap, Map<String, String> queryMap,
                       HttpCallback httpCallback) {
        // Null JSON becomes an empty body, so every POST here carries a request body.
        if (json == null) {
            json = "";
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        Call call = okHttpClient.newCall(request);
        // Does not block; CallBackImpl is invoked later on an OkHttp dispatcher thread, not the
        // caller's.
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
        public void onFailure(Call call, IOException e) {
            // Connection failures and timeouts are reported only through onFail, with no log line,
            // and the message may be null.
            httpCallback.onFail(e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Reads the whole body as a string; any HTTP status code is accepted, and only the
            // JSON decides the outcome.
            final String resultStr = response.body().string();

            Log.d(TAG, "onResponse: " + resultStr);
            try {
                JSONObject resultObj = new JSONObject(resultStr);
                int status = resultObj.getInt("status");
                // For example a body of {"status":0} calls onSuccess, while
                // {"status":2,"msg":"denied"} calls onFail("denied"). Unparsable text or a missing
                // status falls to the catch.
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
