/*
 * Lets the user pick a manifest as the destination for moving or copying a set of tasks, and hands
 * that choice back to the caller as the activity result. onCreate reads the launch extras: the
 * action, whether creating a manifest is offered, the preselected manifest and the task ids. It
 * then asks the manifest service for the list and registers for its load event, and onMfListLoad
 * fills MFSelectAdapter when the list arrives. A tapped manifest group or child, or a manifest
 * returned from MFCreateActivity, goes through needUserConfirm, which shows a move or copy dialog
 * and finishes with RESULT_OK on confirm. Folder groups only expand or collapse, and going back
 * finishes with RESULT_CANCELED.
 */
package com.sellelor.tasksdk.ui.mf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.base.util.ViewUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.ILocal;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.event.ManifestEvent;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.view.TaskCopyConfirmDialog;

import java.util.List;

/**
 * 选择清单页面
 */
public class MFSelectActivity extends BaseActivity implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, ManifestEvent.IManifestListLoadEvent {

    /**
     * Activity context used to build intents, create the adapter and read resources; set to null
     * in onDestroy.
     */
    private Context instance;

    private TextView titleTV;
    private ExpandableListView mfListView;
    private MFSelectAdapter mAdapter;
    private TextView mfCreateTV;

    private boolean isSupportCreate;
    /**
     * Chooses which dialog needUserConfirm shows; it is read from "extra_action" and defaults to
     * ACTION_MOVE when the extra is absent.
     */
    private int action = 0; // 当前执行动作， MOVE-移动任务，COPY-复制任务
    /**
     * Id returned by queryMfList for the pending list request.
     */
    private int mCallId;
    /**
     * Manifest passed in by the caller. It is handed to the adapter so its row starts highlighted,
     * and it may be null when the extra is absent.
     */
    private Manifest mf;
    /**
     * Ids of the tasks being moved or copied. The dialogs show only their count, and the copy
     * result sends the array back unchanged.
     */
    private String[] taskUids;

    public static final int ACTION_MOVE = 0;
    public static final int ACTION_COPY = 1;

    /**
     * Request code for MFCreateActivity; onActivityResult acts only on results carrying this code.
     */
    private static final int REQUEST_CODE_CREATE_MF = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.i(simpleClassName, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_mf_select);
        // Must be set before initView, because the adapter and the create-bar listener created
        // there use this context.
        instance = this;

        // initView has to run before initData, because initData sets the create bar's visibility
        // and the adapter's selection on views that initView creates.
        initToolBar();
        initView();
        initData();
        registerListener();
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        titleTV = (TextView) toolbar.findViewById(R.id.ts_common_title_tv);
        titleTV.setText(R.string.ts_mf_select_title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initView() {
        mfCreateTV = (TextView) findViewById(R.id.ts_common_create_bar);
        mfCreateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(instance, MFCreateActivity.class);
                intent.putExtra("extra_action_after_create", 1);
                // The new manifest comes back through onActivityResult under
                // REQUEST_CODE_CREATE_MF and goes straight to confirmation, so the user does not
                // pick it again from the list.
                startActivityForResult(intent, REQUEST_CODE_CREATE_MF);
            }
        });
        mAdapter = new MFSelectAdapter(instance);
        mfListView = (ExpandableListView) findViewById(R.id.ts_common_list_view);
        mfListView.setAdapter(mAdapter);
        mfListView.setOnGroupClickListener(this);
        mfListView.setOnChildClickListener(this);
    }

    private void initData() {
        action = getIntent().getIntExtra("extra_action", ACTION_MOVE);

        // The create bar is visible only when the caller passes true; by default it is hidden.
        isSupportCreate = getIntent().getBooleanExtra("extra_select_support_create", false);
        if (isSupportCreate) {
            mfCreateTV.setVisibility(View.VISIBLE);
        } else {
            mfCreateTV.setVisibility(View.GONE);
        }

        mf = getIntent().getParcelableExtra("extra_manifest");
        // With a null manifest no row matches, and the adapter binds every row through its
        // unselected overload.
        mAdapter.setSelectedItem(mf);
        LogUtil.i(simpleClassName,"default select item: %s",mf);

        taskUids = getIntent().getStringArrayExtra("extra_task_id_array");
        // Asynchronous load whose result arrives through onMfListLoad via the listener registered
        // in registerListener.
        mCallId = ServiceFactory.instance().getManifestService().queryMfList();
    }

    private void registerListener() {
        // Registers on the shared manifest listener; onDestroy undoes this so the finished
        // activity stops receiving list loads.
        ServiceFactory.instance().getMfListener().registerEvent(this);
    }

    private void unregisterListener() {
        ServiceFactory.instance().getMfListener().unregisterEvent(this);
    }

    @Override
    public void onMfListLoad(int callId, ReturnData<List<ILocal>> result) {
        LogUtil.i(simpleClassName, "onMainListLoad->callId = %d, result = %s", callId, result);
        // On failure the adapter keeps its previous data, which starts as an empty list, and only
        // the error code is logged.
        if (result.isOK()) {
            mAdapter.setDataSet(result.getData());
        }
        else {
            LogUtil.e(simpleClassName, "onMainListLoad->invalid load result.code : %d", result.getCode());
        }
    }

    /**
     * 展示折叠分组点击事件
     *
     * @param parent          此分组所属的ExpandableListView
     * @param view            在expandablelistview中点击的分组项视图
     * @param groupPosition   在expandablelistview中此分组的位置
     * @param id              被点击的分组在adapter中的ID
     * @return 是否截获此点击事件
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        LogUtil.d(simpleClassName, "onGroupClick->groupPosition: %d, uid = %d", groupPosition, id);
        // A tap within 1000 ms of the previous one is not consumed (false), so the list falls back
        // to its own default group handling.
        if (ViewUtil.isFastClick(1000)) {
            LogUtil.i(simpleClassName, "onGroupClick->click too fast!!!, groupPosition: %d", groupPosition);
            return false;
        }

        // A group is either a Manifest, selectable directly, or a Folder that only toggles.
        // getGroup returns null for an out-of-range position, which lands in the unknown branch.
        Object groupItem = mAdapter.getGroup(groupPosition);
        if (groupItem instanceof Manifest) {
            needUserConfirm((Manifest)groupItem);
        }
        else if (groupItem instanceof Folder) {
            onGroupShowBtnClick(view, groupPosition, (Folder)groupItem);
        }
        else {
            LogUtil.w(simpleClassName, "onGroupClick->unknown item: %s", groupItem);
        }
        // Consuming the click stops ExpandableListView from also expanding or collapsing, since
        // folders are toggled by hand in onGroupShowBtnClick.
        return true;
    }

    /**
     * 展开/折叠子条目
     */
    private void onGroupShowBtnClick(View groupView, int groupPosition, Folder tmp) {
        // The current state is read before toggling. The tapped view is recoloured and its icon
        // swapped at once, and getGroupView reapplies its own styling the next time the row is
        // bound.
        boolean isExpand = mfListView.isGroupExpanded(groupPosition);
        ImageView showBtn = (ImageView) groupView.findViewById(R.id.ts_common_item_show_btn);

        if (isExpand) {
            mfListView.collapseGroup(groupPosition);

            groupView.setBackgroundColor(instance.getResources().getColor(R.color.ts_common_bg_color));
            showBtn.setImageResource(R.mipmap.ts_common_show_btn);
        }
        else {
            mfListView.expandGroup(groupPosition);

            groupView.setBackgroundColor(instance.getResources().getColor(R.color.ts_mf_item_expand_bg));
            showBtn.setImageResource(R.mipmap.ts_common_hide_btn);
        }
    }

    /**
     * 子条目点击事件
     *
     * @param parent          此分组所属的 ExpandableListView
     * @param view            在expandablelistview中点击的子项视图
     * @param groupPosition   在expandablelistview中此组的位置
     * @param childPosition   在expandablelistview中此子项的位置
     * @param id              被点击的子节点在adapter中的ID
     * @return 是否截获此点击事件
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        LogUtil.d(simpleClassName, "onChildClick->groupPosition: %d, uid = %d", groupPosition, id);
        // Same 1000 ms guard as for groups: a rapid second tap is passed on unconsumed.
        if (ViewUtil.isFastClick(1000)) {
            LogUtil.i(simpleClassName, "onChildClick->click too fast!!!, childPosition: %d", childPosition);
            return false;
        }

        // Children exist only under IParent groups; for any other group getChild returns null,
        // which is logged as unknown.
        Object childItem = mAdapter.getChild(groupPosition, childPosition);
        if (childItem instanceof Manifest) {
            needUserConfirm((Manifest)childItem);
        }
        else {
            LogUtil.w(simpleClassName, "onChildClick->unknown item: %s", childItem);
        }
        return true;
    }

    /**
     * Shared by list taps and the create result. A null manifest, such as a create result without
     * the extra, is ignored.
     */
    private void needUserConfirm(final Manifest manifest) {
        if (manifest == null) {
            LogUtil.w(simpleClassName, "manifest empty");
            return ;
        }

        switch (action) {
            case ACTION_MOVE: {
                // The message is formatted with the task count (0 when taskUids is null) and the
                // manifest name. Cancel leaves the page open so the user can pick again.
                DialogUtil.showAlertMessage(getString(R.string.ts_task_list_setting_move_task),
                        getString(R.string.ts_task_list_setting_move_task_msg, (taskUids == null ? 0 : taskUids.length), manifest.mfName),
                        getString(R.string.ts_common_confirm),
                        getString(R.string.ts_common_cancel),
                        R.color.base_text_color_ok_blue,
                        R.color.base_text_color_greyish,
                        this,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                // A move result carries only the chosen manifest.
                                intent.putExtra("extra_manifest", manifest);

                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        },true);
                break;
            }
            case ACTION_COPY: {
                // The three counts come from the launch extras task_normal_num, task_relevance_num
                // and task_complete_num, each 0 when absent.
                TaskCopyConfirmDialog confirmDialog = new TaskCopyConfirmDialog(this,
                        getString(R.string.ts_task_list_setting_copy_task),
                        getString(R.string.ts_task_list_setting_copy_task_msg, (taskUids == null ? 0 : taskUids.length), manifest.mfName),
                        getIntent().getIntExtra("task_normal_num",0),
                        getIntent().getIntExtra("task_relevance_num",0),
                        getIntent().getIntExtra("task_complete_num",0),
                        new TaskCopyConfirmDialog.OnTaskCopyConfirmListener() {
                            @Override
                            public void onTaskCopyConfirmResult(View v, boolean isCopyMembers, boolean isCopyTogether) {
                                Intent intent = new Intent();
                                intent.putExtra("extra_manifest", manifest);
                                // A copy result also echoes the task ids plus the two options
                                // chosen in the dialog: copy members and copy related tasks
                                // together.
                                intent.putExtra("extra_task_id_array", taskUids);
                                intent.putExtra("task_copy_include_member", isCopyMembers);
                                intent.putExtra("task_copy_relevance",isCopyTogether);

                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // do nothing
                            }
                        });
                confirmDialog.show();
                break;
            }
            default:
                // Any action other than move or copy only highlights the manifest and keeps the
                // page open.
                mAdapter.setSelectedItem(manifest);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The toolbar's navigation button also calls onBackPressed, so either way the caller
        // receives RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(simpleClassName, "requestCode: %d, resultCode = %d", requestCode, resultCode);
        // A canceled create returns here, leaving the list and selection unchanged.
        if (resultCode != RESULT_OK) {
            return ;
        }
        if (requestCode == REQUEST_CODE_CREATE_MF) {
            Manifest manifest = data.getParcelableExtra("extra_manifest");
            needUserConfirm(manifest);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reports the adapter's highlighted manifest as RESULT_OK, or RESULT_CANCELED when nothing is
     * highlighted, and finishes in both cases.
     */
    private void setResult() {
        Intent resultIntent = new Intent();
        Manifest manifest = mAdapter.getSelectedItem();
        if (manifest != null) {
            resultIntent.putExtra("extra_manifest", manifest);
            setResult(RESULT_OK, resultIntent);
        }
        else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(simpleClassName, "onDestroy");

        // The listener is removed before instance is cleared so no later load event runs against
        // this activity.
        unregisterListener();
        instance = null;
        super.onDestroy();
    }
}
