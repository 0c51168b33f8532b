/*
 * Declares single-task operations, namely detail lookup, field updates and creation, including
 * creation from a source task or source record. It also covers paired state changes with their
 * undo calls, moves and copies between manifests, and batch forms that take arrays of task uids.
 */
package com.sellelor.tasksdk.core.service;

import com.sellelor.tasksdk.core.entity.Task;

public interface ITaskService {
    /**
     * 查询任务详情
     */
    int getTaskInfo(String taskUid);

    /**
     * 更新任务是否重要
     */
    int updateStar(String taskUid, boolean isStar);

    /**
     * 更新执行者
     */
    int updateExecutor(String taskUid, long executorId);

    /**
     * 修改截止日期
     */
    int updateDeadline(String taskUid, long dueTime);

    /**
     * 创建任务
     */
    int createTask(Task newTask);

    /**标签管理*/
    int queryTagList(String taskList, int offset, int count);

    /**分享任务为新任务*/
    int createTaskWithSourceTask(Task newTask, String originUid);

    /**创建具有来源的任务（聊天消息生成的任务、自定义国际化任务）*/
    int createTaskWithSource(Task newTask, long sourceType, long sourceId);

    /**任务详情*/
    int updateTaskName(String taskUid, String taskName);

    /**
     * Each state change from here down has its own undo call next to it.
     */
    int updateTaskDesc(String taskUid, String taskDesc);

    int undoDeleteTask(String taskUid);

    int deleteTask(String taskUid);

    int undoArchiveTask(String taskUid);

    int archiveTask(String taskUid);

    int undoCompleteTask(String taskUid);

    int completeTask(String taskUid);

    /**改变任务所属清单*/
    int moveToMf(String taskUid, String toMfUid);

    /**复制任务到目标清单*/
    int batchCopyToMf(String[] taskIds, String toMfUid, boolean moveOrder, boolean fromSecrecyList);

    /**
     * Unlike batchCopyToMf, this copy takes flags for whether the deadline and the executor are
     * set.
     */
    int subtaskCopyToMf(String[] taskIds, String toMfUid, boolean isDeadlineSet, boolean isExecutorSet);

    int updateOrderNum(String taskUid, long orderNum);

    /**
     * The batch forms apply one operation to every uid in the array.
     */
    int batchCompleteTask(String[] taskUids);

    int batchArchiveTask(String[] taskUids);

    int batchTagTask(String[] taskUids, String orgTag);

    int batchMoveToMf(String[] usdMoveTaskIds, String toMfUid);

}
