/*
 * Declares query, creation and deletion of links between tasks, plus detail lookups keyed by the
 * linked or originating task.
 */
package com.sellelor.tasksdk.core.service;

import com.sellelor.tasksdk.core.entity.TaskRelevance;

public interface ITaskRelevanceService {

    int queryTaskRelevance(String taskUid);

    int createTaskRelevance(TaskRelevance taskRelevance);

    int deleteTaskRelevance(String unionTask);

    int getTaskRelevanceInfo(String unionTask);

    int getSubtaskRelevanceInfo(String originTask);

}
