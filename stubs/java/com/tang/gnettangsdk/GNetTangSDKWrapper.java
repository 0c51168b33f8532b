/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

import android.content.Context;

import com.cydelix.tang.network.NetworkUtils;

/**
 * Entry of the engine. init loads the native part of the network layer when it can be found
 * (stubs/native/libgnettangsdk.c) and starts the network watcher as the native engine does.
 */
public class GNetTangSDKWrapper {
    private static final IGNetTangService SERVICE = new IGNetTangService();
    private static boolean nativeLoaded;

    public static synchronized void init(Context context) {
        if (!nativeLoaded) {
            try {
                System.loadLibrary("gnettangsdk");
                nativeLoaded = true;
            } catch (Throwable e) {
                GNetTangLogger.info("gnettangsdk native library not loaded: " + e);
            }
        }
        if (nativeLoaded && context != null) {
            NetworkUtils.getInstance().initialize(context);
        }
    }

    public static IGNetTangService getGNetTangService() {
        return SERVICE;
    }
}
