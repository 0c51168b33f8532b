/*
 * Groups the listener interfaces through which the attachment module reports results. There is one
 * single-method interface per operation (query, create, update, undo-delete and delete), each
 * taking an int requestId and a typed ReturnData. IAttachEvent extends all five, so one object can
 * receive every attachment callback.
 */
package com.sellelor.tasksdk.core.event;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Attach;

import java.util.List;

/**
 * 附件模块事件侦听
 */
public class AttachEvent {
    public interface IAttachQueryEvent {
        public void onAttachQuery(int requestId, ReturnData<List<Attach>> result);
    }

    public interface IAttachCreateEvent {
        public void onAttachCreate(int requestId, ReturnData<Attach> result);
    }

    public interface IAttachUpdateEvent {
        public void onAttachUpdate(int requestId, ReturnData<Attach> result);
    }

    public interface IAttachUndoDeleteEvent {
        public void onAttachUndoDelete(int requestId, ReturnData<Attach> result);
    }

    public interface IAttachDeleteEvent {
        /**
         * Delete reports a String payload rather than the Attach entity that create, update and
         * undo-delete deliver.
         */
        public void onAttachDelete(int requestId, ReturnData<String> result);
    }

    // TODO: 维护接口继承列表，独立模块也按上面列出的接口继承
    public interface IAttachEvent extends IAttachQueryEvent, IAttachCreateEvent, IAttachUpdateEvent, IAttachUndoDeleteEvent, IAttachDeleteEvent {
    }
}
