/*
 * Drives a three-step calendar binding screen: an intro step, a bound step showing the stored
 * binding, and a list of the device's Exchange accounts to bind. The current step lives in the
 * state field, and switchTostateIndex is the one place that hides all three step views, shows one,
 * and sets the title and the next button. Bind and unbind clicks start an OptionAsyncTask that
 * calls the conference server in the background. On the UI thread it then stores a new
 * CalendarBindInfo in MyApplication, refreshes the calendar id and starts a CalendarSyncTask.
 * accountList is shared by the BINDING step, the adapter rows and the bind task, which reads its
 * account by row position.
 */
package com.sellelor.uc.activity.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.CalendarUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.DimenUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.settings.CalendarBindInfo;
import com.sellelor.uc.biz.settings.CalendarSyncTask;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.rest.conf.UCConfClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日程设置页
 */
public class CalendarSettingActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "CalendarSettingActivity";
    private TextView titleTv;
    private View backBtn;
    private TextView nextTv;
    private PullToRefreshListView listView;
    private View state1View;
    private View state2View;
    private View state3View;
    private View unbindBtn;
    private TextView bindTitle;
    private TextView bindDesc;
    private Context context;
    /**
     * Step values passed to switchTostateIndex; state starts at 0, which matches none of them,
     * until initData picks INIT_STATE or BINDED_STATE.
     */
    private static final int INIT_STATE = 1;
    private static final int BINDED_STATE = 2;
    private static final int BINDING_STATE = 3;
    private TextView bindBtnTv;
    private int state = 0;
    /**
     * Set at the end of onCreate so the first onResume skips redrawing the step initData has just
     * shown. Later resumes redraw the current step, and in BINDING_STATE that rescans the
     * accounts, for example after the user comes back from the system add-account screen.
     */
    private boolean isFirst = false;
    /**
     * Exchange accounts found by the last BINDING_STATE scan. Adapter rows and the bind task both
     * index into this list, so a row's position must still refer to the same account when the task
     * reads it in the background.
     */
    List<Account> accountList = new ArrayList<Account>();
    AccountAdapter accountAdapter;
    /**
     * The no-account prompt is kept here so it can be closed before a new one is shown and again
     * in onPause.
     */
    Dialog bindDialog;

    @Override
    protected void onActivityPostCreate(Activity activity) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.setting_calendar_setting);
        context = this;
        initView();
        initData();
        isFirst = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
        } else {
            switchTostateIndex(state);
        }

    }

    private void initView() {
        titleTv = (TextView) this.findViewById(R.id.common_title_tv);
        ViewGroup.LayoutParams params = titleTv.getLayoutParams();

        ((LinearLayout.LayoutParams)params).width = -2;
        titleTv.setLayoutParams(params);

        backBtn = this.findViewById(R.id.common_back_btn);
        backBtn.setOnClickListener(this);
        backBtn.setVisibility(View.VISIBLE);
        nextTv = (TextView) this.findViewById(R.id.common_option_tv);
        nextTv.setOnClickListener(this);
        nextTv.setText(getText(R.string.menu_next));
        listView = (PullToRefreshListView) findViewById(R.id.list_view);

        View bindView = this.findViewById(R.id.bind_layout);
        bindTitle = (TextView) bindView.findViewById(R.id.title_tv);
        // The bound account's title is pinned to the bottom of its cell with 10dp of bottom
        // padding; the same LinearLayout cast applies here.
        ViewGroup.LayoutParams lp = bindTitle.getLayoutParams();


        ((LinearLayout.LayoutParams)lp).gravity = Gravity.BOTTOM;
        bindTitle.setLayoutParams(lp);
        bindTitle.setPadding(bindTitle.getPaddingLeft(),
                bindTitle.getPaddingTop(),
                bindTitle.getPaddingRight(),
                DimenUtil.dp2px(10));

        bindDesc = (TextView) bindView.findViewById(R.id.msg_tv);
        bindBtnTv = (TextView) bindView.findViewById(R.id.bind_tv);
        // On this screen the bind row's button is relabelled as unbind, and the activity's onClick
        // treats bind_view as an unbind. List rows reuse the bind_view id but set their own
        // listener, which starts a bind.
        bindBtnTv.setText(getText(R.string.setting_base_calendar_setting_unbind));
        unbindBtn = bindView.findViewById(R.id.bind_view);
        unbindBtn.setOnClickListener(this);


        state1View = this.findViewById(R.id.state_1_view);
        state2View = this.findViewById(R.id.state_2_view);
        state3View = this.findViewById(R.id.state_3_view);

    }

    private void initData() {
        CalendarBindInfo calBindInfo = MyApplication.getInstance().getBindInfo();
        // A local binding stored in MyApplication opens the bound step. Otherwise the intro step
        // is shown with the next button visible, and next leads to the account list.
        if (calBindInfo != null && calBindInfo.isLocalBind()) {
            switchTostateIndex(BINDED_STATE);
        } else {
            switchTostateIndex(INIT_STATE);
            nextTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        LogUtil.i(TAG, "onPause");
        // Closes the no-account prompt so it is not left showing while the activity is out of the
        // foreground.
        disMissDialog();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.common_back_btn) {
            onBackPressed();
        } else if (id == R.id.bind_view) {
            LogUtil.i(TAG, "unbind click");
            new OptionAsyncTask("unbind").execute();
        } else if (id == R.id.common_option_tv) {
            // Next only moves forward from the intro step; the other steps hide the button, and a
            // click in any other state does nothing.
            if (state == INIT_STATE) {
                switchTostateIndex(BINDING_STATE);
            }

        }
    }

    /**
     * Records index in state and shows one step view after hiding all three. BINDED_STATE fills
     * the title and description only when a local binding is stored, otherwise the old text stays.
     * BINDING_STATE rebuilds accountList from AccountManager and shows the add-account prompt when
     * no Exchange account is found. Any other index leaves all three views hidden.
     */
    private void switchTostateIndex(int index) {
        LogUtil.i(TAG, "index is: " + index);
        this.state = index;
        state1View.setVisibility(View.GONE);
        state2View.setVisibility(View.GONE);
        state3View.setVisibility(View.GONE);
        if (index == INIT_STATE) {
            titleTv.setText(getText(R.string.setting_base_calendar_setting));
            state1View.setVisibility(View.VISIBLE);

        } else if (index == BINDED_STATE) {
            CalendarBindInfo calBindInfo = MyApplication.getInstance().getBindInfo();
            if (calBindInfo != null && calBindInfo.isLocalBind()) {
                bindTitle.setText(calBindInfo.getBindTitle());
                bindDesc.setText(getText(calBindInfo.getDescResId()));
                bindDesc.setVisibility(View.VISIBLE);
            }
            nextTv.setVisibility(View.INVISIBLE);
            titleTv.setText(getText(R.string.setting_base_calendar_setting_exhange_account));
            state2View.setVisibility(View.VISIBLE);
        } else if (index == BINDING_STATE) {
            nextTv.setVisibility(View.INVISIBLE);
            titleTv.setText(getText(R.string.setting_base_calendar_setting_exhange_account));
            state3View.setVisibility(View.VISIBLE);
            // load local exchange account info
            AccountManager accountManager = AccountManager.get(this);
            Account[] accounts = accountManager.getAccounts();
            // Cleared before each scan so repeated resumes do not add the same accounts twice.
            accountList.clear();
            for (Account account : accounts) {
                if (account == null) {
                    LogUtil.e(TAG, "account is null");
                    return;
                }
                LogUtil.i(TAG, "account type: " + account.type + ", name: "
                        + account.name);
                // Exchange accounts are matched by account type across several mail apps; an
                // account of any other type is not offered for binding.
                if ("com.android.exchange".equals(account.type)
                        || "com.google.android.gm.exchange".equals(account.type)
                        || "com.samsung.android.exchange".equals(account.type)
                        || "com.htc.android.mail.eas".equals(account.type)) {
                    LogUtil.i(TAG, "add account: " + account.type + ", name: "
                            + account.name);
                    accountList.add(account);
                }
            }
            if (accountList.size() > 0) {
                // The adapter is created and attached only once. Later scans just notify it,
                // because getCount and getView read accountList directly.
                if (accountAdapter == null)
                {
                    accountAdapter = new AccountAdapter(this);
                    listView.setAdapter(accountAdapter);
                }
                accountAdapter.notifyDataSetChanged();
            } else {
                // Still notified when the list is empty, so rows shown by an earlier scan are
                // cleared.
                if (accountAdapter != null) {
                    accountAdapter.notifyDataSetChanged();
                }
                showDialog();
            }
        }
    }

    /**
     * Replaces any open prompt with a new one. Its positive button opens the system add-account
     * screen, limited to the calendar authority; returning from it calls onResume, which rescans
     * the accounts. Its negative button closes this activity.
     */
    private void showDialog() {
        disMissDialog();
        bindDialog = PromptUtil.showCustomAlertMessage(
                "",
                getString(R.string.setting_base_calendar_setting_unfind_exchange),
                getString(R.string.setting_base_calendar_setting_set_account),
                getString(R.string.setting_base_calendar_setting_cancel_set), context,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
                        intent.putExtra(Settings.EXTRA_AUTHORITIES, new String[]{"com" +
                                ".android.calendar"});
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).finish();
                    }
                }, false);

    }

    /**
     * Shows each entry of accountList by name with the Exchange icon. getItem returns null and
     * getItemId returns 0, so any code that needs a row's account must read accountList by
     * position.
     */
    public class AccountAdapter extends BaseAdapter {
        private Context mContext;

        public AccountAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            return accountList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;

            // The account is read by position up front, so the row text and its click handler
            // refer to the same entry.
            Account account = accountList.get(position);
            // New rows are inflated once and cache their child views in a ViewHolder tag; recycled
            // rows reuse that holder.
            if (view == null) {
                view = LayoutInflater.from(mContext)
                                     .inflate(R.layout.calendar_bind_item, null);
                holder = new ViewHolder();
                holder.bindView = view.findViewById(R.id.bind_view);
                holder.titleTv = (TextView) view.findViewById(R.id.title_tv);
                holder.descTv = (TextView) view.findViewById(R.id.msg_tv);
                holder.icon = (ImageView) view.findViewById(R.id.bind_icon);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.icon.setImageResource(R.drawable.bind_exchange);
            holder.descTv.setVisibility(View.GONE);
            holder.titleTv.setText(account.name);
            // The listener is set again on every call because a recycled row may last have shown
            // another position. The task later reads accountList at this position on a background
            // thread.
            holder.bindView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new OptionAsyncTask(position, "bind").execute();
                }
            });
            return view;
        }

        public class ViewHolder {
            public View bindView;
            public TextView titleTv;
            public TextView descTv;
            public ImageView icon;
        }

    }

    private void disMissDialog() {
        if (bindDialog != null && bindDialog.isShowing()) {
            bindDialog.dismiss();
        }
    }

    /**
     * One-shot task for a server bind or unbind: the network call runs in doInBackground and the
     * result is applied in onPostExecute on the UI thread. action is "bind" or "unbind", and index
     * is only set and used for bind.
     */
    private class OptionAsyncTask extends AsyncTask<String, Void, ReturnMessage> {
        private String action;
        private int index;
        /**
         * Calendar id of the binding being removed. It is captured in the background before the
         * stored binding is replaced, so the unbind sync can still target the old calendar.
         */
        private long lastBindAccountId = 0;

        public OptionAsyncTask(int index, String action) {
            this.index = index;
            this.action = action;
        }

        public OptionAsyncTask(String action) {
            this.action = action;
        }

        @Override
        protected ReturnMessage doInBackground(String... params) {
            return requestBinding(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage returnMsg) {
            handleBindingResult(returnMsg);

        }

        /**
         * Returns a new, empty ReturnMessage when action is null or unrecognised, when no user is
         * logged in, or, for an unbind, when no local binding is stored. handleBindingResult then
         * judges that message by its isSuccessFul flag.
         */
        protected ReturnMessage requestBinding(String... params) {
            ReturnMessage returnMsg = new ReturnMessage();
            if (action == null) {
                return returnMsg;
            }
            UserInfo user = MyApplication.getInstance().getLoginUser();
            if (action.equals("bind")) {
                CalendarBindInfo bindInfo = null;
                Account account = accountList.get(index);
                if (user != null) {
                    // The account identity is a JSON string built from the account's name and
                    // type, with calendarId fixed at -1. A put failure is only logged, and
                    // whatever was added is still sent.
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("title", account.name);
                        jsonObj.put("sourceId", account.type);
                        jsonObj.put("calendarId", "-1");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    returnMsg = UCConfClient.getInstance()
                                            .requestSetExchangeBindingInfo(true, user.userID,
                                                    user.loginSessionID, jsonObj.toString(),
                                                    DeviceUtil.getClientID());
                    // Only a successful reply gets a CalendarBindInfo body. handleBindingResult
                    // needs both success and a non-null body before it stores the binding.
                    if ((returnMsg != null) && returnMsg.isSuccessFul()) {
                        bindInfo = new CalendarBindInfo(true);
                        bindInfo.uid = user.userID;
                        bindInfo.deviceId = DeviceUtil.getClientID();
                        // The identity string and client id stored here are what the unbind
                        // request sends back to the server later.
                        bindInfo.accountIdentify = jsonObj.toString();
                        returnMsg.body = bindInfo;
                    }
                }
            } else if (action.equals("unbind")) {
                if (user != null) {
                    CalendarBindInfo bindInfo = MyApplication.getInstance().getBindInfo();
                    // There is nothing to unbind unless a local binding is stored.
                    if (bindInfo == null || !bindInfo.isLocalBind()) {
                        return returnMsg;
                    }
                    lastBindAccountId = bindInfo.calId;
                    returnMsg = UCConfClient.getInstance()
                                            .requestSetExchangeBindingInfo(false, user.userID,
                                                    user.loginSessionID, bindInfo.accountIdentify,
                                                    bindInfo.deviceId);
                }
            }
            return returnMsg;
        }

        /**
         * On a successful bind it stores the binding, refreshes the calendar id, shows the bound
         * step and starts the bind sync; any bind failure shows a short toast through the
         * application context. On a successful unbind it closes the screen, stores an unbound
         * CalendarBindInfo and starts the unbind sync. A failed unbind leaves the screen unchanged
         * and shows nothing.
         */
        protected void handleBindingResult(ReturnMessage returnMsg) {
            if (action == null) {
                return;
            }
            if (action.equals("bind")) {
                if (returnMsg != null && returnMsg.isSuccessFul() && returnMsg.body != null) {
                    CalendarBindInfo bindInfo = (CalendarBindInfo) returnMsg.body;
                    MyApplication.getInstance().setBindInfo(bindInfo);
                    LogUtil.i(TAG, "bind ConfCalendarMgr.bindInfo " + MyApplication.getInstance().getBindInfo());
                    CalendarUtil.initCalendarId();
                    switchTostateIndex(BINDED_STATE);
                    new CalendarSyncTask().execute(new String[]{CalendarSyncTask.ON_BIND_ACTION});
                } else {
                    Toast.makeText(MyApplication.getInstance().getApplicationContext(),
                            MyApplication.getInstance().getApplicationContext().getText(R.string.common_operate_failure_msg),
                            Toast.LENGTH_SHORT).show();
                }
            } else if (action.equals("unbind")) {
                if (returnMsg != null && returnMsg.isSuccessFul()) {
                    ((Activity) context).finish();
                    LogUtil.i(TAG, "unbind ConfCalendarMgr.bindInfo ");
                    CalendarBindInfo bindInfo = new CalendarBindInfo(false);
                    MyApplication.getInstance().setBindInfo(bindInfo);
                    CalendarUtil.initCalendarId();
                    // lastBindAccountId was read in requestBinding, before setBindInfo replaced
                    // the binding just above, so the sync still gets the removed calendar's id.
                    new CalendarSyncTask(lastBindAccountId).execute(new String[]{CalendarSyncTask.ON_UNBIND_ACTION});
                }
            }
        }

    }
}
