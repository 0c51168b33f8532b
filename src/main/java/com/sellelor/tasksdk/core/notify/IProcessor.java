/*
 * The contract every notification processor implements to act on one NotifyInternal.
 */
package com.sellelor.tasksdk.core.notify;

import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;

/**
 * 与各类型服务端通知消息对应的处理器
 */
public interface IProcessor {
    void process(NotifyInternal notifyInternal);
}
