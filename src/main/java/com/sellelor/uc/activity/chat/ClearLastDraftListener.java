package com.sellelor.uc.activity.chat;

/**
 * 输入框清空时通知清除上次保存的草稿，与 IM 库的同名接口是同一个回调。
 */
public interface ClearLastDraftListener extends com.sellelor.library.im.listener.ClearLastDraftListener {
}
