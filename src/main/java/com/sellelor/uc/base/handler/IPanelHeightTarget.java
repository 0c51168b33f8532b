/*
 * Declares a panel target that reports its height and is told keyboard visibility and height.
 */
package com.sellelor.uc.base.handler;

public interface IPanelHeightTarget {
    int getHeight();

    void onKeyboardShowing(boolean visible);

    void refreshHeight(int keyboardHeight);
}
