package com.cydelix;

import android.app.Application;
import android.os.Looper;

import com.cydelix.sdk.TangInterface;
import com.tang.gnettangsdkui.TangSDKInstance;

import org.robolectric.Shadows;

import java.util.concurrent.Callable;

/**
 * Starts the meeting SDK and the call SDK as the IM start does (SystemInit.initCloudConfEnv and
 * CallService), while the IM start itself does not build yet. Also waits for the stand-in
 * servers' answers, which come back on the main looper.
 */
public class MeetingTestApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        TangInterface.setLogPath(this, getFilesDir() + "/cloudconf/");
        TangSdkApp.initSdk(this);
        TangInterface.initEnvironment(TangInterface.Environment.OFFLINE);
        TangSDKInstance.init(this, getFilesDir() + "/tanglogs/");
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from other threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new AssertionError("condition not reached in 10 s");
    }
}
