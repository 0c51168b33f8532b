package com.sellelor.uc.jsbridge;

/**
 * 网页调用的本地接口：data 为网页传来的参数，五个回调分别回传成功、失败、完成、取消和触发结果。
 */
public interface BeeBridgeHandler {
    void beeHandler(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete,
                    CallBackFunction cancel, CallBackFunction trigger);
}
