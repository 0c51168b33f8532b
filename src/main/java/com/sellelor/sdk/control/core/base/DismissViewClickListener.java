/*
 * On click, removes the stored view from the stored WindowManager. Any exception is caught and
 * ignored, for example when the view is not attached or a field is null.
 */
package com.sellelor.sdk.control.core.base;

import android.view.View;
import android.view.WindowManager;

class DismissViewClickListener implements View.OnClickListener {
    /**
     * Both fields must be set by the creator before a click; they are package-private and have no
     * setters.
     */
    View view;
    WindowManager windowManager;

    @Override
    public void onClick(View v) {
        try {
            windowManager.removeView(view);
        } catch (Exception e) {
        }
    }
}
