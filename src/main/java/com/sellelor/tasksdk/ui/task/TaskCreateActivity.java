/*
 * Runs the full-screen form for creating one task: the user types a name, can pick a manifest, an
 * executor, tags and a deadline, and then submits. initData reads the launch type from the Intent,
 * which decides whether the manifest picker is shown and the executor button is enabled, and it
 * builds a default Task. attemptSubmit hands that Task to the task service, and the outcome comes
 * back later through onTaskCreate, matched by call id. That event only arrives between
 * registerEvent in onCreate and unregisterEvent in onDestroy. After a success the screen either
 * resets for another task or returns the created task as the activity result.
 */
package com.sellelor.tasksdk.ui.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidadvance.topsnackbar.TSnackbar;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.base.util.ViewUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrHandler;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.SmartManifest;
import com.sellelor.tasksdk.core.entity.Tag;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.event.TaskEvent;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.mf.MFMemberSelectActivity;
import com.sellelor.tasksdk.ui.mf.MFSelectActivity;
import com.sellelor.tasksdk.ui.view.CommonClickBar;
import com.sellelor.tasksdk.ui.view.TagEditText;
import com.sellelor.tasksdk.ui.view.TagListView;
import com.sellelor.tasksdk.ui.view.TaskDeadlineBtn;
import com.sellelor.tasksdk.util.AvatarUtil;
import com.sellelor.tasksdk.util.SnackBarUtil;

public class TaskCreateActivity extends BaseActivity
    implements View.OnClickListener, TextView.OnEditorActionListener, TaskEvent.ITaskCreateEvent, TagEditText.OnTagInputListener,
    TagListView.OnTagItemSelectedListener {
    /**
     * Request codes for the two pickers, so onActivityResult can tell the manifest result from the
     * executor result.
     */
    private static final int REQUEST_CODE_SELECT_MANIFEST = 0x01;
    private static final int REQUEST_CODE_SELECT_MEMBER = 0x02;

    private Context instance;
    private ImageView ivBack;
    private ImageView ivCreate;
    private TextView tvCreate;
    private TagEditText taskNameTV;
    private CommonClickBar mfSelectBar;
    private TaskActionView actionBar;
    private TagListView tagListView;

    private int extraCreateType;
    private Manifest manifest;
    private Task task;
    private Member executor;
    private SmartManifest smartMf;
    /**
     * Set by the IME "next" action; while true, a successful create resets the form instead of
     * closing the screen.
     */
    private boolean isCreateNext;
    private boolean mfSelectEnable;
    private boolean executorEnable;
    /**
     * Holds the id returned by the latest createTask call, so a result carrying any earlier or
     * foreign id is ignored in onTaskCreate.
     */
    private int createCallId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_task_create);
        instance = this;
        // Views are found first because initData writes to mfSelectBar and actionBar.
        initView();
        registerEvent();
        initData();
    }

    private void initView() {
        tvCreate = (TextView) findViewById(R.id.tv_create);
        ivCreate = (ImageView) findViewById(R.id.iv_create);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        taskNameTV = (TagEditText) findViewById(R.id.ts_common_input_et);
        mfSelectBar = (CommonClickBar) findViewById(R.id.ts_mf_select_bar);
        actionBar = (TaskActionView) findViewById(R.id.ts_task_create_bottom_bar);

        tvCreate.setOnClickListener(this);
        ivCreate.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        mfSelectBar.setOnClickListener(mfSelectBarListener);
        actionBar.setOnExecutorBtnClickListener(executorBtnListener);
        actionBar.setOnDeadlineChangeListener(deadlineChangeListener);
        actionBar.setOnTagItemSelectedListener(this);
        taskNameTV.setOnEditorActionListener(this);
        taskNameTV.setTagInputListener(this);
        taskNameTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Tests the untrimmed text, so text made only of spaces enables the create button,
                // but attemptSubmit then trims it to empty and sends nothing.
                boolean valid = !TextUtils.isEmpty(editable.toString());
                ViewUtil.setVisible(ivCreate, valid);
                tvCreate.setAlpha(valid ? 1.0f : 0.5f);
                tvCreate.setEnabled(valid);
            }
        });
    }

    private void initData() {
        // A missing extra counts as type 1. Type 1 shows the manifest picker and keeps the
        // executor button off until a manifest is picked. Type 2 uses the given manifest and
        // enables the executor button only if that manifest is present. Type 3 uses a smart
        // manifest with both controls off. Any other value leaves both flags as they were, which
        // is false on the first call.
        extraCreateType = getIntent().getIntExtra("extra_task_create_type", 1);
        if (extraCreateType == 1) {
            mfSelectEnable = true;
        } else if (extraCreateType == 2) {
            mfSelectEnable = false;
            manifest = getIntent().getParcelableExtra("extra_manifest");
            if (manifest == null) {
                LogUtil.e(simpleClassName, "invalid extra param of manifest null");
            } else {
                executorEnable = true;
            }
        } else if (extraCreateType == 3) {
            mfSelectEnable = false;
            executorEnable = false;
            smartMf = getIntent().getParcelableExtra("extra_smart_manifest");
            if (smartMf == null) {
                LogUtil.e(simpleClassName, "invalid extra param of smart manifest null");
            }
        }
        // Must follow the extras above, since createDefaultTask reads manifest and smartMf;
        // startCreateNext reruns this, so each new task starts from a fresh Task.
        task = createDefaultTask();
        mfSelectBar.setVisibility(mfSelectEnable ? View.VISIBLE : View.GONE);
        actionBar.setExecutorBtnEnabled(executorEnable);
        actionBar.setDeadlineTime(task.deadline);
        actionBar.hideTagListBar();
        // The picker bar is reset to the "to assign" placeholder on every call, including after a
        // create-next.
        mfSelectBar.setAvatar(R.mipmap.ts_mf_toassign_select_icon);
        mfSelectBar.setTitle(getString(R.string.ts_mf_to_assign_name));
    }

    private void registerEvent() {
        ServiceFactory.instance().getTaskListener().registerEvent(this);
    }

    private void unregisterEvent() {
        ServiceFactory.instance().getTaskListener().unregisterEvent(this);
    }

    private void startCreateNext() {
        initData();
        // Clearing the text makes the text watcher disable the create button again.
        taskNameTV.setText("");
    }

    @Override
    protected void onStart() {
        // Asks for the soft keyboard each time the screen starts, so the name field is ready for
        // typing.
        ViewUtil.showSoftInputPanel(TaskCreateActivity.this, taskNameTV);
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_back) {
            onBackPressed();
        } else if (viewId == R.id.tv_create) {
            attemptSubmit();
        } else if (viewId == R.id.iv_create) {
            attemptSubmit();
        }
    }

    private void attemptSubmit() {
        String taskName = taskNameTV.getText().toString().trim();

        if (TextUtils.isEmpty(taskName)) {
            return;
        }
        // Caps the name through TxtUtil.subStringChinese with a limit of 100 before it is stored
        // on the task.
        taskName = TxtUtil.subStringChinese(taskName, 100);
        task.taskName = taskName;
        task.createTime = System.currentTimeMillis();
        // Using the creation time as the order number gives later tasks larger values.
        task.orderNum = task.createTime;

        // Returns at once with a call id; there is no in-flight guard, so each tap sends another
        // request and overwrites createCallId.
        createCallId = ServiceFactory.instance().getTaskService().createTask(task);
        LogUtil.i(simpleClassName, "attemptSubmit->callId: %d", createCallId);
    }

    @Override
    public void onTaskCreate(int callId, final ReturnData<Task> result) {
        LogUtil.i(simpleClassName, "onTaskCreate, callId = %d, result = %s", callId, result);
        if (callId != createCallId) {
            return;
        }
        // On failure isCreateNext is cleared, so the next submit decides again whether to keep
        // this screen open.
        if (!result.isOK()) {
            isCreateNext = false;
            LogUtil.e(simpleClassName, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            ErrHandler.toastTimeout(instance);
            return;
        }
        // Create-next: reset the form for another task and clear the flag.
        if (isCreateNext) {
            startCreateNext();
            isCreateNext = false;
        } else {
            // The result is set and the screen closed only after the snackbar is dismissed,
            // passing the created task back under "extra_task" with RESULT_OK.
            SnackBarUtil.showSnackBar(TaskCreateActivity.this, getString(R.string.ts_common_create_success_msg), R.mipmap.ts_common_snackbar_complete_icon, new TSnackbar.Callback() {
                @Override
                public void onDismissed(TSnackbar snackbar, int event) {
                    Intent intent = new Intent();
                    intent.putExtra("extra_task", (Parcelable) result.getData());
                    setResult(RESULT_OK, intent);
                    finish();
                    super.onDismissed(snackbar, event);
                }
            });
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // NEXT sets isCreateNext before submitting, while DONE submits with the flag as it is;
        // returning true consumes both actions.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            isCreateNext = true;
            attemptSubmit();
            LogUtil.i(simpleClassName, "editor action next clicked");
            return true;
        } else if (actionId == EditorInfo.IME_ACTION_DONE) {
            attemptSubmit();
            LogUtil.i(simpleClassName, "editor action done clicked");
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(simpleClassName, "requestCode = %d, resultCode = %d", requestCode, resultCode);
        // A cancelled picker is only logged and leaves the current selection unchanged.
        if (requestCode == REQUEST_CODE_SELECT_MANIFEST) {
            if (resultCode == RESULT_OK) {
                Manifest manifest = data.getParcelableExtra("extra_manifest");
                onManifestSelected(manifest);
            } else {
                LogUtil.i(simpleClassName, "user has been canceled the manifest select");
            }
        } else if (requestCode == REQUEST_CODE_SELECT_MEMBER) {
            if (resultCode == RESULT_OK) {
                // A null member from the picker clears the executor in onMemberSelected.
                Member member = data.getParcelableExtra("extra_member");
                onMemberSelected(member);
            } else {
                LogUtil.i(simpleClassName, "user has been canceled the member select");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTagItemSelected(Tag tag) {
        LogUtil.i(simpleClassName, "onTagItemSelected->tag = %s", tag);
        if (tag != null) {
            // Builds the text to insert, with one leading "#" and a trailing space; for example,
            // "work" and "#work" both become "#work ".
            String inserInfo = tag.tagName + " ";
            if (!tag.tagName.startsWith("#")) {
                inserInfo = "#" + inserInfo;
            }
            taskNameTV.onTagSelected(inserInfo);
            actionBar.hideTagListBar();
        } else {
            LogUtil.e(simpleClassName, "unexpected param of tag null");
        }
    }

    @Override
    public void onTagInputStart(String tagPrefix) {
        LogUtil.i(simpleClassName, "onTagInputStart->inputTagPrefix = %s", tagPrefix);
        // Strips one leading "#" and trims to get the filter for the tag list; for example, "#de "
        // becomes "de".
        String inputTagPrefix = tagPrefix.startsWith("#") ? tagPrefix.substring(1) : tagPrefix;
        inputTagPrefix = inputTagPrefix.trim();
        actionBar.showTagListBar(inputTagPrefix);
    }

    @Override
    public void onTagInputEnd() {
        LogUtil.i(simpleClassName, "tag input end");
        actionBar.hideTagListBar();
    }

    private View.OnClickListener mfSelectBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(instance, MFSelectActivity.class);
            intent.putExtra("extra_manifest", manifest);
            startActivityForResult(intent, REQUEST_CODE_SELECT_MANIFEST);
        }
    };

    private View.OnClickListener executorBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The member picker needs a manifest uid, so with no manifest the click is ignored.
            if (manifest == null) {
                LogUtil.w(simpleClassName, "onExecutorBtnClick->invalid manifest null");
                return;
            }
            Intent intent = new Intent(instance, MFMemberSelectActivity.class);
            intent.putExtra("extra_mfmem_select_type", 1);
            intent.putExtra("extra_mf_id", manifest.uid);
            // Passes the current executor, which may be null, along with the manifest id.
            intent.putExtra("extra_member", executor);
            startActivityForResult(intent, REQUEST_CODE_SELECT_MEMBER);
        }
    };

    private TaskDeadlineBtn.OnDeadlineChangeListener deadlineChangeListener = new TaskDeadlineBtn.OnDeadlineChangeListener() {
        @Override
        public void onDeadlineChange(boolean hasDeadline, long newDeadline) {
            if (hasDeadline) {
                task.deadline = 0;
            } else {
                task.deadline = newDeadline;
            }
        }
    };

    private void onManifestSelected(Manifest mf) {
        if (mf == null) {
            LogUtil.w(simpleClassName, "onManifestSelected->unexpected param of mf null");
            return;
        }
        manifest = mf;
        AvatarUtil.setManifestAvatar(mfSelectBar.getAvatarIV(), mf, false);
        mfSelectBar.setTitle(mf.mfName);
        task.mfId = mf.uid;
        // Picking a manifest enables the executor button and clears executorId and its image.
        actionBar.setExecutorBtnEnabled(true);
        task.executorId = 0L;
        actionBar.resetExecutorImage();
    }

    private void onMemberSelected(Member member) {
        if (member == null) {
            executor = null;
            task.executorId = 0L;
            actionBar.resetExecutorImage();
            LogUtil.d(simpleClassName, "clear task executor");
        } else {
            executor = member;
            task.executorId = member.userId;
            actionBar.setExecutorImage(member);
        }
    }

    private Task createDefaultTask() {
        Task task = new Task();
        // A given manifest wins over a smart manifest; with neither, the task keeps its defaults.
        if (manifest != null) {
            task.mfId = manifest.uid;
        } else if (smartMf != null) {
            // A smart manifest leaves mfId empty; star lists mark the task starred, and today and
            // week lists both set the deadline from DateUtil.getToday00TimeMillis.
            task.mfId = "";
            if (smartMf.mfType == Constants.SMARTMF_TYPE_STAR) {
                task.isStar = true;
            } else if (smartMf.mfType == Constants.SMARTMF_TYPE_TODAY) {
                task.deadline = DateUtil.getToday00TimeMillis();
            } else if (smartMf.mfType == Constants.SMARTMF_TYPE_WEEK) {
                task.deadline = DateUtil.getToday00TimeMillis();
            }
        }
        return task;
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(simpleClassName, "onDestroy");
        // Matches registerEvent in onCreate, so this screen stops receiving task-create events
        // once it is destroyed.
        unregisterEvent();
        instance = null;
        super.onDestroy();
    }
}
