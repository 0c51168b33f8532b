/*
 * Declares a sending queue for outgoing notifications. Callers put batches in, a consumer pulls
 * one at a time with a timeout, and delivered messages can be read back, checked, cancelled or
 * cleared.
 */
package com.sellelor.tasksdk.core.service;

import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;

import java.util.List;

public interface IMessageQueue {

    /**
     * 添加通知到发送队列中
     */
    void putSendingQueue(List<NotifyInternal> notifies);

    /**
     * 弹出消息队列中的通知
     */
    NotifyInternal pullSendingQueue(long timeout);

    /**
     * 将消息体捆绑到通知的tag中
     */
    void deliverMessage(String uid);

    /**
     * 还原已发送的通知的状态
     */
    List<String> pullDeliveredMessage(int count);

    /**
     * 消息是否正在发送中
     */
    boolean isMessageSending(String notifyUid);

    /**
     * 清除发送队列中的通知
     */
    void clearSendingQueue();

    boolean cancelDeliver(String notifyUid);
}
