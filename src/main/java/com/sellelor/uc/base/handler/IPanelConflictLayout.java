/*
 * Declares show and hide handling plus keyboard and visibility queries for a panel layout.
 */
package com.sellelor.uc.base.handler;

public interface IPanelConflictLayout {
    boolean isKeyboardShowing();

    void setIgnoreRecommendHeight(boolean ignore);

    void handleShow();

    void handleHide();

    boolean isVisible();

}
