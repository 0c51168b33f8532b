/*
 * Header bar of a task detail screen: it shows the task title, executor and deadline, and opens
 * editors for them. The constructor casts its context to Activity and registers for member-info
 * events; onDestroy must be called to undo that registration. updateDataShow must run before any
 * tap, because click handlers read the task it stores. It redraws the bar and may request executor
 * info, whose answer comes back through onMemberInfoLoad matched by call id. Name and deadline
 * edits go straight to the task service, while executor selection opens an activity whose result
 * goes to the host Activity.
 */
package com.sellelor.tasksdk.ui.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.base.util.ViewUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.ExtraConstants;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.event.MemberEvent;
import com.sellelor.tasksdk.ui.mf.MFMemberSelectActivity;
import com.sellelor.tasksdk.ui.search.GlobalSearchActivity;
import com.sellelor.tasksdk.ui.view.DateSelectDialog;
import com.sellelor.tasksdk.ui.view.TagLinkTextView;
import com.sellelor.tasksdk.ui.view.TagSpan;
import com.sellelor.tasksdk.util.AvatarUtil;
import com.sellelor.tasksdk.util.TimeUtil;
import com.sellelor.tasksdk.util.UserUtil;

import java.util.Calendar;

public class TaskTitleBar extends LinearLayout implements View.OnClickListener, MemberEvent.IMemberLoadEvent, TagSpan.OnTagClickListener {
  private static final String TAG = "TaskTitleBar";
  /**
   * When true, the member picker is told not to allow selecting an organization.
   */
  private boolean isOnlyMe = false;

  private View titleArea;
  private TagLinkTextView titleTV;
  private View executorArea;
  private ImageView executorAvatarIV;
  private TextView executorNameTV;
  private View deadlineArea;
  private TextView deadlineTV;
  private DateSelectDialog mDateSelectDialog;
  /**
   * Id of the latest member-info request; answers carrying any other id are ignored.
   */
  private int executorCallId;

  private Activity instance;
  private Task task;
  private Member executor;
  private boolean isReadOnlyMode;

  private boolean isDeadlineCleaned;

  public TaskTitleBar(Context context) {
    this(context, null);
  }

  public TaskTitleBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TaskTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Throws ClassCastException unless the view is created with an Activity context.
    instance = (Activity) context;
    initView();
    // Paired with unregisterListener in onDestroy.
    registerListener();
  }

  private void initView() {
    LayoutInflater.from(instance).inflate(R.layout.ts_task_detail_title_bar, this, true);
    titleArea = findViewById(R.id.common_title_area);
    titleTV = (TagLinkTextView) findViewById(R.id.ts_action_bar_title_tv);
    executorArea = findViewById(R.id.ts_action_bar_executor_area);
    executorAvatarIV = (ImageView) findViewById(R.id.ts_common_item_avatar_iv);
    executorNameTV = (TextView) findViewById(R.id.ts_common_item_from_tv);
    deadlineArea = findViewById(R.id.ts_action_bar_deadline_area);
    deadlineTV = (TextView) findViewById(R.id.ts_action_bar_deadline_tv);

    titleTV.setTagListener(this);
    titleArea.setOnClickListener(this);
    deadlineArea.setOnClickListener(this);
    executorArea.setOnClickListener(this);
  }

  private void registerListener() {
    ServiceFactory.instance().getMemberListener().registerEvent(this);
  }

  private void unregisterListener() {
    ServiceFactory.instance().getMemberListener().unregisterEvent(this);
  }

  public void setMaxlines(int maxLines) {
    // A non-positive value falls back to two lines.
    if (maxLines <= 0) {
      maxLines = 2;
    }
    titleTV.setMaxLines(maxLines);
  }

  public void setOnlyMe(boolean onlyMe) {
    this.isOnlyMe = onlyMe;
  }

  @Override
  public void onClick(View v) {
    // Taps that ViewUtil.isFastClick(1000) flags are dropped, which keeps dialogs and pickers from
    // opening twice.
    if (ViewUtil.isFastClick(1000)) {
      return;
    }

    int viewId = v.getId();
    if (viewId == R.id.common_title_area) {
      if (isReadOnlyMode) {
        return;
      }

      // Reads the task stored by updateDataShow; a tap before that call would throw
      // NullPointerException.
      if (task.isComplete) {
        return;
      }

      showEditTaskNameDialog();
    } else if (viewId == R.id.ts_action_bar_deadline_area) {
      // Deadline and executor taps have no read-only check here; updateViewState disables those
      // areas instead, and a disabled view does not deliver clicks.
      showDatePickerDialog();
    } else if (viewId == R.id.ts_action_bar_executor_area) {
      showExecutorSelectUI();
    }
  }

  private void showExecutorSelectUI() {
    Intent selectIntent = new Intent(getContext(), MFMemberSelectActivity.class);
    // May be null while executor info is still loading or when no executor is assigned.
    selectIntent.putExtra("extra_member", executor);
    selectIntent.putExtra("extra_mf_id", task.mfId);
    selectIntent.putExtra("extra_show_no_assign", false);
    selectIntent.putExtra("extra_ui_title", instance.getString(R.string.ts_mem_select_title));
    selectIntent.putExtra("extra_select_support_organization", !isOnlyMe);
    selectIntent.putExtra("extra_single_select_return", true);
    // The chosen member comes back to the host Activity's onActivityResult under
    // REQUEST_CHOOSE_EXECUTOR, not to this view.
    instance.startActivityForResult(selectIntent, ExtraConstants.REQUEST_CHOOSE_EXECUTOR);
  }

  private void showEditTaskNameDialog() {
    if (task == null) {
      return;
    }

    String dialogTitle = instance.getString(R.string.ts_common_edit);
    String defaultText = task.taskName;
    String emptyError = instance.getString(R.string.ts_task_detail_task_empty_msg);
    DialogUtil.OnInputOverListener listener = new DialogUtil.OnInputOverListener() {

      @Override
      public void onInputOver(String result) {
        // An unchanged name sends no update.
        if (result.equals(task.taskName)) {
          LogUtil.i(TAG, "subtask not change: %s", result);
          return;
        }
        ServiceFactory.instance().getTaskService().updateTaskName(task.getLocalID(), result);
      }
    };

    // The same limit of 100 goes to the dialog and to its error message.
    int taskNameMaxLimit = 100;
    String maxLimitError = instance.getString(R.string.ts_task_name_too_long_error, taskNameMaxLimit);
    DialogUtil.showInputDialog(instance, dialogTitle, defaultText, emptyError, false, taskNameMaxLimit,
        maxLimitError, listener);
  }

  private void showDatePickerDialog() {
    // A deadline of 0 means none, so the dialog opens on the current time; this also writes that
    // time into the shared task object.
    if (0 == task.deadline) {
      Calendar calendar = Calendar.getInstance();
      task.deadline = calendar.getTimeInMillis();
    }
    mDateSelectDialog = new DateSelectDialog(instance, task.deadline, new DateSelectDialog.OnDateSelectListener() {
      @Override
      public void onDateSelect(long timeMillis) {
        mDateSelectDialog.dismiss();
        long newDeadline = 0L;
        // A positive pick is normalized with DateUtil.getSomeDay00TimeMillis, while a non-positive
        // one becomes 0, meaning no deadline; a result equal to the current deadline is not sent.
        if (timeMillis > 0) {
          newDeadline = DateUtil.getSomeDay00TimeMillis(timeMillis);
        }
        if (newDeadline == task.deadline) {
          return;
        }
        ServiceFactory.instance().getTaskService().updateDeadline(task.uid, newDeadline);
      }

      @Override
      public void onDateClear() {
        mDateSelectDialog.dismiss();
        // Clearing always sends 0, even if the task had no deadline.
        ServiceFactory.instance().getTaskService().updateDeadline(task.uid, 0L);
      }
    });
    mDateSelectDialog.show();
  }

  @Override
  public void onMemberInfoLoad(int callId, ReturnData<Member> result) {
    if (callId != executorCallId) {
      return;
    }

    LogUtil.i(TAG, "callId = %d, errorCode: %d", callId, result.getCode());
    if (!result.isOK()) {
      LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
      return;
    }

    // Cached so that loadExecutorInfo can skip the request while the executor id stays the same.
    executor = result.getData();
  }

  private void updateExecutorShow() {
    // A positive executorId means someone is assigned; otherwise the name is blanked and a
    // placeholder avatar shows.
    if (0 < task.executorId) {
      // 加载执行人昵称
      UserUtil.setMemberName(executorNameTV, task.executorId);

      // 加载执行人头像图
      AvatarUtil.setMemberAvatar(executorAvatarIV, task.executorId);
    } else {
      executorNameTV.setText("");
      executorAvatarIV.setImageResource(R.mipmap.ts_task_detail_man);
    }
  }

  private void updateDeadlineShow() {
    TimeUtil.setDeadlineTime(instance, deadlineTV, task);
  }

  public void updateViewState(boolean isReadOnlyMode) {
    this.isReadOnlyMode = isReadOnlyMode;
    // Completed tasks are locked like read-only mode; the title area is gated separately in
    // onClick.
    boolean isEnable = !isReadOnlyMode && !task.isComplete;
    executorArea.setEnabled(isEnable);
    deadlineArea.setEnabled(isEnable);
  }

  public void updateDataShow(Task task) {
    this.task = task;
    titleTV.setText(task.taskName);
    TxtUtil.setDesaltVisible(titleTV, task.isComplete);
    // Completion picks the title color, alongside TxtUtil.setDesaltVisible called with the same
    // flag.
    titleTV.setTextColor(instance.getResources().getColor(
        task.isComplete ? R.color.ts_task_item_complete_title_color : R.color.ts_item_title_color));

    // 加载执行人信息
    loadExecutorInfo();

    // 更新执行人昵称和头像
    updateExecutorShow();

    // 更新期限时间
    updateDeadlineShow();
  }

  private void loadExecutorInfo() {
    // With no executor, the cache is dropped so that a later assignment triggers a fresh request.
    if (task.executorId <= 0) {
      executor = null;
      return;
    }

    if (executor != null && task.executorId == executor.userId) {
      return;
    }

    executorCallId = ServiceFactory.instance().getMemberService().getMemberInfo(task.executorId);
  }

  public void onDestroy() {
    LogUtil.d(TAG, "onDestory");
    unregisterListener();
  }

  @Override
  public void onNameClick() {
    // A tap on the name's tag is gated as a tap on the title area is.
    if (isReadOnlyMode || task.isComplete) {
      return;
    }
    showEditTaskNameDialog();
  }

  @Override
  public void onTagLongClick(String tag) {
    Intent intent = new Intent(instance, GlobalSearchActivity.class);
    // CLEAR_TOP reuses a search screen already in the back stack and closes the screens above it,
    // instead of stacking another one.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("tag", tag);
    instance.startActivity(intent);
  }
}
