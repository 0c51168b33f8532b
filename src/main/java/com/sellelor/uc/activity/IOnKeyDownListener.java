package com.sellelor.uc.activity;

/**
 * 页面按键转发给其中的控件（如语音播放），与 IM 库的同名接口是同一个回调。
 */
public interface IOnKeyDownListener extends com.sellelor.library.im.listener.IOnKeyDownListener {
}
