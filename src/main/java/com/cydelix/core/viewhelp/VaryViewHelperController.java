package com.cydelix.core.viewhelp;

import android.view.View;
import android.view.ViewGroup;

/**
 * Puts a loading, empty or error view in the place of a page's content view, and back.
 */
public class VaryViewHelperController {
    private final View target;
    private final ViewGroup parent;
    private final int index;
    private View current;

    public VaryViewHelperController(View target) {
        this.target = target;
        this.current = target;
        this.parent = (ViewGroup) target.getParent();
        this.index = parent == null ? -1 : parent.indexOfChild(target);
    }

    public void showView(View view) {
        if (parent == null || view == current) {
            return;
        }
        parent.removeView(current);
        parent.addView(view, index, target.getLayoutParams());
        current = view;
    }

    public void showLoading(View loading) {
        showView(loading);
    }

    public void showEmpty(View empty) {
        showView(empty);
    }

    public void restore() {
        showView(target);
    }
}
