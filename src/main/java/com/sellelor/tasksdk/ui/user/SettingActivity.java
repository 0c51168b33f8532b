/*
 * Shows the user's inbox rules in a list, keeps that list current, and turns smart-folder
 * visibility settings into status text. On create it builds the toolbar and list, registers with
 * the user, inbox-rule and sync listeners from ServiceFactory, then requests the rule list and
 * records the returned call id. A list result is applied only when it answers that latest call id.
 * Every successful rule create, delete or update, and every sync-down, issues a fresh request
 * instead of patching the list. Tapping the create area or a row opens InboxRuleSettingActivity,
 * and deleting goes through a confirmation dialog.
 */
package com.sellelor.tasksdk.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.error.ErrHandler;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.InboxRule;
import com.sellelor.tasksdk.core.entity.UserSetting;
import com.sellelor.tasksdk.core.event.InboxRuleEvent;
import com.sellelor.tasksdk.core.event.SyncEvent;
import com.sellelor.tasksdk.core.event.UserEvent;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.view.UserConfirmDialog;

import java.util.List;

public class SettingActivity extends BaseActivity
        implements
        View.OnClickListener,
        InboxRuleEvent.IInboxRuleEvent,
        SyncEvent.ISyncDownEvent, UserEvent.IGetSettingsEvent, UserEvent.IUpdateSettingEvent,
        InboxRuleListAdapter.OnItemClickListener {


    /**
     * Set to this activity in onCreate and cleared in onDestroy; used as the Context for the
     * adapter, the intents, the dialog and the error toast.
     */
    private Context context;
    private Toolbar toolbar;
    private TextView tvTitle;

    private RelativeLayout createRL;
    private ListView inboxRuleLV;
    private InboxRuleListAdapter inboxRuleListAdapter;
    private RelativeLayout rlMe, rlStar, rlToday, rlWeek;
    /**
     * Status labels for the four smart folders; setMe, setStar, setToday and setWeek write to them
     * only while they are non-null.
     */
    private TextView tvMe, tvStar, tvToday, tvWeek;

    /**
     * Id returned by the most recent getInboxRuleList call; onInboxRuleGet drops any result whose
     * call id differs, so the answer to an older request cannot overwrite a newer one.
     */
    private int getInboxRuleCallId;

    /**
     * Last known visibility value per smart folder, where 0 shows the auto text, 1 visible and 2
     * invisible; each stays 0 until a settings event overwrites it.
     */
    private int valueMe = 0;
    private int valueStar = 0;
    private int valueToday = 0;
    private int valueWeek = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ts_setting);
        LogUtil.i(simpleClassName, "onCreate");
        context = this;

        // The toolbar, views and listener registration come before initData, so the adapter exists
        // and this activity is already a listener when the list request goes out.
        initToolBar();
        initView();
        registerEvent();
        initData();
    }

    private void initView() {
        createRL = (RelativeLayout) findViewById(R.id.ts_setting_inbox_create_area);
        createRL.setOnClickListener(this);
        inboxRuleLV = (ListView) findViewById(R.id.ts_common_list_view);
        inboxRuleListAdapter = new InboxRuleListAdapter(context, R.layout.ts_inbox_rule_item);
        inboxRuleLV.setAdapter(inboxRuleListAdapter);

        // Row delete taps and row entry taps come back to onItemDeleteClick and onItemEntryClick.
        inboxRuleListAdapter.setOnItemClickListener(this);
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        tvTitle = (TextView) findViewById(R.id.ts_common_title_tv);
        tvTitle.setText(R.string.ts_app_name);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation icon closes this screen.
                finish();
            }
        });
    }

    private void initData() {
        // The list itself arrives later through onInboxRuleGet, matched against this id.
        getInboxRuleCallId = ServiceFactory.instance().getInboxRuleService().getInboxRuleList();
    }

    /**
     * Same request as initData; each call replaces getInboxRuleCallId, so results of earlier
     * pending calls are ignored.
     */
    private void refreshData() {
        getInboxRuleCallId = ServiceFactory.instance().getInboxRuleService().getInboxRuleList();
    }

    /**
     * Each listener registered here is removed again in unregisterEvent, which onDestroy calls.
     */
    private void registerEvent() {
        ServiceFactory.instance().getUserListener().registerEvent(this);
        ServiceFactory.instance().getInboxRuleListener().registerEvent(this);
        ServiceFactory.instance().getSyncListener().registerEvent(this);
    }

    private void unregisterEvent() {
        ServiceFactory.instance().getUserListener().unregisterEvent(this);
        ServiceFactory.instance().getInboxRuleListener().unregisterEvent(this);
        ServiceFactory.instance().getSyncListener().unregisterEvent(this);
    }

    /**
     * Only the create area is given this listener, so any click here opens the rule editor with no
     * rule extra, unlike onItemEntryClick.
     */
    @Override
    public void onClick(View v) {
        Intent createIntent = new Intent(context, InboxRuleSettingActivity.class);
        startActivity(createIntent);

    }

    @Override
    public void onItemDeleteClick(final InboxRule inboxRule) {
        if (inboxRule != null) {
            UserConfirmDialog confirmDeleteDialog =
                    new UserConfirmDialog(context, getString(R.string.ts_inbox_rule_delete_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ServiceFactory.instance().getInboxRuleService().deleteInboxRule(inboxRule.getLocalID());
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
            confirmDeleteDialog.show();
        }
    }

    @Override
    public void onItemEntryClick(InboxRule inboxRule) {
        if (inboxRule != null) {
            Intent updateIntent = new Intent(context, InboxRuleSettingActivity.class);
            // The tapped rule travels under extra_inbox_rule, so the editor receives an existing
            // rule instead of starting empty.
            updateIntent.putExtra("extra_inbox_rule", inboxRule);
            startActivity(updateIntent);
        }
    }


    @Override
    public void onInboxRuleGet(int callId, ReturnData<List<InboxRule>> retData) {
        // Failed results are dropped silently and the current list stays on screen.
        if (!retData.isOK()) {
            return;
        }

        // Stale-answer check: if refreshData runs twice and issues ids 7 then 8, the reply for 7
        // is ignored and only the reply for 8 fills the list.
        if (callId != getInboxRuleCallId) {
            return;
        }

        inboxRuleListAdapter.setDataSet(retData.getData());
    }

    @Override
    public void onInboxRuleCreate(int callId, ReturnData<InboxRule> retData) {
        // Create, delete, update and sync-down results are not matched by call id; any successful
        // one that reaches this listener triggers a full reload rather than an in-place edit of
        // the adapter.
        if (!retData.isOK()) {
            return;
        }

        refreshData();
    }

    @Override
    public void onInboxRuleDelete(int callId, ReturnData<String> retData) {
        if (!retData.isOK()) {
            return;
        }

        refreshData();
    }

    @Override
    public void onInboxRuleUpdate(int callId, ReturnData<InboxRule> retData) {
        if (!retData.isOK()) {
            return;
        }

        refreshData();
    }

    @Override
    public void onSyncDown(int callId, ReturnData<Integer> retData) {
        if (!retData.isOK()) {
            return;
        }

        refreshData();
    }

    @Override
    public void onGetSettingsReturn(int callId, ReturnData<List<UserSetting>> retData) {
        LogUtil.i(simpleClassName, "callId = %d, result = %s", callId, retData);

        // On failure the error code is logged and a timeout toast is shown, leaving the four
        // values unchanged.
        if (!retData.isOK()) {
            LogUtil.e(simpleClassName, "failed, callId = %d, errorCode: %d", callId,
                    retData.getCode());
            ErrHandler.toastTimeout(context);
            return;
        }

        // A null list is skipped. keyName and keyValue are parsed as decimal integers, so a
        // non-numeric string throws NumberFormatException; keys 2 to 5 update me, star, today and
        // week, and any other key is ignored. Example: keyName "4" with keyValue "2" sets
        // valueToday to 2, and setToday shows the invisible text.
        List<UserSetting> result = retData.getData();
        if (result != null) {
            for (UserSetting userSetting : result) {
                int key = Integer.valueOf(userSetting.keyName);
                int value = Integer.valueOf(userSetting.keyValue);
                switch (key) {
                    case 2:
                        valueMe = value;
                        setMe();
                        break;
                    case 3:
                        valueStar = value;
                        setStar();
                        break;
                    case 4:
                        valueToday = value;
                        setToday();
                        break;
                    case 5:
                        valueWeek = value;
                        setWeek();
                        break;
                }

            }
        }

    }

    @Override
    public void onUpdateSettingReturn(int callId, ReturnData<UserSetting> retData) {
        LogUtil.i(simpleClassName, "callId = %d, result = %s", callId, retData);

        // Same key mapping as onGetSettingsReturn but for a single updated setting; a failure here
        // is only logged, with no toast.
        if (retData.isOK()) {

            UserSetting userSetting = retData.getData();
            if (userSetting != null) {
                int key = Integer.valueOf(userSetting.keyName);
                int value = Integer.valueOf(userSetting.keyValue);
                switch (key) {
                    case 2:
                        valueMe = value;
                        setMe();
                        break;
                    case 3:
                        valueStar = value;
                        setStar();
                        break;
                    case 4:
                        valueToday = value;
                        setToday();
                        break;
                    case 5:
                        valueWeek = value;
                        setWeek();
                        break;
                }

            }
        } else {
            LogUtil.e(simpleClassName, "failed, callId = %d, errorCode: %d", callId, retData.getCode());
        }

    }

    /**
     * Maps 0, 1 and 2 to the auto, visible and invisible strings; any other value leaves stateRes
     * at 0. setStar, setToday and setWeek follow the same mapping for their own value and label.
     */
    private void setMe() {
        int stateRes = 0;

        switch (valueMe) {
            case 0:
                stateRes = R.string.ts_common_state_auto;
                break;
            case 1:
                stateRes = R.string.ts_common_state_visible;
                break;
            case 2:
                stateRes = R.string.ts_common_state_invisible;
                break;
        }

        if (tvMe != null) {
            tvMe.setText(stateRes);
        }
    }

    private void setStar() {
        int stateRes = 0;

        switch (valueStar) {
            case 0:
                stateRes = R.string.ts_common_state_auto;
                break;
            case 1:
                stateRes = R.string.ts_common_state_visible;
                break;
            case 2:
                stateRes = R.string.ts_common_state_invisible;
                break;
        }

        if (tvStar != null) {
            tvStar.setText(stateRes);
        }
    }

    private void setToday() {
        int stateRes = 0;

        switch (valueToday) {
            case 0:
                stateRes = R.string.ts_common_state_auto;
                break;
            case 1:
                stateRes = R.string.ts_common_state_visible;
                break;
            case 2:
                stateRes = R.string.ts_common_state_invisible;
                break;
        }

        if (tvToday != null) {
            tvToday.setText(stateRes);
        }
    }

    private void setWeek() {
        int stateRes = 0;

        switch (valueWeek) {
            case 0:
                stateRes = R.string.ts_common_state_auto;
                break;
            case 1:
                stateRes = R.string.ts_common_state_visible;
                break;
            case 2:
                stateRes = R.string.ts_common_state_invisible;
                break;
        }

        if (tvWeek != null) {
            tvWeek.setText(stateRes);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(simpleClassName, "onDestroy");
        // Unregistering before super.onDestroy means the shared listeners no longer hold this
        // activity once it is gone; context is cleared afterwards.
        unregisterEvent();
        context = null;
        super.onDestroy();
    }


}
