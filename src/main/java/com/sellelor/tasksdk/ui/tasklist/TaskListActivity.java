package com.sellelor.tasksdk.ui.tasklist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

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
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.event.ManifestEvent;
import com.sellelor.tasksdk.core.event.NotifyEvent;
import com.sellelor.tasksdk.core.event.TaskListEvent;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.tasksdk.ui.task.TaskCreateActivity;
import com.sellelor.tasksdk.util.SnackBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 清单任务列表：未完成任务在前，点"已完成"分组再加载已完成任务；可新建任务、批量操作、排序，
 * 进入清单设置与归档任务
 */
public class TaskListActivity extends BaseTaskListActivity implements TaskListEvent.IMFTaskListEvent,
        TaskListEvent.IMFCompleteListEvent, ManifestEvent.IManifestUpdateEvent, ManifestEvent.IManifestDeleteEvent,
        ManifestEvent.IManifestMemEvent, NotifyEvent.IUnreadCountQueryLocalEvent, NotifyEvent.IUnreadCountQueryEvent {

    private static final int REQUEST_CODE_CREATE = 2;
    private static final int REQUEST_CODE_SETTING = 4;

    private Manifest manifest;
    private boolean isDisableMoveCopy;
    private int taskListCallId;
    private int completeListCallId;
    private boolean isCompleteTaskLoading;

    @Override
    public Manifest getManifest() {
        return manifest;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manifest = getIntent().getParcelableExtra("extra_manifest");
        isDisableMoveCopy = getIntent().getBooleanExtra("task_list_disable_move_opy", false);
        if (manifest == null) {
            LogUtil.e(logTag, "invalid extra param of manifest null");
            finish();
            return;
        }
        doneCategory = new Category(String.valueOf(0), getCompleteCategoryTitle(), Category.CATEGORY_TYPE_COMPLETE_LIST, true);
        globalAddEnabled = true;
        updateManifestShowing();
        refreshData();
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        ServiceFactory.instance().getMfListener().registerEvent(this);
        ServiceFactory.instance().getNotifyListener().registerEvent(this);
    }

    @Override
    protected void unregisterListeners() {
        super.unregisterListeners();
        ServiceFactory.instance().getMfListener().unregisterEvent(this);
        ServiceFactory.instance().getNotifyListener().unregisterEvent(this);
    }

    private void updateManifestShowing() {
        titleText.setText(manifest.mfName);
        setReadOnlyMode(manifest.isArchived);
    }

    @Override
    protected void refreshData() {
        completeCategoryVisible = false;
        doneCategory.catTitle = getCompleteCategoryTitle();
        taskListCallId = ServiceFactory.instance().getTaskListService()
                .queryTaskListByMfId(manifest.uid, 0, 0, 200);
    }

    @Override
    public void onMFTaskListLoad(int callId, ReturnData<List<Task>> result) {
        if (callId != taskListCallId) {
            return;
        }
        LogUtil.i(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
        if (!result.isOK()) {
            ToastUtil.showToast(this, getString(R.string.ts_common_query_fail_msg));
            return;
        }
        taskListAdapter.clear();
        // 已完成任务只在展开"已完成"分组后显示
        for (Task task : result.getData()) {
            if (!task.isComplete) {
                taskListAdapter.getData().add(task);
            }
        }
        sortTasks(sortType);
        emptyListArea.setVisibility(taskListAdapter.getCount() <= 1 ? View.VISIBLE : View.GONE);
        queryUnreadCounts();
    }

    @Override
    public void onMFCompleteListLoad(int callId, ReturnData<List<Task>> result) {
        if (callId != completeListCallId) {
            return;
        }
        isCompleteTaskLoading = false;
        hideLoadingFooter();
        if (!result.isOK()) {
            if (result.getCode() == ErrCode.CODE_LOCAL_DATA_EMPTY) {
                ToastUtil.showToast(this, getString(R.string.ts_task_list_toto_no_complete_error));
            } else {
                ToastUtil.showToast(this, getString(R.string.ts_common_query_fail_msg));
            }
            return;
        }
        completeCategoryVisible = true;
        doneCategory.catTitle = getString(R.string.ts_task_list_toto_done_hide_msg);
        for (Task task : result.getData()) {
            if (taskListAdapter.getTaskByUid(task.uid) == null) {
                taskListAdapter.getData().add(task);
            }
        }
        taskListAdapter.notifyDataSetChanged();
        setCanLoadMore(result.getData().size() >= 20);
    }

    @Override
    protected void onLoadMore(int position) {
        Object obj = taskListAdapter.getItem(position);
        if (obj instanceof Task && ((Task) obj).isComplete && !isCompleteTaskLoading) {
            isCompleteTaskLoading = true;
            completeListCallId = ServiceFactory.instance().getTaskListService()
                    .queryCompleteTaskList(manifest.uid, 0, ((Task) obj).completeTime, 20);
        } else {
            hideLoadingFooter();
        }
    }

    @Override
    public void onListItemClick(View v, int position) {
        Object obj = taskListAdapter.getItem(position);
        if (obj instanceof Category) {
            if (isCompleteTaskLoading) {
                return;
            }
            if (completeCategoryVisible) {
                // 收起已完成任务
                int doneIndex = taskListAdapter.getData().indexOf(doneCategory);
                taskListAdapter.setData(new ArrayList<>(taskListAdapter.getData().subList(0, doneIndex + 1)));
                doneCategory.catTitle = getCompleteCategoryTitle();
                completeCategoryVisible = false;
                taskListAdapter.notifyDataSetChanged();
            } else {
                isCompleteTaskLoading = true;
                completeListCallId = ServiceFactory.instance().getTaskListService()
                        .queryCompleteTaskList(manifest.uid, 0, 0, 20);
            }
        } else if (obj instanceof Task) {
            if (inEditMode) {
                CheckBox box = (CheckBox) v.findViewById(R.id.ts_task_item_complete_box);
                box.setChecked(!box.isChecked());
            } else {
                Intent intent = new Intent(this, TaskContentActivity.class);
                intent.putExtra("extra_task_uid", ((Task) obj).uid);
                intent.putExtra("task_list_disable_move_opy", isDisableMoveCopy);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ts_common_global_add_btn) {
            Intent intent = new Intent(this, TaskCreateActivity.class);
            intent.putExtra("extra_task_create_type", 2);
            intent.putExtra("extra_manifest", manifest);
            startActivityForResult(intent, REQUEST_CODE_CREATE);
        }
    }

    @Override
    protected void showMoreMenu() {
        final List<String> items = new ArrayList<>();
        items.add(getString(R.string.ts_common_edit));
        items.add(getString(R.string.ts_task_list_setting));
        items.add(getString(R.string.ts_task_archive_list_title));
        new BottomMenu(this, items, new BottomMenu.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View view, int position, String content) {
                if (position == 0) {
                    enterEditMode();
                } else if (position == 1) {
                    Intent intent = new Intent(TaskListActivity.this, MFSettingActivity.class);
                    intent.putExtra("extra_manifest", manifest);
                    startActivityForResult(intent, REQUEST_CODE_SETTING);
                } else {
                    Intent intent = new Intent(TaskListActivity.this, TaskArchiveListActivity.class);
                    intent.putExtra("extra_manifest", manifest);
                    intent.putExtra("extra_read_only", readOnlyMode);
                    startActivity(intent);
                }
            }
        }).show();
    }

    @Override
    protected void showSortMenu() {
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.ts_task_sort_default));
        items.add(getString(R.string.ts_task_sort_by_executor));
        items.add(getString(R.string.ts_task_sort_by_deadline));
        items.add(getString(R.string.ts_task_sort_by_star));
        new BottomMenu(this, items, new BottomMenu.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View view, int position, String content) {
                sortType = position;
                resortTasks();
            }
        }).show();
    }

    /** 进入批量操作：列表项可选择，底部显示批量操作栏 */
    private void enterEditMode() {
        if (readOnlyMode) {
            return;
        }
        taskListAdapter.isEdit = inEditMode = true;
        taskListAdapter.selectPosition.clear();
        taskListAdapter.notifyDataSetChanged();
        titleText.setTag(R.id.ts_common_old_value_tag, titleText.getText());
        titleText.setText(R.string.ts_common_edit);
        bottomBar.setVisibility(View.VISIBLE);
        globalAddButton.setVisibility(View.GONE);
        invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SETTING && resultCode == MFSettingActivity.RESULT_CODE_DELETE_MF) {
            finish();
        }
    }

    @Override
    public void onTaskCreate(int callId, ReturnData<Task> result) {
        if (!result.isOK()) {
            return;
        }
        Task task = result.getData();
        if (!manifest.uid.equals(task.mfId) || taskListAdapter.getTaskByUid(task.uid) != null) {
            return;
        }
        taskListAdapter.getData().add(0, task);
        resortTasks();
        emptyListArea.setVisibility(View.GONE);
    }

    @Override
    public void onTaskUpdate(int callId, ReturnData<UpdateReturnValue> result) {
        super.onTaskUpdate(callId, result);
        if (!result.isOK()) {
            return;
        }
        UpdateReturnValue value = result.getData();
        Task task = taskListAdapter.getTaskByUid(value.uid);
        if (task == null) {
            return;
        }
        switch (value.action) {
            case Constants.DATA_ACTION_UP_NAME:
                task.taskName = (String) value.value;
                break;
            case Constants.DATA_ACTION_UP_DEADLINE:
                task.deadline = (Long) value.value;
                break;
            case Constants.DATA_ACTION_UP_STAR:
                task.isStar = (Boolean) value.value;
                break;
            case Constants.DATA_ACTION_UP_COMPLETE:
                task.isComplete = (Boolean) value.value;
                task.completeUserId = CacheManager.instance().getUserId();
                task.completeTime = result.getTimestamp();
                if (!completeCategoryVisible) {
                    taskListAdapter.getData().remove(task);
                }
                resortTasks();
                if (callId == completeCallId && task.isComplete) {
                    final Task completed = task;
                    SnackBarUtil.showCompleteSnackBar(this, getString(R.string.ts_task_detail_complete_task_hint),
                            getString(R.string.ts_common_action_undo_title), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ServiceFactory.instance().getTaskService().undoCompleteTask(completed.uid);
                                }
                            });
                }
                return;
            default:
                return;
        }
        taskListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTaskUndoComplete(int callId, ReturnData<Task> result) {
        if (!result.isOK()) {
            ToastUtil.showToast(this, getString(R.string.ts_err_common_operate_failed));
            return;
        }
        Task task = result.getData();
        int index = taskListAdapter.getIndexByUid(task.uid);
        if (index >= 0) {
            taskListAdapter.getData().set(index, task);
        } else if (manifest.uid.equals(task.mfId)) {
            taskListAdapter.getData().add(0, task);
        }
        resortTasks();
    }

    @Override
    public void onTaskMoveDelete(int callId, ReturnData<Task> result) {
        // 任务被移到了其他清单
        if (result.isOK() && !manifest.uid.equals(result.getData().mfId)
                && taskListAdapter.removeTask(result.getData().uid) != null) {
            taskListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSyncDown(int callId, ReturnData<Integer> result) {
        if (result.isOK()) {
            refreshData();
        }
    }

    @Override
    public void onUnreadCountsQueryLocal(int callId, ReturnData<Map<String, Integer>> result) {
        if (result.isOK()) {
            taskListAdapter.updateUnreadNum(result.getData());
        }
    }

    @Override
    public void onUnreadCountsQuery(int callId, ReturnData<Map<String, Integer>> result) {
        if (result.isOK()) {
            taskListAdapter.updateUnreadNum(result.getData());
        }
    }

    @Override
    public void onMfUpdate(int callId, ReturnData<Manifest> result) {
        if (result.isOK() && manifest.uid.equals(result.getData().uid)) {
            manifest = result.getData();
            updateManifestShowing();
        }
    }

    @Override
    public void onMfPropUpdate(int callId, ReturnData<UpdateReturnValue> result) {
        if (!result.isOK() || !manifest.uid.equals(result.getData().uid)) {
            return;
        }
        if (result.getData().action == Constants.DATA_ACTION_UP_NAME) {
            manifest.mfName = (String) result.getData().value;
        } else if (result.getData().action == Constants.DATA_ACTION_UP_ARCHIVED) {
            manifest.isArchived = (Boolean) result.getData().value;
        }
        updateManifestShowing();
    }

    @Override
    public void onManifestDelete(int callId, ReturnData<String> result) {
        if (result.isOK() && manifest.uid.equals(result.getData())) {
            finish();
        }
    }

    @Override
    public void onMfMemQuit(int callId, ReturnData<MfMemRelation> result) {
        if (result.isOK() && manifest.uid.equals(result.getData().mfUid)
                && result.getData().memberId == CacheManager.instance().getUserId()) {
            finish();
        }
    }

    @Override
    public void onMfMemAdd(int callId, ReturnData<UpdateReturnValue<long[]>> result) {
    }

    @Override
    public void onMfMemDel(int callId, ReturnData<MfMemRelation> result) {
    }

    /** Open tasks are dragged to a new place in the manifest's own order (or onto the move area). */
    @Override
    public boolean isSupportDrag(int position) {
        Object obj = taskListAdapter.getItem(position);
        return !readOnlyMode && !inEditMode && sortType == 0 && obj instanceof Task && !((Task) obj).isComplete;
    }
}
