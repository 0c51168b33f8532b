package cn.dranevex.mobileoa.protocol;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Marks every request to the OA server as one from the Android app that takes JSON back.
 */
public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Accept", "application/json")
                .header("platform", "android")
                .build();
        return chain.proceed(request);
    }
}
