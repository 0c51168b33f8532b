package cn.dranevex.mobileoa.util;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast that callers build with their own view, or from a text resource like Toast.makeText.
 */
public class ToastCompat extends Toast {

    public ToastCompat(Context context) {
        super(context);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    public void show(Context context, Toast toast) {
        toast.show();
    }
}
