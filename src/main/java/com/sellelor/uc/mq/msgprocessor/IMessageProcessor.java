package com.sellelor.uc.mq.msgprocessor;

import com.sellelor.uc.biz.msgmgr.Message;

/**
 * 处理一个应用（appid）的推送消息
 */
public interface IMessageProcessor {
    void processMessage(Message msg);
}
