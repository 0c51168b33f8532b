package com.sellelor.base.widget;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast with an icon for the result: 0 success, otherwise failure.
 */
public class ResultToast {

    public static Toast makeText(Context context, CharSequence text, int result, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        if (toast.getView() != null) {
            TextView textView = (TextView) toast.getView().findViewById(android.R.id.message);
            if (textView != null) {
                textView.setCompoundDrawablesWithIntrinsicBounds(result == 0
                        ? android.R.drawable.checkbox_on_background : android.R.drawable.ic_delete, 0, 0, 0);
            }
        }
        return toast;
    }
}
