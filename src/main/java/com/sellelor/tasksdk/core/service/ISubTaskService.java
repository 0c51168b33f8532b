/*
 * Declares subtask operations: listing by parent task, creation, whole or per-field updates,
 * completion with undo, and deletion.
 */
package com.sellelor.tasksdk.core.service;

import com.sellelor.tasksdk.core.entity.SubTask;

public interface ISubTaskService {

    /**
     * Lists subtasks by the parent task's uid.
     */
    int querySubTaskList(String taskUid);

    int createSubTask(SubTask subTask);

    int updateSubTask(SubTask subTask);

    int updateSubTaskName(String subTaskUid, String name);

    int updateSubTaskExecutor(String subTaskUid, long executorId);

    int updateSubTaskDeadline(String subTaskUid, long deadline);

    int completeSubTask(String subTaskUid);

    int undoCompleteSubTask(String subTaskUid);

    int deleteSubTask(String subTaskUid);

}
