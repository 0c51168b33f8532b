/*
 * Receives the menu item the user tapped in a ChatMediaPanel.
 */
package com.sellelor.library.im.listener;

import com.sellelor.library.im.widget.ChatMediaPanel;

/**
 * 多媒体panel click listener
 */

public interface OnMediaPanelClickListener {
    void onMenuItemClick(ChatMediaPanel.MediaMenu menu);
}
