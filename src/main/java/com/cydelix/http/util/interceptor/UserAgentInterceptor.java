package com.cydelix.http.util.interceptor;

import android.os.Build;

import com.cydelix.sdk.TangInterface;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Names the client in every request: the meeting SDK version and the Android release.
 */
public class UserAgentInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        String agent = "GnetMeeting/" + TangInterface.getSdkVersion() + " (Android " + Build.VERSION.RELEASE + ")";
        return chain.proceed(chain.request().newBuilder().header("User-Agent", agent).build());
    }
}
