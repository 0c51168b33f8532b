/*
 * Activity that lists tasks whose deadlines fall between two times from the intent, grouped under
 * Category headers in the adapter's flat list. initData reads extra_start_time and extra_end_time,
 * shows the range and asks for the first page. onTimeTaskListLoad appends each page, and
 * onLoadMore asks for the next page using the uid of the task at the given position. The isSync
 * flag marks a full refresh, so the next successful load clears the adapter first. Update,
 * archive, undo and manifest callbacks either edit Task and Category objects in place or call
 * refreshData. reorderTasksAt then rebuilds the groups, sorting each one with
 * MFTimeTaskComparator.
 */
package com.sellelor.tasksdk.ui.time;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.CopyOperateReturnValue;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.Tag;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.comparator.MFTimeTaskComparator;
import com.sellelor.tasksdk.core.event.ManifestEvent;
import com.sellelor.tasksdk.core.event.TaskListEvent;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.tasksdk.ui.tasklist.BaseTaskListActivity;
import com.sellelor.tasksdk.util.SnackBarUtil;
import com.sellelor.tasksdk.util.TaskUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 时限任务列表界面
 */
public class TaskTimeListActivity extends BaseTaskListActivity implements ManifestEvent.IManifestDeleteEvent,
    ManifestEvent.IManifestLoadEvent, ManifestEvent.IManifestMemEvent, TaskListEvent.ITaskListByTimeEvent {
  private TextView tvTime;
  private MFTimeTaskComparator comparator;
  /**
   * Holds the call id returned by undoArchiveTask; onTaskUndoArchive ignores results carrying any
   * other call id.
   */
  private int pendingOperationCount;
  /**
   * Last task found by an update or undo-complete callback; those callbacks share it.
   */
  private Task task;
  /**
   * Blocks a second page request until onTimeTaskListLoad runs.
   */
  private boolean isLoadingMore;
  /**
   * True between refreshData and the next load result; that result clears the adapter before
   * adding.
   */
  private boolean isSync;
  /**
   * Range bounds from the intent, 0 if missing. They are used for every query and for the
   * inclusive deadline check in onTaskUpdate.
   */
  private long startTime;
  private long endTime;

  @Override protected void onCreate(Bundle paramBundle) {
    // Set before super.onCreate, so the mode is already in place during the base class's setup.
    setItemLayoutMode(1);
    super.onCreate(paramBundle);

    // initView must come first, because initData writes to tvTime, which initView looks up.
    initView();
    initData();
  }

  private void initView() {
    titleText.setText(R.string.ts_task_list_time_title);

    tvTime = (TextView) findViewById(R.id.tv_time);
    tvTime.setVisibility(View.VISIBLE);

    globalAddButton.setVisibility(View.GONE);
    // Returns true for every menu item, so each click counts as handled here.
    toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
      @Override public boolean onMenuItemClick(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.ts_tasklist_add_to_mf_title) {
        }
        return true;
      }
    });
  }

  @Override public boolean onPrepareOptionsMenu(Menu menu) {
    // This screen has no more, cancel-edit or sort actions, so those menu items are hidden.
    menu.findItem(R.id.ts_tasklist_more_icon).setVisible(false);
    menu.findItem(R.id.ts_tasklist_cancel_edit_btn).setVisible(false);
    menu.findItem(R.id.ts_tasklist_sort_icon).setVisible(false);
    return true;
  }

  private void initData() {
    comparator = new MFTimeTaskComparator();
    startTime = getIntent().getLongExtra("extra_start_time", 0);
    endTime = getIntent().getLongExtra("extra_end_time", 0);
    String dateFormatStr = getString(R.string.ts_time_date_select_pattern);
    String startTimeStr = DateUtil.formatDate(startTime, dateFormatStr);
    String endTimeStr = DateUtil.formatDate(endTime, dateFormatStr);
    String timeStr = getString(R.string.ts_time_start_end_text, startTimeStr, endTimeStr);
    tvTime.setText(timeStr);
    setLoadingMore(false);
    taskListAdapter.setShowCategoryLine(false);

    // The final null asks for the first page; onLoadMore passes a task uid in this slot instead.
    ServiceFactory.instance().getTaskListService()
        .queryTaskListByTime(startTime, endTime, 20, 0L, 2, null);
  }

  @Override public void refreshData() {
    // Only the flag changes the load path; the query is the same one initData sends.
    isSync = true;
    ServiceFactory.instance().getTaskListService()
        .queryTaskListByTime(startTime, endTime, 20, 0L, 2, null);
  }

  @Override public void onListItemClick(View view, int pos) {
    // Only Task rows open the detail screen; Category header rows are ignored.
    Object item = taskListAdapter.getItem(pos);
    if (item instanceof Task) {
      Intent startIntent = new Intent(this, TaskContentActivity.class);
      startIntent.putExtra("extra_task_uid", ((Task) item).uid);
      startActivity(startIntent);
    }
  }

  @Override public Manifest getManifest() {
    return null;
  }

  @Override public boolean isSupportDrag(int pos) {
    return false;
  }

  @Override public void onDragViewStart() {

  }

  @Override public void onDragViewStart(int pos) {

  }

  @Override public void onDragViewDown(int fromPos, int toPos) {

  }

  @Override public void onDragViewMoving(int fromPos, int toPos) {

  }

  @Override public void onDragViewEnd(int fromPos, int toPos) {

  }

  @Override public boolean canDragTo(int pos, int lastPos, int currentPos) {
    return false;
  }

  @Override public void onTimeTaskListLoad(int callId, ReturnData<Map<Category, List<Task>>> result) {
    LogUtil.i(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
    // Both flags are reset even on failure, so a later scroll can retry.
    isLoadingMore = false;
    hideLoadingFooter();
    if (result.isOK()) {
      if (isSync) {
        taskListAdapter.clear();
        isSync = false;
      }
      // Pages are appended and then the whole list is re-sorted, so the order within each category
      // does not depend on page boundaries.
      taskListAdapter.add(result.getData());
      // 重新排序
      reorderTasksAt(0, sortType);
    } else {
      isSync = false;
      LogUtil.e(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
    }
  }

  @Override protected void onLoadMore(int pos) {
    // Ignored while a page request is in flight.
    if (isLoadingMore) {
      return;
    }
    Object item = taskListAdapter.getItem(pos);
    // A Category at the position gives no cursor, so the footer is hidden and nothing is
    // requested.
    if (item instanceof Task) {
      Task temp = (Task) item;
      ServiceFactory.instance().getTaskListService().
          queryTaskListByTime(startTime, endTime, 20,
              0L, 2, temp.uid);
      isLoadingMore = true;
    } else {
      hideLoadingFooter();
    }
  }

  @Override public void onTaskCreate(int callId, ReturnData<Task> result) {
    // 时限任务列表页面，不需要处理

  }

  @Override public void onTaskUpdate(int callId, ReturnData<UpdateReturnValue> result) {
    // The base class handles the update first; this screen then patches its cached Task.
    super.onTaskUpdate(callId, result);
    LogUtil.i(logTag, "callId = %d, result = %s", callId, result);
    UpdateReturnValue rv = result.getData();
    if (result.isOK()) {
      task = taskListAdapter.getTaskByUid(rv.uid);
      if (task == null) {
        return;
      }
      switch (rv.action) {
        case Constants.DATA_ACTION_UP_DEADLINE:
          // Bounds are inclusive. With start 100 and end 200, a new deadline of 150 keeps the task
          // and re-sorts, while 250 removes it.
          task.deadline = (long) rv.value;

          if (startTime <= task.deadline && task.deadline <= endTime) {
            taskListAdapter.notifyDataSetChanged();
            // 重新排序
            reorderTasksAt(0, sortType);
          } else {
            removeTask(task.uid);
          }
          break;

        case Constants.DATA_ACTION_UP_STAR:
          task.isStar = (boolean) rv.value;
          taskListAdapter.notifyDataSetChanged();
          break;
        case Constants.DATA_ACTION_UP_COMPLETE:
          task.isComplete = (boolean) rv.value;
          // Records the current user and the result's timestamp as the completion data shown in
          // the row's subtitle.
          task.completeUserId = CacheManager.instance().getUserId();
          task.completeTime = result.getTimestamp();
          taskListAdapter.notifyDataSetChanged();
          reorderTasksAt(0, sortType);
          // Copied to a final local because the shared task field may point to another task before
          // undo is tapped.
          final String completedTaskUid = task.uid;
          // The undo bar appears only when callId equals completeCallId, so other completion
          // updates stay silent.
          if (completeCallId == callId) {
            SnackBarUtil.showCompleteSnackBar(this, getString(R.string.ts_task_detail_complete_task_hint),
                getString(R.string.ts_common_action_undo_title), new View.OnClickListener() {
                  @Override public void onClick(View v) {
                    ServiceFactory.instance().getTaskService().undoCompleteTask(completedTaskUid);
                  }
                });
          }
          break;
        case Constants.DATA_ACTION_UP_IS_EXIST_ATTACH:
          task.isExistAttach = (boolean) rv.value;
          taskListAdapter.notifyDataSetChanged();
          break;
        case Constants.DATA_ACTION_UP_IS_EXIST_COMMENT:
          task.isExistComment = (boolean) rv.value;
          taskListAdapter.notifyDataSetChanged();
          break;

        case Constants.DATA_ACTION_UP_NAME:
          task.taskName = (String) rv.value;
          taskListAdapter.notifyDataSetChanged();
          break;
        case Constants.DATA_ACTION_UP_PARENT:
          // A parent change may move the task between groups, so the whole list is reloaded.
          refreshData();
          break;
        default:
          break;
      }
    } else {
      LogUtil.e(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
    }
  }

  @Override public void onTaskUndoComplete(int callId, ReturnData<Task> result) {
    if (result.isOK()) {
      task = taskListAdapter.getTaskByUid(result.getData().uid);
      if (task == null) {
        return;
      }
      // Only the flag is copied back; completeTime and completeUserId keep their earlier values.
      task.isComplete = result.getData().isComplete;
      taskListAdapter.notifyDataSetChanged();
      reorderTasksAt(0, sortType);
    } else {
      LogUtil.e(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
    }
  }

  @Override public void onTaskInfo(int callId, ReturnData<Task> result) {
    // 时限任务列表页面，不需要处理
  }

  /**
   * Removes a task from the flat list, and also removes its Category header when it was that
   * header's only task. This is the case when the next item is a Category or the task is last. For
   * example, removing T1 from [C1, T1, C2, T2] first removes C1 at index 0, then T1 by object,
   * because its index has shifted. Returns the removed task, or null if the uid is absent.
   */
  private Task removeTask(String taskUid) {
    int index = taskListAdapter.getIndexByUid(taskUid);
    if (index != -1) {
      Task task = ((Task) taskListAdapter.getItem(index));
      if (taskListAdapter.getItem(index - 1) instanceof Category) {
        if (taskListAdapter.getCount() - 1 != index) { // 不是最后一个
          if (taskListAdapter.getItem(index + 1) instanceof Category) {
            taskListAdapter.getData().remove(index - 1);
          }
        } else {
          taskListAdapter.getData().remove(index - 1);
        }
      }
      taskListAdapter.getData().remove(task);
      taskListAdapter.notifyDataSetChanged();
      return task;
    }
    return null;
  }

  @Override public void onTaskArchive(int callId, ReturnData<String> result) {
    LogUtil.i(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
    if (result.isOK()) {
      final Task removedTask = removeTask(result.getData());
      if (removedTask == null) {
        return;
      }

      // Offers undo only for the archive call made from this screen; the undo stores its call id
      // for onTaskUndoArchive to match.
      if (callId == archiveCallId) {
        SnackBarUtil.showDelSnackBar(this, getString(R.string.ts_task_detail_delete_a_task_hint), getString(R.string.ts_common_action_undo_title),
            new View.OnClickListener() {
              @Override public void onClick(View view) {
                pendingOperationCount = ServiceFactory.instance().getTaskService().undoArchiveTask(removedTask.uid);
              }
            });
      }
    } else {
      LogUtil.e(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
    }
  }

  @Override public void onTaskUndoArchive(int callId, ReturnData<Task> result) {
    LogUtil.i(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
    // Results from other undo calls are dropped here.
    if (callId != pendingOperationCount) {
      return;
    }
    if (result.isOK()) {
      Task task = result.getData();
      Category category = TaskUtil.getTaskCategory(task);
      if (task == null) {
        return;
      }
      // Re-added under the category TaskUtil derives for it, then re-sorted into place.
      taskListAdapter.add(category, task);
      reorderTasksAt(0, sortType);
    } else {
      LogUtil.e(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
    }
  }

  @Override public void onManifestDelete(int callId, ReturnData<String> result) {
    LogUtil.i(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
    if (result.isOK()) {
      // A deleted manifest can drop a whole category, so the list is reloaded.
      refreshData();
    } else {
      LogUtil.e(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
    }
  }

  @Override public void onManifestLoad(int callId, ReturnData<Manifest> result) {
    LogUtil.i(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
    if (result.isOK()) {
      // Renames the matching Category header; a manifest with no header in this list is ignored.
      Category category = taskListAdapter.getCategoryByUid(result.getData().uid);
      if (category == null) {
        return;
      }
      category.catTitle = result.getData().mfName;
      taskListAdapter.notifyDataSetChanged();
    } else {
      LogUtil.e(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
    }
  }

  @Override public void onTagQueryResult(int callId, ReturnData<List<Tag>> result) {

  }

  /**
   * groupBy and orderBy are not used. The flat list is split into groups, each Category starting a
   * new task list, so the list must begin with a Category. For example, [C1, T3, T1, C2, T2]
   * becomes {C1: [T3, T1], C2: [T2]}. Each group is sorted with the comparator, and the adapter is
   * refilled from the map.
   */
  @Override protected void reorderTasksAt(int groupBy, int orderBy) {
    //时限任务列表页面，不需要思考排序方式
    if (taskListAdapter.getData().isEmpty()) {
      return;
    }
    List<Task> tasks = null;
    Map<Category, List<Task>> map = new HashMap<Category, List<Task>>();
    for (int i = 0; i < taskListAdapter.getData().size(); i++) {
      Object object = taskListAdapter.getData().get(i);
      if (object instanceof Category) {
        tasks = new ArrayList<Task>(3);
        map.put((Category) object, tasks);
      } else {
        tasks.add((Task) taskListAdapter.getData().get(i));
      }
    }

    //对每个category进行排序
    for (Category item : map.keySet()) {
      List<Task> object = map.get(item);
      Collections.sort(object, comparator);
    }

    taskListAdapter.clear();
    taskListAdapter.add(map);
  }

  @Override public void onMfMemAdd(int callId, ReturnData<UpdateReturnValue<long[]>> result) {

  }

  /**
   * Membership changes can add or remove visible tasks, so the list is reloaded.
   */
  @Override public void onMfMemDel(int callId, ReturnData<MfMemRelation> result) {
    LogUtil.i(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
    if (result.isOK()) {
      refreshData();
    } else {
      LogUtil.e(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
    }
  }

  @Override public void onMfMemQuit(int callId, ReturnData<MfMemRelation> result) {
    LogUtil.i(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
    if (result.isOK()) {
      refreshData();
    } else {
      LogUtil.e(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
    }
  }

  /**
   * After a sync from the server, the list is reloaded.
   */
  @Override public void onSyncDown(int callId, ReturnData<Integer> result) {
    LogUtil.i(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
    if (result.isOK()) {
      refreshData();
    } else {
      LogUtil.e(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
    }
  }

  @Override
  public void onTaskCopyOperate(int callId, ReturnData<CopyOperateReturnValue> result) {
    super.onTaskCopyOperate(callId, result);
    if (result.isOK()){
      CopyOperateReturnValue rv = result.getData();
      // Only creation results reload the list; other copy actions are left to the base class.
      if (rv.action == Constants.DATA_ACTION_CREATE){
        refreshData();
      }
    }
  }
}
