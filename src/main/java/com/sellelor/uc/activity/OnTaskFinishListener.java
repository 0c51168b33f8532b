package com.sellelor.uc.activity;

/**
 * 任务完成回调接口，与 IM 库的同名接口是同一个回调。
 */
public interface OnTaskFinishListener<T> extends com.sellelor.library.im.listener.OnTaskFinishListener<T> {
}
