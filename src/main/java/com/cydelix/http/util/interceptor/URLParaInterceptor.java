package com.cydelix.http.util.interceptor;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.util.LanguageSettingUtil;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the parameters every meeting-server request carries: the client type and the language.
 */
public class URLParaInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl.Builder url = request.url().newBuilder().setQueryParameter("clientType", "android");
        if (TangSdkApp.getAppContext() != null) {
            url.setQueryParameter("lang", LanguageSettingUtil.getInstance(TangSdkApp.getAppContext()).getLanguage());
        }
        return chain.proceed(request.newBuilder().url(url.build()).build());
    }
}
