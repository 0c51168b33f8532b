/*
 * Shows the user's presence status and lets them pick Online or Busy. The starting status comes
 * from the launching intent's "extra_data", and setStatus redraws it and decides whether the two
 * rows accept clicks. From onCreate to onDestroy the activity listens to UserStatusManager and
 * redraws when an update for the app user arrives. Picking a row sends the status through
 * UCMessageClient on the shared pool. Success returns it to the caller under "status" with
 * RESULT_OK and finishes; failure redraws the previous status and shows a toast.
 */
package com.sellelor.uc.activity.settings;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.state.UserStatusManager;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.rest.message.UCMessageClient;
import com.sellelor.uc.thrift.PresenceType;

import java.util.List;

public class UserStatusActivity extends BaseActivity implements
        View.OnClickListener, UserStatusManager.OnUserStatusChangeListener
{
    static final String logTag = "UserStatusActivity";

    private TextView titleTV;
    private ImageView backBtn;
    /**
     * Status drawn by setStatus, taken from the intent and then from listener updates. A click
     * does not change it, so after a failed commit setStatus brings back this earlier value.
     */
    private PresenceType status;
    /**
     * selBtn1 is the marker on the Online row and selBtn2 the one on the Busy row.
     */
    private ImageView selBtn1, selBtn2;

    private RelativeLayout online_RL, busy_RL, other_RL;
    private TextView online_TV, busy_TV, other_TV;
    private View line;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_user_status);
        findView();
        initData();

        // Registered after the views and data are set up, because onReceive calls setStatus, which
        // touches the views; it is unregistered in onDestroy.
        UserStatusManager.getInstance().registerUserStatusChangedListener(this);
    }

    private void initData()
    {
        Intent intent = getIntent();
        // The caller must supply a PresenceType under "extra_data", because setStatus switches on
        // it directly.
        status = (PresenceType)intent.getSerializableExtra("extra_data");
        setStatus();

    }

    @Override
    public void onReceive(boolean isSuc, List<UserStatusManager.UserStatus> statusList)
    {
        // Uses only the first entry of a successful, non-empty list, and only when it belongs to
        // the app user; other users' updates are ignored.
        if (isSuc && (statusList != null) && !statusList.isEmpty())
        {
            UserStatusManager.UserStatus userStatus = statusList.get(0);
            if (userStatus.userID == MyApplication.getInstance().getAppUserId())
            {
                status = userStatus.status;
                setStatus();
            }
        }
    }

    private void setStatus()
    {
        // Online and Busy each show their own marker, and hideOther makes both rows active. Any
        // other status greys both rows, removes their click listeners and shows the third row with
        // the status text. That row gets a call icon for Call, a conference icon for the three
        // meeting types, and only a log line for anything else.
        switch (status)
        {
            case Online:
                selBtn1.setVisibility(View.VISIBLE);
                selBtn2.setVisibility(View.GONE);
                hideOther();
                break;
            case Busy:
                selBtn2.setVisibility(View.VISIBLE);
                selBtn1.setVisibility(View.GONE);
                hideOther();
                break;
            default:
                online_TV.setTextColor(getResources().getColor(R.color.base_text_hint_grey_color));
                online_TV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.user_status_online_unavaible_bigicon),
                        null, null, null);
                busy_TV.setTextColor(getResources().getColor(R.color.base_text_hint_grey_color));
                busy_TV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.user_status_busy_unavaible_bigicon),
                        null, null, null);
                other_RL.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                other_TV.setText(AvatarUtil.getStatusStr(this, status));
                selBtn1.setVisibility(View.GONE);
                selBtn2.setVisibility(View.GONE);

                if (status == PresenceType.Call)
                {
                    other_TV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.user_status_call_bigicon), null, null, null);
                }
                else if (status == PresenceType.Meeting || status == PresenceType.Meeting_Ctrl || status == PresenceType.Meeting_Phone)
                {
                    other_TV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.user_status_conf_bigicon), null, null, null);
                }
                else
                    LogUtil.w(logTag, "setStatus-> err status :" + status);

                online_RL.setOnClickListener(null);
                busy_RL.setOnClickListener(null);
                break;
        }
    }

    /**
     * Restores the selectable layout: both rows clickable with normal colour and icons, the third
     * row and its divider hidden.
     */
    private void hideOther()
    {
        online_RL.setOnClickListener(this);
        busy_RL.setOnClickListener(this);
        online_TV.setTextColor(getResources().getColor(R.color.action_bar_bg));
        busy_TV.setTextColor(getResources().getColor(R.color.action_bar_bg));
        online_TV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.user_status_online_bigicon), null, null, null);
        busy_TV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.user_status_busy_bigicon), null, null, null);
        other_RL.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
    }

    private void findView()
    {
        backBtn = (ImageView)findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        titleTV = (TextView)findViewById(R.id.common_title_tv);
        titleTV.setText(R.string.common_userstate_iv_hint);
        line = findViewById(R.id.line);

        selBtn1 = (ImageView)findViewById(R.id.common_option_btn1);
        selBtn2 = (ImageView)findViewById(R.id.common_option_btn2);

        online_RL = (RelativeLayout)findViewById(R.id.online_rl);
        busy_RL = (RelativeLayout)findViewById(R.id.busy_rl);
        other_RL = (RelativeLayout)findViewById(R.id.other_rl);
        busy_TV = (TextView)findViewById(R.id.busy_tv);
        online_TV = (TextView)findViewById(R.id.online_tv);
        other_TV = (TextView)findViewById(R.id.other_tv);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.online_rl)
        {
            // The marker moves at once, before the server answers. If the commit fails,
            // handleResult redraws the stored status.
            selBtn2.setVisibility(View.GONE);
            selBtn1.setVisibility(View.VISIBLE);
            commitStatus(PresenceType.Online);

        }
        else if (id == R.id.busy_rl)
        {
            selBtn2.setVisibility(View.VISIBLE);
            selBtn1.setVisibility(View.GONE);
            commitStatus(PresenceType.Busy);
        }
        else if (id == R.id.common_back_btn)
        {
            onBackPressed();
        }

    }

    /**
     * Each call starts a new task, so rapid taps can send several requests.
     */
    public void commitStatus(final PresenceType status)
    {
        new UpdUserStateTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, status);
    }

    class UpdUserStateTask extends AsyncTask<PresenceType, Integer, ReturnMessage>
    {
        /**
         * Status being sent, kept so that a successful result can return it to the caller.
         */
        PresenceType presenceType;
        PopupWindow progressPopup;

        @Override
        protected void onPreExecute()
        {
            // The progress popup is anchored to the Online row.
            progressPopup = PromptUtil.showProgressMsg(UserStatusActivity.this, online_RL, getString(R.string.msg_status_setting));
        }

        @Override
        protected ReturnMessage doInBackground(PresenceType... params)
        {
            return updateStatus(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage rm)
        {
            handleResult(rm);
        }

        protected ReturnMessage updateStatus(PresenceType... params)
        {
            presenceType = params[0];
            return UCMessageClient.getInstance().setStatus(presenceType);
        }

        protected void handleResult(ReturnMessage rm)
        {
            // Only a popup that is still showing gets dismissed.
            if (progressPopup != null && progressPopup.isShowing())
                progressPopup.dismiss();

            if (rm.isSuccessFul())
            {
                // On success the caller receives the committed status under "status" with
                // RESULT_OK.
                Intent data = new Intent();
                data.putExtra("status", presenceType);
                setResult(RESULT_OK, data);
                finish();
            }
            else
            {
                // Redraws the stored status, which the click did not change, so the marker returns
                // to where it was.
                setStatus();
                PromptUtil.showToastMessage(getString(R.string.msg_status_set_fail), false);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregistered after super.onDestroy so no further updates reach this activity.
        UserStatusManager.getInstance().unRegisterUserStatusChangedListener(this);
    }
}
