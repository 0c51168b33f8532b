/*
 * Starts uploads of the local log files through QsLogUploaderManager, naming the upload after the
 * device and region and returning the manager's result code unchanged. One lazily created instance
 * serves all callers. In the one-argument form that instance is also the upload listener: when an
 * upload finishes it records the error code in LoginInfoData and posts a LocalUploadEvent on the
 * default EventBus.
 */
package com.sellelor.sdk.control.service;

import android.os.Build;

import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.ZalneTia.LogCatAdapter.CommonBase.CLogCatConfig;
import com.ZalneTia.LogUploader.IQsLogUploaderListener;
import com.ZalneTia.LogUploader.QsLogUploaderManager;
import com.sellelor.sdk.control.LoginInfoData;
import com.sellelor.sdk.control.util.SDKCoreEvents;

import de.greenrobot.event.EventBus;

public class UploadLocalLog implements IQsLogUploaderListener{
    private static final String TAG = "UploadLocalLog";
    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully constructed
     * instance.
     */
    private static volatile UploadLocalLog mInstance;
    private static final String PREFIX = "QSAndroidControl";
    private static final String SUFFIX = "log";

    public static UploadLocalLog getInstance() {
        if (mInstance == null) {
            synchronized (UploadLocalLog.class) {
                if (mInstance == null) {
                    mInstance = new UploadLocalLog();
                }
            }
        }
        return mInstance;
    }

    public int uploadLocalLog(boolean isOverseas) {
        String fileName = PREFIX;
        // Example: manufacturer "Google" and model "Pixel 4" give
        // "QSAndroidControl_google_pixel_4", with "_O" appended when isOverseas is true; spaces
        // are dropped from the manufacturer but become underscores in the model.
        String manufacture = Build.MANUFACTURER.toLowerCase().replace(" ", "");
        String model = Build.MODEL.toLowerCase().replace(" ", "_");
        String android = manufacture + "_" + model;
        fileName += "_" + android;
        if (isOverseas) {
            fileName += "_O";
        }
        return QsLogUploaderManager.getInstance().uploadLog(CLogCatConfig.getExternalRootDir(), fileName, SUFFIX, this);
    }

    /**
     * Same naming as the one-argument form, but the result goes to the given listener instead of
     * this class, so LoginInfoData and the event bus are updated only if that listener does it.
     */
    public int uploadLocalLog(boolean isOverseas, IQsLogUploaderListener listener) {
        String fileName = PREFIX;
        String manufacture = Build.MANUFACTURER.toLowerCase().replace(" ", "");
        String model = Build.MODEL.toLowerCase().replace(" ", "_");
        String android = manufacture + "_" + model;
        fileName += "_" + android;
        if (isOverseas) {
            fileName += "_O";
        }
        return QsLogUploaderManager.getInstance().uploadLog(CLogCatConfig.getExternalRootDir(), fileName, SUFFIX, listener);
    }

    @Override
    public void onLogUploadDone(int uploadError, String desc) {
        CLogCatAdapter.i(TAG, "control upload result:" + uploadError + ",desc:" + desc);
        LoginInfoData.getInstance().uploadLocalLog(uploadError);
        EventBus.getDefault().post(new SDKCoreEvents.LocalUploadEvent());
    }
}
