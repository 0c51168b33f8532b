/*
 * Lets the host react to typed input: an @ character, any text change, and clearing of the last
 * draft.
 */
package com.sellelor.library.im.listener;

/**
 * 在底层activity中监听聊天输入框手动输入字符事件接口定义（如自定义@成员功能）
 * {@link IOnKeyDownListener}
 */

public interface OnInputTextChangeListener {
    void onAtCharInput();

    void onTextChange(CharSequence s);

    void onClearLastDraft();
}
