package com.tang.gnettangsdkui;

import android.content.Context;
import android.util.DisplayMetrics;

public class TangSDKCompat {
    /**
     * Screen width and height in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
