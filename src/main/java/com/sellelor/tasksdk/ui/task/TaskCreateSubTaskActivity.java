/*
 * Provides a one-field screen for naming a subtask of the task whose uid comes in the launch
 * Intent. The create button is enabled only while the field has text. Tapping it or pressing the
 * IME "done" action calls attemptSubmit, which builds a SubTask, passes it to the subtask service
 * and closes the screen at once, without waiting for a result. The isSubmiting flag stops a second
 * submit while the screen is still closing.
 */
package com.sellelor.tasksdk.ui.task;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.ui.base.BaseActivity;

public class TaskCreateSubTaskActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private EditText mfNameTV;
    private TextView tvCreate;
    private ImageView ivBack;
    private String taskId;
    /**
     * Set on the first accepted submit and never cleared, so this screen sends at most one
     * subtask.
     */
    private boolean isSubmiting;
    private SubTask subTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_mf_create);
        initView();
        // The task uid is copied onto each new subtask as taskUid; if the extra is missing, the
        // value is null.
        taskId = getIntent().getStringExtra("extra_task_uid");
    }

    private void initView() {
        mfNameTV = (EditText) findViewById(R.id.ts_common_input_et);
        tvCreate = (TextView) findViewById(R.id.tv_create);
        ivBack = (ImageView) findViewById(R.id.iv_back);

        tvCreate.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        mfNameTV.setOnEditorActionListener(this);

        mfNameTV.setHint(R.string.ts_task_detail_add_subtask_hint);
        mfNameTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                boolean valid = !TextUtils.isEmpty(editable.toString());
                tvCreate.setAlpha(valid ? 1.0f : 0.5f);
                tvCreate.setEnabled(valid);
            }
        });
    }

    @Override
    protected void onStart() {
        // Focuses the name field every time the screen starts.
        mfNameTV.requestFocus();
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_back) {
            onBackPressed();
        } else if (viewId == R.id.tv_create) {
            attemptSubmit();
        }
    }

    private void attemptSubmit() {
        if (isSubmiting) {
            return;
        }
        // The name is trimmed before the empty check, so input made only of spaces is ignored and
        // the flag stays clear.
        String subTaskName = mfNameTV.getText().toString().trim();
        if (TextUtils.isEmpty(subTaskName)) {
            return;
        }
        // Caps the name through TxtUtil.subStringChinese with a limit of 100 before it is stored.
        subTaskName = TxtUtil.subStringChinese(subTaskName, 100);
        isSubmiting = true;
        subTask = new SubTask();
        subTask.subtaskName = subTaskName;
        subTask.createTime = System.currentTimeMillis();
        subTask.taskUid = taskId;

        // No call id is kept and no event is awaited; the screen finishes right after handing the
        // subtask to the service.
        ServiceFactory.instance().getSubtaskService().createSubTask(subTask);
        finish();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only DONE submits; other IME actions return false and keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            attemptSubmit();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(simpleClassName, "onDestroy");
        super.onDestroy();
    }
}
