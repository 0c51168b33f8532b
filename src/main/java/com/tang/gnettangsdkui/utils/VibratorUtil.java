package com.tang.gnettangsdkui.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {
    public static void Vibrate(Context context, long milliseconds) {
        if (context == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }
}
