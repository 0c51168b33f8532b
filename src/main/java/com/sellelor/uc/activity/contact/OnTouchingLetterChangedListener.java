package com.sellelor.uc.activity.contact;

/**
 * 字母索引条触摸到的字母变化回调。
 */
public interface OnTouchingLetterChangedListener {
    void onTouchingLetterChanged(String s);
}
