package com.sellelor.tasksdk.ui.tasklist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.ToastUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.SmartManifest;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.event.TaskListEvent;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.tasksdk.ui.task.TaskCreateActivity;

import java.util.List;
import java.util.Map;

/**
 * 智能清单任务列表：按智能清单的筛选规则从本地任务中分组列出
 */
public class TaskSmartListActivity extends BaseTaskListActivity implements TaskListEvent.ISmartMFTaskListEvent {

    private SmartManifest smartManifest;
    private int taskListCallId;

    @Override
    public Manifest getManifest() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        smartManifest = getIntent().getParcelableExtra("extra_smart_manifest");
        if (smartManifest == null) {
            LogUtil.e(logTag, "invalid extra param of smart manifest null");
            finish();
            return;
        }
        titleText.setText(smartManifest.mfName);
        taskListAdapter.setShowMfName(true);
        globalAddEnabled = smartManifest.canCreateTask;
        globalAddButton.setVisibility(globalAddEnabled ? View.VISIBLE : View.GONE);
        refreshData();
    }

    @Override
    protected void refreshData() {
        taskListCallId = ServiceFactory.instance().getTaskListService()
                .queryTaskListBySmartMf(smartManifest.getSmartRule(), 0, 0, 200);
    }

    @Override
    public void onSmartMFTaskListLoad(int callId, ReturnData<Map<Category, List<Task>>> result) {
        if (callId != taskListCallId) {
            return;
        }
        LogUtil.i(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
        taskListAdapter.clear();
        if (!result.isOK()) {
            if (result.getCode() != ErrCode.CODE_LOCAL_DATA_EMPTY) {
                ToastUtil.showToast(this, getString(R.string.ts_common_query_fail_msg));
            }
            emptyListArea.setVisibility(View.VISIBLE);
            return;
        }
        taskListAdapter.add(result.getData());
        emptyListArea.setVisibility(taskListAdapter.isEmpty() ? View.VISIBLE : View.GONE);
        queryUnreadCounts();
    }

    @Override
    public void onListItemClick(View v, int position) {
        Object obj = taskListAdapter.getItem(position);
        if (!(obj instanceof Task)) {
            return;
        }
        if (inEditMode) {
            CheckBox box = (CheckBox) v.findViewById(R.id.ts_task_item_complete_box);
            box.setChecked(!box.isChecked());
        } else {
            Intent intent = new Intent(this, TaskContentActivity.class);
            intent.putExtra("extra_task_uid", ((Task) obj).uid);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ts_common_global_add_btn) {
            Intent intent = new Intent(this, TaskCreateActivity.class);
            intent.putExtra("extra_task_create_type", 3);
            intent.putExtra("extra_smart_manifest", smartManifest);
            startActivity(intent);
        }
    }

    @Override
    protected boolean shouldShowCategory() {
        return false;
    }

    @Override
    public void onTaskCreate(int callId, ReturnData<Task> result) {
        if (result.isOK()) {
            refreshData();
        }
    }

    @Override
    public void onTaskUpdate(int callId, ReturnData<UpdateReturnValue> result) {
        super.onTaskUpdate(callId, result);
        if (result.isOK()) {
            refreshData();
        }
    }

    @Override
    public void onTaskUndoComplete(int callId, ReturnData<Task> result) {
        if (result.isOK()) {
            refreshData();
        }
    }

    @Override
    public void onSyncDown(int callId, ReturnData<Integer> result) {
        if (result.isOK()) {
            refreshData();
        }
    }

    @Override
    public boolean isSupportDrag(int position) {
        return false;
    }

    @Override
    public void onDragViewStart() {
    }

    @Override
    public void onDragViewStart(int position) {
    }

    @Override
    public boolean canDragTo(int fromPosition, int toPosition, int y) {
        return false;
    }

    @Override
    public void onDragViewMoving(int position, int y) {
    }

    @Override
    public void onDragViewDown(int position, int y) {
    }

    @Override
    public void onDragViewEnd(int position, int y) {
    }
}
