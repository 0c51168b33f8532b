/*
 * Shows one contact's tasks: open tasks are queried at startup, and completed tasks load on demand
 * under a toggleable "done" category row, then page ten at a time as the list scrolls. Results
 * arrive asynchronously through the event callbacks, and each handler changes the MemTaskDataStore
 * and then pushes its flattened list into the adapter. The isCompleteTaskLoading and isLoadingMore
 * flags carry state from a completed-list request to its callback, deciding whether the result
 * replaces or extends what is shown. Task, manifest, member and sync events either patch a shown
 * task in place or call refreshData to query everything again.
 */
package com.sellelor.tasksdk.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.ToastUtil;
import com.sellelor.base.widget.BottomMenu;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.CopyOperateReturnValue;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.Tag;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.event.ManifestEvent;
import com.sellelor.tasksdk.core.event.MemberEvent;
import com.sellelor.tasksdk.core.event.TaskListEvent;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.tasksdk.ui.tasklist.BaseTaskListActivity;
import com.sellelor.tasksdk.util.SnackBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskMemListActivity extends BaseTaskListActivity implements
                                                              ManifestEvent.IManifestDeleteEvent,
                                                              ManifestEvent.IManifestMemEvent,
                                                              MemberEvent.IMemTopEvent,
                                                              TaskListEvent.IContactListEvent {

  /**
   * Call id of the most recent pin or unpin request made from the menu; the top-member callbacks
   * compare against it so that only this screen's own requests produce toasts.
   */
  private int memTopCallId;

  private Member member;

  /**
   * Holds the open and completed sections; every list change goes through it and then through
   * taskListAdapter.setData(dataStore.getDataList()).
   */
  private MemTaskDataStore dataStore;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Called ahead of super.onCreate, so the mode is already set while the base class runs its own
    // creation.
    setItemLayoutMode(1);
    super.onCreate(savedInstanceState);

    // This screen never creates tasks, and onTaskCreate below is empty.
    globalAddButton.setVisibility(View.GONE);
    initData();
    // Registered here and unregistered in onDestroy, so the top-member callbacks only reach a live
    // activity.
    ServiceFactory.instance().getMemberListener().registerEvent(this);
  }

  /**
   * True from a completed-list request until onContactCompleteTaskListLoad runs; taps on the done
   * row are ignored meanwhile.
   */
  private boolean isCompleteTaskLoading;

  /**
   * Tells the completed-list callback whether to append (scroll paging) or replace (first page
   * from a tap or refresh).
   */
  private boolean isLoadingMore;

  private void initData() {
    // A single instance with id "0"; onListItemClick recognises it by reference, not by value.
    doneCategory = new Category(String.valueOf(0), getString(R.string.ts_task_list_toto_done_msg),
                                Category.CATEGORY_TYPE_COMPLETE_LIST, true);
    dataStore = new MemTaskDataStore(doneCategory);
    // The extra is required, because every later method dereferences member.
    member = getIntent().getParcelableExtra("extra_member");
    if (CacheManager.instance().getUserId() == member.userId) {
      titleText.setText(R.string.ts_mf_assign_me_name);
    }else {
      titleText.setText(getString(R.string.ts_mem_task_list_title, member.userName));
    }

    setLoadingMore(false);
    // A one-element array asks only for this contact's pin state; the answer arrives in
    // onMemTopLoad.
    ServiceFactory.instance().getMemberService().loadMemberTop(new long[]{member.userId});
    // Only open tasks are requested here; the completed section stays collapsed until the done row
    // is tapped.
    ServiceFactory.instance().getTaskListService()
        .queryContacterTaskList(member.userId, 0, 0, 0, 0);
  }

  @Override
  protected void showMoreMenu() {
    // The menu has one entry whose label reflects the current isTop, so position 0 means "toggle".
    List<String> menuItems = new ArrayList<>(1);
    if (member.isTop) {
      menuItems.add(getString(R.string.ts_task_list_undo_top_mem));
    } else {
      menuItems.add(getString(R.string.ts_task_list_top_mem));
    }
    BottomMenu bottomMenu = new BottomMenu(activityContext, menuItems,
        new BottomMenu.OnMenuItemClickListener() {
          @Override
          public void onMenuItemClick(View menuView, int position, String value) {
            if (position == 0) {
              if (member.isTop) {
                // isTop itself is not flipped here; onMemTopDel and onMemTopAdd update it when the
                // server answers.
                memTopCallId = ServiceFactory.instance().getMemberService().delMemberTop(member.userId);
              } else {
                memTopCallId = ServiceFactory.instance().getMemberService().addMemberTop(member.userId);
              }
            }
          }
        });
    bottomMenu.show();
  }

  @Override
  public void onListItemClick(View view, int position) {
    Object object = taskListAdapter.getItem(position);
    if (object instanceof Category) {
      Category category = (Category) object;
      if (category == doneCategory) {
        // Ignoring taps while a request is pending stops a second response from being applied on
        // top of the first.
        if(isCompleteTaskLoading) {
          return;
        }
        // Collapsing is purely local: completed tasks are dropped from the store, paging is
        // disabled and no request is made.
        if (completeCategoryVisible) {
          setCanLoadMore(false);
          completeCategoryVisible = false;
          doneCategory.catTitle = getString(R.string.ts_task_list_toto_done_msg);
          dataStore.clearCompleteData();
          taskListAdapter.setData(dataStore.getDataList());
        } else {
          isCompleteTaskLoading = true;
          // A first page with no cursor (time 0, uid null) and a page size of 10; isLoadingMore
          // false makes the callback replace the completed data.
          isLoadingMore = false;
          ServiceFactory.instance().getTaskListService()
              .queryContacterCompleteList(member.userId, 0, 0, 10, null);
        }
      }
    } else if (object instanceof Task) {
      Intent intent = new Intent(this, TaskContentActivity.class);
      intent.putExtra("extra_task_uid", ((Task) object).uid);
      startActivity(intent);
    }
  }

  @Override
  protected void onLoadMore(int lastVisibleItemPosition) {
    // The last visible row is the paging cursor; its completeTime and uid are sent so the next ten
    // completed tasks follow it.
    Object object = taskListAdapter.getItem(lastVisibleItemPosition);
    if (object instanceof Task) {
      Task lastTask = (Task) object;
      isCompleteTaskLoading = true;
      isLoadingMore = true;
      ServiceFactory.instance().getTaskListService()
          .queryContacterCompleteList(member.userId, 0, lastTask.completeTime, 10, lastTask.uid);
    } else {
      // When the last visible row is not a task, for example the done category itself, there is
      // nothing to page after, so only the footer is hidden.
      hideLoadingFooter();
    }
  }

  @Override
  public void onContactTaskListLoad(int callId, final ReturnData<Map<Category, List<Task>>> returnData) {
    LogUtil.i(logTag, "callId = %d, result = %s", callId, returnData);
    if (returnData.isOK()) {
      dataStore.refreshUnCompleteData(returnData.getData());
      doneCategory.catTitle = getString(R.string.ts_task_list_toto_done_msg);
      taskListAdapter.setData(dataStore.getDataList());
    } else {
      // An empty local result is treated as "no open tasks" rather than a failure: the open
      // sections are cleared to an empty map and the list redrawn.
      if(returnData.getCode() == ErrCode.CODE_LOCAL_DATA_EMPTY) {//该联系人没有任务
        ToastUtil.showToast(TaskMemListActivity.this, getString(R.string.ts_task_list_toto_no_error));
        doneCategory.catTitle = getString(R.string.ts_task_list_toto_done_msg);
        dataStore.refreshUnCompleteData(new HashMap<Category, List<Task>>(0));
        taskListAdapter.setData(dataStore.getDataList());
      }else {
        ToastUtil.showToast(TaskMemListActivity.this, getString(R.string.ts_common_query_fail_msg));
        LogUtil.e(logTag, "failed, callId = %d, errorCode: %d", callId, returnData.getCode());
      }
    }
  }

  @Override
  public void onContactCompleteTaskListLoad(int callId,
                                            final ReturnData<Map<Category, List<Task>>> returnData) {
    LogUtil.i(logTag, "callId = %d, result = %s", callId, returnData);
    // Cleared before the result is checked, so a failed request also lets the done row be tapped
    // again.
    isCompleteTaskLoading = false;
    if (returnData.isOK()) {
      setCanLoadMore(true);
      completeCategoryVisible = true;
      // Example: tapping the done row sends isLoadingMore false, so the first ten tasks replace
      // the section and the title switches to the hide text; a later scroll sends true, so the
      // next ten are appended and the title is kept.
      if (isLoadingMore) {
        hideLoadingFooter();
        dataStore.addCompleteData(returnData.getData());
      } else {
        dataStore.refreshCompleteData(returnData.getData());
        doneCategory.catTitle = getString(R.string.ts_task_list_toto_done_hide_msg);
      }
      taskListAdapter.setData(dataStore.getDataList());
    } else {
      if(returnData.getCode() == ErrCode.CODE_LOCAL_DATA_EMPTY) {//该联系人没有已完成任务
        ToastUtil.showToast(TaskMemListActivity.this, getString(R.string.ts_task_list_toto_no_complete_error));
      }else {
        ToastUtil.showToast(TaskMemListActivity.this, getString(R.string.ts_common_query_fail_msg));
      }
      // On failure completeCategoryVisible and canLoadMore keep their previous values.
      hideLoadingFooter();
    }
  }

  @Override
  public void onTaskUpdate(int callId, ReturnData<UpdateReturnValue> returnData) {
    LogUtil.i(logTag, "callId = %d, result = %s", callId, returnData);
    if (!returnData.isOK()) {
      LogUtil.e(logTag, "failed, callId = %d, errorCode: %d", callId, returnData.getCode());
      return;
    }
    UpdateReturnValue info = returnData.getData();
    Task task = taskListAdapter.getTaskByUid(info.uid);
    // A task not on screen matters only if it was reassigned; when its new executor is this
    // contact, a refresh brings it in.
    if (task == null) {
      LogUtil.w(logTag, "onTaskUpdate->not found task by uid: %s", info.uid);
      if (info.action == Constants.DATA_ACTION_UP_EXECUTOR) {
        long memberId = (long) info.value;
        if (member.userId != memberId) {
          return;
        }
        refreshData();
      }
      return;
    }
    switch (info.action) {
      // Unlike the field edits below, which only notify the adapter, this goes through the store
      // and rebuilds the adapter list.
      case Constants.DATA_ACTION_UP_DEADLINE://修改到期时间后，确保更新data set
        task.deadline = (Long) info.value;
        dataStore.updateTask(task, task.isComplete);
        taskListAdapter.setData(dataStore.getDataList());
        break;
      case Constants.DATA_ACTION_UP_NAME:
        task.taskName = (String) info.value;
        taskListAdapter.notifyDataSetChanged();
        break;
      case Constants.DATA_ACTION_UP_COMPLETE:
        // The completion is applied locally with the current user and the server timestamp;
        // removeTask with false takes it out of the open section.
        task.isComplete = true;
        task.completeUserId = CacheManager.instance().getUserId();
        task.completeTime = returnData.getTimestamp();
        dataStore.removeTask(task, !task.isComplete);
        // If the completed section is collapsed, the task is not added; it appears when that
        // section is next loaded.
        if (completeCategoryVisible) {
          dataStore.addTask(task, task.isComplete);
        }
        taskListAdapter.setData(dataStore.getDataList());
        break;
      case Constants.DATA_ACTION_UP_STAR:
        task.isStar = (Boolean) info.value;
        taskListAdapter.notifyDataSetChanged();
        break;
      case Constants.DATA_ACTION_UP_EXECUTOR:
        // A new executor may mean the task no longer belongs to this contact, so the whole list is
        // queried again.
        refreshData();
        break;
      case Constants.DATA_ACTION_UP_IS_EXIST_COMMENT:
        task.isExistComment = (Boolean) info.value;
        taskListAdapter.notifyDataSetChanged();
        break;
      case Constants.DATA_ACTION_UP_IS_EXIST_ATTACH:
        task.isExistAttach = (Boolean) info.value;
        taskListAdapter.notifyDataSetChanged();
        break;
      case Constants.DATA_ACTION_UP_COMPLETE_PERCENT:
        task.completePercent = (Integer) info.value;
        taskListAdapter.notifyDataSetChanged();
        break;
      case Constants.DATA_ACTION_UP_PARENT:
        refreshData();
        break;
    }
  }

  @Override
  public void onTaskUndoComplete(int callId, ReturnData<Task> returnData) {
    LogUtil.d(logTag, "callId = %d, result = %s", callId, returnData);
    if (!returnData.isOK()) {
      LogUtil.e(logTag, "failed, callId = %d, errorCode: %d", callId, returnData.getCode());
      return;
    }
    Task task = returnData.getData();
    // Only a task already shown is moved; the returned task is removed from the section opposite
    // its current state and added under that state.
    Task curTask = taskListAdapter.getTaskByUid(task.uid);
    if (curTask == null) {
      return;
    }
    dataStore.removeTask(task, !task.isComplete);
    dataStore.addTask(task, task.isComplete);
    taskListAdapter.setData(dataStore.getDataList());
  }

  @Override
  public void onTaskArchive(int callId, final ReturnData<String> returnData) {
    LogUtil.i(logTag, "callId = %d, errorCode: %d", callId, returnData.getCode());
    if (!returnData.isOK()) {
      LogUtil.e(logTag, "failed, callId = %d, errorCode: %d", callId, returnData.getCode());
      return;
    }
    String taskUid = returnData.getData();
    Task task = taskListAdapter.getTaskByUid(taskUid);
    if (task == null) {
      LogUtil.w(logTag, "onTaskArchive->not found task by uid: %s", returnData.getData());
      return;
    }
    // The task is removed from the section that matches its completion state.
    dataStore.removeTask(task, task.isComplete);
    taskListAdapter.setData(dataStore.getDataList());
    // archiveCallId comes from the base class; only an archive started from this screen offers the
    // undo snackbar, whose action reaches onTaskUndoArchive.
    if(callId == archiveCallId) {
      SnackBarUtil.showDelSnackBar(this, getString(R.string.ts_task_detail_delete_a_task_hint),
              getString(R.string.ts_common_action_undo_title), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  ServiceFactory.instance().getTaskService().undoArchiveTask(taskUid);
                }
              });
    }
  }

  @Override
  public void onTaskUndoArchive(int callId, ReturnData<Task> returnData) {
    LogUtil.i(logTag, "callId = %d, errorCode: %d", callId, returnData.getCode());
    if (!returnData.isOK()) {
      LogUtil.e(logTag, "failed, callId = %d, errorCode: %d", callId, returnData.getCode());
      return;
    }
    Task task = returnData.getData();
    // Any copy in the opposite section is removed first, so the task is never listed twice.
    dataStore.removeTask(task, !task.isComplete);
    // Open tasks are always restored; completed ones only when the completed section is expanded.
    if (!task.isComplete || completeCategoryVisible) {
      dataStore.addTask(task, task.isComplete);
    } else {
      LogUtil.i(logTag,
          "onTaskUndoArchive->hasLoadCompleteTask is false, can't show complete task: %s", task);
    }
    taskListAdapter.setData(dataStore.getDataList());
  }

  @Override
  public void onMfMemAdd(int callId, ReturnData<UpdateReturnValue<long[]>> returnData) {
    //No Implementation
  }

  @Override
  public void onMfMemDel(int callId, ReturnData<MfMemRelation> returnData) {
    LogUtil.i(logTag, "callId = %d, result = %s", callId, returnData);
    if (!returnData.isOK()) {
      LogUtil.e(logTag, "failed callId = %d, result = %s", callId, returnData);
    } else {
      MfMemRelation relation = returnData.getData();
      if (relation == null) {
        return;
      }
      // Only a change to this contact's membership can alter which tasks are listed, so other
      // members are ignored.
      if(member.userId == relation.memberId) {
        refreshData();
      }
    }
  }

  @Override
  public void onMfMemQuit(int callId, ReturnData<MfMemRelation> returnData) {
    LogUtil.i(logTag, "callId = %d, result = %s", callId, returnData);
    if (!returnData.isOK()) {
      LogUtil.e(logTag, "failed callId = %d, result = %s", callId, returnData);
    } else {
      MfMemRelation relation = returnData.getData();
      if (relation == null) {
        return;
      }
      if(member.userId == relation.memberId) {
        refreshData();
      }
    }
  }

  @Override
  public void onManifestDelete(int callId, final ReturnData<String> returnData) {
    LogUtil.i(logTag, "callId = %d, result = %s", callId, returnData);
    if (!returnData.isOK()) {
      LogUtil.e(logTag, "failed callId = %d, result = %s", callId, returnData);
    } else {
      // The scan stops at the first shown task from the deleted manifest, so refreshData runs at
      // most once per event.
      for (int i = 0; i < taskListAdapter.getCount(); i++) {
        Object object = taskListAdapter.getItem(i);
        if (object instanceof Task) {
          Task task = (Task) object;
          if (task.mfId.equals(returnData.getData())) {
            refreshData();
            break;
          }
        }
      }
    }
  }

  @Override
  public void onMemTopAdd(int callId, ReturnData<Long> returnData) {
    LogUtil.i(logTag, "callId = %d, result = %s", callId, returnData);
    if (!returnData.isOK()) {
      LogUtil.e(logTag, "failed callId = %d, result = %s", callId, returnData);
      // Failures from pin requests made elsewhere are logged but shown to the user only when the
      // request came from this screen.
      if(callId != memTopCallId) {
        return;
      }
      ToastUtil.showToast(activityContext, getString(R.string.ts_task_list_top_mem_fail));
    } else {
      long memberId = returnData.getData();
      // isTop follows any matching success, whoever made the request, so the menu label stays
      // correct; the toast is still limited to this screen's call.
      if (memberId == member.userId) {
        member.isTop = true;
        if(callId != memTopCallId) {
          return;
        }
        ToastUtil.showToast(activityContext, getString(R.string.ts_task_list_top_mem_success));
      }
    }
  }

  @Override
  public void onMemTopDel(int callId, ReturnData<Long> returnData) {
    LogUtil.i(logTag, "callId = %d, result = %s", callId, returnData);
    if (!returnData.isOK()) {
      LogUtil.e(logTag, "failed callId = %d, result = %s", callId, returnData);
      if(callId != memTopCallId) {
        return;
      }
      ToastUtil.showToast(activityContext, getString(R.string.ts_task_list_undo_top_mem_fail));
    } else {
      long memberId = returnData.getData();
      if (memberId == member.userId) {
        member.isTop = false;
        if(callId != memTopCallId) {
          return;
        }
        ToastUtil.showToast(activityContext, getString(R.string.ts_task_list_undo_top_mem_success));
      }
    }
  }

  @Override
  public void onMemTopLoad(int callId, ReturnData<Map<Long, Boolean>> returnData) {
    LogUtil.i(logTag, "callId = %d, result = %s", callId, returnData);
    if (!returnData.isOK()) {
      LogUtil.e(logTag, "failed callId = %d, result = %s", callId, returnData);
    } else {
      Map<Long, Boolean> map = returnData.getData();
      // If the map has no entry for this contact, the current isTop is kept.
      if (map.containsKey(member.userId)) {
        member.isTop = map.get(member.userId);
      }
    }
  }

  @Override
  public boolean canDragTo(int fromPosition, int toPosition, int toSectionPosition) {
    // Reordering is disabled in this list, along with isSupportDrag and the empty drag callbacks
    // below.
    return false;
  }

  @Override
  public Manifest getManifest() {
    // No manifest is associated with this screen.
    return null;
  }

  @Override
  public void onTagQueryResult(int callId, ReturnData<List<Tag>> returnData) {

  }

  @Override
  public boolean isSupportDrag(int type) {
    return false;
  }

  @Override
  public void onDragViewStart() {

  }

  @Override
  public void onDragViewStart(int type) {

  }

  @Override
  public void onDragViewMoving(int from, int to) {

  }

  @Override
  public void onDragViewDown(int from, int to) {

  }

  @Override
  public void onDragViewEnd(int from, int to) {

  }

  @Override
  public void onSyncDown(int returnCode, ReturnData<Integer> returnData) {
    // The first argument is logged as a call id; after a successful sync the whole list is
    // reloaded.
    LogUtil.i(logTag, "callId = %d, result = %s", returnCode, returnData);
    if (!returnData.isOK()) {
      LogUtil.e(logTag, "failed callId = %d, result = %s", returnCode, returnData);
    } else {
      refreshData();
    }
  }

  @Override
  public void onTaskInfo(int callId, ReturnData<Task> returnData) {

  }

  @Override
  public void onTaskCreate(int callId, ReturnData<Task> returnData) {

  }

  @Override
  public void onTaskCopyOperate(int callId, ReturnData<CopyOperateReturnValue> returnData) {
    // The base class handles the result first; this screen adds a refresh only when the copy
    // created tasks.
    super.onTaskCopyOperate(callId, returnData);
    if (returnData.isOK()) {
      CopyOperateReturnValue info = returnData.getData();
      if (Constants.DATA_ACTION_CREATE == info.action) {
        refreshData();
      }
    }
  }

  @Override
  public void refreshData() {
    // The store is emptied straight away and refilled by the callbacks; the open list is always
    // re-queried, and the completed list again from its first page only when that section is
    // expanded.
    dataStore.clear();
    ServiceFactory.instance().getTaskListService().queryContacterTaskList(member.userId, 0, 0, 0, 0);
    if(completeCategoryVisible) {
      isLoadingMore = false;
      ServiceFactory.instance().getTaskListService().queryContacterCompleteList(member.userId, 0, 0, 10, null);
    }
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    ServiceFactory.instance().getMemberListener().unregisterEvent(this);
  }
}
