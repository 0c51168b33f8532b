package com.cydelix.http.util.interceptor;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Logs each request and its answer: the line (BASIC), with headers (HEADERS) or with bodies
 * (BODY).
 */
public class LoggingInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public enum Level {
        NONE,
        BASIC,
        HEADERS,
        BODY
    }

    public interface Logger {
        void log(String message);
    }

    private final Logger logger;
    private volatile Level level = Level.NONE;

    public LoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    public LoggingInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        logger.log("--> " + request.method() + " " + request.url());
        if (level.ordinal() >= Level.HEADERS.ordinal()) {
            logger.log(request.headers().toString());
        }
        RequestBody body = request.body();
        if (level == Level.BODY && body != null) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            logger.log(buffer.readString(UTF8));
        }
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        logger.log("<-- " + response.code() + " " + response.request().url() + " ("
                + (System.nanoTime() - start) / 1000000 + "ms)");
        if (level.ordinal() >= Level.HEADERS.ordinal()) {
            logger.log(response.headers().toString());
        }
        ResponseBody responseBody = response.body();
        if (level == Level.BODY && responseBody != null) {
            MediaType type = responseBody.contentType();
            String text = responseBody.string();
            logger.log(text);
            return response.newBuilder().body(ResponseBody.create(type, text)).build();
        }
        return response;
    }
}
