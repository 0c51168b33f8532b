// Stand-in for Fresco's entry point (com.facebook.drawee.backends.pipeline.Fresco). The served
// Fresco starts SoLoader and its native image pipeline, which do not load on the JVM (SoLoader
// fails at once without a native library folder), so the app's start could not run under
// Robolectric. The app only calls initialize; its SimpleDraweeViews load their pictures
// without the native pipeline (see SimpleDraweeView), so there is nothing to start.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    public static void initialize(Context context) {
    }
}
