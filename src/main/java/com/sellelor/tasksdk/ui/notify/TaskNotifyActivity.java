package com.sellelor.tasksdk.ui.notify;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.base.util.ViewUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.TaskListenerAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.common.error.ErrHandler;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TaskNotify;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.event.ManifestEvent;
import com.sellelor.tasksdk.core.event.NotifyEvent;
import com.sellelor.tasksdk.core.event.SyncEvent;
import com.sellelor.tasksdk.core.event.TaskEvent;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskItemListener;
import com.sellelor.tasksdk.ui.tasklist.TaskListActivity;
import com.sellelor.tasksdk.ui.view.LoadingClickBar;
import com.sellelor.tasksdk.util.UserUtil;

import java.util.List;
import java.util.Map;

/**
 * 协作消息列表页面
 */
public class TaskNotifyActivity extends BaseActivity implements
    TaskListenerAPI.ILoginListener,
    ManifestEvent.IManifestDeleteEvent,
    ManifestEvent.IManifestLoadEvent,
    ManifestEvent.IManifestMemEvent,
    ManifestEvent.IManifestUpdateEvent,
    NotifyEvent.INotifySendEvent,
    NotifyEvent.ITaskNotifyQueryListEvent,
    NotifyEvent.ITaskNotifyReadEvent,
    SyncEvent.ISyncDownEvent,
    TaskEvent.ITaskUpdateEvent,
    TaskItemListener.OnTaskItemClickListener {

  private Context context;

  private Toolbar toolbar;
  private TextView tvTitle;

  private ListView listView;
  private TaskNotifyAdapter adapter;
  private LoadingClickBar reloadBar;
  private boolean isLastItem;
  private boolean canLoad;
  private View loadingView;

  private PopupWindow popupWindow;

  private int getNotifyCallId;
  private long mfId;
  private String mfName;
  private boolean isSync;

  private int mfLoadCallId;
  private int mfLoadRetryCount = 0;

  /** callID-taskUid */
  private SparseArray<String> unreadCallIdList = new SparseArray<>(1);

  private Manifest mf;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.ts_task_common_listview);
    LogUtil.i(simpleClassName, "onCreate");
    context = this;
    initToolBar();
    initListView();
    registerEvent();
    initData(true);
  }

  private void initToolBar() {
    mfId = getIntent().getLongExtra("extra_mf_id", 0);
    mfName = getIntent().getStringExtra("extra_mf_name");
    toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
    tvTitle = (TextView) findViewById(R.id.ts_common_title_tv);
    tvTitle.setText(mfName);
    setSupportActionBar(toolbar);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TaskNotifyActivity.this.finish();
      }
    });
    toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        if (ViewUtil.isFastClick(1000)) {
          LogUtil.i(simpleClassName, "onMenuClick->click too fast, itemId: %d", item.getItemId());
          return false;
        }

        if (item.getItemId() == R.id.ts_notify_menu_mf_detail) {
          showMfDetailUI();
          return true;
        }
        return false;
      }
    });
  }

  private void initListView() {
    listView = (ListView) findViewById(R.id.ts_common_list_view);
    loadingView = View.inflate(context, R.layout.ts_list_bottom_loading, null);
    listView.addFooterView(loadingView, null, false);
    loadingView.setVisibility(View.GONE);
    adapter = new TaskNotifyAdapter(context);
    adapter.setTaskListener(this);
    listView.setAdapter(adapter);
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (isLastItem && canLoad) { // 数据加载
          loadingView.setVisibility(View.VISIBLE);
          if (scrollState == SCROLL_STATE_IDLE) {
            TaskNotify notify = adapter.getItem(adapter.getCount() - 1);
            if (notify != null) {
              canLoad = false;
              getNotifyCallId = ServiceFactory.instance().getNotifyService().queryTaskMsgList(mfId, 0, notify.createTime, 10);
            }
          }
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        isLastItem = firstVisibleItem + visibleItemCount == totalItemCount;
      }
    });
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TaskNotify taskNotify = adapter.getItem(position - listView.getHeaderViewsCount());
        if (taskNotify != null) {
          Intent intent = new Intent(context, TaskContentActivity.class);
          intent.putExtra("extra_task_uid", taskNotify.taskUid);
          intent.putExtra("extra_mf_id", mfId);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  // 清除掉原有的任务内容页面
          startActivity(intent);
        }
      }
    });
    reloadBar = new LoadingClickBar(this);
    reloadBar.setReloadClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LogUtil.i(simpleClassName, "reload btn clicked, start retry login...");
        UserUtil.retryLogin();
      }
    });
  }

  private void initData(boolean showLoading) {
    mfLoadCallId = ServiceFactory.instance().getManifestService().queryManifest(String.valueOf(mfId));
    getNotifyCallId = ServiceFactory.instance().getNotifyService().queryTaskMsgList(mfId, 0, 0, 10);
    if (showLoading) {
      listView.post(new Runnable() {
        @Override
        public void run() {
          popupWindow = DialogUtil.showProgressMsg(context, listView, getString(R.string.ts_common_loading));
        }
      });
    }
  }

  private void registerEvent() {
    ServiceFactory.instance().getTaskListener().registerEvent(this);
    ServiceFactory.instance().getNotifyListener().registerEvent(this);
    ServiceFactory.instance().getSyncListener().registerEvent(this);
    ServiceFactory.instance().getMfListener().registerEvent(this);
    TaskListenerAPI.instance().registerListener((TaskListenerAPI.ILoginListener) this);
  }

  private void unregisterEvent() {
    ServiceFactory.instance().getTaskListener().unregisterEvent(this);
    ServiceFactory.instance().getNotifyListener().unregisterEvent(this);
    ServiceFactory.instance().getSyncListener().unregisterEvent(this);
    ServiceFactory.instance().getMfListener().unregisterEvent(this);
    TaskListenerAPI.instance().unregisterListener((TaskListenerAPI.ILoginListener) this);
  }

  private void showMfDetailUI() {
    if (mf == null) {
      LogUtil.w(simpleClassName, "invalid mf null, mfId = %d", mfId);
      return;
    }
    Intent intent = new Intent(context, TaskListActivity.class);
    intent.putExtra("extra_manifest", mf);
    context.startActivity(intent);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.ts_menu_task_notify, menu);
    return true;
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    updateLoadingBarShowing(!ServiceFactory.instance().getUserService().isLogined(), ServiceFactory.instance().getUserService()
        .isLogining());
    super.onResume();
  }

  private void updateLoadingBarShowing(boolean showBar, boolean isLogining) {
    if (showBar) {
      if (listView.getHeaderViewsCount() <= 0) {
        listView.addHeaderView(reloadBar);   // 添加loading bar
      }
      if (isLogining) {
        reloadBar.showLoadingMsg();
      } else {
        reloadBar.showLoadFailMsg(null);
      }
    } else {
      listView.removeHeaderView(reloadBar); // 移去loading bar
    }
  }

  @Override
  public void onLoginStart() {
    updateLoadingBarShowing(true, true);
  }

  @Override
  public void onLoginResult(int resultCode, boolean isLoginFinished) {
    LogUtil.i(simpleClassName, "onLoginResult->resultCode: %d", resultCode);
    if (resultCode == 0) {
      updateLoadingBarShowing(false, false);
    } else {
      updateLoadingBarShowing(true, false);
    }
  }

  @Override
  public void onTaskUpdate(int callId, ReturnData<UpdateReturnValue> result) {
    LogUtil.i(simpleClassName, "callId = %d, result = %s", callId, result);
    if (!result.isOK()) {
      LogUtil.e(simpleClassName, "failed callId = %d, result = %s", callId, result);
      return;
    }
    UpdateReturnValue data = result.getData();
    TaskNotify notify = adapter.queryByUid(data.uid);
    if (notify == null) {
      return;
    }
    switch (data.action) {
      case Constants.DATA_ACTION_UP_NAME: // 任务名称
        notify.setDataTitle((String) data.value);
        adapter.notifyDataSetChanged();
        break;
      case Constants.DATA_ACTION_UP_COMPLETE_PERCENT: // 完成百分比
        notify.setCompletePercent((int) data.value);
        adapter.notifyDataSetChanged();
        break;
      case Constants.DATA_ACTION_UP_COMPLETE: // 完成
        notify.setComplete((boolean) data.value);
        adapter.notifyDataSetChanged();
        break;
    }
  }

  @Override
  public void onTaskUndoComplete(int callId, ReturnData<Task> result) {
    LogUtil.i(simpleClassName, "callId = %d, result = %s", callId, result);
    if (!result.isOK()) {
      LogUtil.e(simpleClassName, "failed callId = %d, result = %s", callId, result);
      return;
    }
    TaskNotify taskNotify = adapter.queryByUid(result.getData().uid);
    if (taskNotify == null) {
      return;
    }
    taskNotify.setComplete(result.getData().isComplete);
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onMfPropUpdate(int callId, ReturnData<UpdateReturnValue> result) {
    LogUtil.i(simpleClassName, "callId = %d, result: %s", callId, result);
    if (!result.isOK()) {
      return;
    }
    if (mf == null) {
      return;
    }
    UpdateReturnValue data = result.getData();
    if (!String.valueOf(mf.uid).equals(data.uid)) {
      return;
    }
    if (data.action == Constants.DATA_ACTION_UP_NAME) { // 清单名称
      mf.mfName = (String) data.value;
    } else if (data.action == Constants.DATA_ACTION_UP_ARCHIVED) { // 归档
      mf.isArchived = (boolean) data.value;
    }
    updateManifestShowing(mf);
  }

  @Override
  public void onMfUpdate(int callId, ReturnData<Manifest> result) {
    LogUtil.i(simpleClassName, "callId = %d, result: %s", callId, result);
    if (!result.isOK()) {
      return;
    }
    if (mf == null) {
      return;
    }
    if (!String.valueOf(mf.uid).equals(result.getData().uid)) {
      return;
    }
    mf = result.getData();
    updateManifestShowing(mf);
  }

  @Override
  public void onMfMemAdd(int callId, ReturnData<UpdateReturnValue<long[]>> result) {

  }

  @Override
  public void onMfMemDel(int callId, ReturnData<MfMemRelation> result) {

  }

  @Override
  public void onManifestLoad(int callId, ReturnData<Manifest> result) {
    if (callId != mfLoadCallId) {
      return;
    }
    if (!result.isOK()) {
      LogUtil.e(simpleClassName, "load manifest failed: %d", result.getCode());
      mfLoadRetryCount++;
      retryLoadMf();

      return;
    }
    this.mf = result.getData();
    updateManifestShowing(mf);
    LogUtil.i(simpleClassName, "load manifest success: %s", mf);
  }

  @Override
  public void onManifestDelete(int callId, ReturnData<String> result) {
    LogUtil.i(simpleClassName, "callId = %d, errorCode: %d", callId, result.getCode());
    if (!result.isOK()) {
      return;
    }
    if (null == mf) {
      LogUtil.w(simpleClassName, "invalid var of mf null");
      return;
    }
    if (mf.uid.equals(result.getData())) {
      finish();
    }
  }

  @Override
  public void onMfMemQuit(int callId, ReturnData<MfMemRelation> result) {
    LogUtil.d(simpleClassName, "callId = %d, errorCode: %d", callId, result.getCode());
    if (!result.isOK()) {
      return;
    }
    if (null == mf) {
      LogUtil.w(simpleClassName, "invalid var of mf null");
      return;
    }
    MfMemRelation mfMemRelation = result.getData();
    if (!mf.uid.equals(mfMemRelation.mfUid)) {
      return;
    }
    if (CacheManager.instance().getUserId() == mfMemRelation.memberId) {
      finish();
    }
  }

  private void updateManifestShowing(Manifest manifest) {
    tvTitle.setText(manifest.mfName);
    adapter.setReadOnlyMode(manifest.isArchived);
  }

  private void retryLoadMf() {
    if (mfLoadRetryCount > 3) {
      return;
    }
    mfLoadCallId = ServiceFactory.instance().getMfService().queryManifest(String.valueOf(mfId));
  }

  @Override
  public void onTaskNotifyQueryList(int callId, ReturnData<List<TaskNotify>> result) {
    LogUtil.i(simpleClassName, "callId = %d, result = %s", callId, result);
    if (callId == getNotifyCallId) {
      if (popupWindow != null && popupWindow.isShowing()) {
        popupWindow.dismiss();
      }
      // 清单或成员已不存在
      if (result.getCode() == ErrCode.CODE_DATA_NOT_EXIST_ERROR || result.getCode() == ErrCode.CODE_DATA_DELETE_ERROR) {
        showMfDeletedDialog();
        return;
      } else if (result.isOK()) {
        if (isSync) { // 同步时，清理数据，重新加载数据
          adapter.clear();
        }
        adapter.addDataSet(result.getData());
      } else {
        LogUtil.e(simpleClassName, "failed, callId = %d, errorCode: %d", callId, result.getCode());
        ErrHandler.toastTimeout(context);
      }
      isSync = false;
      canLoad = true;
      loadingView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onNotifyCreate(int callId, ReturnData<Notify> result) {

  }

  @Override
  public void onNotifySend(int callId, ReturnData<Notify> result) {
    LogUtil.i(simpleClassName, "callId = %d, result = %s", callId, result);
    if (!result.isOK()) {
      LogUtil.e(simpleClassName, "failed callId = %d, result = %s", callId, result);
      return;
    }
    Notify notify = result.getData();
    if (notify.getInternalMfId() != mfId) {// 清单不一致
      return;
    }
    TaskNotify taskNotify = adapter.queryByUid(notify.taskUid);
    if (taskNotify != null) {
      taskNotify.update(notify);
      adapter.notifyDataSetChanged();
    } else {
      if (!notify.canCallerShow()) {
        LogUtil.i(simpleClassName, "msg can't save for caller: %s", notify);
        return;
      }
      taskNotify = TaskNotify.fromNotify(notify);
      adapter.insert(taskNotify, 0);
    }

    int callID = ServiceFactory.instance().getNotifyService().queryUnreadCountByTaskId(notify.taskUid);
    unreadCallIdList.put(callID, notify.taskUid);
  }

  @Override
  public void onTaskNotifyRead(int callId, ReturnData<String> result) {
    LogUtil.i(simpleClassName, "callId = %d, result = %s", callId, result);
    if (!result.isOK()) {
      LogUtil.e(simpleClassName, "failed callId = %d, result = %s", callId, result);
      return;
    }
    String taskUid = result.getData();
    TaskNotify taskNotify = adapter.queryByUid(taskUid);
    if (taskNotify != null) {
      taskNotify.unreadCount = 0;
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onTaskUnreadCountQuery(int callID, ReturnData<Map<String, Integer>> result) {
    String taskUid = unreadCallIdList.get(callID);
    if (TxtUtil.isEmpty(taskUid)) {
      LogUtil.w(simpleClassName, "invalid callID: %d", callID);
      return;
    }
    if (!result.isOK()) {
      LogUtil.e(simpleClassName, "failed callId = %d, result = %s", callID, result);
      return;
    }
    Map<String, Integer> unreadCountMap = result.getData();
    TaskNotify notify = adapter.queryByUid(taskUid);
    if (notify == null) {
      LogUtil.w(simpleClassName, "not found taskNotify by taskUid: %s", taskUid);
      return;
    }
    notify.unreadCount = result.getData().get(taskUid);
    adapter.update(notify);
    LogUtil.i(simpleClassName, "update unreadCount %d for task: %s", notify.unreadCount, notify.task);
  }

  @Override
  public void onSyncDown(int callId, ReturnData<Integer> result) {
    LogUtil.i(simpleClassName, "callId = %d, result = %s", callId, result);
    if (!result.isOK()) {
      LogUtil.e(simpleClassName, "failed callId = %d, result = %s", callId, result);
      return;
    }
    isSync = true;
    initData(false);
  }

  @Override
  public void onCompleteCheckedChanged(CompoundButton buttonView, boolean isComplete, int position) {
    TaskNotify taskNotify = adapter.getItem(position);
    if (taskNotify == null) {
      LogUtil.w(simpleClassName, "not found item by position: %d, isComplete: %s", position, isComplete);
      return;
    }
    if (taskNotify.isTaskComplete() == isComplete) {
      return;
    }
    if (isComplete) {
      ServiceFactory.instance().getTaskService().completeTask(taskNotify.taskUid);
    } else {
      ServiceFactory.instance().getTaskService().undoCompleteTask(taskNotify.taskUid);
    }
  }

  @Override
  public void onStarCheckedChanged(CompoundButton buttonView, boolean isStar, int position) {
    TaskNotify taskNotify = adapter.getItem(position);
    if (taskNotify != null) {
      if (taskNotify.task.isStar != isStar) {
        taskNotify.task.isStar = isStar;
        ServiceFactory.instance().getTaskService().updateStar(taskNotify.taskUid, isStar);
      }
    }
  }

  private void showMfDeletedDialog() {
    DialogUtil.showAlertMessage(null, getString(R.string.ts_mf_deleted_hint), getString(R.string.ts_common_got_it), null, R
        .color.ts_color_accent, 0, context, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        ServiceFactory.instance().getNotifyService().queryUnreadCount(new long[]{mfId}, 1);
        onBackPressed();
      }
    }, null, false);
  }

  @Override
  protected void onDestroy() {
    LogUtil.i(simpleClassName, "onDestroy");
    unregisterEvent();
    if (popupWindow != null && popupWindow.isShowing()) {
      popupWindow.dismiss();
    }
    context = null;
    super.onDestroy();
  }
}
