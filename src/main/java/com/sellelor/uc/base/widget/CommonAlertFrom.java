/*
 * Carries the texts and cancel-button visibility that CommonAlertDialog displays, plus the click
 * callbacks it invokes. It is Serializable so it can travel in an Intent extra. Subclasses must
 * implement the confirm callback, while cancel does nothing unless overridden.
 */
package com.sellelor.uc.base.widget;

import java.io.Serializable;

/**
 * 描述：抽象类 - 用来构造对话框的内部类
 */
public abstract class CommonAlertFrom implements Serializable {
    private static final String TAG = "CommonAlertFrom";

    private static final long serialVersionUID = -567568661101067802L;

    protected String title;
    protected String message;
    protected String confirmText;
    protected String cancelText;

    protected boolean showCancel;

    public CommonAlertFrom(String message, String confirmText) {
        // Passes no title and no cancel text, so the layout's default cancel label is used, and
        // the cancel button is shown.
        this(null, message, confirmText, null, true);
    }

    public CommonAlertFrom(String title, String message, String confirmText, String cancelText, boolean showCancel) {
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.showCancel = showCancel;
    }

    /**
     * 确认按钮被点击时，回调
     */
    public abstract void onConfirmBtnClick();

    /**
     * 取消按钮被点击时，回调
     */
    public void onCancelBtnClick(){

    }
}
