/*
 * Receives the choice made in a capture menu, photo or video, along with the dialog that showed
 * the menu.
 */
package com.sellelor.library.im.listener;

import android.app.Dialog;

/**
 * 点击拍照菜单监听器
 */

public interface OnCaptureMenuClickListener {
    void onImageMenuClick(Dialog dialog);

    void onVideoMenuClick(Dialog dialog);
}
