package com.sellelor.uc.activity.chat;

/**
 * 录音面板的录音结果回调，与 IM 库的同名接口是同一个回调。
 */
public interface OnFinishedRecordPanelListener extends com.sellelor.library.im.listener.OnFinishedRecordPanelListener {
}
