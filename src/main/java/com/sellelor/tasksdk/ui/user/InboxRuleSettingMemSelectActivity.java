/*
 * Shows a list of managers to choose from, with an organisation header row that opens an external
 * organisation picker. Members whose ids arrive as "extra_default_member_ids" are shown dimmed
 * with a label; tapping one only shows a notice, and in multi-select mode such a member can never
 * be unticked. The list comes from loadMfListManager, and the signed-in user is removed from it
 * before display. Members chosen through the organisation picker are loaded by id and added to the
 * list. In single-select mode the activity returns as soon as one member is chosen, either by a
 * tap or by the first member loaded from the organisation picker, sending it back under
 * "extra_member".
 */
package com.sellelor.tasksdk.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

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
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.mf.MFMemSelectAdapter;
import com.sellelor.tasksdk.ui.view.OrganizationSelectBar;
import com.sellelor.tasksdk.ui.view.UserConfirmGetDialog;
import com.sellelor.tasksdk.util.UserUtil;

import java.util.Iterator;
import java.util.List;

public class InboxRuleSettingMemSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener, ManifestEvent.IManifestListManagerLoadEvent, MemberEvent.IMemberListLoadEvent,
        MFMemSelectAdapter.OnCkbCheckedChangedListener
{
    private Context mContext;
    private Toolbar mToolbar;
    private TextView mTitleTV;
    private OrganizationSelectBar mOrgSelectBar;
    private ListView mMemListView;
    private int mMemLoadCallId;// 成员列表异步加载id
    private MFMemSelectAdapter mMemSelectAdapter;
    private Member mDefaultSelectMemEntity; // 默认选中成员
    private long[] mDefaultSelectMemIds; // 多选模式时候默认选中成员
    private long[] mUnchangedMemIds; // 不可以更改状态的uid列表
    private int mLoadOrgMemCallId;// 组织架构成员列表异步加载id

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtil.i(simpleClassName, "onCreate");
        mContext = this;
        setContentView(R.layout.ts_mf_list_manager_select);
        // initSetting must come first, because initData passes the intent values it reads to the
        // adapter.
        initSetting();
        initView();
        initData();
        registerEvent();
    }

    private void initSetting()
    {
        Intent intent = getIntent();
        mDefaultSelectMemEntity = intent.getParcelableExtra("extra_member");
        // Default ticks for multi-select mode; InboxRuleSettingActivity does not send this extra,
        // so it is null when opened from there.
        mDefaultSelectMemIds = intent.getLongArrayExtra("extra_member_ids");
        // Ids of managers that already have a rule; these become the locked ids in the adapter and
        // are also passed to the organisation picker.
        mUnchangedMemIds = intent.getLongArrayExtra("extra_default_member_ids");
    }

    private void initView()
    {
        // The organisation bar must exist before initMemListView adds it as the list header.
        initToolBar();
        initOrganizationBar();
        initMemListView();
    }
    private void initToolBar()
    {
        mToolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.ts_common_close_icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        mTitleTV = (TextView) mToolbar.findViewById(R.id.ts_common_title_tv);
        mTitleTV.setText(R.string.ts_setting_inbox_rule_from_who);
    }

    private void initOrganizationBar()
    {
        mOrgSelectBar = new OrganizationSelectBar(mContext);
        mOrgSelectBar.setSingleTitle(getString(R.string.ts_member_add_from_oranization_label));
        mOrgSelectBar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The organisation picker gets the locked ids as well; its choice returns under
                // REQUEST_CHOOSE_ORGANIZATION_MEMBER.
                UCExtAPI.instance().selectInboxRuleManager(mContext, ExtraConstants.REQUEST_CHOOSE_ORGANIZATION_MEMBER, mUnchangedMemIds);
            }
        });
    }

    private void initMemListView()
    {
        mMemListView = (ListView) findViewById(R.id.ts_common_list_view);
        mMemListView.setOnItemClickListener(this);
        // The header shifts list positions by one, which onItemClick corrects for.
        mMemListView.addHeaderView(mOrgSelectBar);
    }

    private void initData()
    {
        mMemSelectAdapter = new MFMemSelectAdapter(this, R.layout.ts_mf_mem_select_item);
        mMemSelectAdapter.setCheckListener(this);
        mMemSelectAdapter.setReadOnlyMode(false);
        mMemSelectAdapter.setSelectedItem(mDefaultSelectMemEntity);
        // Default ticks and locked ids are both given to the adapter, which uses them for drawing
        // and for the lookups below.
        mMemSelectAdapter.setMultiSelectedData(mDefaultSelectMemIds);
        mMemSelectAdapter.setUnchangeIds(mUnchangedMemIds);
        mMemSelectAdapter.setUnchangeBgAlpha(0.5F);
        mMemSelectAdapter.setUnchangeName(mContext.getString(R.string.ts_setting_inbox_rule_manager_already));
        mMemListView.setAdapter(mMemSelectAdapter);
        // The result of this request is matched by mMemLoadCallId in onManifestListManagerLoad.
        mMemLoadCallId = ServiceFactory.instance().getManifestService().loadMfListManager();
    }

    private void registerEvent()
    {
        ServiceFactory.instance().getMfListener().registerEvent(this);
        ServiceFactory.instance().getMemberListener().registerEvent(this);
    }

    private void unregisterEvent()
    {
        ServiceFactory.instance().getMfListener().unregisterEvent(this);
        ServiceFactory.instance().getMemberListener().unregisterEvent(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode != Activity.RESULT_OK)
        {
            LogUtil.i(simpleClassName, "user canceled operation, requestCode: %d", requestCode);
            return;
        }
        // The organisation picker returns int user ids; these are widened to long and loaded as
        // full members, which arrive in onMemberListLoad under mLoadOrgMemCallId.
        if (requestCode == ExtraConstants.REQUEST_CHOOSE_ORGANIZATION_MEMBER) // 从组织架构中选择人员
        {
            int[] userIds = data.getIntArrayExtra("extra_userid_list");
            if (NumberUtil.isEmpty(userIds))
            {
                LogUtil.w(simpleClassName, "invalid userIds from organization select: %s", (Object) userIds);
                return;
            }
            mLoadOrgMemCallId = ServiceFactory.instance().getMemberService().getMembers(NumberUtil.intToLong(userIds));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy()
    {
        LogUtil.i(simpleClassName, "onDestroy");
        unregisterEvent();
        super.onDestroy();
    }

    /**
     * Returns early when the checkbox state already matches the adapter's selection set, so a
     * change the adapter has already recorded is not toggled back.
     */
    @Override
    public void onCheckedChange(CompoundButton checkBox, boolean isChecked, int position)
    {
        Member item = mMemSelectAdapter.getItem(position);
        if (item == null)
        {
            LogUtil.w(simpleClassName, "not found item at position: %d", position);
            return;
        }
        if (isChecked == mMemSelectAdapter.isInMultiSelectedData(item.userId))
        {
            return;
        }
        onMultiItemCheckedChange(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Converts a list position to an adapter index by skipping the header, e.g. with one
        // header, position 3 maps to index 2.
        int realPosition = position - mMemListView.getHeaderViewsCount();
        Member item = mMemSelectAdapter.getItem(realPosition);
        if (item == null)
        {
            LogUtil.w(simpleClassName, "not found item at realPosition: %d", realPosition);
            return;
        }
        // A locked member only triggers a dialog naming them and is never selected.
        if (mMemSelectAdapter.isInUnchangeIds(item.userId)) // 不可更改成员弹出不允许选中
        {
            UserConfirmGetDialog dialog = new UserConfirmGetDialog(mContext, getString(R.string.ts_mem_select_rule_manager_not_change, item.userName),
                    new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                }
            });
            dialog.show();
            return;
        }
        if (mMemSelectAdapter.isMultiSelect())
        {
            onMultiItemCheckedChange(item);
        }
        else
        {
            // In single-select mode one tap both selects the member and returns the result.
            mMemSelectAdapter.setSelectedItem(item);
            setSingleResult();
        }
    }

    /**
     * Toggles a member in the multi-select set. Removal is refused for locked ids, so a pre-locked
     * tick cannot be taken off.
     */
    private void onMultiItemCheckedChange(Member item)
    {
        if (mMemSelectAdapter.isInMultiSelectedData(item.userId))
        {
            if (mMemSelectAdapter.isInUnchangeIds(item.userId))
            {
                LogUtil.i(simpleClassName, "attention of memberId=%d can't be deleted", item.userId);
                return;
            }
            mMemSelectAdapter.delMultiSelectItem(item.userId);
        }
        else
        {
            mMemSelectAdapter.addMultiSelectItem(item.userId);
        }
    }

    @Override
    public void onManifestListManagerLoad(int callId, ReturnData<List<Member>> data)
    {
        if (callId == mMemLoadCallId)
        {
            if (data.isOK())
            {
                List<Member> members = data.getData();
                // 屏蔽自己
                Iterator<Member> iterator = members.iterator();
                while (iterator.hasNext())
                {
                    Member next = iterator.next();
                    // Removes the signed-in user so that nobody can make a rule for their own
                    // messages. Removing through the iterator avoids a
                    // ConcurrentModificationException during the loop.
                    if (next.userId == CacheManager.instance().getUserId())
                    {
                        iterator.remove();
                    }
                }
                mMemSelectAdapter.setDataSet(members);
            }
            else
            {
                // A failed load only shows a timeout toast; the list is left as it was.
                ErrHandler.toastTimeout(mContext);
            }
        }
    }

    @Override
    public void onMemberListLoad(int callId, ReturnData<List<Member>> data)
    {
        // Failures are logged and dropped before the callId check, so this covers loads started by
        // any listener of the member service.
        if (!data.isOK())
        {
            LogUtil.w(simpleClassName, "load mfAdd members failed:%d", data.getCode());
            return;
        }
        if (callId == mLoadOrgMemCallId)
        {
            processOrgMembersLoad(data);
        }
    }

    private void processOrgMembersLoad(ReturnData<List<Member>> data)
    {
        if (!data.isOK())
        {
            LogUtil.w(simpleClassName, "load orgSelect members failed:%d", data.getCode());
            return;
        }
        if (TxtUtil.isEmpty(data.getData()))
        {
            LogUtil.w(simpleClassName, "unexpected orgMembers load empty");
            return;
        }
        // In multi-select mode the loaded members are ticked and appended to the list. In
        // single-select mode the first loaded member becomes the result and the screen closes.
        if (mMemSelectAdapter.isMultiSelect())
        {
            mMemSelectAdapter.addMultiSelectItems(UserUtil.parseMemberIdsFromMembers(data.getData()));
            mMemSelectAdapter.addAll(data.getData());
        }
        else
        {
            mMemSelectAdapter.addAll(data.getData());
            mMemSelectAdapter.setSelectedItem(data.getData().get(0));
            setSingleResult();
        }
    }

    /**
     * Sends the adapter's selected member back with RESULT_OK under "extra_member", the key the
     * calling activity reads, and then closes.
     */
    private void setSingleResult()
    {
        Intent intent = new Intent();
        intent.putExtra("extra_member", mMemSelectAdapter.getSelectedItem());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
