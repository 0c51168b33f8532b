/* Stand-in for the skin-loader library that the meeting screens bundle as a shaded copy
 * (com.cydelix.reference.skin.manager; no served library has this layout). No skin package is
 * ever loaded here, so colours, drawables and booleans come from the app's own resources. */
package com.cydelix.reference.skin.manager.utils;

import android.graphics.drawable.Drawable;

import com.cydelix.reference.skin.manager.loader.SkinManager;

public class SkinResourcesUtils {
    public static int getColor(int resId) {
        return SkinManager.getInstance().getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return SkinManager.getInstance().getDrawable(resId);
    }

    public static boolean getBoolean(int resId) {
        return SkinManager.getInstance().getBoolean(resId);
    }
}
