/*
 * Shows and edits the settings of one group chat whose id comes from the launching intent: name,
 * avatar, members, reminder, do-not-disturb, pin-to-top, message display scope, history clearing,
 * and quitting or ending the group. onCreate binds the views with every switch disabled, then
 * DataLoadTask reads the group from the local store and the server and hands each result to the UI
 * thread as a progress update, filling the shared fields discussion and memberList. Switch
 * listeners are attached and the switches enabled only when that task finishes. A broadcast
 * receiver scoped to this group's id refreshes the name, members, avatar and ended state. Going
 * back returns the name, pin state and quit state to the caller.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.OnAsyncTaskFinishListener;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.task.GroupDisplayScopeTask;
import com.sellelor.uc.activity.chat.task.SessionTopTask;
import com.sellelor.uc.activity.chat.task.SessionUnTopTask;
import com.sellelor.uc.activity.conf.AddConferenceActivity;
import com.sellelor.uc.activity.contact.MemberListActivity;
import com.sellelor.uc.activity.contact.SetReminderTimeActivity;
import com.sellelor.uc.activity.search.SearchFromSpecifiedMsg;
import com.sellelor.uc.adapter.DiscussionMemberAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.DiscussionDAO;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.DimenUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.base.util.UniqueKeyUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.util.ViewUtil;
import com.sellelor.uc.base.widget.MsgPopupMenu;
import com.sellelor.uc.base.widget.OverScrollView;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.contact.MemberInfo;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.thrift.AlertRuleType;
import com.sellelor.uc.thrift.GroupAvatarUpdateContent;
import com.sellelor.uc.thrift.GroupMemberAddContent;
import com.sellelor.uc.thrift.GroupMemberDelContent;
import com.sellelor.uc.thrift.GroupMemberKickContent;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.GroupNameUpdateContent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DisGrpChatOptionsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
      OverScrollView.OverScrollListener
{
    public static final String TAG = "DisGrpChatOptionsActivity";

    /**
     * Request code for DiscussionNameUpdateActivity. The avatar flow instead uses the literal
     * codes 8 (picked image), 2 (camera) and 7 (crop) in onActivityResult.
     */
    public final int REQUESTCODE_UPDATE_GROUPNAME = 10;
    /**
     * Request code for SetReminderTimeActivity, handled by the branch that saves the new rule and
     * time and then turns the reminder on.
     */
    private final int REQUESTCODE_SET_GROUP_REMIND = 11;

    /**
     * Current user's id. It is compared with discussion.ownerId by curUserIsAdmin to choose
     * between owner actions (rename, change avatar, end) and member actions (quit).
     */
    private int curUserId;
    private RelativeLayout nameRL;
    private RelativeLayout memberRL;
    private RelativeLayout reminderRL;
    private RelativeLayout addConfBtn, startChatBtn, clearBtn;
    private RelativeLayout quitBtn;
    private TextView quitTV;
    private TextView titleTV, remindWeekTV, remindTimeTV;
    private TextView grpNameTV, grpName0TV;
    private TextView memberCountTV;
    private ImageView backBtn;
    private Switch setRemindSwitch, notdisturbSwitch, chatSettopSwitch;
    private Switch displayScopeSwitch;
    private MsgPopupMenu clearMsgMenu, quitMenu;
    private DiscussionMemberAdapter adapter;
    private Context mContext;
    private ImageView groupNameArrowIV, avatarArea;
    private ImageView avatarIV;
    private View hiddenLine;
    private BroadcastReceiver mReceiver;
    /**
     * Pin state passed in by the caller. It only seeds chatSettopSwitch; later changes live in the
     * switch itself and are returned in onBackPressed.
     */
    private boolean isTopSession;
    /**
     * chooseAvtarDialog is built on first use and reused afterwards. pDialog is the one progress
     * dialog shared by uploadAvatar's callback and AvatarUpdateTask; each of them dismisses it and
     * sets it to null.
     */
    private Dialog chooseAvtarDialog, pDialog;
    /**
     * Temp file for a camera shot. A fresh path is made on each avatar tap, and the same path is
     * later checked and cropped in the photo branches of onActivityResult.
     */
    private String shootImagePath;
    /**
     * Null until DataLoadTask publishes a list. refreshMemberList ignores broadcasts while it is
     * null or empty.
     */
    private List<MemberInfo> memberList;
    /**
     * Defaults to 0 when the intent carries no group id; the search click rejects ids of 0 or
     * less.
     */
    private int discussionID;
    /**
     * Stays null until DataLoadTask publishes a Discussion. Click handlers, configurePageWidget
     * and onBackPressed test for null before using it.
     */
    private Discussion discussion = null;

    /**
     * Task type meaning "turn on"; the tasks map it to 1 and any other value to 0.
     */
    private static final int TURN_ON_TASK = 3;
    /**
     * The display-scope listener is kept in a field so it can be removed and put back around a
     * silent revert of the switch.
     */
    private CompoundButton.OnCheckedChangeListener listener;

    /**
     * Default reminder rule and time, used until the group's own values are loaded. remindtime is
     * in seconds after midnight: 32400 = 9 × 3600, i.e. 09:00.
     */
    private int rule = AlertRuleType.Monday.getValue();
    private int remindtime = 32400;

    /**
     * Timestamp handed to TimerUtil.registRemindTask when a reminder is turned on. It starts as
     * the next Monday 09:00 and is replaced by the value chosen in SetReminderTimeActivity.
     */
    private long nextAlertTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_groupchat_options);
        mContext = this;
        // initView must run before initData, because initData calls setChecked on
        // chatSettopSwitch. curUserId must be set before initData, because the load task reads it.
        initView();
        curUserId = MyApplication.getInstance().getAppUserId();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // Missing extra yields 0, which loads nothing useful and blocks search.
        discussionID = intent.getIntExtra("extra_group_id", 0);
        isTopSession = intent.getBooleanExtra("extra_session_top", false);
        // Set before any checked-change listener exists, so restoring the pin state does not start
        // a SessionTopTask.
        chatSettopSwitch.setChecked(isTopSession);
        // Registered after discussionID is read, because the receiver's scheme ends with that id.
        registReceiver();

        // Default next alert is Monday at 09:00, matching the rule and remindtime field defaults.
        nextAlertTime = DateUtil.parseNextAlertTime(9, 0, AlertRuleType.Monday.getValue());

        // Runs on the shared pool; its progress updates and its completion come back on the UI
        // thread.
        new DataLoadTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    private void initView() {
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        clearBtn = (RelativeLayout) findViewById(R.id.clear_msg_rl);
        quitBtn = (RelativeLayout) findViewById(R.id.end_group_rl);
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        titleTV.setText(R.string.project_team_setting);
        grpNameTV = (TextView) findViewById(R.id.group_name_tv);
        grpName0TV = (TextView) findViewById(R.id.group_name_tv_0);
        nameRL = (RelativeLayout) findViewById(R.id.group_name_rl);
        memberRL = (RelativeLayout) findViewById(R.id.group_memeber_rl);
        reminderRL = (RelativeLayout) findViewById(R.id.group_set_time_rl);
        hiddenLine = findViewById(R.id.line_8);
        quitTV = (TextView) findViewById(R.id.quit_tv);
        addConfBtn = (RelativeLayout) findViewById(R.id.add_conf_btn);
        startChatBtn = (RelativeLayout) findViewById(R.id.start_chat_btn);
        setRemindSwitch = (Switch) findViewById(R.id.set_remind_switch);
        notdisturbSwitch = (Switch) findViewById(R.id.notdisturb_switch);
        displayScopeSwitch = (Switch) findViewById(R.id.chat_display_scope_switch);
        chatSettopSwitch = (Switch) findViewById(R.id.chat_set_top_switch);
        memberCountTV = (TextView) findViewById(R.id.group_member_count_tv);
        remindWeekTV = (TextView) findViewById(R.id.remind_week_tv);
        remindTimeTV = (TextView) findViewById(R.id.remind_time_tv);
        avatarArea = (ImageView) findViewById(R.id.group_avatar_operate_area);
        avatarIV = (ImageView) findViewById(R.id.group_avatar_iv);
        groupNameArrowIV = (ImageView) findViewById(R.id.group_name_arrow_im);
        // The search row is registered here rather than in the block below, and needs no field
        // because onClick identifies it by id.
        RelativeLayout searchBtn = (RelativeLayout) findViewById(R.id.search_group_chat_rl);
        searchBtn.setOnClickListener(this);
        // 数据加载完成前先禁用开关
        setRemindSwitch.setClickable(false);
        // Switches stay both unclickable and disabled until DataLoadTask.onDataLoadFinished
        // re-enables them. Of the four, only the pin switch gets its checked state from the intent
        // before then.
        setRemindSwitch.setEnabled(false);
        notdisturbSwitch.setClickable(false);
        notdisturbSwitch.setEnabled(false);
        displayScopeSwitch.setClickable(false);
        displayScopeSwitch.setEnabled(false);
        chatSettopSwitch.setClickable(false);
        chatSettopSwitch.setEnabled(false);

        backBtn.setVisibility(View.VISIBLE);

        // 注册事件
        memberRL.setOnClickListener(this);
        reminderRL.setOnClickListener(this);
        addConfBtn.setOnClickListener(this);
        startChatBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        quitBtn.setOnClickListener(this);
        nameRL.setOnClickListener(this);
        avatarArea.setOnClickListener(this);
    }

    /**
     * 设置勿扰免打扰开关
     */
    public void setClickListener4NotDisturb() {
        LogUtil.i(TAG, "start register listener for notdisturbBtn.");

        // On ACTION_DOWN, a true result from checkDiscussionQuit consumes the touch so the switch
        // cannot toggle for an ended or left group. All other actions return false and are handled
        // by the switch as usual.
        notdisturbSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                return checkDiscussionQuit();
            }
        });

        // Each toggle starts a GroupSetNotDisturbTask with TURN_ON_TASK for on and 0 for off. The
        // task reads discussion.ID, which is why this switch is only enabled once discussion has
        // loaded.
        notdisturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                new GroupSetNotDisturbTask(mContext, isChecked ? TURN_ON_TASK : 0, discussion.ID).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            }
        });
    }

    /**
     * 设置会话置顶开关
     */
    public void setClickListener4ChatSettop() {
        LogUtil.i(TAG, "start register listener for chatSettopSwitch.");

        // Same guard as for the other switches: an ended or left group blocks the toggle at
        // touch-down with an alert.
        chatSettopSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                return checkDiscussionQuit();
            }
        });

        // The activity itself handles pin changes. The failure paths in onCheckedChanged re-attach
        // this same instance after reverting.
        chatSettopSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * 设置消息显示范围开关
     */
    public void setClickListener4DisplayScope() {
        displayScopeSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                return checkDiscussionQuit();
            }
        });
        // Sends 1 for checked and 0 for unchecked. Only failures are handled: the switch is
        // returned to its previous state.
        listener = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                new GroupDisplayScopeTask(discussionID, isChecked ? 1 : 0, new OnTaskFinishListener<ReturnMessage>()
                {
                    @Override
                    public void onFinish(ReturnMessage result)
                    {
                        if (!result.isSuccessFul())
                        {
                            PromptUtil.showToastMessage(getString(R.string.msg_saveto_address_fail), false);
                            // The listener is removed before setChecked(!isChecked) so the revert
                            // does not start another GroupDisplayScopeTask, then restored from the
                            // listener field.
                            displayScopeSwitch.setOnCheckedChangeListener(null);
                            displayScopeSwitch.setChecked(!isChecked);
                            displayScopeSwitch.setOnCheckedChangeListener(listener);
                        }
                    }
                }).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            }
        };

        displayScopeSwitch.setOnCheckedChangeListener(listener);
    }

    /**
     * 点击置顶开关发送网络请求去置顶该会话
     *
     * @param buttonView
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Checked pins the session and unchecked unpins it. Each task reports through the
            // listener, and a failure puts the switch back to the state it had before the tap.
            new SessionTopTask(this, discussionID, 1, null, new OnAsyncTaskFinishListener<ReturnMessage>() {
                @Override
                public void onFinish(ReturnMessage result, Object arg) {
                    if (!result.isSuccessFul()) {
                        // Error code 13002 gets its own message string; every other pin failure
                        // shows the generic one.
                        if (result.errorCode == 13002) {
                            PromptUtil.showToastMessage(getString(R.string.msg_sessionuntop_fail_max), false);
                        } else {
                            PromptUtil.showToastMessage(getString(R.string.msg_sessiontop_fail), false);
                        }

                        // Detaching first keeps the revert to false from firing onCheckedChanged,
                        // which would start a SessionUnTopTask.
                        chatSettopSwitch.setOnCheckedChangeListener(null);
                        chatSettopSwitch.setChecked(false);
                        chatSettopSwitch.setOnCheckedChangeListener(DisGrpChatOptionsActivity.this);
                    }
                }
            }).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        } else {
            new SessionUnTopTask(this, discussionID, 1, null, new OnAsyncTaskFinishListener<ReturnMessage>() {
                @Override
                public void onFinish(ReturnMessage result, Object arg) {
                    if (!result.isSuccessFul()) {
                        PromptUtil.showToastMessage(getString(R.string.msg_sessionuntop_fail), false);

                        // Mirror of the pin failure path: the switch is quietly set back to true
                        // without triggering a new pin request.
                        chatSettopSwitch.setOnCheckedChangeListener(null);
                        chatSettopSwitch.setChecked(true);
                        chatSettopSwitch.setOnCheckedChangeListener(DisGrpChatOptionsActivity.this);
                    }
                }
            }).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        }
    }

    private void registReceiver() {
        // Handles group update broadcasts for this group. The message's protocolid picks the
        // branch, and each branch casts msg.content to the matching thrift content type.
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.i(TAG, "onReceive->receive broadcast, action = %s", intent.getAction());

                // onDestroy sets mContext to null, so a broadcast arriving after destruction is
                // logged and dropped.
                if (mContext == null) {
                    LogUtil.w(TAG, "onReceive -> DisGrpChatOptionsActivity has been destroyed");
                    return;
                }

                if ("com.sellelor.uc.action.groupUpdate".equals(intent.getAction())) {
                    final Message msg = (Message) intent.getSerializableExtra("extra_message");
                    if (msg == null) {
                        LogUtil.e(TAG, "onReceive->msg is null", msg);
                        return;
                    }

                    /** 成员被移除通知 */
                    if (msg.protocolid == GroupMessageId.DisMemberDel.getValue()) {
                        // The member delete, member add and kick branches below all end in
                        // refreshMemberList, which reloads the list from the local DAO. A null
                        // content returns without changes.
                        GroupMemberDelContent memberUpdate = (GroupMemberDelContent) msg.content;
                        if (memberUpdate == null) return;
                        refreshMemberList(memberUpdate.groupid, memberUpdate.group_name);
                    }

                    /** 讨论名称修改通知  */
                    else if (msg.protocolid == GroupMessageId.DisNameUpdate.getValue()) {
                        GroupNameUpdateContent updateName = (GroupNameUpdateContent) msg.content;
                        if (updateName == null) return;
                        // The label is updated even before discussion has loaded. The model name
                        // changes only once it exists.
                        if (discussion != null) {
                            discussion.name = updateName.group_name;
                        }
                        grpNameTV.setText(updateName.group_name);

                        // The combined "name (count)" label can only be rebuilt once the member
                        // list is known.
                        if (memberList != null) {
                            grpName0TV.setText(mContext.getString(R.string.contact_count_0, updateName.group_name, memberList.size()));
                        }
                    }

                    /** 成员被添加通知  */
                    else if (msg.protocolid == GroupMessageId.DisMemberAdd.getValue()) {
                        GroupMemberAddContent memberUpdate = (GroupMemberAddContent) msg.content;
                        if (memberUpdate == null) return;
                        refreshMemberList(memberUpdate.groupid, memberUpdate.group_name);
                    }

                    /** 成员被踢通知  */
                    else if (msg.protocolid == GroupMessageId.DisMemberKick.getValue()) {
                        GroupMemberKickContent memberUpdate = (GroupMemberKickContent) msg.content;
                        if (memberUpdate == null) return;
                        refreshMemberList(memberUpdate.groupid, memberUpdate.group_name);
                    }

                    /** 讨论组解散（关闭）通知  */
                    else if (msg.protocolid == GroupMessageId.DiscussionClose.getValue()) {
                        // Only the quit row's text and color change. discussion itself is left as
                        // it is.
                        setGroupCloseEnable(true);
                    }

                    /** 讨论组LOGO更改通知  */
                    else if (msg.protocolid == GroupMessageId.DisAvatarUpdate.getValue()) {
                        GroupAvatarUpdateContent avatarUpdate = (GroupAvatarUpdateContent) msg.content;
                        // refreshGroupAvatar ignores empty URLs and does nothing before discussion
                        // is loaded.
                        refreshGroupAvatar(avatarUpdate.avatar);
                    }
                }
            }
        };

        String scheme = "gnet://com.sellelor.uc/group/update/" + discussionID;
        BroadcastUtil.registerGroupUpdReceiver(mContext, mReceiver, scheme);
    }

    private void refreshMemberList(int groupid, String groupName) {
        // Broadcasts that arrive before DataLoadTask has published both the group and a non-empty
        // member list are ignored.
        if (memberList == null || memberList.size() <= 0 || discussion == null || discussion.memberIds == null) {
            return;
        }

        // A non-empty name from the broadcast replaces the cached name and the title label. An
        // empty one keeps the current name.
        if (!TextUtils.isEmpty(groupName) && discussion != null) {
            discussion.name = groupName;
            grpNameTV.setText(groupName);
        }

        DiscussionDAO discussionDao = AppFactory.getDiscussionDAO();
        // Re-reads members from the local store rather than the server. The list in the
        // broadcast's content object is not used.
        ReturnMessage result = discussionDao.queryMemberList(groupid);
        if (result.isSuccessFul()) {
            List<MemberInfo> infos = (List<MemberInfo>) result.body;
            memberList = infos;
            int size = infos.size();
            int[] memberIds = new int[size];
            boolean isJoined = false;
            // A single pass builds the id array and finds out whether the current user is still a
            // member.
            for (int i = 0; i < size; i++) {
                memberIds[i] = infos.get(i).userID;
                if (memberIds[i] == curUserId) {
                    isJoined = true;
                }
            }
            discussion.memberIds = memberIds;
            // The owner's row shows whether the group has ended. Any other user's row shows quit
            // or already-left, based on whether they are still in the list.
            if(curUserIsAdmin(discussion.ownerId)){
            	setGroupCloseEnable(discussion.isEnd());
            } else {
            	setGroupQuitEnable(isJoined);
            }

            // For example, 5 members format contact_count_1 with 5, and contact_count_0 with the
            // group name and 5.
            memberCountTV.setText(mContext.getString(R.string.contact_count_1, size));
            grpName0TV.setText(mContext.getString(R.string.contact_count_0, discussion.name, size));
        } else {
            LogUtil.w(TAG, "refreshMemberList -> after receive a broadcast , try to load this group[%d] from db failed", groupid);
        }
    }

    public void refreshGroupAvatar(String logoUrl) {
        if (TextUtils.isEmpty(logoUrl)) {
            LogUtil.i(TAG, "refreshGroupAvatar->invalid param of avatarUrl null");
            return;
        }

        if (this.discussion == null) {
            LogUtil.i(TAG, "refreshGroupAvatar->invalid discussion null");
            return;
        }

        // The cached URL is updated before the view, so later screens that receive discussion
        // carry the new avatar.
        discussion.avatarUrl = logoUrl;
        AvatarUtil.setProjectAvatar(avatarIV, logoUrl);
    }

    /**
     * 设置结束/解散项目可用性
     *
     * @param ended 是否已解散状态
     */
    private void setGroupCloseEnable(boolean ended) {
        // Only changes the label text and color. The row stays clickable, and onClick relies on
        // checkDiscussionQuit to block it.
        if (ended) {
            quitTV.setText(R.string.project_team_already_end);
            quitTV.setTextColor(mContext.getResources().getColor(R.color.common_border_color));
        } else {
            quitTV.setText(R.string.project_team_end);
            quitTV.setTextColor(mContext.getResources().getColor(R.color.swipe_delete_bg));
        }
    }

    /**
     * 设置退出项目可用性
     */
    private void setGroupQuitEnable(boolean isJoined) {
        // Same label-only behavior as setGroupCloseEnable, for non-owners, who see "quit" while
        // joined and "already left" otherwise.
        if (isJoined) {
            quitTV.setText(R.string.project_team_quit);
            quitTV.setTextColor(mContext.getResources().getColor(R.color.swipe_delete_bg));
        } else {
            quitTV.setText(R.string.project_team_already_exit);
            quitTV.setTextColor(mContext.getResources().getColor(R.color.common_border_color));
        }
    }

    /**
     * 设置提醒开关
     */
    public void setClickListener4SetAlertNotify() {
        LogUtil.i(TAG, "start register listener for setTopBtn.");

        // Touch-down guard identical to the other switches: an ended or left group shows an alert
        // and the toggle is swallowed.
        setRemindSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                return checkDiscussionQuit();
            }
        });

        setRemindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The task reads the activity's rule and remindtime fields when it runs, so
                // toggling on saves whatever time is currently shown or the 09:00 Monday default.
                new GroupSetRemindTask(mContext, isChecked ? TURN_ON_TASK : 0, discussion.ID).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.i(TAG, "onStart");

        // Runs on every start, so returning from child screens reapplies the discussion state. On
        // the first start the load task has normally not published yet, so this returns early and
        // the load's progress update calls it instead.
        configurePageWidget();
    }

    @Override
    protected void onStop() {
        LogUtil.i(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // Dispatches every click on this screen, including the buttons of the avatar chooser
        // dialog, which was created with this activity as its listener.
        if (id == R.id.common_back_btn) {
            onBackPressed();
        } else if (id == R.id.group_name_rl) {
            if (discussion == null) return;

            // Only the owner may rename. The rename is also blocked with an alert if the group has
            // ended or the user has left it.
            if (curUserIsAdmin(discussion.ownerId)) {
                if (checkDiscussionQuit()) {
                    return;
                }
                showNameUpdateUI();
            } else {
                PromptUtil.showToastMessage(getString(R.string.chatoption_group_no_permission_update_name), mContext, false);
            }

        } else if (id == R.id.group_memeber_rl) {
            if (memberList == null) return;
            if (discussion == null) return;

            Intent intent = new Intent(this, MemberListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_discussion", discussion);
            // The list is passed as a Parcelable list extra by casting it to ArrayList.
            bundle.putParcelableArrayList("extra_contacter_list", (ArrayList) memberList);
            intent.putExtras(bundle);
            startActivity(intent);

        } else if (id == R.id.group_set_time_rl) {
            if (checkDiscussionQuit()) {
                return;
            }

            // Passes the current rule and the time of day in seconds. The reply arrives under
            // REQUESTCODE_SET_GROUP_REMIND.
            Intent _intent = new Intent(this, SetReminderTimeActivity.class);
            _intent.putExtra("extra_voice", rule);
            _intent.putExtra("remindtime", remindtime);
            startActivityForResult(_intent, REQUESTCODE_SET_GROUP_REMIND);

        } else if (id == R.id.end_group_rl) {
            if (checkDiscussionQuit()) {
                return;
            }

            // The menu decides between ending the group (owner) and quitting it (others).
            showQuitMsgMenu();
        } else if (id == R.id.clear_msg_rl) {
            if (checkDiscussionQuit()) {
                return;
            }
            if (discussion == null) return;

            showClearMsgMenu();
        } else if (id == R.id.add_conf_btn) {
            if (checkDiscussionQuit()) {
                return;
            }
            if (discussion == null) return;

            Intent intent_add_conf = new Intent(this, AddConferenceActivity.class);
            intent_add_conf.putExtra("extra_discussion", discussion);
            this.startActivity(intent_add_conf);
        } else if (id == R.id.start_chat_btn) {
            if (checkDiscussionQuit()) {
                return;
            }
            if (discussion == null) return;

            startChat();
        } else if (id == R.id.group_avatar_operate_area) {
            if (discussion == null) return;

            if (curUserIsAdmin(discussion.ownerId)) {
                if (checkDiscussionQuit()) {
                    return;
                }

                // A fresh random file name on each tap means a new camera shot never overwrites an
                // earlier one.
                shootImagePath = Configuration.getTempDirectoryPath() + UniqueKeyUtil.generateRandomUUID() + ".jpg";
                if (chooseAvtarDialog != null) {
                    chooseAvtarDialog.show();
                } else {
                    // First use only: the dialog is placed 38 dp below the avatar area's top edge
                    // on screen, and the same instance is re-shown later.
                    int[] location = new int[2];
                    avatarArea.getLocationOnScreen(location);

                    chooseAvtarDialog = PromptUtil.showChooseAvatarDialog(0, location[1] + DimenUtil.dp2px(38), mContext, this);
                }
            } else {
                PromptUtil.showToastMessage(getString(R.string.chatoption_group_no_permission_update_logo), mContext, false);
            }

        } else if (id == R.id.choose_btn) {
            // choose_btn, taken_btn and cancel_btn belong to the chooser dialog, so
            // chooseAvtarDialog already exists when they are clicked.
            chooseAvtarDialog.dismiss();
            ImageUtil.choosePhoto(this);
        } else if (id == R.id.taken_btn) {
            chooseAvtarDialog.dismiss();
            // Camera capture targets shootImagePath, the same path the requestCode 2 branch checks
            // before cropping.
            ImageUtil.takePhoto(this, shootImagePath);
        } else if (id == R.id.cancel_btn) {
            chooseAvtarDialog.dismiss();
            chooseAvtarDialog.cancel();
        }else if(id == R.id.search_group_chat_rl){
            // The search screen takes the group id and 1; no search starts without a positive id.
            if(discussionID <= 0){
                return;
            }
            SearchFromSpecifiedMsg param = new SearchFromSpecifiedMsg(discussionID, 1);
            IntentUtil.showSearchUI(this,param);
        }
    }

    /**
     * Despite the name, makes view and line visible and hides only view1.
     */
    public void setViewGone(View view, View line, View view1) {
        view.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
        view1.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // A result is set only once discussion has loaded. Before that, going back returns no
        // result data.
        Intent intent = new Intent();
        intent.putExtra("extra_group_id", discussionID);
        if (discussion != null) {
            intent.putExtra("extra_group_name", discussion.name);
            intent.putExtra("extra_is_top", chatSettopSwitch.isChecked());
            // The flag is true when the user is no longer a member.
            intent.putExtra("extra_end_or_quit", !discussion.joinState);
            setResult(RESULT_OK, intent);
        }
        // setResult must come before super.onBackPressed, which finishes the activity and delivers
        // the result.
        super.onBackPressed();
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    /**
     * 检测是否退出讨论状态
     *
     * @return true表示已退出,false在讨论中
     */
    public boolean checkDiscussionQuit() {
        // The ended state is checked first, so an ended group shows the ended message even if the
        // user has also left. Both lookups run synchronously on the calling thread.
        boolean isEnded = AppFactory.getDiscussionDAO().isDiscussionStateEnded(discussionID);
        if (isEnded) {
            PromptUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title), getString(R.string.chatoption_group_end_msg), mContext);
            return true;
        }
        boolean isJoined = DiscussionMgr.getInstance().isDiscussionJoined(discussionID);
        // True means blocked; every guarded action and switch touch returns without acting in that
        // case.
        if (!isJoined) {
            PromptUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title), getString(R.string.chatoption_group_quit_msg), mContext);
            return true;
        }

        return false;
    }

    private void startChat() {
        ChatSessionHelper.startGroupChat(mContext, discussion, null);
    }

    private void showNameUpdateUI() {
        final Intent intent = new Intent(mContext, DiscussionNameUpdateActivity.class);
        intent.putExtra("extra_group_id", discussionID);
        // discussion is non-null here because the rename click checks it. is_display is sent as
        // the update type.
        intent.putExtra("extra_group_name", discussion != null ? discussion.name : "");
        intent.putExtra("extra_nameupdate_type", discussion.is_display);
        startActivityForResult(intent, REQUESTCODE_UPDATE_GROUPNAME);
    }

    private void configurePageWidget() {
        if (discussion == null) {
            LogUtil.w(TAG, "it maybe loading data in background or load failed");
            return;
        }

        // The owner gets the ended or active label plus the rename arrow and avatar area. Others
        // get an ended or joined label and neither control.
        if (curUserIsAdmin(discussion.ownerId)) {
            setGroupCloseEnable(discussion.isEnd());

            groupNameArrowIV.setVisibility(View.VISIBLE);
            avatarArea.setVisibility(View.VISIBLE);
        } else {
        	if(discussion.isEnd()){
        		setGroupCloseEnable(true);
        	} else {
        		setGroupQuitEnable(discussion.joinState);
        	}
            
            groupNameArrowIV.setVisibility(View.GONE);
            avatarArea.setVisibility(View.GONE);
        }

        AvatarUtil.setProjectAvatar(avatarIV, discussion.avatarUrl);

        // When the name is empty, the title falls back to DiscussionMgr.getNameStrByIds applied to
        // the avatarUrl field.
        String grpName = TextUtils.isEmpty(discussion.name) ? DiscussionMgr.getNameStrByIds(discussion.avatarUrl) : discussion.name;
        grpNameTV.setText(grpName);

        boolean isChecked = discussion.alert_switch == 1;
        LogUtil.i(TAG, "init switch status");
        // setChecked notifies a listener only when the state actually changes. Re-running this
        // with unchanged discussion fields therefore starts no task, and during the initial load
        // no listener is attached yet.
        setRemindSwitch.setChecked(isChecked);
        boolean isNotDisturb = discussion.msgNotDisturb == 1;
        notdisturbSwitch.setChecked(isNotDisturb);

        /** 如果提醒开关开了这显示项目提醒,否则隐藏项目提醒 */
        if (discussion.alert_switch == 1) {
            reminderRL.setVisibility(View.VISIBLE);
            hiddenLine.setVisibility(View.VISIBLE);
        } else {
            reminderRL.setVisibility(View.GONE);
            hiddenLine.setVisibility(View.GONE);
        }

        // Stored values replace the defaults only when both are positive. For example, remindTime
        // 34200 gives hour 34200/3600 = 9 and minute 570 − 540 = 30, shown as "09:30".
        if (discussion.rule > 0 && discussion.remindTime > 0) {
            rule = discussion.rule;
            remindtime = discussion.remindTime;

            remindWeekTV.setText(getRule(discussion.rule));
            remindTimeTV.setText(getTime(discussion.remindTime / 3600, discussion.remindTime / 60 - discussion.remindTime / 3600 * 60));

        }
    }

    private void showQuitMsgMenu() {
        if (this.discussion == null) return;

        // Only one popup menu is shown at a time; an open clear menu is closed first.
        if (clearMsgMenu != null) {
            clearMsgMenu.dismiss();
            clearMsgMenu = null;
        }

        // Tapping again while the quit menu is showing does nothing.
        if (quitMenu != null && quitMenu.isShowing()) {
            return;
        } else {
            quitMenu = new MsgPopupMenu(this);
            quitMenu.setCancelMenuVisibility(true);

            // Non-owners see a confirmation title. The owner's menu has no title, only the
            // end-group action.
            String msg = null;
            if (!curUserIsAdmin(discussion.ownerId)) {
                msg = getString(R.string.chatoption_groupquit_confirm_msg);
            }

            quitMenu.setTitle(msg);
            quitMenu.setMenu1(curUserIsAdmin(discussion.ownerId) ? getString(R.string.project_team_end_action) : getString(R.string.setting_base_status_confirm), new View.OnClickListener() {
                public void onClick(View v) {
                    if (quitMenu != null) {
                        quitMenu.dismiss();
                        quitMenu = null;
                    }
                    // executeTask compares the owner id with the current user again to choose
                    // between ending and quitting.
                    executeTask(discussion.ownerId);
                }
            });
            quitMenu.show();
        }
    }

    /** An open quit menu is closed first; the confirm clears the group's session (clearSessionMsg broadcasts it). */
    private void showClearMsgMenu() {
        if (quitMenu != null) {
            quitMenu.dismiss();
            quitMenu = null;
        }

        clearMsgMenu = new MsgPopupMenu(this);
        clearMsgMenu.setCancelMenuVisibility(true);
        clearMsgMenu.setTitle(getString(R.string.msg_clear_dialog_title));
        clearMsgMenu.setMenu1(getString(R.string.setting_clear_menu1), new View.OnClickListener() {
            public void onClick(View v) {
                if (clearMsgMenu != null) {
                    clearMsgMenu.dismiss();
                    clearMsgMenu = null;
                }
                // discussion is non-null here because the clear click checks it before showing
                // this menu.
                SessionMgr.getInstance().clearSessionMsg(discussion.getChatSessionID());
            }
        });
        clearMsgMenu.show();
    }

    private void executeTask(int ownerId) {
        if (curUserIsAdmin(ownerId)) {
            // A result of 0 means success. Any other result leaves the screen open, and nothing
            // more is done here.
            new GroupEndTask(mContext, discussionID, new OnTaskFinishListener<Integer>() {
                @Override
                public void onFinish(Integer result) {
                    if (result == 0 && discussion != null) {
                        // Sets bit 1 of state before refreshing, so the refreshed labels reflect
                        // the ended group.
                        discussion.state |= 1;
                        refreshMemberList(discussionID, discussion.name);
                        // After success the user is taken to the main screen's message tab and
                        // this screen closes.
                        IntentUtil.showMainUI(mContext, R.id.home_message_radiobtn, false, null);
                        finish();
                    }
                }
            }).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        } else {
            new GroupQuitTask(mContext, discussionID, new OnTaskFinishListener<Integer>() {
                @Override
                public void onFinish(Integer result) {
                    if (result == 0 && discussion != null) {
                        // After a successful quit the user is marked as not joined, which
                        // onBackPressed would report as quit.
                        discussion.joinState = false;
                        refreshMemberList(discussionID, discussion.name);
                        IntentUtil.showMainUI(mContext, R.id.home_message_radiobtn, false, null);
                        finish();
                    }
                }
            }).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "onActivityResult-> requestCode = %d", requestCode);

        if (requestCode == REQUESTCODE_UPDATE_GROUPNAME) {
            if (resultCode == Activity.RESULT_OK) {
                // RESULT_OK assumes data carries the new name. configurePageWidget then redraws
                // the title and labels.
                discussion.name = data.getStringExtra("extra_group_name");
                configurePageWidget();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                LogUtil.d(TAG, "onActivityResult-> update groupname canceled");
            }
        } else if (requestCode == REQUESTCODE_SET_GROUP_REMIND) {// 项目提醒
            // A null intent, for example when the user backs out of the reminder screen, leaves
            // the reminder unchanged.
            if (data == null) return;
            rule = data.getIntExtra("rule", AlertRuleType.NoDay.getValue());
            // The reminder screen returns a timestamp in seconds; it is kept as the next alert
            // time and multiplied by 1000 for Calendar.
            long alertTime = data.getIntExtra("remindtime", 0);
            nextAlertTime = alertTime;

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(alertTime * 1000);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // Converts the local time of day to seconds after midnight. For example, 14:05 gives
            // (14 × 60 + 5) × 60 = 50700.
            remindtime = (hour * 60 + minute) * 60;
            discussion.rule = rule;
            discussion.remindTime = remindtime;
            remindWeekTV.setText(getRule(rule));
            remindTimeTV.setText(getTime(hour, minute));

            // Saving a time always turns the reminder on, whatever state the switch was in.
            new GroupSetRemindTask(mContext, TURN_ON_TASK, discussionID).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        }

        // 修改项目LOGO
        else if (requestCode == 8) {
            if (data == null) return;

            // A picked image may come back as a bitmap extra, a file-name extra, or a content URI.
            // The URI is turned into a path by reading the "_data" column of the first row.
            Bitmap bitmap = data.getParcelableExtra("data");
            if (bitmap != null) {
                ImageUtil.doCropPhoto(this, bitmap);
            } else {
                String fileName = data.getStringExtra("extra_file_name");
                Uri chooseImageUri = null;
                if (VerifyUtil.isNull(fileName)) {
                    chooseImageUri = data.getData();
                    if (chooseImageUri == null) return;
                    ContentResolver cr = getContentResolver();
                    LogUtil.d(TAG, "onActivityResult-> uri = %s", chooseImageUri);
                    Cursor cursor = cr.query(chooseImageUri, new String[]{"_data", "_display_name", "_size"}, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            fileName = cursor.getString(0);
                        }
                        cursor.close();
                    }
                }

                // Covers a URI with no row as well as a path that no longer exists; either way a
                // toast is shown and nothing is cropped.
                if (!FileUtil.fileExists(fileName)) {
                    PromptUtil.showToastMessage(mContext.getString(R.string.chat_image_resend_notexist_msg), true);
                    return;
                }

                try {
                    ImageUtil.doCropPhoto(this, fileName);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "onActivityResult->exception", ex);
                }
            }
        } else if (requestCode == 2) {
            LogUtil.i(TAG, "take photo success, try to crop photo");
            // Cropping a camera shot needs external storage and an existing file at
            // shootImagePath; a missing file returns silently.
            if (DeviceUtil.hasSDCard()) {
                if (!FileUtil.fileExists(shootImagePath)) {
                    return;
                }
                LogUtil.i(TAG, "shootImagePath:%s", shootImagePath);
                ImageUtil.doCropPhoto(this, shootImagePath);
            } else {
                Toast.makeText(this, getString(R.string.common_sdcard_notfound_msg), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 7) {
            // A successful crop uploads the cropped file's path. Result code 1 reopens the camera
            // with the same shootImagePath.
            if (resultCode == Activity.RESULT_OK) {
                LogUtil.i(TAG, "image crop sucess, try to upload avatar");

                uploadAvatar(data.getStringExtra("extra_media_content"));
            } else if (resultCode == 1) {
                ImageUtil.takePhoto(this, shootImagePath);
            }
        }
    }

    /**
     * Maps a weekday rule to its label. Any other value, such as NoDay, returns the "set reminder
     * time" prompt.
     */
    private CharSequence getRule(int rule) {

        if (rule == AlertRuleType.Sunday.getValue()) {
            return getString(R.string.project_team_alert_every_sunday);
        } else if (rule == AlertRuleType.Monday.getValue()) {
            return getString(R.string.project_team_alert_every_monday);
        } else if (rule == AlertRuleType.Tuesday.getValue()) {
            return getString(R.string.project_team_alert_every_tuesday);
        } else if (rule == AlertRuleType.Wednesday.getValue()) {
            return getString(R.string.project_team_alert_every_wednesday);
        } else if (rule == AlertRuleType.Thursday.getValue()) {
            return getString(R.string.project_team_alert_every_thursday);
        } else if (rule == AlertRuleType.Friday.getValue()) {
            return getString(R.string.project_team_alert_every_friday);
        } else if (rule == AlertRuleType.Saturday.getValue()) {
            return getString(R.string.project_team_alert_every_saturday);
        }
        return getString(R.string.project_team_set_remindtime);
    }

    /**
     * Zero-pads both parts. For example, (9, 5) gives "09:05" and (14, 30) gives "14:30".
     */
    private CharSequence getTime(int hour, int minute) {
        String h = hour < 10 ? "0" + hour : hour + "";
        String m = minute < 10 ? "0" + minute : minute + "";
        return new StringBuilder(h).append(":").append(m).toString();
    }

    private CharSequence getRuleAndTime(int rule, int hour, int minute) {
        return getRule(rule) + " " + getTime(hour, minute);
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // Unregisters the group receiver that registReceiver set up in initData.
        BroadcastUtil.unregisterReceiver(mReceiver);
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        // A null mContext is the signal the receiver, the upload callback and every task checks
        // before touching views.
        mContext = null;
        super.onDestroy();
    }

    /**
     * 上传头像到服务器
     *
     * @param fileName 头像图片路径
     */
    public void uploadAvatar(final String fileName) {
        // The callback may run repeatedly. Only the final success (percent ≥ 100) or a failure
        // closes pDialog and shows a result.
        FileTransportFS.FSUploadCallBack callback = new FileTransportFS.FSUploadCallBack() {
            @Override
            public void callBack(long taskId, String uuid, String localPath, int result, int percent, String extraMsg, String opParam) {
                if (mContext == null) {
                    LogUtil.w(TAG, "uploadAvatar->activity has been destroyed");
                    return;
                }
                // With result 0, extraMsg carries the uploaded file's download URL once percent
                // reaches 100. Earlier success calls are ignored.
                if (result == 0) {// 成功
                    if (percent >= 100) {
                        final String downUrl = extraMsg;
                        LogUtil.d(TAG, "callBack->downURL = %s", downUrl);
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                            pDialog = null;
                        }
                        // Stores downUrl against the local file in the image cache.
                        ImageUtil.addImageToCache(downUrl, fileName);

                        TimerUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                /** call update avatar task */
                                new AvatarUpdateTask(mContext).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, discussionID, downUrl);
                            }
                        });
                    }
                } else if (result == 1 && percent == 33) {// 失败
                    TimerUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                                pDialog = null;
                            }
                            PromptUtil.showProgressResult(mContext, mContext.getString(R.string.common_network_error_msg), 33, null);
                        }
                    });
                } else {
                    TimerUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                                pDialog = null;
                            }
                            PromptUtil.showProgressResult(mContext, getString(R.string.common_failure), -1, null);
                        }
                    });
                }

            }
        };

        // Math.round(Math.random() * 1000) yields a value from 0 to 1000. The call returns at once
        // with a task id in body, and progress arrives through the callback.
        ReturnMessage resultMsg = FileTransportManager.instance().fsUpload(fileName, Math.round(Math.random() * 1000), 81, callback);
        LogUtil.i(TAG, "try to call [fsUpload] jni api method");
        if (resultMsg.isSuccessFul()) {
            // The task id is captured so cancelling the progress dialog can cancel this upload.
            final long taskId = (Long) resultMsg.body;
            pDialog = PromptUtil.showProgressMessage(mContext.getString(R.string.common_waiting_msg), mContext, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LogUtil.i(TAG, "[FS] cancel this fsupload avatar task");
                    FileTransportManager.instance().cancelFSUploadByTaskId(taskId);
                    PromptUtil.showToastMessage(mContext.getString(R.string.setting_cancel_update_avatar_task), mContext, false);
                }
            });
        } else {
            PromptUtil.showProgressResult(mContext, getString(R.string.common_failure), -1, null);
        }
    }

    /**
     * Ownership is a plain id comparison; before the load finishes, callers never reach it because
     * they check discussion first.
     */
    private boolean curUserIsAdmin(int ownerId) {
        return ownerId == curUserId;
    }

    @Override
    public void headerScroll() {
        LogUtil.i(TAG, "header scroll");
    }

    @Override
    public void footerScroll() {
        LogUtil.i(TAG, "footer scroll");
    }

    /**
     * 更改项目头像 AsycnTask
     */
    class AvatarUpdateTask extends AsyncTask<Object, Void, ReturnMessage> {
        /**
         * Context used for the progress dialog and message strings. Callers pass mContext.
         */
        private Context instance;

        private AvatarUpdateTask(Context instance) {
            this.instance = instance;
        }

        @Override
        protected ReturnMessage doInBackground(Object... params) {
            return updateGroupLogo2(params);
        }

        protected ReturnMessage updateGroupLogo2(Object... params) {
            // Expects params as [Integer groupId, String logoUrl]; fewer than two give an error
            // ReturnMessage with code 101.
            if (params == null || params.length < 2) {
                LogUtil.i(TAG, "doInBackground->Invalid params null");
                return new ReturnMessage(101);
            }
            int groupId = (Integer) params[0];
            String logoUrl = (String) params[1];
            ReturnMessage result = DiscussionMgr.getInstance().updateGroupLogo(groupId, logoUrl);
            // Body is replaced by the URL so handleUpdateResult can show the new avatar after
            // success.
            result.body = logoUrl;
            return result;
        }

        @Override
        protected void onPreExecute() {
            pDialog = PromptUtil.showProgressMessage(instance.getString(R.string.common_waiting_msg), instance, new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    LogUtil.i(TAG, "[UCCServer] cancel the task of update avatar");
                    // cancel(true) makes AsyncTask run onCancelled instead of onPostExecute, so
                    // handleUpdateResult is skipped.
                    cancel(true);
                    PromptUtil.showToastMessage(instance.getString(R.string.setting_cancel_update_avatar_task), instance, false);
                }
            });
            super.onPreExecute();
        }

        /**
         * 任务回调处理后返回处理结果
         */
        @Override
        protected void onPostExecute(ReturnMessage result) {
            handleUpdateResult(result);
            super.onPostExecute(result);
        }

        protected void handleUpdateResult(ReturnMessage result) {
            if (mContext == null) {
                LogUtil.w(TAG, "onPostExecute -> Activity has been destroyed!");
                return;
            }
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            pDialog = null;

            int resultcode = result.errorCode;
            // Code 0 refreshes the avatar; 10151 and 170 show their own messages. Every other code
            // shows the timeout message.
            switch (resultcode) {
                case 0:// 成功
                    PromptUtil.showProgressResult(instance, getString(R.string.setting_upload_avatar_success), 0, null);
                    refreshGroupAvatar((String) result.body);

                    break;
                case 10151:
                    PromptUtil.showProgressResult(instance, instance.getString(R.string.common_param_error_msg), 10151, null);
                    break;
                case 170:
                    PromptUtil.showProgressResult(instance, instance.getString(R.string.common_network_error_msg), 170, null);
                    break;
                default:
                    PromptUtil.showProgressResult(instance, instance.getString(R.string.login_network_timeout_msg), -1, null);
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            LogUtil.i(TAG, "cancel UCCserver task success!");
            if (pDialog != null) {
                // Dismisses the dialog without nulling it; the next user of pDialog overwrites the
                // field.
                pDialog.dismiss();
            }
            super.onCancelled();
        }

    }

    /**
     * 从服务器加载项目相关信息
     */
    class DataLoadTask extends AsyncTask<Void, ReturnMessage, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return loadDiscussionData(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onDataLoadFinished(result);
        }

        @Override
        protected void onProgressUpdate(ReturnMessage... values) {
            applyLoadedData(values);
        }

        /**
         * Local data first: the group, then its members, then the display scope, each published as
         * it is read. The server copy is fetched afterwards in every case.
         */
        protected Integer loadDiscussionData(Void... params) {
            //项目信息
            LogUtil.d(TAG, "dataLoad->get discussion info ...");
            int display_scope = -1;
            // The reference is reassigned to the member-list result below, so when the group read
            // succeeds the final return code is the member-list code.
            ReturnMessage result = DiscussionMgr.getInstance().getDiscussionGroup(discussionID);

            if (result.isSuccessFul()) {
                // The group must be published before the member list, because applyLoadedData's
                // list branch reads discussion.name.
                publishProgress(result);

                LogUtil.d(TAG, "dataLoad-> get discussion member infos ...");
                //项目成员
                result = DiscussionMgr.getInstance().getDiscussionMemberList(discussionID);
                if (result.isSuccessFul()) {
                    publishProgress(result);
                }
                //消息设置
                display_scope = AppFactory.getDiscussionDAO().queryDisplayScope(discussionID,
                        curUserId);

                // A negative scope means no local value was found; nothing is published and the
                // server value below decides.
                if (display_scope >= 0) {
                    ReturnMessage resultMsg = new ReturnMessage();
                    resultMsg.body = display_scope;
                    publishProgress(resultMsg);
                } else {
                    LogUtil.i(TAG, "dataLoad-> query display_scope is d% ,discussionID:d% , curUserId:d%", display_scope, discussionID, curUserId);
                }
            }
            //更新讨论基本信息
            ReturnMessage resultMsg = DiscussionMgr.getInstance().getDiscussionFromServer(discussionID, 0);
            if (resultMsg.isSuccessFul()) {
                Discussion dicussionServer = (Discussion) resultMsg.body;
                List<MemberInfo> memberListServer = dicussionServer.memberList;
                // Server data fills the screen only when the local read failed; otherwise local
                // data stays shown.
                if (!result.isSuccessFul()) {
                    publishProgress(resultMsg);
                    ReturnMessage memberMsg = new ReturnMessage();
                    memberMsg.body = memberListServer;
                    publishProgress(memberMsg);
                }

                //from server
                if (memberListServer != null) {
                    for (MemberInfo member : memberListServer) {
                        if (curUserId == member.userID) {
                            if (display_scope != member.display_scope) {
                                ReturnMessage scopeMsg = new ReturnMessage();
                                scopeMsg.body = member.display_scope;
                                publishProgress(scopeMsg);
                            }
                            break;
                        }
                    }
                }


            }

            // For example, a local group read that succeeds followed by a failing member read
            // returns the member-list code, such as 158, which onDataLoadFinished shows as zero
            // members.
            return result.errorCode;
        }

        protected void applyLoadedData(ReturnMessage... values) {
            super.onProgressUpdate(values);
            // Each update carries one ReturnMessage; the type of its body picks the branch:
            // Discussion, List or Integer.
            ReturnMessage result = values[0];
            Object obj = result.body;
            LogUtil.d(TAG, "onProgressUpdate->obj: %s", obj);

            if (mContext == null) {
                LogUtil.w(TAG, "onProgressUpdate->activity has been destroyed");
                return;
            }
            /** discussion info*/
            if (obj instanceof Discussion) {
                // Replacing discussion then calling configurePageWidget redraws the title, avatar,
                // switches and reminder row.
                discussion = (Discussion) obj;
                configurePageWidget();
            }
            /** discussion memberlist */
            else if (obj instanceof List) {
                memberList = (List<MemberInfo>) obj;
                if (memberList != null) {
                    int size = memberList.size();

                    memberCountTV.setText(mContext.getString(R.string.contact_count_1, size));
                    grpName0TV.setText(mContext.getString(R.string.contact_count_0, discussion.name, size));
                }
            }
            //set display_scope
            else if (obj instanceof Integer) {
                int displayScope = (Integer) obj;
                // Progress updates run before onPostExecute, where listeners are attached, so this
                // setChecked starts no GroupDisplayScopeTask.
                displayScopeSwitch.setChecked(displayScope == 1 ? true : false);
            }
        }

        protected void onDataLoadFinished(Integer result) {
            if (mContext == null) {
                LogUtil.w(TAG, "onPostExecute->activity has been destroyed");
                return;
            }

            // Code 158 shows zero members in both labels, using discussion.name. Every other
            // non-zero code goes to ErrorHandler.
            if (result != 0) {
                LogUtil.e(TAG, "DataLoadTask->error resultcode = %d", result);
                if (result == 158) {
                    memberCountTV.setText(mContext.getString(R.string.contact_count_1, 0));
                    grpName0TV.setText(mContext.getString(R.string.contact_count_0, discussion.name, 0));
                } else {
                    ErrorHandler.handleErrorCode(mContext, result, null);
                }
            }

            // Listeners are attached whatever the result, and only after every progress update has
            // set the switches' initial states.
            setClickListener4SetAlertNotify();
            setClickListener4NotDisturb();
            setClickListener4ChatSettop();
            setClickListener4DisplayScope();

            // The reminder and do-not-disturb tasks use discussion, so those switches stay
            // disabled without it. The pin and scope switches only need discussionID.
            if (discussion != null) {
                setRemindSwitch.setClickable(true);
                setRemindSwitch.setEnabled(true);
                notdisturbSwitch.setClickable(true);
                notdisturbSwitch.setEnabled(true);
            }
            chatSettopSwitch.setClickable(true);
            chatSettopSwitch.setEnabled(true);
            displayScopeSwitch.setClickable(true);
            displayScopeSwitch.setEnabled(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Writes the do-not-disturb flag locally, applies it to the UI and broadcasts it, then sends
     * it to the server.
     */
    public class GroupSetNotDisturbTask extends AsyncTask {
        private static final String TAG = "GroupSetNotDisturbTask";
        private int TASK_TYPE;
        private Context context;
        private int group_id;

        public GroupSetNotDisturbTask(Context context, int type, int group_id) {

            this.context = context;
            this.TASK_TYPE = type;
            this.group_id = group_id;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return updateNotDisturb();
        }

        /**
         * The local write is tried twice. If both fail it returns −1 without publishing, so
         * nothing in the UI or the broadcasts changes.
         */
        protected Integer updateNotDisturb(Void... params) {
            int resultCode = 0;
            LogUtil.d(TAG, "doInBackground->groupid = %d", group_id);
            ReturnMessage msg = AppFactory.getDiscussionDAO().updateDiscussionNotDisturb(group_id, TASK_TYPE == TURN_ON_TASK ? 1 : 0);
            if (!msg.isSuccessFul()) {
                msg = AppFactory.getDiscussionDAO().updateDiscussionNotDisturb(group_id, TASK_TYPE == TURN_ON_TASK ? 1 : 0);
                if (!msg.isSuccessFul()) {
                    LogUtil.w(TAG, "doInBackground -> update local group[%d] not disturb failed", group_id);
                    return -1;
                }
            }

            LogUtil.i(TAG, "doInBackground -> update local group[%d] not disturb success , start commit to server", group_id);
            publishProgress(msg);

            // Runs after the local change has been published. Its outcome does not affect the
            // returned code, which comes from the local write.
            DiscussionMgr.getInstance().groupSetNotDisturb(group_id, TASK_TYPE == TURN_ON_TASK ? 1 : 0);
            resultCode = msg != null ? msg.errorCode : 171;
            return resultCode;
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            applyNotDisturbProgress((ReturnMessage) values[0]);
        }

        protected void applyNotDisturbProgress(ReturnMessage... values) {
            if (values == null || values.length == 0) return;

            ReturnMessage msg = values[0];
            LogUtil.d(TAG, "onProgressUpdate->resultCode = %d", msg.errorCode);
            // Checked after reading the message so a destroyed activity only logs.
            if (mContext == null) {
                LogUtil.w(TAG, "onProgressUpdate->activity has been destroyed");
                return;
            }

            if (msg.errorCode != 0) {
                LogUtil.w(TAG, "onProgressUpdate -> update group[%d] not disturb failed", group_id);
            } else {
                LogUtil.i(TAG, "onProgressUpdate -> update group[%d] not disturb success", group_id);
                // Keeps discussion.msgNotDisturb in step with the switch and broadcasts the new
                // state for this group.
                if (TASK_TYPE == TURN_ON_TASK) {
                    discussion.msgNotDisturb = 1;

                    BroadcastUtil.sendGroupChatNoDisturbBroadcast(true, discussionID);
                } else {
                    discussion.msgNotDisturb = 0;
                    BroadcastUtil.sendGroupChatNoDisturbBroadcast(false, discussionID);
                }
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            handleNotDisturbResult((Integer) o);
        }

        /**
         * Only forwards to AsyncTask's default; the result code is not shown to the user.
         */
        protected void handleNotDisturbResult(Integer result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Saves the reminder switch and then the rule and time locally, updates the UI, then sends
     * both to the server.
     */
    public class GroupSetRemindTask extends AsyncTask {
        private static final String TAG = "GroupSetTopTask";
        private int TASK_TYPE;
        private Context context;
        private int group_id;

        public GroupSetRemindTask(Context context, int type, int group_id) {
            this.context = context;
            this.TASK_TYPE = type;
            this.group_id = group_id;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return updateRemindSettings();
        }

        /**
         * Each local write is tried twice, and a double failure returns −1 with no UI change. The
         * message published afterwards is the one from saving the rule and time.
         */
        protected Integer updateRemindSettings(Void... params) {

            int resultCode = 0;
            ReturnMessage msg = new ReturnMessage();
            // 开关
            msg = AppFactory.getDiscussionDAO().updateDiscussionAlertSwitch(group_id, TASK_TYPE == TURN_ON_TASK ? 1 : 0);
            if (!msg.isSuccessFul()) {
                msg = AppFactory.getDiscussionDAO().updateDiscussionAlertSwitch(group_id, TASK_TYPE == TURN_ON_TASK ? 1 : 0);
                if (!msg.isSuccessFul()) {
                    LogUtil.w(TAG, "doInBackground -> update local group[%d] remind failed", group_id);
                    return -1;
                }
            }

            // 时间
            msg = AppFactory.getDiscussionDAO().saveOrUpdateGroupRemindInfo(group_id, rule, remindtime + "");
            if (!msg.isSuccessFul()) {
                msg = AppFactory.getDiscussionDAO().saveOrUpdateGroupRemindInfo(group_id, rule, remindtime + "");
                if (!msg.isSuccessFul()) {
                    LogUtil.w(TAG, "doInBackground -> update local group[%d] remind failed", group_id);
                    return -1;
                }
            }

            LogUtil.i(TAG, "doInBackground -> update local group[%d] remind success , start commit to server", group_id);
            publishProgress(msg);

            // Uses the activity's current rule and remindtime, stringified, plus 1 for on or 0 for
            // off. The server call's outcome does not change the returned code.
            DiscussionMgr.getInstance().setGroupRemind(group_id, rule, remindtime + "", TASK_TYPE == TURN_ON_TASK ? 1 : 0);
            resultCode = msg != null ? msg.errorCode : 171;
            return resultCode;
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            applyRemindProgress((ReturnMessage) values[0]);
        }

        protected void applyRemindProgress(ReturnMessage... values) {
            // Unlike the do-not-disturb task, the destroyed check comes before the argument check.
            if (mContext == null) {
                LogUtil.w(TAG, "handleResult->activity has been destroyed");
                return;
            }

            if (values == null || values.length == 0) return;

            ReturnMessage msg = values[0];
            if (msg.errorCode != 0) {
                LogUtil.w(TAG, "onProgressUpdate -> update group[%d] remind failed", group_id);
            } else {
                LogUtil.i(TAG, "onProgressUpdate -> update group[%d] remind success", group_id);

                //开关状态

                if (TASK_TYPE == TURN_ON_TASK) {
                    // Turning on copies the rule and time into discussion, redraws the labels as
                    // in configurePageWidget, shows the reminder row and registers the timer with
                    // nextAlertTime cast to int.
                    discussion.alert_switch = 1;
                    discussion.rule = rule;
                    discussion.remindTime = remindtime;
                    if (discussion.rule > 0 && discussion.remindTime > 0) {
                        remindWeekTV.setText(getRule(discussion.rule));
                        remindTimeTV.setText(getTime(discussion.remindTime / 3600, discussion.remindTime / 60 - discussion.remindTime / 3600 * 60));
                    }
                    reminderRL.setVisibility(View.VISIBLE);
                    hiddenLine.setVisibility(View.VISIBLE);

                    //定时器注册
                    TimerUtil.registRemindTask(mContext, (int) nextAlertTime, rule, discussionID);
                } else {
                    // Turning off hides the reminder row and ends the group's timer using the
                    // context the task was built with.
                    discussion.alert_switch = 0;
                    reminderRL.setVisibility(View.GONE);
                    hiddenLine.setVisibility(View.GONE);
                    TimerUtil.endRemindTask(context, discussionID);
                }
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            handleRemindResult((Integer) o);
        }

        /**
         * Only forwards to AsyncTask's default; the result code is not shown to the user.
         */
        protected void handleRemindResult(Integer result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    protected void onActivityPostCreate(Activity activity) {
        // Sets the status bar background to the dark blue base color for this activity.
        ViewUtil.setStatusBarBg(activity, R.color.base_bg_dark_blue);
    }
}
