/*
 * Lets the user create, edit or delete an inbox rule, which pairs one manager ("from who") with
 * one target folder ("to where"). If the intent carries an existing rule the screen opens in edit
 * mode with both values filled in and a delete area; otherwise it starts empty in create mode. The
 * manager is chosen in InboxRuleSettingMemSelectActivity, but only after the current rule list has
 * been fetched, so that managers that already have a rule can be locked there. The folder is
 * chosen in FolderSelectActivity. Both picks return through onActivityResult. Saving, deleting and
 * list loading all go through the inbox rule service, whose results come back through the
 * IInboxRuleEvent callbacks registered while this activity is alive.
 */
package com.sellelor.tasksdk.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.ToastUtil;
import com.sellelor.base.widget.CircleImageView;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.ExtraConstants;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.InboxRule;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.event.InboxRuleEvent;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.mf.FolderSelectActivity;
import com.sellelor.tasksdk.ui.view.UserConfirmApplyDialog;
import com.sellelor.tasksdk.ui.view.UserConfirmDialog;
import com.sellelor.tasksdk.util.AvatarUtil;
import com.sellelor.tasksdk.util.UserUtil;

import java.util.List;

/**
 * 创建/编辑/删除收件规则Activity
 */
public class InboxRuleSettingActivity extends BaseActivity implements InboxRuleEvent.IInboxRuleEvent
{
    private static final String TAG = "InboxRuleSettingActivity";
    private Context context;
    private Toolbar toolbar;
    private TextView titleTV;
    private TextView completeTV;
    private RelativeLayout fromWhoAreaRL;
    private TextView fromWhoTitleTV;
    private CircleImageView fromWhoAvatarCIV;
    private TextView fromWhoNameTV;
    private RelativeLayout toWhereAreaRL;
    private TextView toWhereFolderTV;
    private RelativeLayout deleteAreaRL;

    /**
     * Id returned by getInboxRuleList; onInboxRuleGet only acts on the result whose callId matches
     * it.
     */
    private int getInboxRuleListCallId;

    /**
     * Current selections; the done button is enabled only while both member and folder are
     * non-null.
     */
    private Member member;
    private Folder folder;
    /**
     * Non-null only in edit mode; submitResult and the delete dialog work on this same instance.
     */
    private InboxRule inboxRule;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        LogUtil.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        context = this;
        // Views must be inflated before initData touches them, and the listener is registered
        // before initData wires up the clicks that start service calls.
        initView();
        registerService();
        initData();
    }

    private void initView()
    {
        setContentView(R.layout.ts_setting_inbox_rule);
        toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        titleTV = (TextView) findViewById(R.id.ts_common_title_tv);
        completeTV = (TextView) findViewById(R.id.tv_title_right);
        setSupportActionBar(toolbar);
        fromWhoAreaRL = (RelativeLayout) findViewById(R.id.ts_setting_inbox_rule_from_who_area);
        fromWhoTitleTV = (TextView) findViewById(R.id.ts_setting_inbox_rule_from_who_title);
        fromWhoAvatarCIV = (CircleImageView) findViewById(R.id.ts_setting_inbox_rule_from_who_avatar);
        fromWhoNameTV = (TextView) findViewById(R.id.ts_setting_inbox_rule_from_who_name);
        toWhereAreaRL = (RelativeLayout) findViewById(R.id.ts_setting_inbox_rule_to_where_area);
        toWhereFolderTV = (TextView) findViewById(R.id.ts_setting_inbox_rule_to_where_name);
        deleteAreaRL = (RelativeLayout) findViewById(R.id.ts_setting_inbox_rule_delete_area);
    }

    private void registerService()
    {
        ServiceFactory.instance().getInboxRuleListener().registerEvent(this);
    }

    private void unregisterService()
    {
        ServiceFactory.instance().getInboxRuleListener().unregisterEvent(this);
    }

    private void initData()
    {
        // A rule passed in by the caller selects edit mode; without one, member and folder stay
        // null and the done button starts disabled.
        inboxRule = (InboxRule) getIntent().getParcelableExtra("extra_inbox_rule");
        completeTV.setVisibility(View.VISIBLE);
        completeTV.setText(R.string.ts_common_done);
        if (inboxRule != null)
        {
            // 更新收件规则
            titleTV.setText(R.string.ts_setting_inbox_rule_edit_msg);
            // Edit mode pre-fills both selections from the rule, so setCompleteButtonStatus below
            // enables the done button at once.
            member = inboxRule.fromManager;
            showMember(member);
            folder = inboxRule.targetFolder;
            showFolder(folder);
            deleteAreaRL.setVisibility(View.VISIBLE);
            deleteAreaRL.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Delete only runs after confirmation; the result arrives in
                    // onInboxRuleDelete, which closes the screen on success. The cancel listener
                    // does nothing and just lets the dialog close.
                    UserConfirmDialog dialog = new UserConfirmDialog(context, getString(R.string.ts_inbox_rule_delete_confirm), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // delete inbox rule
                            ServiceFactory.instance().getInboxRuleService().deleteInboxRule(inboxRule.getLocalID());
                        }
                    }, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                        }
                    });
                    dialog.show();
                }
            });
        }
        else
        {
            // 新建收件规则
            titleTV.setText(R.string.ts_setting_inbox_rule_create_msg);
        }
        // Called after the edit-mode pre-fill so the button state reflects the current member and
        // folder.
        setCompleteButtonStatus();
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // The member picker is not opened here. This click fetches all existing rules first, and
        // onInboxRuleGet opens the picker once that list has arrived.
        fromWhoAreaRL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // 获取收件规则已有的来自管理者列表,过滤掉已经有来自管理者列表item
                getInboxRuleListCallId = ServiceFactory.instance().getInboxRuleService().getInboxRuleList();
            }
        });
        toWhereAreaRL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Passes the current folder so the picker can show it, and allows creating a
                // folder there; the choice returns under REQUEST_CHOOSE_FOLDER.
                Intent intent = new Intent(context, FolderSelectActivity.class);
                intent.putExtra("extra_select_support_create", true);
                intent.putExtra("extra_folder", folder);
                startActivityForResult(intent, ExtraConstants.REQUEST_CHOOSE_FOLDER);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled picker changes nothing and returns before super is called.
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }
        if (requestCode == ExtraConstants.REQUEST_CHOOSE_MANAGER)
        {
            // Filled by InboxRuleSettingMemSelectActivity.setSingleResult under the same
            // "extra_member" key.
            member = data.getParcelableExtra("extra_member");
            if (member == null)
            {
                LogUtil.w(TAG, "member null");
                return;
            }
            showMember(member);
            setCompleteButtonStatus();
        }
        else if (requestCode == ExtraConstants.REQUEST_CHOOSE_FOLDER)
        {
            folder = data.getParcelableExtra("extra_folder");
            if (folder == null)
            {
                LogUtil.w(TAG, "folder null");
                return;
            }
            showFolder(folder);
            setCompleteButtonStatus();
        }
        // Reached only for an OK result whose selection was non-null or whose request code matched
        // neither picker.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy()
    {
        // Unregistering here stops service callbacks from reaching this activity after it is
        // destroyed.
        unregisterService();
        context = null;
        super.onDestroy();
    }

    /**
     * Swaps the "from who" placeholder title for the member's avatar and name; member must be
     * non-null.
     */
    private void showMember(Member member)
    {
        fromWhoTitleTV.setVisibility(View.GONE);
        fromWhoAvatarCIV.setVisibility(View.VISIBLE);
        AvatarUtil.setMemberAvatar(fromWhoAvatarCIV, member);
        fromWhoNameTV.setVisibility(View.VISIBLE);
        UserUtil.setMemberName(fromWhoNameTV, member.userId);
    }

    private void showFolder(Folder folder)
    {
        toWhereFolderTV.setText(folder.folderName);
    }

    /**
     * Called after every change to member or folder. When both are set, the done button gets the
     * title colour and a listener that asks whether to apply the rule now; otherwise it gets the
     * hint colour and is made non-clickable.
     */
    private void setCompleteButtonStatus()
    {
        if (member != null && folder != null)
        {
            completeTV.setTextColor(getResources().getColor(R.color.ts_common_title_color));
            completeTV.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Both dialog buttons save the rule. The first passes isApplyNow = true, the
                    // second false.
                    UserConfirmApplyDialog dialog = new UserConfirmApplyDialog(context, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            submitResult(true);
                        }
                    }, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            submitResult(false);
                        }
                    });
                    dialog.show();
                }
            });
        }
        else
        {
            completeTV.setTextColor(getResources().getColor(R.color.ts_common_input_hint_color));
            completeTV.setClickable(false);
        }
    }

    /**
     * In edit mode this copies both the ids and the entities into the existing rule and updates
     * it. In create mode it builds a new rule that holds only the ids and the apply flag. Results
     * arrive in onInboxRuleUpdate or onInboxRuleCreate.
     */
    private void submitResult(boolean isApplyNow)
    {
        if (inboxRule != null) // 更新收件规则
        {
            // Ids and object references are set together, so the edited rule stays consistent
            // whichever of them the service reads.
            inboxRule.fromManagerId = member.userId;
            inboxRule.fromManager = member;
            inboxRule.targetFolderUid = folder.uid;
            inboxRule.targetFolder = folder;
            inboxRule.isApplyNow = isApplyNow;
            ServiceFactory.instance().getInboxRuleService().updateInboxRule(inboxRule);
        }
        else // 创建收件规则
        {
            // This local rule shadows the null field; the field itself stays null.
            InboxRule inboxRule = new InboxRule();
            inboxRule.fromManagerId = member.userId;
            inboxRule.targetFolderUid = folder.uid;
            inboxRule.isApplyNow = isApplyNow;
            ServiceFactory.instance().getInboxRuleService().createInboxRule(inboxRule);
        }
    }

    /**
     * callId is not compared here, so any successful create result delivered to this listener
     * closes the screen. On failure a toast is shown and the screen stays open so the user can
     * retry.
     */
    @Override
    public void onInboxRuleCreate(int callId, ReturnData<InboxRule> data)
    {
        if (!data.isOK())// 如果不是OK
        {
            ToastUtil.showResultToast(context, context.getString(R.string.ts_common_err_operate_failed), false);
            return;
        }
        finish();
    }

    /**
     * Closes the screen after a successful delete; on failure it shows a toast and stays open.
     */
    @Override
    public void onInboxRuleDelete(int callId, ReturnData<String> data)
    {
        if (!data.isOK())// 如果不是OK
        {
            ToastUtil.showResultToast(context, context.getString(R.string.ts_common_err_operate_failed), false);
            return;
        }
        finish();
    }

    /**
     * Same handling as create: finish on success, toast on failure.
     */
    @Override
    public void onInboxRuleUpdate(int callId, ReturnData<InboxRule> data)
    {
        if (!data.isOK())// 如果不是OK
        {
            ToastUtil.showResultToast(context, context.getString(R.string.ts_common_err_operate_failed), false);
            return;
        }
        finish();
    }

    @Override
    public void onInboxRuleGet(int callId, ReturnData<List<InboxRule>> data)
    {
        // Ignores list results that were requested by other callers of the same service.
        if (getInboxRuleListCallId != callId)
        {
            return;
        }
        if (!data.isOK()) // 如果不是OK
        {
            ToastUtil.showResultToast(context, context.getString(R.string.ts_common_err_operate_failed), false);
            return;
        }

        // Collects the manager of every existing rule, e.g. rules from managers 11, 12 and 13 give
        // [11, 12, 13]. The picker receives these as ids it may not change. In edit mode the
        // rule's own manager is in this list too.
        int index = 0;
        long[] mDefaultSelectMemIds = new long[data.getData().size()];
        for (InboxRule inboxRule : data.getData())
        {
            mDefaultSelectMemIds[index] = inboxRule.fromManagerId;
            index++;
        }
        // The current member is passed as the default selection; the picked member returns under
        // REQUEST_CHOOSE_MANAGER.
        Intent intent = new Intent(context, InboxRuleSettingMemSelectActivity.class);
        intent.putExtra("extra_default_member_ids", mDefaultSelectMemIds);
        intent.putExtra("extra_member", member);
        startActivityForResult(intent, ExtraConstants.REQUEST_CHOOSE_MANAGER);
    }
}
