/*
 * Declares task-relevance listeners for create, delete, query and info, each taking a requestId
 * and a typed ReturnData. ITaskRelevanceEvent extends all four.
 */
package com.sellelor.tasksdk.core.event;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.TaskRelevance;
import com.sellelor.tasksdk.core.entity.TaskRelevanceInfoEntity;

import java.util.List;

public class TaskRelevanceEvent {
    public interface ITaskRelevanceCreateEvent {
        public void onTaskRelevanceCreate(int requestId, ReturnData<TaskRelevance> result);
    }

    public interface ITaskRelevanceDeleteEvent {
        /**
         * As in the other modules, delete reports a String rather than the removed entity.
         */
        public void onTaskRelevanceDelete(int requestId, ReturnData<String> result);
    }

    public interface ITaskRelevanceQueryEvent {
        public void onTaskRelevanceQuery(int requestId, ReturnData<List<TaskRelevance>> result);
    }

    public interface ITaskRelevanceInfoEvent {
        /**
         * Info returns a TaskRelevanceInfoEntity, a different type from the TaskRelevance that
         * create and query deliver.
         */
        public void onTaskRelevanceInfo(int requestId, ReturnData<TaskRelevanceInfoEntity> result);
    }

    public interface ITaskRelevanceEvent extends ITaskRelevanceCreateEvent, ITaskRelevanceDeleteEvent, ITaskRelevanceQueryEvent, ITaskRelevanceInfoEvent{
    }
}
