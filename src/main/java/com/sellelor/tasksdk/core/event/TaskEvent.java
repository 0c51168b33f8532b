/*
 * Collects the task module's listeners for info, update and undo-complete, create, batch and copy
 * operations, archive and undo-archive, delete and undo-delete, tag query, move and tagging. Each
 * callback takes an int requestId and a typed ReturnData. ITaskEvent extends all ten interfaces.
 */
package com.sellelor.tasksdk.core.event;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.BatchReturnValue;
import com.sellelor.tasksdk.core.entity.CopyOperateReturnValue;
import com.sellelor.tasksdk.core.entity.Tag;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;

import java.util.List;

/**
 * 任务模块事件侦听
 */
public class TaskEvent {
    public interface ITaskInfoEvent {
        public void onTaskInfo(int requestId, ReturnData<Task> result);
    }

    public interface ITaskUpdateEvent {
        public void onTaskUpdate(int requestId, ReturnData<UpdateReturnValue> result);

        /**
         * Undo-complete sits beside update in one interface but returns the full Task rather than
         * an UpdateReturnValue.
         */
        public void onTaskUndoComplete(int requestId, ReturnData<Task> result);
    }

    public interface ITaskCreateEvent {
        public void onTaskCreate(int requestId, ReturnData<Task> result);
    }

    public interface ITaskBatchOperateEvent {
        public void onTaskBatchOperate(int requestId, ReturnData<BatchReturnValue> result);
    }

    public interface ITaskCopyOperateEvent {
        public void onTaskCopyOperate(int requestId, ReturnData<CopyOperateReturnValue> result);
    }

    public interface ITaskDeleteEvent {
        /**
         * Delete and archive both report a String, while their undo callbacks return the Task, so
         * each of these interfaces carries two payload shapes.
         */
        public void onTaskDelete(int requestId, ReturnData<String> result);

        public void onTaskUndoDelete(int requestId, ReturnData<Task> result);

    }

    public interface ITaskArchiveEvent {
        public void onTaskArchive(int requestId, ReturnData<String> result);

        public void onTaskUndoArchive(int requestId, ReturnData<Task> result);

    }

    public interface ITagQueryEvent {
        public void onTagQueryResult(int requestId, ReturnData<List<Tag>> result);
    }

    public interface ITaskMoveEvent {
        public void onTaskMoveDelete(int requestId, ReturnData<Task> result);
    }

    public interface ITaskTagEvent {
        /**
         * Tagging reports an Integer payload, while tag query returns a List of Tag.
         */
        public void onTaskTag(int requestId, ReturnData<Integer> result);
    }

    // TODO: 维护接口继承列表，独立模块也按上面列出的接口继承
    public interface ITaskEvent extends ITaskInfoEvent, ITaskUpdateEvent, ITaskCreateEvent, ITaskBatchOperateEvent, ITaskCopyOperateEvent,
            ITaskArchiveEvent, ITaskDeleteEvent, ITagQueryEvent, ITaskMoveEvent, ITaskTagEvent {
    }
}
