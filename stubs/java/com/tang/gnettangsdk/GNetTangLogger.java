/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

import android.util.Log;

public class GNetTangLogger {
    public static void info(String msg) {
        Log.i("GNetTang", String.valueOf(msg));
    }
}
