package com.sellelor.base.local;

import android.content.Context;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

public class ScreenUtil {


    /**
     * Returns the navigation bar height (in pixels).
     */
    public static int getNavigationHeight(Context context) {
        int result = 0;

        // don't take navigation bar into account on devices with a hardware home key
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);

        if (!hasHomeKey) {
            int resourceId = context.getResources()
                    .getIdentifier("navigation_bar_height", "dimen", "android");

            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

}
