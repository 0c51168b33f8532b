/*
 * Creates a task from values in the launching intent and then closes itself. onCreate registers
 * the activity for task-create events and reads the source type. Type 5 creates a task linked to a
 * source task uid. Types 1 to 4 create one linked to a source id. Any other value goes straight to
 * the failure snackbar. Each submit stores the call id returned by the task service, and
 * onTaskCreate matches the reported id against it. It shows a toast on success or the snackbar on
 * failure, then finishes. The listener is removed in onDestroy.
 */
package com.sellelor.tasksdk.ui.base;

import android.os.Bundle;
import android.text.TextUtils;

import com.androidadvance.topsnackbar.TSnackbar;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.ToastUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.event.TaskEvent;
import com.sellelor.tasksdk.util.SnackBarUtil;

public class TaskEntryActivity extends BaseActivity implements TaskEvent.ITaskCreateEvent {

    private static final String TAG = TaskEntryActivity.class.getSimpleName();
    private int createCallId = 0;
    private int infoCallId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_empty);
        // Registration happens before either submit call, so onTaskCreate is already listening
        // when the create request is issued.
        registerListener();
        // Missing extras default to 0, so an intent without a source type falls into the else
        // branch and ends in submitFailed.
        Long sourceId = getIntent().getLongExtra("extra_task_source_id", 0);

        String sourceTaskUId = getIntent().getStringExtra("extra_task_uid");

        Long sourceType = getIntent().getLongExtra("extra_task_source_type", 0);
        String content = getIntent().getStringExtra("extra_task_name");
        // The boxed Long is compared with long literals, which unboxes it, so == compares values
        // rather than references.
        if(sourceType == 5L) {
            submit(sourceTaskUId, content);
        } else if(sourceType == 1L || sourceType == 2L
                || sourceType == 3L || sourceType == 4L) {
            submit(sourceId, sourceType, content);
        } else {
            submitFailed();
        }
    }

    private void registerListener() {
        ServiceFactory.instance().getTaskListener().registerEvent(this);
    }

    private void unregisterListener() {
        ServiceFactory.instance().getTaskListener().unregisterEvent(this);
    }

    @Override
    protected void onDestroy() {
        unregisterListener();
        super.onDestroy();
    }

    private void submit(Long sourceId, Long sourceType, String content) {
        final String taskContent = content.trim();
        // Blank text after trimming closes the activity silently, with no failure snackbar.
        if (TextUtils.isEmpty(taskContent)) {
            finish();
            return;
        }

        String name = TxtUtil.subStringChinese(taskContent, 100);
        Task task = new Task();
        task.taskName = name;
        task.createTime = System.currentTimeMillis();
        task.orderNum = task.createTime;
        // The returned call id is kept so onTaskCreate can tell this request's result from other
        // create events.
        createCallId = ServiceFactory.instance().getTaskService()
                .createTaskWithSource(task, sourceId, sourceType);
        LogUtil.i(TAG, "attemptSubmit->callId: %d", createCallId);
    }

    /**
     * Variant used for source type 5; it links the new task to an existing task by uid instead of
     * by source id and type.
     */
    private void submit(String taskUid, String content) {
        final String taskContent = content.trim();
        if (TextUtils.isEmpty(taskContent)) {
            finish();
            return;
        }

        String name = TxtUtil.subStringChinese(taskContent, 100);
        Task task = new Task();
        task.taskName = name;
        task.createTime = System.currentTimeMillis();
        task.orderNum = task.createTime;
        createCallId = ServiceFactory.instance().getTaskService()
                .createTaskWithSourceTask(task, taskUid);
        LogUtil.i(TAG, "attemptSubmit->callId: %d", createCallId);
    }

    @Override
    public void onTaskCreate(int callId, ReturnData<Task> rs) {
        LogUtil.i(TAG, "onTaskCreate, callId = %d, result = %s", callId, rs);
        // A result carrying any other call id also finishes the activity, without showing any
        // feedback.
        if (callId != createCallId) {
            finish();
            return;
        }
        if (!rs.isOK()) {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId, rs.getCode());
            submitFailed();
            return;
        }
        ToastUtil.showResultToast(this, this.getString(R.string.ts_chat_create_task_result),
                R.mipmap.ts_chat_create_task_ok, true);
        finish();
    }

    /**
     * finish is deferred to the snackbar's dismiss callback, so the failure message stays visible
     * until it is dismissed.
     */
    private void submitFailed() {
        SnackBarUtil.showSnackBar(this, getString(R.string.ts_create_task_failed),
                R.mipmap.ts_common_snackbar_complete_icon, new TSnackbar.Callback() {
                    @Override
                    public void onDismissed(TSnackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        finish();
                    }
                });
    }
}
