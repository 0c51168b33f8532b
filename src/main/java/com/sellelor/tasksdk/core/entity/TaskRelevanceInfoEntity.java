/*
 * Read-only bundle for one link or unlink request of a subtask to a main task, with the main
 * task's manifest and whether the user may perform it; values are set only by the constructor,
 * whose isAllow argument comes before isTaskRelevance.
 */
package com.sellelor.tasksdk.core.entity;

/**
 * 子任务和任务关联关系信息
 */

public class TaskRelevanceInfoEntity {

  private Task task;// 主任务
  private Manifest manifest;// 主任务所在清单
  private SubTask subTask;// 要关联或解除关联的子任务
  private boolean isTaskRelevance;// true表示任务关联，false表示任务取消关联
  private boolean isAllow;// true表示用户有操作权限，false表示用户无操作权限

  public TaskRelevanceInfoEntity(Task task, Manifest manifest, SubTask subTask, boolean isAllow, boolean isTaskRelevance) {
    this.task = task;
    this.manifest = manifest;
    this.subTask = subTask;
    this.isAllow = isAllow;
    this.isTaskRelevance = isTaskRelevance;
  }

  public Task getTask() {
    return task;
  }

  public Manifest getManifest() {
    return manifest;
  }

  public SubTask getSubTask() {
    return subTask;
  }

  public boolean isTaskRelevance() {
    return isTaskRelevance;
  }

  public boolean isAllow() {
    return isAllow;
  }
}
