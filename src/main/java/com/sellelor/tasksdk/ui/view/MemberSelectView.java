/*
 * A list of members for one mf uid, with two optional header rows: a no-assign row and a row that
 * opens an organization picker. Construction registers this view for member-load events and builds
 * the adapter. initData then applies a MemberSelectConfig and starts the member query, whose
 * result fills the adapter. Selection runs in single or multi mode: single mode reports each
 * change to the OnItemSelectListener, while multi mode only toggles ids in the adapter. Ids chosen
 * in the picker come back through onActivityResult, which the host has to forward, and they are
 * loaded and merged into the list. The host must call onDestroy so the shared listeners drop this
 * view.
 */
package com.sellelor.tasksdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.NumberUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.ExtraConstants;
import com.sellelor.tasksdk.common.error.ErrHandler;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.event.ManifestEvent;
import com.sellelor.tasksdk.core.event.MemberEvent;
import com.sellelor.tasksdk.ui.mf.MFMemSelectAdapter;
import com.sellelor.tasksdk.util.UserUtil;

import java.util.Iterator;
import java.util.List;

public class MemberSelectView extends ListView implements AdapterView.OnItemClickListener,
        ManifestEvent.IMFMembersLoadEvent, MemberEvent.IMemberListLoadEvent, MFMemSelectAdapter.OnCkbCheckedChangedListener {
    private static final String TAG = MemberSelectView.class.getSimpleName();

    private Context instance;
    private MFMemSelectAdapter mAdapter;
    private OnItemSelectListener selectListener;
    /**
     * Id of the query started in initData. Event listeners are shared, so responses carrying any
     * other id are ignored.
     */
    private int memLoadCallId;
    /**
     * Id of the member load started after the organization picker returns. It is matched in
     * onMemberListLoad.
     */
    private int loadOrgMemberCallId;
    private OrganizationSelectBar orgSelectBar;
    private OrganizationSelectBar noAssignBar;
    private MemberSelectConfig selectConfig;

    public MemberSelectView(Context context) {
        this(context, null);
    }

    public MemberSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MemberSelectView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        this.instance = context;

        init();
    }

    private void init() {
        initOrganizationBar();
        initNoAssignBar();
        setOnItemClickListener(this);
        registerEvent();

        // Headers are added before setAdapter because older ListView versions do not accept
        // headers added after an adapter is set. initData may remove them later.
        mAdapter = new MFMemSelectAdapter(instance, R.layout.ts_mf_mem_select_item);
        addHeaderView(noAssignBar);
        addHeaderView(orgSelectBar);
        setAdapter(mAdapter);
    }

    /**
     * Has to be called before any load result arrives, because filterMfMembers reads selectConfig.
     * The no-assign row shows its mark whenever no default member is given, even in multi mode.
     */
    public void initData(MemberSelectConfig config) {
        this.selectConfig = config;
        mAdapter.setShowNoAssignItem(false);
        mAdapter.setMultiSelect(config.isMultiSelect);
        mAdapter.setSelectedItem(config.defaultSelectMember);
        mAdapter.setMultiSelectedData(config.defaultSelectIds);
        mAdapter.setUnchangeIds(config.unchangeIds);
        mAdapter.setBackgroundColor(config.backgroundColor);

        if (!config.isShowNoAssign) {
            removeHeaderView(noAssignBar);
        } else {
            if (config.defaultSelectMember == null) {
                noAssignBar.setSelectMarkVisible(true);
            }
            noAssignBar.setBackgroundColor(selectConfig.backgroundColor);
        }

        if (!config.isSupportOrganization) {
            removeHeaderView(orgSelectBar);
        } else {
            orgSelectBar.setBackgroundColor(selectConfig.backgroundColor);
        }

        // Stores the returned id so onMFMembersLoad can recognise its own response.
        memLoadCallId = ServiceFactory.instance().getManifestService().queryMfMembers(config.mfUid);
    }

    public void setSelectListener(OnItemSelectListener listener) {
        this.selectListener = listener;
    }

    private void initOrganizationBar() {
        orgSelectBar = new OrganizationSelectBar(instance);
        orgSelectBar.setTitle(instance.getString(R.string.ts_member_add_from_oranization_label));
        orgSelectBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In multi mode the current selection is sent as the selected ids and every listed
                // member as unchangeable ids. In single mode only the listed members are sent. The
                // result returns to onActivityResult with REQUEST_CHOOSE_ORGANIZATION_MEMBER.
                if (mAdapter.isMultiSelect()) {//multi-select
                    long[] selectedIds = UserUtil.parseMemberIdsFromMembers(mAdapter.getMultiSelectedData());
                    long[] unchangeIds = UserUtil.parseMemberIdsFromMembers(mAdapter.getData());
                    UCExtAPI.instance().selectAttentions(instance, ExtraConstants.REQUEST_CHOOSE_ORGANIZATION_MEMBER, selectedIds, unchangeIds);
                } else {//single select
                    long[] unchangeIds = UserUtil.parseMemberIdsFromMembers(mAdapter.getData());
                    UCExtAPI.instance().selectExecutor(instance, ExtraConstants.REQUEST_CHOOSE_ORGANIZATION_MEMBER, unchangeIds);
                }
            }
        });
    }

    private void initNoAssignBar() {
        noAssignBar = new OrganizationSelectBar(instance);
        noAssignBar.setSingleTitle(instance.getString(R.string.ts_task_executor_empty_title));
        noAssignBar.setAvatar(R.mipmap.ts_task_item_executor_default);
        noAssignBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In multi mode the no-assign row ignores clicks.
                if (mAdapter.isMultiSelect())
                    return;

                noAssignBar.setSelectMarkVisible(true);
                // Clearing the adapter selection makes onSingleItemSelectChange report null, which
                // means no assignee, to the listener.
                mAdapter.setSelectedItem(null);
                onSingleItemSelectChange();
            }
        });
    }

    private void registerEvent() {
        ServiceFactory.instance().getMfListener().registerEvent(this);
        ServiceFactory.instance().getMemberListener().registerEvent(this);
    }

    private void unregisterEvent() {
        ServiceFactory.instance().getMfListener().unregisterEvent(this);
        ServiceFactory.instance().getMemberListener().unregisterEvent(this);
    }

    @Override
    public void onMFMembersLoad(int callId, ReturnData<List<Member>> data) {
        if (callId != memLoadCallId)
            return;

        // Any failure shows the timeout toast, whatever its error code.
        if (data.isOK()) {
            List<Member> members = filterMfMembers(data.getData());
            mAdapter.setDataSet(members);
        } else {
            ErrHandler.toastTimeout(instance);
        }
    }

    @Override
    public void onMemberListLoad(int callId, ReturnData<List<Member>> data) {
        if (callId == loadOrgMemberCallId) {
            processOrgMembersLoad(data);
        }
    }

    @Override
    public void onCheckedChange(CompoundButton buttonView, boolean isChecked, int position) {
        // The adapter supplies this position, so unlike onItemClick no header offset is
        // subtracted.
        Member member = mAdapter.getItem(position);
        if (member == null) {
            LogUtil.w(TAG, "not found item at position: %d", position);
            return;
        }

        // Returns when the checkbox already agrees with the adapter's selected set, so the member
        // is not toggled back.
        if (isChecked == mAdapter.isInMultiSelectedData(member.userId)) {
            return;
        }

        onMultiItemCheckedChange(member);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header rows. For example, with both headers shown, position 2
        // maps to adapter item 0.
        int realPosition = position - getHeaderViewsCount();
        Member member = mAdapter.getItem(realPosition);
        if (member == null) {
            LogUtil.w(TAG, "not found item at realPosition: %d", realPosition);
            return;
        }

        if (mAdapter.isMultiSelect()) {// multi-select
            onMultiItemCheckedChange(member);
        } else {//single select
            // Selecting a member clears the no-assign mark, so only one of the two appears
            // selected.
            mAdapter.setSelectedItem(member);
            noAssignBar.setSelectMarkVisible(false);
            onSingleItemSelectChange();
        }
    }

    private void onSingleItemSelectChange() {
        if (selectListener == null)
            return;

        Member member = mAdapter.getSelectedItem();
        selectListener.onMemberSelect(member);
    }

    /**
     * Toggles the member in the selected set. Ids in the unchangeable set can be added but never
     * removed.
     */
    private void onMultiItemCheckedChange(Member member) {
        if (mAdapter.isInMultiSelectedData(member.userId)) {
            if (mAdapter.isInUnchangeIds(member.userId)) {
                LogUtil.i(TAG, "attention of memberId=%d can't be deleted", member.userId);
                return;
            }
            mAdapter.delMultiSelectItem(member.userId);
        } else {
            mAdapter.addMultiSelectItem(member.userId);
        }
    }

    /**
     * Mutates and returns the same list. When isShowMe is false it removes only the first entry
     * whose userId equals the cached current user id.
     */
    private List<Member> filterMfMembers(List<Member> members) {
        //filter out current login member if isShowMe=false
        if (!selectConfig.isShowMe) {
            long currentUserId = CacheManager.instance().getUserId();
            for (Iterator<Member> iter = members.iterator(); iter.hasNext();) {
                Member member = iter.next();
                if (member.userId == currentUserId) {
                    iter.remove();
                    break;
                }
            }
        }
        return members;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            LogUtil.i(TAG, "user canceled operation, requestCode: %d", requestCode);
            return;
        }

        switch (requestCode) {
            case ExtraConstants.REQUEST_CHOOSE_ORGANIZATION_MEMBER:
                // The picker returns int ids, which are widened to long before the member service
                // is queried.
                int[] userIds = data.getIntArrayExtra("extra_userid_list");
                // A missing or empty id array stops here, so no member load starts.
                if (NumberUtil.isEmpty(userIds)) {
                	LogUtil.w(TAG, "invalid userIds from organization select: %s", new Object[]{userIds});
                	return;
                } 
                loadOrgMemberCallId = ServiceFactory.instance().getMemberService().getMembers(NumberUtil.intToLong(userIds));
                break;
        }
    }

    private void processOrgMembersLoad(ReturnData<List<Member>> data) {
        if (!data.isOK()) {
            LogUtil.w(TAG, "load orgSelect members failed:%d", data.getCode());
            return;
        }

        if (TxtUtil.isEmpty(data.getData())) {
            LogUtil.w(TAG, "unexpected orgMembers load empty");
            return;
        }

        if (mAdapter.isMultiSelect()) {//multi selected
            // In multi mode the returned ids are marked as selected before the members are
            // appended to the list.
            mAdapter.addMultiSelectItems(UserUtil.parseMemberIdsFromMembers(data.getData()));
            mAdapter.addAll(data.getData());
        } else {//single selected
            mAdapter.addAll(data.getData());
            // In single mode the first returned member becomes the selection and the listener is
            // told about it.
            mAdapter.setSelectedItem(data.getData().get(0));
            noAssignBar.setSelectMarkVisible(false);

            onSingleItemSelectChange();
        }
    }

    /**
     * Unregisters from both shared listeners and drops the context reference. This must be called
     * when the host goes away.
     */
    public void onDestroy() {
        LogUtil.i(TAG, "MemberSelect->onDestroy");
        unregisterEvent();
        instance = null;
    }

    public static interface OnItemSelectListener {
        void onMemberSelect(Member selectedItem);
    }

    /**
     * Read by initData. mfUid picks whose members are queried, isShowMe=false removes the current
     * user, and backgroundColor is applied to the adapter and to each header row that stays
     * visible.
     */
    public static class MemberSelectConfig {
        public String mfUid;
        public boolean isMultiSelect;
        public boolean isShowNoAssign;
        public boolean isSupportOrganization;
        public boolean isShowMe;
        public Member defaultSelectMember;
        public long[] defaultSelectIds;
        public long[] unchangeIds;
        public int backgroundColor;
    }
}
