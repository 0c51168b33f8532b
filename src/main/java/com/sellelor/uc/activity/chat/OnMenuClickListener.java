package com.sellelor.uc.activity.chat;

import android.app.Dialog;

/**
 * 菜单对话框的点击回调。
 */
public interface OnMenuClickListener {
    void onClick(Dialog dialog, int menuId);
}
