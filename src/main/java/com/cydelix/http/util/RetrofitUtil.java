/*
 * Builds Retrofit clients for several server hosts, each taking its base URL from TangSdkApp when
 * called and logging it first. Every public factory pairs the RxJava call adapter with one
 * converter (Gson, JoinConferenceFactory or ToStringConverterFactory) and a fresh OkHttpClient
 * from initOkHttpClient. Because of that, no connection pool, interceptor or in-memory cookie
 * cache is shared between instances; cookies can carry over only through the persistor built on
 * the application context.
 */
package com.cydelix.http.util;

import com.cydelix.TangSdkApp;
import com.cydelix.http.cookie.PersistentCookieJar;
import com.cydelix.http.cookie.cache.SetCookieCache;
import com.cydelix.http.cookie.persistence.GnetSharedPrefsCookiePersistor;
import com.cydelix.http.util.interceptor.LoggingInterceptor;
import com.cydelix.http.util.interceptor.RetryInterceptor;
import com.cydelix.http.util.interceptor.URLParaInterceptor;
import com.cydelix.http.util.interceptor.UserAgentInterceptor;
import com.cydelix.http.util.join.JoinConferenceFactory;
import com.cydelix.net.utils.LogUtil;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

/**
 * 初始 http 工具类
 */
public class RetrofitUtil {


    /**
     * Retrofit.Builder.baseUrl rejects a null URL or one whose path does not end in "/", so the
     * host value must be a full URL ending with a slash. Bodies from this instance are decoded
     * with Gson.
     */
    public static Retrofit initRetrofit() {
        String url = TangSdkApp.getUniformHostUrl();
        LogUtil.i("TAG", "RetrofitUtil--url-->" + url);
        return new Retrofit.Builder()
                .baseUrl(url)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(initOkHttpClient())
                .build();
    }


    public static Retrofit initMeetingServiceRetrofit() {
        String url = TangSdkApp.getMeetserviceHostUrl();
        LogUtil.i("TAG", "MeetingServiceRetrofit--url-->" + url);
        return new Retrofit.Builder()
                .baseUrl(url)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(initOkHttpClient())
                .build();
    }

    /**
     * Uses the same host as initRetrofit, but response bodies go through JoinConferenceFactory
     * instead of Gson, so services built from this instance get that factory's conversion.
     */
    public static Retrofit initForceUpgradeRetrofit() {
        String url = TangSdkApp.getUniformHostUrl();
        LogUtil.i("TAG", "RetrofitUtil--url-->" + url);
        return new Retrofit.Builder()
                .baseUrl(url)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(JoinConferenceFactory.create())
                .client(initOkHttpClient())
                .build();

    }


    public static Retrofit initMeetnowRetrofit() {
        String url = TangSdkApp.getMeetnowHostUrl();
        LogUtil.i("TAG", "RetrofitUtil--url-->" + url);
        return new Retrofit.Builder()
                .baseUrl(url)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(new ToStringConverterFactory())
                .client(initOkHttpClient())
                .build();
    }


    public static Retrofit initStatisticRetrofit() {
        String url = TangSdkApp.getStatisticHostUrl();
        LogUtil.i("TAG", "RetrofitUtil--url-->" + url);
        return new Retrofit.Builder()
                .baseUrl(url)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(initOkHttpClient())
                .build();
    }

    /**
     * 初始化 OKHttp
     */
    private static OkHttpClient initOkHttpClient() {

        // Every message the interceptor produces is written through LogUtil at info level with a
        // "Tang: " prefix.
        LoggingInterceptor loggingInterceptor = new LoggingInterceptor(new LoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                LogUtil.i("TAG", "Tang: " + message);
            }
        });
        loggingInterceptor.setLevel(LoggingInterceptor.Level.BODY);
        // A new cookie jar is built for each client; its SetCookieCache lives only as long as this
        // client, while the persistor is built from the application context.
        PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(),
                new GnetSharedPrefsCookiePersistor(TangSdkApp.getAppContext()));
        // Connecting gives up after 5 seconds, but reads and writes may each wait 2 minutes.
        // Application interceptors run in the order added, so the logging interceptor is
        // outermost: it sees the request before the retry, user-agent and URL-parameter
        // interceptors act on it, and sees the response after they return.
        return new OkHttpClient.Builder()
                .readTimeout(2, TimeUnit.MINUTES)
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(2, TimeUnit.MINUTES)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new RetryInterceptor())
                .addInterceptor(new UserAgentInterceptor())
                .addInterceptor(new URLParaInterceptor())
                .cookieJar(cookieJar)
                .build();
    }

}
