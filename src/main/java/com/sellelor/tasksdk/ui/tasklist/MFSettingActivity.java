/*
 * Shows and edits the settings of one manifest passed in through the intent: its name, its member
 * list with swipe-to-delete, adding members, handing over the manager role, archiving, and
 * quitting or deleting. Every change is sent as an asynchronous service call, and the results come
 * back through the manifest and member event callbacks that this activity registers in onCreate
 * and removes in onDestroy. The fields mf, memberIds, isMfManager and the adapter's data form the
 * shared state that these callbacks keep in step with the views. Call ids returned by the service
 * are stored so that a callback can tell this screen's own requests apart from other results on
 * the same listener.
 */
package com.sellelor.tasksdk.ui.tasklist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.base.util.DimenUtil;
import com.sellelor.base.util.NumberUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.constants.ExtraConstants;
import com.sellelor.tasksdk.common.error.ErrHandler;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.comparator.MemberListComparator;
import com.sellelor.tasksdk.core.event.ManifestEvent;
import com.sellelor.tasksdk.core.event.MemberEvent;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.mf.MFTransferManagerActivity;
import com.sellelor.tasksdk.ui.view.CommonEditText;
import com.sellelor.tasksdk.util.SnackBarUtil;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.MenuItem;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.Collections;
import java.util.List;

/**
 * Implements the manifest and member event interfaces so that service results are delivered here,
 * and the list view's slide and menu interfaces for the swipe-to-delete row menu.
 */
public class MFSettingActivity extends BaseActivity implements View.OnClickListener,
        ManifestEvent.IMFMembersLoadEvent,
        ManifestEvent.IManifestDeleteEvent,
        ManifestEvent.IManifestMemEvent,
        ManifestEvent.IManifestUpdateEvent,
        MemberEvent.IMemberListLoadEvent, CommonEditText.onTextChangedListener,
        SlideAndDragListView.OnMenuItemClickListener, SlideAndDragListView.OnSlideListener {

    private Context context;
    private TextView titleTV;
    private View memberAddBar;

    private TextView transManagerBtn;
    private TextView archiveBtn;
    private RelativeLayout allMemberRL;
    private TextView allMemberNumTV;
    private ProgressBar progressBar;
    private CommonEditText nameEdt;
    private TextView quitMfBtn;
    private SlideAndDragListView listView;

    private Manifest mf;
    /**
     * User ids of the current members, rebuilt whenever the list changes and passed to the contact
     * picker. It stays null until the first load or add result arrives, and resetMemberCount reads
     * its length.
     */
    private long[] memberIds;
    private long userId;

    /**
     * Recomputed by onManagerUpdate from the cached user id; onArchiveUpdate reads it, so the
     * manager state must be set before the archive state is applied.
     */
    private boolean isMfManager;
    private static final int REQUEST_CODE_SELECT_MEMBER = 0;
    private static final int REQUEST_CODE_SELECT_MANAGER = 1;
    /**
     * Passed to the adapter as its show count in initData.
     */
    private static final int MAX_SHOW_COUNT = 5;
    /**
     * Set when this screen adds members, through the picker or the undo snackbar; onMfMemAdd
     * fetches Member details only for results with this id.
     */
    private int memberAddCallId;
    /**
     * Matches the query sent in initData; onMFMembersLoad ignores any load result with another id.
     */
    private int mfMemberLoadCallId;
    /**
     * Set by a swipe delete so that onMfMemDel offers undo only for deletions made from this
     * screen.
     */
    private int delMfMemberCallId;
    private int transferManagerCallId;

    /**
     * Returned to the caller just before finishing once the manifest has been deleted.
     */
    public static final int RESULT_CODE_DELETE_MF = 1;

    private MemberListAdapter adapter;
    private MemberListComparator memberListComparator;

    /**
     * Views must be bound in initView before initData, because initData calls the update methods
     * that change those views.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_task_setting);
        LogUtil.i(simpleClassName, "onCreate");
        context = this;
        initToolBar();
        initView();
        initData();
        registerEvent();
    }

    /**
     * The toolbar's navigation arrow goes through onBackPressed, so a name edited in the field is
     * saved both from the arrow and from the system back key.
     */
    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        setSupportActionBar(toolbar);
        titleTV = (TextView) toolbar.findViewById(R.id.ts_common_title_tv);
        titleTV.setText(getString(R.string.ts_task_list_setting));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initView() {
        initListView();

        memberAddBar = findViewById(R.id.ts_task_setting_add_member);
        allMemberRL = (RelativeLayout) findViewById(R.id.ts_task_setting_all_member);
        allMemberNumTV = (TextView) findViewById(R.id.ts_task_setting_all_member_num);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        nameEdt = (CommonEditText) findViewById(R.id.ts_task_setting_name);
        quitMfBtn = (TextView) findViewById(R.id.ts_task_setting_quit);
        transManagerBtn = (TextView) findViewById(R.id.ts_mf_transfer_manager_btn);
        archiveBtn = (TextView) findViewById(R.id.ts_mf_archive_btn);

        memberAddBar.setOnClickListener(this);
        allMemberRL.setOnClickListener(this);
        quitMfBtn.setOnClickListener(this);
        transManagerBtn.setOnClickListener(this);
        archiveBtn.setOnClickListener(this);
        nameEdt.setOnTextChangedListener(this);
    }

    /**
     * Builds a row menu with a single delete item set to direction -1; onMenuItemClick acts only
     * on that direction.
     */
    private void initListView() {
        listView = (SlideAndDragListView) findViewById(R.id.listview);
        listView.setCanWrapContent(true);
        Menu mMenu = new Menu(true, false, 0);
        MenuItem mMenuItemDel = new MenuItem.Builder().setIcon(getResources().getDrawable(R.mipmap.ts_common_delete_icon))
                .setBackground(new ColorDrawable(getResources().getColor(R.color.ts_item_menu_delete_bg)))
                .setText(getString(R.string.ts_common_delete))
                .setTextColor(Color.WHITE)
                .setTextSize(11)
                .setWidth(DimenUtil.dip2px(this, 80))
                .setDirection(-1).build();
        mMenu.addItem(mMenuItemDel);
        listView.setMenu(mMenu);
        listView.setOnMenuItemClickListener(this);
        listView.setOnSlideListener(this);
    }

    @Override
    public void onSlideOpen(View v, View menu, int position, int direction) {
    }

    @Override
    public void onSlideClose(View v, View menu, int position, int direction) {
    }

    /**
     * Allows the swipe menu only when every check passes: the row maps to a member, the manifest
     * is not archived, the current user is the manager, and the row is not the current user. The
     * header count is subtracted first, so with one header, list position 3 becomes adapter index
     * 2.
     */
    @Override
    public boolean canSlide(View view, View menu, int position, int direction) {
        position = position - listView.getHeaderViewsCount();
        Member member = adapter.getItem(position);
        if (member == null) {
            return false;
        }
        if (mf.isArchived) {
            return false;
        }
        if (userId != mf.getManagerId()) {
            return false;
        }
        if (userId == member.userId) {
            return false;
        }

        return true;
    }

    @Override
    public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
        switch (direction) {
            case -1:
                // Starts the removal and records its call id; the list itself changes only when
                // onMfMemDel receives the result.
                delMfMemberCallId = ServiceFactory.instance().getManifestService().delMfMember(mf.uid, adapter.getItem(itemPosition).userId);
                break;
        }
        return 1;
    }

    /**
     * Reads the manifest from the "extra_manifest" parcelable and orders members with a comparator
     * built from the manager id and the current user id. The adapter is created after
     * onManagerUpdate has run, which is why that method checks the adapter for null.
     */
    private void initData() {
        mf = (Manifest) getIntent().getParcelableExtra("extra_manifest");
        userId = CacheManager.instance().getUserId();
        memberListComparator = new MemberListComparator(mf.getManagerId(), userId);
        isMfManager = (userId == mf.getManagerId());
        onManagerUpdate(mf.getManagerId());
        onArchiveUpdate(mf.isArchived);
        onMfNameUpdate(mf.mfName);
        // The progress bar is hidden again in onMFMembersLoad, whether the load succeeds or fails.
        mfMemberLoadCallId = ServiceFactory.instance().getManifestService().queryMfMembers(mf.uid);
        adapter = new MemberListAdapter(this, mf);
        adapter.setShowCount(MAX_SHOW_COUNT);
        listView.setAdapter(adapter);
    }

    /**
     * When archived, the manager still sees the transfer button, greyed out and not clickable,
     * while others do not see it. Adding members and editing the name are disabled. The
     * quit/delete button is shown only to the manager, and the archive button's text switches to
     * the cancel-archive title.
     */
    private void onArchiveUpdate(boolean isArchive) {
        if (isArchive) {
            if (isMfManager) {
                transManagerBtn.setVisibility(View.VISIBLE);
                transManagerBtn.setTextColor(getResources().getColor(R.color.ts_common_hint_color));
                transManagerBtn.setClickable(false);
            } else {
                transManagerBtn.setVisibility(View.GONE);
            }
            memberAddBar.setVisibility(View.GONE);
            archiveBtn.setText(getString(R.string.ts_mf_cancel_archive_title));
            quitMfBtn.setVisibility(isMfManager ? View.VISIBLE : View.GONE);
            nameEdt.setEnabled(false);
            nameEdt.setTextColor(getResources().getColor(R.color.ts_common_hint_color));
        } else {
            if (isMfManager) {
                transManagerBtn.setVisibility(View.VISIBLE);
                transManagerBtn.setTextColor(getResources().getColor(R.color.ts_common_title_color));
                transManagerBtn.setClickable(true);
            } else {
                transManagerBtn.setVisibility(View.GONE);
            }
            memberAddBar.setVisibility(View.VISIBLE);
            archiveBtn.setText(getString(R.string.ts_mf_archive_title));
            quitMfBtn.setVisibility(View.VISIBLE);
            nameEdt.setEnabled(true);
            nameEdt.setTextColor(getResources().getColor(R.color.ts_common_title_color));
        }
    }

    /**
     * Decides manager rights by comparing with CacheManager's user id and switches the quit
     * button's text between delete and quit. It also shows or hides the transfer and archive
     * buttons, then redraws the list rows.
     */
    private void onManagerUpdate(long managerId) {
        isMfManager = (managerId == CacheManager.instance().getUserId());
        if (isMfManager) {
            quitMfBtn.setText(getString(R.string.ts_task_list_setting_delete_mf));
            transManagerBtn.setVisibility(View.VISIBLE);
            archiveBtn.setVisibility(View.VISIBLE);
        } else {
            quitMfBtn.setText(getString(R.string.ts_task_list_setting_quit_mf));
            transManagerBtn.setVisibility(View.GONE);
            archiveBtn.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void onMfNameUpdate(String name) {
        nameEdt.setText(name);
    }

    private void registerEvent() {
        ServiceFactory.instance().getMfListener().registerEvent(this);
        ServiceFactory.instance().getMemberListener().registerEvent(this);
    }

    private void unregisterEvent() {
        ServiceFactory.instance().getMfListener().unregisterEvent(this);
        ServiceFactory.instance().getMemberListener().unregisterEvent(this);
    }

    /**
     * Routes each clickable view by id. Undoing an archive is sent at once, while archiving,
     * deleting and quitting all ask for confirmation first; the manager gets the delete dialog and
     * other members the quit dialog.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ts_task_setting_add_member) {
            // The picker returns its result to onActivityResult under REQUEST_CODE_SELECT_MEMBER.
            UCExtAPI.instance().selectContacter(context, REQUEST_CODE_SELECT_MEMBER, memberIds);
        } else if (v.getId() == R.id.ts_task_setting_all_member) {
            viewAllMembers();
        } else if (v.getId() == R.id.ts_task_setting_quit) {
            if (isMfManager) {
                showDeleteMFDialog();
            } else {
                showExitMFDialog();
            }
        } else if (v.getId() == R.id.ts_mf_transfer_manager_btn) {
            transferManager();
        } else if (v.getId() == R.id.ts_mf_archive_btn) {
            if (mf.isArchived) {
                ServiceFactory.instance().getManifestService().undoMfArchive(mf.uid);
            } else {
                showArchiveMFDialog();
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        LogUtil.d(simpleClassName, "mf name text changed: %s", s.toString());
        // Truncate the name to at most 40 units and tell the user
        if (TxtUtil.getChineseLength(s.toString()) > 40) {
            // Setting the shortened text fires this listener again, but the new text is at most 40
            // units long, so the check fails and the calls stop there.
            nameEdt.setText(TxtUtil.subStringChinese(s.toString(), 40));
            String notice = getString(R.string.ts_mf_name_too_long_error, 40);
            DialogUtil.showRectanglePopupMsg(this, nameEdt, notice, 5, false);
        }
    }

    /**
     * Passes the whole manifest to the full member list screen.
     */
    private void viewAllMembers() {
        Intent intent = new Intent(this, MFMemberListActivity.class);
        intent.putExtra("extra_manifest", mf);
        startActivity(intent);
    }

    /**
     * Opens a single-select picker with the current manager preselected and the current user
     * shown; the chosen member comes back to onActivityResult under REQUEST_CHOOSE_MANAGER.
     */
    private void transferManager() {
        Intent intent = new Intent(this, MFTransferManagerActivity.class);
        intent.putExtra("extra_mfmem_select_type", 2);
        intent.putExtra("extra_manifest", mf);
        intent.putExtra("extra_ui_title", getString(R.string.ts_mf_transfer_manager_label));
        intent.putExtra("extra_select_support_organization", true);
        intent.putExtra("extra_show_no_assign", false);
        intent.putExtra("extra_multi_select", false);
        intent.putExtra("extra_single_select_return", true);
        intent.putExtra("extra_show_me", true);
        Member selectedMem = CacheManager.instance().getMember(mf.getManagerId());
        intent.putExtra("extra_member", selectedMem);
        startActivityForResult(intent, ExtraConstants.REQUEST_CHOOSE_MANAGER);
    }

    /**
     * Finishes on any successful delete result, without comparing the call id or the manifest uid.
     */
    @Override
    public void onManifestDelete(int callId, ReturnData<String> result) {
        if (!result.isOK()) {
            LogUtil.e(simpleClassName, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }
        setResult(RESULT_CODE_DELETE_MF);
        finish();
    }

    /**
     * Ignores results for other manifests; the uid is compared through String.valueOf. The added
     * ids are merged into memberIds so that the count updates at once. For this screen's own adds,
     * the Member objects are then requested, and they reach the list through onMemberListLoad.
     */
    @Override
    public void onMfMemAdd(int callId, ReturnData<UpdateReturnValue<long[]>> result) {
        if (!result.isOK()) {
            return;
        }
        if (!String.valueOf(mf.uid).equals((result.getData().uid))) {
            return;
        }
        if (memberIds == null) {
            memberIds = result.getData().value;
        } else {
            memberIds = NumberUtil.merge(memberIds, result.getData().value);
        }
        resetMemberCount();
        if (callId == memberAddCallId) {
            ServiceFactory.instance().getMemberService().getMembers(result.getData().value);
        }
    }

    /**
     * A result naming the current user closes the screen. For anyone else, the member is removed
     * from the adapter and memberIds is rebuilt from the adapter's data, so the count matches the
     * list. The relation is final so that the undo listener can capture it.
     */
    @Override
    public void onMfMemDel(int callId, ReturnData<MfMemRelation> result) {
        if (!result.isOK()) {
            LogUtil.e(simpleClassName, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }

        final MfMemRelation relation = result.getData();
        if (!mf.uid.equals(relation.mfUid)) {
            return;
        }
        if (userId == relation.memberId) {
            finish();
            return;
        }

        adapter.removeMemberById(relation.memberId);
        memberIds = new long[adapter.getData().size()];
        for (int i = 0; i < memberIds.length; i++) {
            memberIds[i] = adapter.getData().get(i).userId;
        }
        resetMemberCount();

        if (callId == delMfMemberCallId) {
            SnackBarUtil.showDelSnackBar((Activity) context, getString(R.string.ts_task_detail_delete_member_hint),
                    getString(R.string.ts_common_action_undo_title), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            long[] ids = {relation.memberId};
                            // Undo adds the member back and records memberAddCallId, so onMfMemAdd
                            // fetches the member's details and onMemberListLoad puts the member
                            // back into the list.
                            memberAddCallId = ServiceFactory.instance().getManifestService().addMfMember(mf.uid, ids);
                        }
                    });
        }
    }

    /**
     * Same handling as a removal but without undo: the screen closes if the current user quit, and
     * otherwise the member is dropped and the count is rebuilt.
     */
    @Override
    public void onMfMemQuit(int callId, ReturnData<MfMemRelation> result) {
        if (!result.isOK()) {
            LogUtil.e(simpleClassName, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }
        MfMemRelation relation = result.getData();
        if (!mf.uid.equals(relation.mfUid)) {
            return;
        }
        if (userId == relation.memberId) {
            finish();
        } else {
            adapter.removeMemberById(relation.memberId);
            memberIds = new long[adapter.getData().size()];
            for (int i = 0; i < memberIds.length; i++) {
                memberIds[i] = adapter.getData().get(i).userId;
            }
            resetMemberCount();
        }
    }

    /**
     * Ids are collected before sorting because their order does not matter. The list is sorted
     * with the comparator and appended to the adapter's data rather than replacing it.
     */
    @Override
    public void onMFMembersLoad(int callId, ReturnData<List<Member>> result) {
        if (callId != mfMemberLoadCallId) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        if (!result.isOK()) {
            LogUtil.e(simpleClassName, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            ErrHandler.toastTimeout(context);
            return;
        }

        this.memberIds = new long[result.getData().size()];

        for (int i = 0; i < memberIds.length; i++) {
            memberIds[i] = result.getData().get(i).userId;
        }
        Collections.sort(result.getData(), memberListComparator);
        adapter.getData().addAll(result.getData());
        adapter.notifyDataSetChanged();
        resetMemberCount();
    }

    /**
     * Appends whatever list arrives, without a call id check, then re-sorts the whole adapter
     * list. When a filter is active, the temporary list gets the same members and sort so that the
     * filtered view stays consistent.
     */
    @Override
    public void onMemberListLoad(int callId, ReturnData<List<Member>> result) {
        if (!result.isOK()) {
            LogUtil.e(simpleClassName, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            ErrHandler.toastTimeout(context);
            return;
        }
        adapter.getData().addAll(result.getData());
        Collections.sort(adapter.getData(), memberListComparator);
        if (adapter.isFilter()) {
            adapter.getTempData().addAll(result.getData());
            Collections.sort(adapter.getTempData(), memberListComparator);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Applies property changes for this manifest to the local mf copy first and then refreshes the
     * related views. Only the manager value is type-checked before its cast; the name and archive
     * values are cast directly.
     */
    @Override
    public void onMfPropUpdate(int callId, ReturnData<UpdateReturnValue> ret) {
        if (!ret.isOK()) {
            LogUtil.w(simpleClassName, "invalid mf property update result: %d", ret.getCode());
            return;
        }

        UpdateReturnValue result = ret.getData();
        if (!String.valueOf(result.uid).equals(mf.uid)) {
            return;
        }
        switch (result.action) {
            // name updated
            case Constants.DATA_ACTION_UP_NAME:
                mf.mfName = (String) result.value;
                onMfNameUpdate(mf.mfName);
                break;

            // archive state updated
            case Constants.DATA_ACTION_UP_ARCHIVED:
                mf.isArchived = (Boolean) result.value;
                onArchiveUpdate(mf.isArchived);
                break;

            // manager updated
            case Constants.DATA_ACTION_UP_MANAGER:
                if (!(result.value instanceof Long)) {
                    LogUtil.w(simpleClassName, "invalid return value for action: %d, val: %s", result.action, result.value);
                    return;
                }
                mf.managerId = (Long) result.value;
                onManagerUpdate(mf.managerId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMfUpdate(int callId, ReturnData<Manifest> result) {

    }

    /**
     * Results that come back without data are ignored. The result code is not checked, so any
     * returned data is acted on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_SELECT_MEMBER:
                // The picker returns ints, which NumberUtil.intToLong converts to the long ids the
                // service expects; an empty or missing array sends nothing.
                int[] userIds = data.getIntArrayExtra("extra_userid_list");
                if (userIds != null && userIds.length > 0) {
                    this.memberAddCallId = ServiceFactory.instance().getManifestService().addMfMember(mf.uid, (NumberUtil.intToLong(userIds)));
                }
                break;
            case ExtraConstants.REQUEST_CHOOSE_MANAGER:
                Member member = (Member) data.getParcelableExtra("extra_member");
                if (member == null) {
                    LogUtil.e(simpleClassName, "Manager info miss from transfer manager");
                } else {
                    LogUtil.i(simpleClassName, "Set new manager " + member.userId);
                    // The new manager is applied when onMfPropUpdate receives the
                    // DATA_ACTION_UP_MANAGER result.
                    ServiceFactory.instance().getManifestService().transferMfManagement(mf.uid, member.userId);
                }
                break;
        }
    }


    /**
     * Shows memberIds.length in the formatted "all members" label.
     */
    private void resetMemberCount() {
        allMemberNumTV.setText(getResources().getString(R.string.ts_task_list_setting_all_member_number, memberIds.length));
    }

    /**
     * After confirmation, the quit result arrives in onMfMemQuit, which closes this screen because
     * the member is the current user.
     */
    private void showExitMFDialog() {
        DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ServiceFactory.instance().getMfService().mfMemberQuit(mf.uid);
            }
        };
        DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        DialogUtil.showAlertMessage("",
                getString(R.string.ts_task_list_setting_quit_mf_hint),
                getString(R.string.ts_common_confirm),
                getString(R.string.ts_common_cancel),
                R.color.red,
                R.color.base_text_color_greyish,
                MFSettingActivity.this,
                okClickListener,
                cancelClickListener,
                true);
    }

    /**
     * After confirmation, the delete result arrives in onManifestDelete, which sets
     * RESULT_CODE_DELETE_MF and finishes.
     */
    private void showDeleteMFDialog() {
        DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ServiceFactory.instance().getMfService().deleteMf(mf.uid);
            }
        };
        DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        DialogUtil.showAlertMessage("",
                getString(R.string.ts_task_list_setting_delete_mf_hint),
                getString(R.string.ts_common_delete),
                getString(R.string.ts_common_cancel),
                R.color.red,
                R.color.base_text_color_greyish,
                MFSettingActivity.this,
                okClickListener,
                cancelClickListener,
                true);
    }

    /**
     * After confirmation, the new archived state comes back through onMfPropUpdate, which redraws
     * the view with onArchiveUpdate.
     */
    private void showArchiveMFDialog() {
        DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ServiceFactory.instance().getMfService().archiveMf(mf.uid);
            }
        };
        DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        DialogUtil.showAlertMessage("",
                getString(R.string.ts_mf_archive_prompt_msg),
                getString(R.string.ts_common_confirm),
                getString(R.string.ts_common_cancel),
                R.color.base_text_color_ok_blue,
                R.color.base_text_color_greyish,
                MFSettingActivity.this,
                okClickListener,
                cancelClickListener,
                true);
    }

    /**
     * Saves the trimmed name only if it differs from the current one and is not empty, so clearing
     * the field keeps the old name. The call's id is not stored, and the screen closes without
     * waiting for the result.
     */
    @Override
    public void onBackPressed() {
        String newMfName = nameEdt.getText().toString().trim();
        if (!newMfName.equals(mf.mfName) && !TextUtils.isEmpty(newMfName)) {
            ServiceFactory.instance().getManifestService().updateMfName(mf.uid, newMfName);
        }
        super.onBackPressed();
    }

    /**
     * Removes this activity from both listeners it joined in onCreate before the base class tears
     * down.
     */
    @Override
    protected void onDestroy() {
        LogUtil.i(simpleClassName, "onDestroy");
        unregisterEvent();
        super.onDestroy();
    }
}
