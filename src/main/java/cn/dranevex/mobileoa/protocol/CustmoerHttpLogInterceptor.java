package cn.dranevex.mobileoa.protocol;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Logs each request to the test server with its body, and the reply with its code and body.
 */
public class CustmoerHttpLogInterceptor implements Interceptor {

    private static final String TAG = "MOA-HTTP";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String body = "";
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            body = buffer.readUtf8();
        }
        Log.d(TAG, request.method() + " " + request.url() + " " + body);
        Response response = chain.proceed(request);
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return response;
        }
        MediaType type = responseBody.contentType();
        String text = responseBody.string();
        Log.d(TAG, response.code() + " " + request.url() + " " + text);
        return response.newBuilder().body(ResponseBody.create(type, text)).build();
    }
}
