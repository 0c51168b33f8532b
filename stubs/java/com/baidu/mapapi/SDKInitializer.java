// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): the SDK start. Nothing to load;
// it remembers the application context for the stand-in geocoder.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return appContext;
    }
}
