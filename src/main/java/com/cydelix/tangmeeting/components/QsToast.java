package com.cydelix.tangmeeting.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A short message in the middle of the screen.
 */
public class QsToast {
    public static void show(Context context, String message) {
        if (context == null || message == null || message.isEmpty()) {
            return;
        }
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
