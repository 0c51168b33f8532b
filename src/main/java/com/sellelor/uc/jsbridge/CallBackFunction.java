package com.sellelor.uc.jsbridge;

/**
 * 把结果回传给网页（或网页回传给本地）的回调。
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
