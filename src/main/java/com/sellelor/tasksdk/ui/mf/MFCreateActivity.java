/*
 * Lets the user name a new task manifest and pick its members, then submits it through the
 * manifest service and handles the asynchronous result. onCreate builds the title bar, the name
 * field and a member list whose header row opens a contact picker. It also registers this activity
 * with the manifest and member event listeners and seeds the list with the current user. Picked
 * user ids come back in onActivityResult, are loaded as members by the member service and reach
 * the adapter through onMemberListLoad. Each service call returns a call id kept in a field, so
 * the callbacks ignore results meant for other callers, while isSubmiting and the wait dialog
 * block repeat submits until onManifestCreate arrives.
 */
package com.sellelor.tasksdk.ui.mf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.base.util.DimenUtil;
import com.sellelor.base.util.NumberUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.base.util.ViewUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.constants.ExtraConstants;
import com.sellelor.tasksdk.common.error.ErrHandler;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.User;
import com.sellelor.tasksdk.core.event.ManifestEvent;
import com.sellelor.tasksdk.core.event.MemberEvent;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.tasklist.MemberListAdapter;
import com.sellelor.tasksdk.ui.tasklist.TaskListActivity;
import com.sellelor.tasksdk.ui.view.CommonEditText;
import com.sellelor.tasksdk.ui.view.OrganizationSelectBar;
import com.sellelor.tasksdk.ui.view.TaskCopyConfirmDialog;
import com.sellelor.tasksdk.util.UserUtil;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.List;

public class MFCreateActivity extends BaseActivity
    implements TextView.OnEditorActionListener,
    ManifestEvent.IManifestCreateEvent,
    MemberEvent.IMemberListLoadEvent,
    CommonEditText.onTextChangedListener,
    SlideAndDragListView.OnMenuItemClickListener,
    SlideAndDragListView.OnSlideListener {

  /**
   * What onManifestCreate does with the new manifest, read from the launching intent with a
   * default of 2: 1 returns it as this activity's result, 2 opens the task list, any other value
   * is only logged.
   */
  private int actionAfterCreate;

  /**
   * Holds this activity for use as a Context and is cleared in onDestroy.
   */
  private Context instance;

  private SlideAndDragListView memListView;

  private Toolbar toolbar;

  private View backBtn;

  private TextView createBtn;

  private CommonEditText mfNameTV;

  private TextView memberNumTV;

  private OrganizationSelectBar memberAddBar;

  private MemberListAdapter mAdapter;

  private PopupWindow waitDialog;

  /**
   * Set by showLoading and cleared by hideLoading; while true, attemptSubmit returns at once and
   * the back button does nothing.
   */
  private boolean isSubmiting;

  /**
   * Id of the latest create request; onManifestCreate drops any result whose call id differs.
   */
  private int mfCreateCallId;

  /**
   * Id of the latest member load request, matched the same way in onMemberListLoad.
   */
  private int memLoadCallId;

  /**
   * Optional target folder from the launching intent; when present, attemptSubmit creates the
   * manifest inside it and never offers task copying.
   */
  private Folder folder;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The layout must be set before the init methods, since each one looks views up by id, and
    // initData needs mAdapter and createBtn from the earlier steps.
    setContentView(R.layout.ts_mf_create);
    instance = this;

    initTitleBar();

    initView();

    registerListener();

    initData();
  }

  private void initToolBar() {
    toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
    toolbar.setNavigationIcon(R.drawable.ts_common_back_btn);

    setSupportActionBar(toolbar);

    TextView title = (TextView) toolbar.findViewById(R.id.ts_common_title_tv);
    title.setText(getString(R.string.ts_mf_create_title));

    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!isSubmiting) {
          onBackPressed();
        }
      }
    });

    toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.ts_common_complete_btn) {
          attemptSubmit();
          return true;
        }
        return false;
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(android.view.Menu menu) {
    return true;
  }

  private void initTitleBar() {
    TextView title = (TextView) findViewById(R.id.common_title_tv);
    title.setText(R.string.ts_mf_create_title);

    backBtn = findViewById(R.id.common_back_btn);
    backBtn.setVisibility(View.VISIBLE);
    backBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!isSubmiting) {
          onBackPressed();
        }
      }
    });

    createBtn = (TextView) findViewById(R.id.common_complete_btn);
    createBtn.setText(R.string.ts_common_done);
    createBtn.setVisibility(View.VISIBLE);
    createBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        attemptSubmit();
      }
    });
  }

  private void initView() {
    mfNameTV = (CommonEditText) findViewById(R.id.ts_mf_create_et);
    mfNameTV.setTextHint(getString(R.string.ts_mf_create_input_hint));
    mfNameTV.setOnTextChangedListener(this);
    mfNameTV.getEditText().setOnEditorActionListener(this);

    memListView = (SlideAndDragListView) findViewById(R.id.ts_common_list_view);
    memberNumTV = (TextView) findViewById(R.id.ts_common_desc_tv);

    // add member header
    memberAddBar = new OrganizationSelectBar(this);
    // Only the left padding is set, indenting the header row by 5 dp converted to pixels for the
    // device density.
    memberAddBar.setPadding(DimenUtil.dip2px(this, 5), 0, 0, 0);
    memberAddBar.setSingleTitle(getString(R.string.ts_member_add_label));

    // Adding the header shifts every list position by one, which is why the slide callbacks
    // subtract getHeaderViewsCount before indexing mAdapter.
    memListView.addHeaderView(memberAddBar);
    memberAddBar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 获取已选成员的id列表
        long[] memberIds =
            UserUtil.parseMemberIdsFromMembers(mAdapter.getData());
        // The same request code is checked in onActivityResult, where the picked ids are read
        // back.
        UCExtAPI.instance().selectContacter(v.getContext(),
            ExtraConstants.REQUEST_CHOOSE_MEMBER, memberIds);
      }
    });

    // The delete item below is built with direction -1, the same value onMenuItemClick checks
    // before removing a row.
    Menu menu = new Menu(true, false, 0);
    menu.addItem(new com.yydcdut.sdlv.MenuItem.Builder().setIcon(
        getResources().getDrawable(R.mipmap.ts_common_delete_icon))
        .setBackground(
            new ColorDrawable(getResources().getColor(R.color.ts_item_menu_delete_bg)))
        .setText(getString(R.string.ts_common_delete))
        .setTextColor(-1)
        .setTextSize(11)
        .setWidth(DimenUtil.dip2px(this, 80))
        .setDirection(-1)
        .build());
    memListView.setMenu(menu);
    memListView.setOnMenuItemClickListener(this);
    memListView.setOnSlideListener(this);

    // A blank manifest whose creator and manager are both the current user is all the adapter
    // receives here, since the real manifest does not exist until the create call returns.
    Manifest initialMf = new Manifest();
    initialMf.creatorId = CacheManager.instance().getUserId();
    initialMf.managerId = initialMf.creatorId;
    mAdapter = new MemberListAdapter(this, initialMf);
    memListView.setAdapter(mAdapter);
  }

  private void registerListener() {
    ServiceFactory.instance().getMfListener().registerEvent(this);
    ServiceFactory.instance().getMemberListener().registerEvent(this);
  }

  private void unregisterListener() {
    ServiceFactory.instance().getMfListener().unregisterEvent(this);
    ServiceFactory.instance().getMemberListener().unregisterEvent(this);
  }

  /**
   * 初始化数据
   */
  private void initData() {
    // 将自己放进默认成员列表中
    User user = CacheManager.instance().getUser();
    if (user != null) {
      // The current user becomes the first member, and canSlide refuses to slide that row, so the
      // creator cannot be removed.
      mAdapter.insert(user.toMember());
    } else {
      LogUtil.w(TAG, "invalid current user null");
    }

    // Runs once here so the done button starts disabled while the name field is still empty.
    updateCreateBtnState();

    actionAfterCreate = getIntent().getIntExtra("extra_action_after_create", 2);
    folder = getIntent().getParcelableExtra("extra_folder");
    LogUtil.i(TAG, "initData->action after mf create: %d", actionAfterCreate);
  }

  private void updateCreateBtnState() {
    // Whitespace is trimmed, so a name of only spaces counts as empty and keeps the button
    // disabled.
    String mfName = mfNameTV.getText().trim();
    if (TxtUtil.isEmpty(mfName)) {
      createBtn.setTextColor(getResources().getColor(R.color.ts_common_input_hint_color));
      createBtn.setEnabled(false);
    } else {
      createBtn.setTextColor(getResources().getColor(R.color.ts_item_title_color));
      createBtn.setEnabled(true);
    }
  }

  private void updateMemNumTitle() {
    // The count appears only once someone besides the creator is in the list: a count of 1 (just
    // the current user) hides the label, a count of 3 shows it with 3.
    if (mAdapter.getCount() > 1) {
      memberNumTV.setText(getString(R.string.ts_mf_member_num_title, mAdapter.getCount()));
      memberNumTV.setVisibility(View.VISIBLE);
    } else {
      memberNumTV.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onStart() {
    // Focus goes to the name field on every start, so returning to this screen puts the cursor
    // back in the name.
    mfNameTV.getEditText().requestFocus();
    super.onStart();
  }

  @Override
  public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
    // Converts the list position to an adapter index: with the single member header, list position
    // 2 is adapter item 1.
    itemPosition = itemPosition - memListView.getHeaderViewsCount();
    if (direction == -1) {
      Member item = mAdapter.removeItem(itemPosition);
      LogUtil.i(TAG, "remove item: %s", item);
      updateMemNumTitle();
    }
    return 1;
  }

  @Override
  public boolean canSlide(View view, View contentView, int position, int direction) {
    int itemPosition = position - memListView.getHeaderViewsCount();
    // A null item ends with no slide.
    Member member = mAdapter.getItem(itemPosition);
    if (member == null) {
      return false;
    }

    // Only rows of users other than the current one may slide open to show the delete button.
    return CacheManager.instance().getUserId() != member.userId;
  }

  @Override
  public void onSlideOpen(View view, View contentView, int position, int direction) {

  }

  @Override
  public void onSlideClose(View view, View contentView, int position, int direction) {

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled or failed results return here before reaching the super call below.
    if (resultCode != Activity.RESULT_OK) {
      LogUtil.i(TAG, "user canceled operation, requestCode: %d", requestCode);
      return;
    }

    if (requestCode == ExtraConstants.REQUEST_CHOOSE_MEMBER) {
      int[] userIds = data.getIntArrayExtra("extra_userid_list");
      // An empty selection starts no member load, so the list stays as it is.
      if (NumberUtil.isEmpty(userIds)) {
        LogUtil.w(TAG, "invalid userIds from organization select: %s", (Object) userIds);
        return;
      }

      // 按用户Id加载成员
      memLoadCallId = ServiceFactory.instance().getMemberService()
          .getMembers(NumberUtil.intToLong(userIds));
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * 尝试提交表单，开始新建
   */
  private void attemptSubmit() {
    if (isSubmiting) {
      return;
    }

    String mfName = mfNameTV.getText().toString().trim();
    // Also guards submits from the keyboard's done action, which does not check the button's
    // enabled state.
    if (TextUtils.isEmpty(mfName)) {
      return;
    }

    final String validMfName = TxtUtil.subStringChinese(mfName, 40);
    final Manifest manifest = new Manifest();
    manifest.mfName = validMfName;
    manifest.isSystemDefault = false;
    manifest.mfType = Constants.MF_TYPE_COMMON;
    manifest.createTime = System.currentTimeMillis();
    // Using the creation time as the order number sorts newer manifests after older ones when
    // ordering by this field.
    manifest.orderNum = manifest.createTime;

    // Member ids are read at submit time, so members added or removed up to this moment are
    // included.
    final long[] memberIds =
        UserUtil.parseMemberIdsFromMembers(mAdapter.getData());
    if (folder == null) {
      final String[] taskIdArray =
          getIntent().getStringArrayExtra("extra_task_id_array");
      if (taskIdArray == null) {
        showLoading();
        mfCreateCallId =
            ServiceFactory.instance().getManifestService().createMf(manifest, memberIds);
      } else {
        TaskCopyConfirmDialog dialog = new TaskCopyConfirmDialog(this,
            getString(R.string.ts_task_list_setting_copy_task),
            getString(R.string.ts_task_list_setting_copy_task_msg, taskIdArray.length, manifest.mfName),
            new TaskCopyConfirmDialog.OnTaskCopyConfirmListener() {
              @Override
              public void onTaskCopyConfirmResult(View btn,
                  boolean isChecked, boolean isShow) {
                // isChecked comes from the dialog's check box and is passed through unchanged as
                // the last createMfByTasks argument.
                showLoading();
                mfCreateCallId =
                    ServiceFactory.instance().getManifestService()
                        .createMfByTasks(manifest.mfName, memberIds, taskIdArray,
                            isChecked);
              }
            }, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The dialog's other button clears the submitting state and the dialog in case it was
            // set; no create call is made.
            hideLoading();
          }
        });
        dialog.show();
      }
    } else {
      showLoading();
      mfCreateCallId = ServiceFactory.instance().getManifestService()
          .createMfInFolder(manifest, memberIds, folder);
    }

    LogUtil.i(TAG, "attemptSubmit->mfCreateCallId: %d", mfCreateCallId);
  }

  private void showLoading() {
    ViewUtil.hideSoftInputPanel(this, mfNameTV); // 隐藏输入法
    isSubmiting = true;
    createBtn.setTextColor(getResources().getColor(R.color.text_hint_color));

    // The null check keeps a second call from stacking another progress popup; hideLoading nulls
    // the field so the next submit creates a fresh one.
    if (waitDialog == null) {
      waitDialog = DialogUtil.showBlockProgressMsg((Activity) instance,
          getString(R.string.common_waiting_msg));
    }
  }

  private void hideLoading() {
    isSubmiting = false;
    // Restores the button colour that showLoading greyed out.
    createBtn.setTextColor(getResources().getColor(R.color.base_bg_dark_blue));

    if (waitDialog != null && waitDialog.isShowing()) {
      waitDialog.dismiss();
    }
    waitDialog = null;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    /** 加载进度条期间，消费掉point事件 **/
    if (waitDialog != null && waitDialog.isShowing()) {
      // Returning false without calling super stops the event from reaching any view in this
      // activity while the progress popup is up.
      return false;
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public void onMemberListLoad(int callId, ReturnData<List<Member>> data) {
    if (callId != memLoadCallId) {
      return;
    }
    if (!data.isOK()) {
      LogUtil.w(TAG, "load mfAdd members failed:%d", data.getCode());
      return;
    }
    // Loaded members are appended to those already listed, and the count label is refreshed to
    // match.
    mAdapter.addAll(data.getData());
    updateMemNumTitle();
  }

  @Override
  public void onManifestCreate(int callId, ReturnData<Manifest> data) {
    LogUtil.i(TAG, "mfCreateCallId: %d, result: %s", callId, data);
    if (callId != mfCreateCallId) {
      return;
    }
    // Loading ends before the success check, so a failed create also clears isSubmiting and lets
    // the user submit again.
    hideLoading();

    if (!data.isOK()) {
      // ErrHandler turns the failure code into feedback; the activity stays open with the entered
      // name and members.
      ErrHandler.handleErrorCode(instance, data.getCode());
      return;
    }

    Manifest mf = data.getData();
    switch (actionAfterCreate) {
      case 1:
        setResult(mf); // 直接将数据返回选择该任务清单
        break;
      case 2:
        openTaskList(mf);
        break;
      default:
        LogUtil.w(TAG, "invalid param of actionAfterCreate->%d", actionAfterCreate);
        break;
    }
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Only the IME done action submits; other actions return false and keep their default
    // handling.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      attemptSubmit();
      LogUtil.i(TAG, "editor action done clicked");
      return true;
    }

    return false;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    LogUtil.d(TAG, "mf name text changed: %s", s.toString());

    // Names over 40 characters as counted by TxtUtil's Chinese-aware length are cut back to 40 in
    // the field, and a popup shows the limit.
    if (TxtUtil.getChineseLength(s.toString()) > 40) {
      mfNameTV.setText(TxtUtil.subStringChinese(s.toString(), 40));

      DialogUtil.showRectanglePopupMsg(this, mfNameTV
          , getString(R.string.ts_mf_name_too_long_error, 40), 5
          , false);
    }

    // Runs after any truncation, so the button state follows the text that stays in the field.
    updateCreateBtnState();
  }

  /**
   * Returns the created manifest to the caller under "extra_manifest" with RESULT_OK and closes
   * this screen.
   */
  private void setResult(Manifest mf) {
    Intent intent = new Intent();
    intent.putExtra("extra_manifest", mf);

    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  /**
   * Opens the task list for the new manifest and also returns the same intent as this activity's
   * result before finishing, so the caller gets the manifest too.
   */
  private void openTaskList(Manifest mf) {
    Intent intent = new Intent(instance, TaskListActivity.class);
    intent.putExtra("extra_manifest", mf);
    instance.startActivity(intent);
    setResult(RESULT_OK, intent);

    finish();
  }

  @Override
  protected void onDestroy() {
    LogUtil.i(TAG, "onDestroy");

    // Undoes registerListener so the manifest and member services stop calling back into this
    // finished activity.
    unregisterListener();
    instance = null;
    super.onDestroy();
  }
}
