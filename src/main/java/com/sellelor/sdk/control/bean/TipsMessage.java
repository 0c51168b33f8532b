package com.sellelor.sdk.control.bean;

/**
 * 顶部提示条的一条消息
 */
public class TipsMessage {
    public String message;
    public boolean isShowImage;
}
