package com.sellelor.uc.activity.chat;

import android.widget.PopupWindow;

/**
 * Confirm and cancel callbacks for a popup window. T is the data the window hands to onConfirm.
 */
public interface OnPopWindowClickListener<T> {
    /**
     * 点击确认事件
     * 
     * @param pw
     *            弹出窗口对象
     * @param obj
     *            窗口所携带数据对象
     */
    public void onConfirm(PopupWindow pw, T obj);

    /**
     * 点击取消事件
     * 
     * @param pw
     *            关闭弹出窗口对象
     */
    public void onCancle(PopupWindow pw);
}
