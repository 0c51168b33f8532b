/* Stand-in for the skin-loader library that the meeting screens bundle as a shaded copy
 * (com.cydelix.reference.skin.manager; no served library has this layout). No skin package is
 * ever loaded here, so colours, drawables and booleans come from the app's own resources. */
package com.cydelix.reference.skin.manager.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class SkinManager {
    private static final SkinManager INSTANCE = new SkinManager();
    private Context context;

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public Context getContext() {
        return context;
    }

    public int getColor(int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public boolean getBoolean(int resId) {
        return context.getResources().getBoolean(resId);
    }
}
