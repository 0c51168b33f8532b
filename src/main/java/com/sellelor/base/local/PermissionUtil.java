/*
 * Static wrappers that forward camera and audio-recording permission checks to UCPermission and
 * return its boolean unchanged.
 */
package com.sellelor.base.local;

import android.content.Context;

public class PermissionUtil {
    private static final String TAG = "PermissionUtil";
    public static boolean checkCameraPermission(Context context) {
        return UCPermission.checkCamera(context);
    }
    public static boolean checkAudioPermission(Context context){
        return UCPermission.checkRecordAudio(context);
    }
}
