package com.sellelor.base.keyborad;

import android.view.View;
import android.view.ViewGroup;

/**
 * Watches the root layout's height before each measure: a drop by at least the keyboard height
 * means the soft keyboard opened, so a visible panel (IPanelConflictLayout) under the root is
 * hidden; a rise means it closed, and the panel shows again where it was waiting for that.
 */
public class KPSwitchRootLayoutHandler {
    private final View targetRootView;
    private int oldHeight = -1;
    private IPanelConflictLayout panelLayout;

    public KPSwitchRootLayoutHandler(View rootView) {
        this.targetRootView = rootView;
    }

    public void handleBeforeMeasure(int width, int height) {
        if (oldHeight < 0) {
            oldHeight = height;
            return;
        }
        int offset = oldHeight - height;
        if (Math.abs(offset) < KeyboardUtil.getMinKeyboardHeight(targetRootView.getContext())) {
            return;
        }
        oldHeight = height;
        IPanelConflictLayout panel = getPanelLayout(targetRootView);
        if (panel == null) {
            return;
        }
        if (offset > 0) {
            if (panel.isVisible()) {
                panel.handleHide();
            }
        } else if (panel.isKeyboardShowing() && panel.isVisible()) {
            panel.handleShow();
        }
    }

    private IPanelConflictLayout getPanelLayout(View view) {
        if (panelLayout != null) {
            return panelLayout;
        }
        if (view instanceof IPanelConflictLayout) {
            panelLayout = (IPanelConflictLayout) view;
            return panelLayout;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                IPanelConflictLayout found = getPanelLayout(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
