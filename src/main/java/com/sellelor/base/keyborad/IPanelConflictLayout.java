/*
 * Describes a panel that shares screen space with the soft keyboard, with show and hide actions
 * and state queries.
 */
package com.sellelor.base.keyborad;

public interface IPanelConflictLayout {

    void handleShow();

    void handleHide();

    boolean isKeyboardShowing();

    /**
     * 面板是否可见
     * @return
     */
    boolean isVisible();

    /**
     * 设置是否忽略键盘推荐高度，面板根据此高度进行展示
     * @param ignore
     */
    void setIgnoreRecommendHeight(boolean ignore);
}
