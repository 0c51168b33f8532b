/*
 * Receives the host activity's onKeyDown calls as an int and the KeyEvent, and returns a boolean.
 */
package com.sellelor.library.im.listener;

import android.view.KeyEvent;

/**
 * 监听底层activity对应的onKeyDown事件
 */

public interface IOnKeyDownListener {
    boolean onKeyDown(int current, KeyEvent event);
}
