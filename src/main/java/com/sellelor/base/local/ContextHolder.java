/*
 * Keeps one process-wide Context in a static field. The field is set by init, or, if init was
 * never called, it is found lazily by reflection on Android's hidden ActivityThread and AppGlobals
 * classes. The leak-watching hooks only log.
 */
package com.sellelor.base.local;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Context持有类，方便调试不传递context参数
 */
public class ContextHolder {
    private static final String TAG = "ContextHolder";


    private static Context appContext;

    /**
     * Stores the given context as it is; a null value makes the next getContext call fall back to
     * reflection.
     */
    public static void init(Context context) {
        appContext = context;
    }

    private static void initLeakCanary(Application app) {
        Log.i(TAG, "init leak canary success");
    }

    /**
     * Always logs a warning and returns false, whatever object is passed.
     */
    public static boolean watchRefLeak(Object o) {
        Log.w(TAG, "Unexpected refWatcher null");
        return false;
    }

    /**
     * @return the appContext
     */
    public static Context getContext() {
        // The first Application that is found is cached, so reflection stops once one is found. If
        // the ActivityThread call throws, the catch skips the AppGlobals attempt and goes straight
        // to the IllegalArgumentException.
        if (appContext == null) {
            // 反射方式获取Application
            try {
                // 1.currentApplication
                Application app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null, (Object[]) null);
                if (app != null) {
                    appContext = app;
                    return appContext;
                }
                // 2.getInitialApplication
                app = (Application) Class.forName("android.app.AppGlobals")
                        .getMethod("getInitialApplication").invoke(null, (Object[]) null);
                if (app != null) {
                    appContext = app;
                    return appContext;
                }
            } catch (Exception e) {
                Log.e(TAG, "getContext->exception: ", e);
            }
            throw new IllegalArgumentException("ContextHolder is not initialed,"
                    + " it is recommend to init with application context");
        }
        return appContext;
    }


	/**
	 * A null context gives false; otherwise the result is true only for an exact package-name
	 * match.
	 */
	public static boolean isUCApp(Context context) {
		if(context == null){
			return false;
		}
		if(context.getPackageName().equals("com.sellelor.uc")){
			return true;
		}
		return false;
	}

}
