/*
 * Defines sub-task listeners for query, create, update, UpdatePro, complete, undo-complete and
 * delete, each passing a requestId and a typed ReturnData. ISubTaskEvent extends all seven.
 */
package com.sellelor.tasksdk.core.event;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;

import java.util.List;

/**
 * 子任务模块事件侦听
 */
public class SubTaskEvent {
    public interface ISubTaskQueryEvent {
        public void onSubTaskQuery(int requestId, ReturnData<List<SubTask>> result);
    }

    public interface ISubTaskCreateEvent {
        /**
         * Create returns a single SubTask, while query returns a List of them.
         */
        public void onSubTaskCreate(int requestId, ReturnData<SubTask> result);
    }

    public interface ISubTaskUpdateEvent {
        /**
         * Update, UpdatePro and complete share UpdateReturnValue payloads, whereas undo-complete
         * and delete deliver a String.
         */
        public void onSubTaskUpdate(int requestId, ReturnData<UpdateReturnValue> result);
    }

    public interface ISubTaskUpdateProEvent {
        public void onSubTaskUpdatePro(int requestId, ReturnData<UpdateReturnValue> result);
    }

    public interface ISubTaskCompleteEvent {
        public void onSubTaskComplete(int requestId, ReturnData<UpdateReturnValue> result);
    }

    public interface ISubTaskUndoCompleteEvent {
        public void onSubTaskUndoComplete(int requestId, ReturnData<String> result);
    }


    public interface ISubTaskDeleteEvent {
        public void onSubTaskDelete(int requestId, ReturnData<String> result);
    }

    // TODO: 维护接口继承列表，独立模块也按上面列出的接口继承
    public interface ISubTaskEvent extends ISubTaskQueryEvent, ISubTaskCreateEvent, ISubTaskUpdateEvent, ISubTaskUpdateProEvent,
            ISubTaskUndoCompleteEvent, ISubTaskCompleteEvent, ISubTaskDeleteEvent {
    }
}
