/*
 * Shows top snackbars over the activity's content view with white text. Each can have an optional
 * left icon, an optional action button and an optional hide callback. The short helpers choose a
 * delete, complete or undo-complete icon and always use the short duration; they all pass through
 * to the seven-argument showSnackBar, which applies the shared styling. setSnackBarStyle applies
 * part of that same styling to a snackbar built elsewhere.
 */
package com.sellelor.tasksdk.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.androidadvance.topsnackbar.TSnackbar;
import com.sellelor.base.util.DimenUtil;
import com.sellelor.tasksdk.R;

public class SnackBarUtil {
    public static void showSnackBar(Activity activity, String text, int leftIcon,
        TSnackbar.Callback hideCallback) {
        showSnackBar(activity, text, leftIcon, null, null, false, hideCallback);
    }

    public static void showDelSnackBar(Activity activity, String text, String revokeText,
        View.OnClickListener listener) {
        showSnackBar(activity, text, R.mipmap.ts_common_snackbar_del_icon, revokeText, listener, false, null);
    }

    public static void showCompleteSnackBar(Activity activity, String text, String revokeText,
        View.OnClickListener listener) {
        showSnackBar(activity, text, R.mipmap.ts_common_snackbar_complete_icon, revokeText, listener, false, null);
    }

    public static void showUndoCompleteSnackBar(Activity activity, String text, String revokeText,
        View.OnClickListener listener) {
        showSnackBar(activity, text, R.mipmap.ts_common_snackbar_undo_complete_icon, revokeText, listener, false,
            null);
    }

    public static void showSnackBar(Activity activity, String text, int leftIcon, String revokeText,
        View.OnClickListener listener, boolean longDuration, TSnackbar.Callback hideCallback) {
        int duration = longDuration ? TSnackbar.LENGTH_LONG : TSnackbar.LENGTH_SHORT;
        TSnackbar tSnackbar = TSnackbar.make(activity.findViewById(android.R.id.content), text, duration);
        tSnackbar.setActionTextColor(Color.WHITE);
        // The message view is looked up by the library's own id; if it is absent, the null check
        // skips the recolor instead of throwing.
        TextView tv = (TextView) tSnackbar.getView().findViewById(com.androidadvance.topsnackbar.R.id.snackbar_text);
        if (tv != null) {
            tv.setTextColor(Color.WHITE);
        }
        // A resource id of 0 or less skips the icon, but the icon padding below is still set.
        if (leftIcon > 0) {
            tSnackbar.setIconLeft(leftIcon, 33f);
        }
        tSnackbar.setIconPadding(DimenUtil.dip2px(activity, 15));
        tSnackbar.getView().setBackgroundResource(R.color.ts_snackbar_bg_color);
        // The action button is added only when both the label and the listener are non-null, so
        // the helpers hide it when their caller passes null for either one.
        if (revokeText != null && listener != null) {
            tSnackbar.setAction(revokeText, listener);
        }
        if (hideCallback != null) {
            tSnackbar.setCallback(hideCallback);
        }
        tSnackbar.show();
    }


    public static TSnackbar setSnackBarStyle(TSnackbar tSnackbar) {
        // Unlike showSnackBar, this leaves the message text color and the icon unchanged and does
        // not show the bar; the caller still calls show().
        if (tSnackbar == null)  return null;

        tSnackbar.setActionTextColor(Color.WHITE);
        tSnackbar.setIconPadding(DimenUtil.dip2px(tSnackbar.getView().getContext(), 15));
        tSnackbar.getView().setBackgroundResource(R.color.ts_snackbar_bg_color);

        return tSnackbar;
    }

}
