package com.dranevex.android;

import android.content.Context;
import android.webkit.WebView;

import java.net.URLDecoder;

public class LogWebClientOpt {
    public static void onPageFinished(Context context, WebView view, String url) {
    }

    public static boolean shouldOverrideUrlLoading(Context context, WebView view, String url) {
        try {
            url = URLDecoder.decode(url, "UTF-8");
            LogHybrid.getInstance(context).execute(url, view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
