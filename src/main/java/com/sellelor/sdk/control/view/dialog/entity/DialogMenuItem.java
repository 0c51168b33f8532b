package com.sellelor.sdk.control.view.dialog.entity;

/**
 * 底部菜单的一项：文字、图标资源（0为无）和文字颜色（0为默认）
 */
public class DialogMenuItem {
    public String mOperName;
    public int mResId;
    public int mTextColor;

    public DialogMenuItem(String operName, int resId, int textColor) {
        mOperName = operName;
        mResId = resId;
        mTextColor = textColor;
    }
}
