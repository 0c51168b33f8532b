package com.dranevex.qrcode.activity;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The scanner library's start: it notes the screen's size and density, by which the scanner
 * sizes its viewfinder.
 */
public class ZXingLibrary {

    static float density = 1f;
    static int screenWidthPx;
    static int screenHeightPx;

    public static void initDisplayOpinion(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        screenWidthPx = dm.widthPixels;
        screenHeightPx = dm.heightPixels;
    }

    /** Side of the square viewfinder in px: 60% of the shorter screen side, 200dp before init. */
    public static int frameSize() {
        int shorter = Math.min(screenWidthPx, screenHeightPx);
        return shorter > 0 ? shorter * 3 / 5 : (int) (200 * density);
    }
}
