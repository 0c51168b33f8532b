/*
 * Shows the tasks that carry one tag, taken from the "tag" intent extra, and keeps the adapter's
 * list in step with service callbacks. On success or empty data, onTagUndoneTaskListLoad fills the
 * list with undone tasks grouped by category and ends it with a done-category row. Tapping a
 * category row toggles the completed section, and onTagAllTaskListLoad appends completed tasks
 * below that row. Two flags, isCompleteTaskLoading and isLoadingMore, carry state from a tap or
 * load-more request to that callback. Update, create, undo, member and manifest callbacks edit or
 * drop matching rows in place; batch, copy and sync results go through refreshData.
 */
package com.sellelor.tasksdk.ui.tasklist;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.ToastUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.BatchReturnValue;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.CopyOperateReturnValue;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.event.ManifestEvent;
import com.sellelor.tasksdk.core.event.TaskListEvent;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.tasksdk.ui.task.TaskCreateActivity;
import com.sellelor.tasksdk.util.SnackBarUtil;
import com.sellelor.tasksdk.util.TagUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TaskTagListActivity extends BaseTaskListActivity implements ManifestEvent.IManifestDeleteEvent,
        ManifestEvent.IManifestMemEvent,
        TaskListEvent.ITaskListByTagEvent{
    /**
     * Tag from the intent; it is the screen title and the filter that created, renamed and undone
     * tasks must pass through TagUtil.isContainsTag to stay in the list.
     */
    private String tagName;

    /**
     * True when completed tasks were asked for by onLoadMore rather than by a tap on the done row;
     * onTagAllTaskListLoad reads it to choose between hiding the footer and retitling the done
     * row.
     */
    private boolean isLoadingMore;

    /**
     * Set while a completed-task request is pending and cleared at the start of
     * onTagAllTaskListLoad; while set, taps on category rows are ignored so no second request
     * starts.
     */
    private boolean isCompleteTaskLoading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViews();
        initData();
    }

    private void findViews() {
        // The tag screen hides the shared add button, so the add branch in onClick only runs if
        // the button is shown again.
        globalAddButton.setVisibility(View.GONE);
    }

    private void initData() {
        tagName = getIntent().getStringExtra("tag");
        titleText.setText(tagName);
        // Tasks here are gathered by tag rather than from one manifest (getManifest returns null),
        // so each row shows its manifest name.
        taskListAdapter.setShowMfName(true);
    }

    @Override
    public void onListItemClick(View v, int position) {
        Object obj = taskListAdapter.getItem(position);
        if (obj instanceof Category) {
            // Any Category row, not only the done row, takes this toggle path.
            if (isCompleteTaskLoading) {
                return;
            }

            if (completeCategoryVisible) {
                // Collapsing: paging is switched off first, then everything after the done row is
                // cut away. Example: with the done row at index 4 of 10 items, subList(0, 5) keeps
                // rows 0 to 4 and drops the five completed tasks.
                setCanLoadMore(false);
                int doneIndex = taskListAdapter.getData().indexOf(doneCategory);
                // If the done row is missing, the list and completeCategoryVisible stay as they
                // are, though paging has already been switched off.
                if(doneIndex != -1) {
                    taskListAdapter.setData(taskListAdapter.getData().subList(0, doneIndex+1));
                    // The row goes back to its "show done" title, matching the collapsed state.
                    doneCategory.catTitle = getString(R.string.ts_task_list_toto_done_msg);
                    completeCategoryVisible = false;
                    taskListAdapter.notifyDataSetChanged();
                }
            }
            else {
                // Expanding only sets the flags; isLoadingMore false marks this as a done-row tap,
                // so the load callback retitles the row instead of hiding the footer.
                isCompleteTaskLoading = true;
                isLoadingMore = false;
            }
        } else if (obj instanceof Task) {
            if (inEditMode) {
                // In edit mode a tap on the row stands in for a tap on its complete box.
                CheckBox box = (CheckBox) v.findViewById(R.id.ts_task_item_complete_box);
                box.setChecked(!box.isChecked());
            }
            else {
                Intent intent = new Intent(this, TaskContentActivity.class);
                Task task = (Task)obj;
                intent.putExtra("extra_task_uid", task.uid);
                // Only-me tasks open with editing off and the only-me flag on; other tasks pass
                // just the uid.
                if(task.isOnlyMe){
                    intent.putExtra("task_attention_edit_config", false);
                    intent.putExtra("task_attention_only_me_config", true);
                }
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onLoadMore(int position) {
        // A task at the paging position means more completed tasks can follow; any other row means
        // nothing is left, so the footer is hidden.
        Object obj = taskListAdapter.getItem(position);
        if (obj instanceof Task) {
            Task task = (Task) obj;
            isCompleteTaskLoading = true;
            isLoadingMore = true;
        }
        else {
            hideLoadingFooter();
        }
    }

    @Override
    public void onTagUndoneTaskListLoad(int callId, final ReturnData<Map<Category, List<Task>>> result) {
        LogUtil.i(logTag, "callId = %d, errorCode: %d", callId, result.getCode());

        // The list is cleared before the result is checked, so a reload replaces the old rows and
        // a failed load leaves the list empty.
        taskListAdapter.clear();
        if (result.isOK()) {
            taskListAdapter.add(result.getData());

            // The done row is always placed last, after every category group, so the collapse in
            // onListItemClick can cut at its index.
            doneCategory = new Category(String.valueOf(0), getString(R.string.ts_task_list_toto_done_msg), Category.CATEGORY_TYPE_COMPLETE_LIST, true);
            taskListAdapter.add(doneCategory);
        }
        else if(result.getCode() == ErrCode.CODE_LOCAL_DATA_EMPTY) {
            ToastUtil.showToast(TaskTagListActivity.this, getString(R.string.ts_task_list_toto_no_error));
            // With no undone tasks the done row is still added alone, so completed tasks can be
            // reached.
            doneCategory = new Category(String.valueOf(0), getString(R.string.ts_task_list_toto_done_msg), Category.CATEGORY_TYPE_COMPLETE_LIST, true);
            taskListAdapter.add(doneCategory);
        }
        else {
            // On failure no done row is added and doneCategory keeps its old object.
            ToastUtil.showToast(TaskTagListActivity.this, getString(R.string.ts_common_query_fail_msg));
            LogUtil.e(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
        }
    }

    @Override
    public void onTagAllTaskListLoad(int callId, final ReturnData<Map<Category, List<Task>>> result) {
        LogUtil.i(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
        // Cleared before branching, so a failed or empty load also unblocks category taps.
        isCompleteTaskLoading = false;

        if (result.isOK()) {
            setCanLoadMore(true);
            completeCategoryVisible = true;

            // A load-more result only hides the footer; a done-row tap instead retitles that row
            // to its "hide" text.
            if(isLoadingMore) {
                hideLoadingFooter();
            }
            else {
                doneCategory.catTitle = getString(R.string.ts_task_list_toto_done_hide_msg);
                taskListAdapter.notifyDataSetChanged();
            }

            // Completed tasks are appended after the done row; this is why collapsing can drop
            // them by cutting the list there.
            taskListAdapter.add(result.getData());
        } else if(result.getCode() == ErrCode.CODE_LOCAL_DATA_EMPTY) {
            // completeCategoryVisible stays false here, so the next tap on the done row asks
            // again.
            ToastUtil.showToast(TaskTagListActivity.this, getString(R.string.ts_task_list_toto_no_complete_error));
            hideLoadingFooter();
        }
        else {
            ToastUtil.showToast(TaskTagListActivity.this, getString(R.string.ts_common_query_fail_msg));
            hideLoadingFooter();
            LogUtil.e(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
        }
    }

    @Override
    public void onTaskUpdate(int callId, ReturnData<UpdateReturnValue> data) {
        // The base handler runs first; the action is read before success is checked, and only a
        // failed completion shows a toast.
        super.onTaskUpdate(callId, data);
        LogUtil.i(logTag, "callId = %d, result = %s", callId, data);
        final UpdateReturnValue updateReturnValue = data.getData();
        Task task;
        switch (updateReturnValue.action) {
            case Constants.DATA_ACTION_UP_NAME:
                boolean isSuccess = data.isOK();
                if(isSuccess) {
                    task = taskListAdapter.getTaskByUid(updateReturnValue.uid);
                    if(task != null) {
                        // The value's type depends on the action: String for name and description,
                        // Long for deadline, Boolean for star and complete.
                        task.taskName = (String) updateReturnValue.value;
                        // A rename that drops the tag removes the task from this list.
                        if(!TagUtil.isContainsTag(task.taskName, tagName)) {
                            taskListAdapter.getData().remove(task);
                        }
                        taskListAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case Constants.DATA_ACTION_UP_DESC:
                isSuccess = data.isOK();
                if(isSuccess) {
                    task = taskListAdapter.getTaskByUid(updateReturnValue.uid);
                    if(task != null) {
                        task.taskDesc = (String) updateReturnValue.value;
                        taskListAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case Constants.DATA_ACTION_UP_DEADLINE:
                isSuccess = data.isOK();
                if(isSuccess) {
                    task = taskListAdapter.getTaskByUid(updateReturnValue.uid);
                    if(task != null) {
                        task.deadline = (Long) updateReturnValue.value;
                        taskListAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case Constants.DATA_ACTION_UP_PARENT:
                isSuccess = data.isOK();
                if(isSuccess) {
                }
                break;
            case Constants.DATA_ACTION_UP_STAR:
                isSuccess = data.isOK();
                if(isSuccess) {
                    task = taskListAdapter.getTaskByUid(updateReturnValue.uid);
                    if(task != null) {
                        task.isStar = (Boolean) updateReturnValue.value;
                        taskListAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case Constants.DATA_ACTION_UP_COMPLETE:
                isSuccess = data.isOK();
                if (isSuccess) {
                    // Paging is switched back on because completing a task can add to the
                    // completed section.
                    setCanLoadMore(true);

                    task = taskListAdapter.getTaskByUid(updateReturnValue.uid);
                    if (task != null) {
                        task.isComplete = (Boolean) updateReturnValue.value;
                        task.completeUserId = CacheManager.instance().getUserId();
                        task.completeTime = data.getTimestamp();

                        // 完成已完成对象子清单所属于清单， 切换至完成列表中
                        if (completeCategoryVisible) {
                            // With the completed section shown, the task stays and sortTasks(3)
                            // moves it; with it hidden, the task just leaves the undone list.
                            if (!taskListAdapter.getData().isEmpty()) {
                                sortTasks(3);
                            }
                        }
                        else if(taskListAdapter.getData().remove(task)){
                            taskListAdapter.notifyDataSetChanged();
                        }

                        final Task completedTask = task;
                        // The undo bar appears only for the call whose id matches completeCallId;
                        // completions from other calls update the row without offering undo.
                        if(completeCallId == callId) {
                            SnackBarUtil.showCompleteSnackBar(this,
                                    getString(R.string.ts_task_detail_complete_task_hint),
                                    getString(R.string.ts_common_action_undo_title),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The undo result comes back through
                                            // onTaskUndoComplete.
                                            ServiceFactory.instance().getTaskService().undoCompleteTask(completedTask.uid);
                                        }
                                    });
                        }
                    }
                } else {
                    ToastUtil.showToast(this, getString(R.string.ts_err_common_operate_failed));
                }
                break;
        }
    }

    @Override
    public void onTaskUndoComplete(int callId, ReturnData<Task> data) {
        if(!data.isOK()) {
            ToastUtil.showToast(this, getString(R.string.ts_err_common_operate_failed));
            return;
        }

        final Task task = data.getData();
        // A task restored to undone only rejoins this list if its name still carries the tag.
        if(!TagUtil.isContainsTag(task.taskName, tagName)) {
            return;
        }
        // The row is replaced if the uid is listed (for example, in the shown completed section)
        // and inserted at the top if not; sortTasks(3) then puts it in place.
        int index = taskListAdapter.getIndexByUid(task.uid);
        if(index >= 0) {
            taskListAdapter.getData().set(index, task);
        }
        else {
            taskListAdapter.getData().add(0, task);
        }
        setCanLoadMore(true);
        sortTasks(3);
        taskListAdapter.notifyDataSetChanged();

        // The redo bar completes the task again, and that result returns through onTaskUpdate with
        // the complete action.
        if(undoCompleteCallId == callId) {
            SnackBarUtil.showUndoCompleteSnackBar(TaskTagListActivity.this,
                    getString(R.string.ts_task_list_uncomplete_task_hint),
                    getString(R.string.ts_common_action_undo_title),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ServiceFactory.instance().getTaskService().completeTask(task.uid);
                        }
                    });
        }
    }

    @Override
    public void onTaskCreate(int callId, ReturnData<Task> result) {
        LogUtil.i(logTag, "callId = %d, errorCode: %d", callId, result.getCode());

        // A new task is shown only if its name carries the tag; it is put at the top, then sorted.
        if (result.isOK() && TagUtil.isContainsTag(result.getData().taskName, tagName)) {
            taskListAdapter.getData().add(0, result.getData());
            sortTasks(3);
            taskListAdapter.notifyDataSetChanged();
        }
        else {
            LogUtil.e(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
        }
    }

    @Override
    public boolean isSupportDrag(int position) {
        // Rows here cannot be dragged to reorder.
        return false;
    }

    @Override
    public Manifest getManifest() {
        // There is no single manifest for a tag list.
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu.
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ts_common_global_add_btn) {
            Intent intent = new Intent(TaskTagListActivity.this, TaskCreateActivity.class);
            intent.putExtra("extra_task_create_type", 2);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    @Override
    public void onMfMemAdd(int callId, ReturnData<UpdateReturnValue<long[]>> result) {
    }

    @Override
    public void onMfMemDel(int callId, ReturnData<MfMemRelation> result) {
        LogUtil.i(logTag, "callId = %d, errorCode: %d", callId, result.getCode());

        if (result.isOK()) {
            MfMemRelation relation = result.getData();
            if(relation != null) {
                // An iterator is used so rows can be removed during the loop without a
                // ConcurrentModificationException.
                Iterator<Object> iterator = taskListAdapter.getData().iterator();
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    if (obj instanceof Task) {
                        Task task = (Task) obj;
                        // Every task of that manifest is changed.
                        // If the current user is the one removed, the row goes; otherwise the
                        // executor is cleared to 0.
                        if (task.mfId.equals(relation.mfUid)) {
                            if (CacheManager.instance().getUserId() == relation.memberId) {
                                iterator.remove();
                            } else {
                                task.executorId = 0;
                            }
                            // The adapter is notified once for each matching task, not once after
                            // the loop.
                            taskListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
        else {
            LogUtil.e(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
        }
    }

    @Override
    public void onMfMemQuit(int callId, ReturnData<MfMemRelation> result) {
        LogUtil.i(logTag, "callId = %d, errorCode: %d", callId, result.getCode());

        if (result.isOK()) {
            MfMemRelation relation = result.getData();
            if(relation != null) {
                // An iterator is used so rows can be removed during the loop; each match notifies
                // the adapter.
                Iterator<Object> iterator = taskListAdapter.getData().iterator();
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    if (obj instanceof Task) {
                        Task task = (Task) obj;
                        // Same rule as onMfMemDel: each matching task is removed for the
                        // current user or has its executor cleared.
                        if (task.mfId.equals(relation.mfUid)) {
                            if (CacheManager.instance().getUserId() == relation.memberId) {
                                iterator.remove();
                            } else {
                                task.executorId = 0;
                            }
                            taskListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
        else {
            LogUtil.e(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
        }
    }

    @Override
    public void onManifestDelete(int callId, ReturnData<String> result) {
        LogUtil.i(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
        if (result.isOK()) {
            // The result data is the deleted manifest's uid; every task of it is removed, while
            // category rows stay.
            Iterator<Object> iterator = taskListAdapter.getData().iterator();
            boolean needRefresh = false;
            while (iterator.hasNext()) {
                Object obj = iterator.next();
                if (obj instanceof Task) {
                    Task task = (Task) obj;
                    if (task.mfId.equals(result.getData())) {
                        iterator.remove();
                        needRefresh = true;
                    }
                }
            }
            // The adapter is notified once, and only if at least one task was removed.
            if (needRefresh) {
                taskListAdapter.notifyDataSetChanged();
            }
        }
        else {
            LogUtil.e(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
        }
    }

    @Override
    public void onTaskBatchOperate(int callId, ReturnData<BatchReturnValue> data) {
        super.onTaskBatchOperate(callId, data);
        if(data.isOK()) {
            // Only batch completions trigger refreshData; other batch actions are left to the base
            // handler.
            if(data.getData().action == Constants.DATA_ACTION_UP_COMPLETE) {
                refreshData();
            }
        }
    }

    @Override
    public void onTaskCopyOperate(int callId, ReturnData<CopyOperateReturnValue> result) {
        super.onTaskCopyOperate(callId, result);

        if (result.isOK()) {
            // Only copies that create tasks trigger refreshData.
            if (result.getData().action == Constants.DATA_ACTION_CREATE) {
                refreshData();
            }
        }
    }

    @Override
    public void onSyncDown(int callId, ReturnData<Integer> result) {
        LogUtil.i(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
        // A sync counts as useful only if it reports more than zero changes; a zero count is
        // logged as a failure too.
        boolean isOK = result.isOK() && result.getData() > 0;
        if(isOK) {
            refreshData();
        }
        else {
            LogUtil.e(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
        }
    }

    @Override
    public void refreshData() {
        // Only isLoadingMore is reset, and only while the completed section is shown.
        if(completeCategoryVisible) {
            isLoadingMore = false;
        }
    }
}
