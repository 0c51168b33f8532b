package com.cydelix.tangmeeting.meeting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydelix.client.bean.CbChatMessage;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.core.base.BaseActivity;
import com.cydelix.core.base.IPresenter;
import com.cydelix.core.base.MeetingBasePresenter;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.ConferenceControl;
import com.cydelix.sdk.InvitePhoneBean;
import com.cydelix.sdk.TangCallback;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.OnRecyclerViewItemClickAdapter;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.chat.ChatActivity;
import com.cydelix.tangmeeting.components.QsAlertDialog;
import com.cydelix.tangmeeting.components.QsToast;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.GnetInvitationCallImpl;
import com.cydelix.tangmeeting.invitation.InvitationActivity;
import com.cydelix.tangmeeting.market.MarketActivity;
import com.cydelix.tangmeeting.market.MarketService;
import com.cydelix.tangmeeting.meeting.list.UserListAdapter;
import com.cydelix.tangmeeting.meeting.permission.FloatWindowManager;
import com.cydelix.tangmeeting.meeting.permission.IFloatWindowCallback;
import com.cydelix.tangmeeting.rxbus.event.FinishMeetingEvent;
import com.cydelix.tangmeeting.survey.SurveyService;
import com.cydelix.tangmeeting.survey.UserSurveyActivity;
import com.cydelix.tangmeeting.util.SharedUtil.SpfUtil;
import com.tang.gnettangsdk.TANG_JOINCONF_STATUS;
import com.tang.gnettangsdk.TANG_LEFTCONF_REASON;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The meeting: joins it with the audio chosen in TransitActivity (extra "audioType": 1 VoIP,
 * 2 phone with "phoneNum", 0 none), shows the attendees, and leads to the chat, the invitation,
 * the floating window; leaving (or ending, for the host) closes every meeting page and may show
 * the survey or the market page.
 */
public class MeetingActivity extends BaseActivity {
    private static final String TAG = "MeetingActivity";
    private TextView titleView;
    private TextView statusView;
    private TextView muteButton;
    private View chatDot;
    private UserListAdapter adapter;
    private final List<CbTangUser> users = new ArrayList<>();
    private boolean muted;
    private boolean finishing;

    /** The meeting's events, shown on this page. */
    public class MeetingPresenter extends MeetingBasePresenter {
        @Override
        public void onCbConfJoined(TANG_JOINCONF_STATUS status) {
            if (status == TANG_JOINCONF_STATUS.JOINCONFSTATUS_SUCCEEDED
                    || status == TANG_JOINCONF_STATUS.JOINCONFSTATUS_RECONNECTSUCCEEDED) {
                refreshUsers();
                inviteChosenBeforeJoin();
            } else {
                QsToast.show(MeetingActivity.this, getString(R.string.gnet_meeting_join_failed));
                closeMeeting(false);
            }
        }

        @Override
        public void onCbConfLeft(TANG_LEFTCONF_REASON reason) {
            if (reason == TANG_LEFTCONF_REASON.LEFTCONFREASON_NETWORKDISCONNECT) {
                statusView.setText(R.string.gnet_meeting_reconnecting);
            } else {
                closeMeeting(true);
            }
        }

        @Override
        public void onCbConfEnded(TANG_LEFTCONF_REASON reason) {
            closeMeeting(true);
        }

        @Override
        public void onCbConfReconnected(TANG_JOINCONF_STATUS status) {
            refreshUsers();
        }

        @Override
        public void onCbUserAdded(CbTangUser user) {
            refreshUsers();
        }

        @Override
        public void onCbUserRemoved(CbTangUser user) {
            refreshUsers();
        }

        @Override
        public void onCbUserPropertyChanged(CbTangUser user) {
            refreshUsers();
        }

        @Override
        public void onCbChatMessageReceived(CbChatMessage message) {
            if (message.getFromUserId() != MainBusiness.getInstance().getconfMyUserId()) {
                chatDot.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected int getLayoutMode() {
        return 3;
    }

    @Override
    protected IPresenter createPresenter() {
        return new MeetingPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gnet_activity_meeting);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        titleView = (TextView) findViewById(R.id.gnet_meeting_title);
        statusView = (TextView) findViewById(R.id.gnet_meeting_status);
        muteButton = (TextView) findViewById(R.id.gnet_meeting_mute);
        chatDot = findViewById(R.id.gnet_meeting_chat_dot);
        RecyclerView list = (RecyclerView) findViewById(R.id.gnet_meeting_users);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserListAdapter(users, true);
        adapter.setOnItemViewClickListener(new OnRecyclerViewItemClickAdapter() {
            @Override
            public void onItemClick(View view, int position) {
                CbTangUser user = adapter.getItemData(position);
                if (user != null && user.getUserId() != MainBusiness.getInstance().getconfMyUserId()) {
                    user.setNewMessage(false);
                    openChat(user.getUserId());
                }
            }
        });
        list.setAdapter(adapter);
        MeetingInfoResp info = SpfUtil.getInstance(this).getMeetingInfoData();
        titleView.setText(info == null ? "" : info.getConferenceTitle());
        statusView.setText(R.string.gnet_meeting_joining);
        findViewById(R.id.gnet_meeting_minimize).setVisibility(TangInterface.isMinimizeShown() ? View.VISIBLE : View.GONE);
        initEvents();
        join();
    }

    private void join() {
        if (MainBusiness.getInstance().isInConf()) {
            refreshUsers();
            return;
        }
        ConferenceControl control = TangInterface.getCurrentControl();
        String joinKey = control == null ? null : control.getJoinKey();
        int ret = joinKey == null ? -1 : MainBusiness.getInstance().joinConf(joinKey,
                getIntent().getIntExtra("audioType", MainBusiness.AUDIO_NONE), getIntent().getStringExtra("phoneNum"));
        if (ret != 0) {
            LogUtil.w(TAG, "join refused: " + ret);
            QsToast.show(this, getString(R.string.gnet_meeting_join_failed));
            finishing = true;
            finish();
        }
    }

    private void initEvents() {
        findViewById(R.id.gnet_meeting_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatDot.setVisibility(View.GONE);
                openChat(0);
            }
        });
        findViewById(R.id.gnet_meeting_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInvitation(null);
            }
        });
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainBusiness.getInstance().muteMySelf(!muted) == 0) {
                    muted = !muted;
                    muteButton.setText(muted ? R.string.gnet_meeting_unmute : R.string.gnet_meeting_mute);
                }
            }
        });
        findViewById(R.id.gnet_meeting_minimize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minimize();
            }
        });
        findViewById(R.id.gnet_meeting_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askLeave();
            }
        });
    }

    private void refreshUsers() {
        users.clear();
        users.addAll(MainBusiness.getInstance().getUsers());
        adapter.notifyDataSetChanged();
        statusView.setText(getString(R.string.gnet_meeting_in_progress, users.size()));
    }

    private void openChat(long userId) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("userId", userId);
        startActivity(intent);
    }

    /** Opens the invitation; the numbers chosen there are called into the meeting. */
    private void openInvitation(List<BeanCollection> chosen) {
        GnetInvitationCallImpl.invitePhoneListCallback = new TangCallback<List<InvitePhoneBean>>() {
            @Override
            public void onCallback(BaseResp<List<InvitePhoneBean>> resp) {
                if (resp.getResult() && resp.getData() != null) {
                    MainBusiness.getInstance().callPhones(resp.getData());
                }
            }
        };
        Intent intent = new Intent(this, InvitationActivity.class);
        intent.putExtra("userCount", Math.max(users.size(), 1));
        if (chosen != null) {
            intent.putExtra("contracts", (Serializable) chosen);
        }
        startActivity(intent);
    }

    /** Contacts chosen before the join (extra "contracts") are offered for invitation once in. */
    @SuppressWarnings("unchecked")
    private void inviteChosenBeforeJoin() {
        List<BeanCollection> chosen = (List<BeanCollection>) getIntent().getSerializableExtra("contracts");
        if (chosen != null && !chosen.isEmpty()) {
            getIntent().removeExtra("contracts");
            openInvitation(chosen);
        }
    }

    private void minimize() {
        FloatWindowManager.getInstance().applyOrShowFloatWindow(this, new IFloatWindowCallback() {
            @Override
            public void success() {
                moveTaskToBack(true);
            }

            @Override
            public void onFloatViewClick() {
                FloatWindowManager.getInstance().dismissWindow(FloatWindowManager.VIEW_TYPE_BALL);
                Intent intent = new Intent(MeetingActivity.this, MeetingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    private void askLeave() {
        CbTangUser me = MainBusiness.getInstance().getconfMyUser();
        QsAlertDialog.Builder builder = new QsAlertDialog.Builder(this)
                .setMessage(getString(R.string.gnet_meeting_leave_confirm))
                .setPositiveButton(getString(R.string.gnet_meeting_leave), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (MainBusiness.getInstance().leaveConf() != 0) {
                            closeMeeting(false);
                        }
                    }
                });
        if (me != null && me.isRoleMaster()) {
            builder.setNegativeButton(getString(R.string.gnet_meeting_end), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    MainBusiness.getInstance().endConf();
                }
            });
        }
        builder.create().show();
    }

    /**
     * Closes every meeting page; after a meeting the user took part in, the survey or the market
     * page may follow.
     */
    private void closeMeeting(boolean wasIn) {
        if (finishing) {
            return;
        }
        finishing = true;
        FloatWindowManager.getInstance().dismissWindow(FloatWindowManager.VIEW_TYPE_BALL);
        EventBus.getDefault().post(new FinishMeetingEvent());
        if (wasIn) {
            if (SurveyService.canShowSurvey()) {
                startActivity(new Intent(this, UserSurveyActivity.class));
            } else if (MarketService.getInstance().getMarketInfo() != null
                    && MarketService.getInstance().needShowMarketInfo()) {
                MarketService.getInstance().updateInfo();
                startActivity(new Intent(this, MarketActivity.class));
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        askLeave();
    }
}
