/*
 * Declares the sync listeners for start, down, up and message, all joined by ISyncEvent.
 */
package com.sellelor.tasksdk.core.event;

import com.sellelor.tasksdk.common.ReturnData;

/**
 * 数据同步事件侦听
 */
public class SyncEvent {
    public interface ISyncStartEvent {
        /**
         * Unlike the other sync callbacks, start passes a plain boolean instead of a ReturnData.
         */
        public void onSyncStart(int requestId, boolean isStarted);
    }

    public interface ISyncDownEvent {
        /**
         * Down returns an Integer payload, while up and message use the raw ReturnData type.
         */
        public void onSyncDown(int requestId, ReturnData<Integer> result);
    }

    public interface ISyncUpEvent {
        public void onSyncUp(int requestId, ReturnData result);
    }

    public interface ISyncMsgEvent {
        public void onSyncMsg(int requestId, ReturnData result);
    }

    // TODO: 维护接口继承列表，独立模块也按上面列出的接口继承
    public interface ISyncEvent extends ISyncUpEvent, ISyncDownEvent, ISyncStartEvent, ISyncMsgEvent {
    }
}
