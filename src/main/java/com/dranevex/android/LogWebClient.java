package com.dranevex.android;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

public class LogWebClient extends WebViewClient {
    Context context;
    public LogWebClient(Context c) {
        context = c;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        view.loadUrl("javascript:setWebViewFlag()");
        if (url != null) {
            url.endsWith("/index.html");
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            url = URLDecoder.decode(url, "UTF-8");
            LogHybrid.getInstance(context).execute(url, view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
