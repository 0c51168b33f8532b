/*
 * Shows and edits the settings of one group chat, identified by the extra_group_id intent extra:
 * name, avatar, member count, mute, pin, display scope, invite restriction, screenshot watermark,
 * owner transfer, and leaving or ending the group. Every switch starts disabled. DataLoadTask
 * reads the group, its members and the stored display scope, fetches the server copy, and passes
 * each result to the UI as a progress update whose body type picks the handler. Only when that
 * task finishes are the switch listeners attached and the switches enabled, so values set during
 * loading do not start remote requests. A switch change runs a background request and, if it
 * fails, flips the switch back with its listener detached. A broadcast receiver keeps the shared
 * discussion object and the widgets in step with group events, and onDestroy clears mContext,
 * which the async callbacks check before touching views.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.sellelor.uc.activity.contact.MemberListActivity;
import com.sellelor.uc.activity.search.SearchFromSpecifiedMsg;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromTransferGroup;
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
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.contact.MemberInfo;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.rest.UCClient;
import com.sellelor.uc.thrift.GroupAvatarUpdateContent;
import com.sellelor.uc.thrift.GroupMemberAddContent;
import com.sellelor.uc.thrift.GroupMemberDelContent;
import com.sellelor.uc.thrift.GroupMemberKickContent;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.GroupNameUpdateContent;
import com.sellelor.uc.thrift.GroupPropertiesContent;
import com.sellelor.uc.thrift.GroupTagInfoUpdateContent;
import com.sellelor.uc.thrift.GroupWatermarkNotifyContent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the click listener for the rows and avatar dialog buttons, and as the checked-change
 * listener for the pin switch only; the other switches get their own listeners once loading ends.
 */
public class MultiChatOptionsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "MultiChatOptionsActivity";
    /**
     * Request codes handed to startActivityForResult and matched again in onActivityResult. The
     * photo flow uses the literal codes 8, 2 and 7 instead.
     */
    public final int REQUESTCODE_UPDATE_GROUPNAME = 241;
    public final int REQUESTCODE_TRANSFER_GROUP = 242;
    public final int REQUESTCODE_TRANSFER_GROUP_AND_QUIT = 243;

    /**
     * Task type for GroupSetNotDisturbTask: this value turns mute on, and any other value (the
     * code passes 0) turns it off.
     */
    private static final int TURN_ON_TASK = 3;

    /**
     * Set to this activity in onCreate and to null in onDestroy. Async callbacks and the receiver
     * treat null as "activity gone" and return without touching views.
     */
    private Context mContext;
    /**
     * Group id read from the launching intent. It defaults to 0 when the extra is missing, which
     * the chat search click treats as "no search".
     */
    private int discussionID;
    private ImageView backBtn;
    private TextView titleTV;
    private ImageView avatarArea;
    private RelativeLayout quitBtn;
    private TextView grpNameTV;
    private ImageView avatarIV;
    private ImageView firstMemberIM;
    private ImageView secondMemberIM;
    private TextView multiChatNameTV;
    private TextView memberCountTV;
    private RelativeLayout nameRL;
    private RelativeLayout memberRL;
    private RelativeLayout chatHistoryRL;
    private RelativeLayout inviteStatusRl;
    private RelativeLayout waterBgRl;
    private TextView groupAddTv;
    private TextView quitTV;
    private Switch notdisturbSwitch;
    private Switch displayScopeSwitch;           // 显示范围
    private Switch chatSettopSwitch;             // 置顶开关
    private Switch inviteStatusSwitch;           // 群聊邀请入口开关
    private Switch watermarkSwitch;              // 截屏水印开关
    private RelativeLayout transferGroupRL;     //转让群主
    private Dialog pDialog;
    private Dialog chooseAvtarDialog;
    private BroadcastReceiver mReceiver;
    /**
     * Group loaded by DataLoadTask and edited in place by broadcasts and activity results. It
     * stays null until the first Discussion progress update, so most handlers check it first.
     */
    private Discussion discussion;
    private int curUserId;
    /**
     * Listeners kept in fields so code that sets a switch programmatically can detach them and
     * attach the same instance again afterwards.
     */
    private CompoundButton.OnCheckedChangeListener listener;
    private CompoundButton.OnCheckedChangeListener inviteStatusListener;
    private CompoundButton.OnCheckedChangeListener watermarkListener;
    /**
     * Member list from the local database, replaced by refreshMemberList. Its size drives the
     * member count labels.
     */
    private List<MemberInfo> memberList;
    /**
     * Member list from the server copy of the group, filled in the background by DataLoadTask and
     * refreshMemberWithNewTag. It is the list handed to MemberListActivity.
     */
    private List<MemberInfo> serverMemberList;
    private boolean isTopSession;
    /**
     * Target file for the camera. A new random name is made on each avatar-area tap, and the path
     * is read again when the camera and crop results come back.
     */
    private String shootImagePath;
    private MsgPopupMenu quitMenu;

    /**
     * Resolves the current user before initView and initData, because the data task and the
     * ownership checks compare against curUserId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_multichat_options);

        mContext = this;
        curUserId = MyApplication.getInstance().getAppUserId();
        initView();
        initData();
    }

    /**
     * The pin switch is set from the intent before any checked-change listener exists, so this
     * does not start a pin request. The receiver is registered before loading starts, so group
     * events that arrive during the load are already delivered.
     */
    private void initData() {
        Intent intent = getIntent();
        discussionID = intent.getIntExtra("extra_group_id", 0);
        isTopSession = intent.getBooleanExtra("extra_session_top", false);
        chatSettopSwitch.setChecked(isTopSession);
        registReceiver();

        DataLoadTask dataLoadTask = new DataLoadTask();
        dataLoadTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    /**
     * Binds the views and disables all five switches. They stay unclickable until
     * DataLoadTask.onPostExecute enables them, so no toggle can reach a listener that needs group
     * data that has not loaded yet.
     */
    private void initView() {
        backBtn = (ImageView)findViewById(R.id.common_back_btn);
        quitBtn = (RelativeLayout)findViewById(R.id.quit_multichat_rl);
        titleTV = (TextView)findViewById(R.id.common_title_tv);
        titleTV.setText(R.string.multi_chat_setting);
        grpNameTV = (TextView)findViewById(R.id.multichat_name_tv);
        avatarIV = (ImageView)findViewById(R.id.group_avatar_iv);
        firstMemberIM = (ImageView)findViewById(R.id.first_avatar__iv);
        secondMemberIM = (ImageView)findViewById(R.id.second_avatar__iv);
        avatarArea = (ImageView)findViewById(R.id.group_avatar_operate_area);
        avatarArea.setOnClickListener(this);
        chatHistoryRL = (RelativeLayout)findViewById(R.id.search_chat_rl);
        chatHistoryRL.setOnClickListener(this);
        transferGroupRL = (RelativeLayout)findViewById(R.id.transfer_group_rl);
        transferGroupRL.setOnClickListener(this);
        multiChatNameTV = (TextView)findViewById(R.id.multi_chat_name_tv);
        nameRL = (RelativeLayout)findViewById(R.id.multichat_name_rl);
        memberRL = (RelativeLayout)findViewById(R.id.multichat_memeber_rl);
        inviteStatusRl = (RelativeLayout) findViewById(R.id.multichat_set_invite_rl);
        waterBgRl = (RelativeLayout) findViewById(R.id.water_bg_rl);
        quitTV = (TextView)findViewById(R.id.quit_tv);
        notdisturbSwitch = (Switch)findViewById(R.id.notdisturb_switch);
        chatSettopSwitch = (Switch)findViewById(R.id.multichat_set_top_switch);
        displayScopeSwitch = (Switch)findViewById(R.id.multichat_display_scope_switch);
        inviteStatusSwitch = (Switch) findViewById(R.id.multichat_invite_switch);
        watermarkSwitch = (Switch) findViewById(R.id.water_bg_switch);
        memberCountTV = (TextView)findViewById(R.id.multichat_member_count_tv);
        notdisturbSwitch.setClickable(false);
        notdisturbSwitch.setEnabled(false);
        chatSettopSwitch.setClickable(false);
        chatSettopSwitch.setEnabled(false);
        displayScopeSwitch.setClickable(false);
        displayScopeSwitch.setEnabled(false);
        inviteStatusSwitch.setClickable(false);
        inviteStatusSwitch.setEnabled(false);
        watermarkSwitch.setClickable(false);
        watermarkSwitch.setEnabled(false);

        backBtn.setVisibility(View.VISIBLE);
        memberRL.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        quitBtn.setOnClickListener(this);
        nameRL.setOnClickListener(this);
    }

    /**
     * Wires the mute switch, in the same pattern as the other switches: a touch guard plus a
     * checked listener that starts a task.
     */
    public void setClickListener4NotDisturb() {
        LogUtil.i(TAG, "start register listener for notdisturbBtn.");

        notdisturbSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true on ACTION_DOWN consumes the whole gesture, so the switch does not
                // move when checkMultiChatQuit finds the group ended or left. It shows an alert in
                // that case. Otherwise false lets the normal toggle go ahead.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    return checkMultiChatQuit();
                }
                return false;
            }
        });

        notdisturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // 远程执行操作的线程池
                GroupSetNotDisturbTask notDisturbTask = new GroupSetNotDisturbTask(mContext, isChecked ? TURN_ON_TASK : 0, discussion.ID);
                notDisturbTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            }
        });
    }

    /**
     * The pin switch has no touch guard, so it can be toggled even after the group has ended or
     * been left.
     */
    public void setClickListener4ChatSettop() {
        LogUtil.i(TAG, "start register listener for chatSettopSwitch.");

        chatSettopSwitch.setOnCheckedChangeListener(this);
    }

    public void setClickListener4DisplayScope() {

        displayScopeSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    return checkMultiChatQuit();
                }
                return false;
            }
        });

        listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
                // Sends 1 for checked and 0 for unchecked. Nothing is done on success, because the
                // switch already shows the new state.
                GroupDisplayScopeTask groupDisplayScopeTask =
                        new GroupDisplayScopeTask(discussionID, isChecked ? 1 : 0, new OnTaskFinishListener<ReturnMessage>() {
                            @Override
                            public void onFinish(ReturnMessage ret) {
                                // On failure the switch is set back to the opposite of the
                                // requested state with its listener removed. Without the removal,
                                // setChecked would call this listener again and send a second
                                // request that undoes the first.
                                if (!ret.isSuccessFul()) {
                                    PromptUtil.showToastMessage(getString(R.string.msg_saveto_address_fail), false);
                                    displayScopeSwitch.setOnCheckedChangeListener(null);
                                    displayScopeSwitch.setChecked(!isChecked);
                                    displayScopeSwitch.setOnCheckedChangeListener(listener);
                                }
                            }
                        });
                groupDisplayScopeTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            }
        };
        displayScopeSwitch.setOnCheckedChangeListener(listener);
    }

    /**
     * 为群聊邀请开关设置监听器
     */
    public void setListenerOnInviteStatusSwitch() {
        // Same touch guard as the mute switch: a press on an ended or left group is consumed and
        // an alert is shown.
        inviteStatusSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    return checkMultiChatQuit();
                }
                return false;
            }
        });

        inviteStatusListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
                // An anonymous AsyncTask sends the invite-only flag (1 for checked, 0 for
                // unchecked) off the main thread. onPostExecute runs on the main thread, where
                // changing the switch is allowed.
                new AsyncTask<Void, Void, ReturnMessage>() {
                    @Override
                    protected ReturnMessage doInBackground(Void... voids) {
                        UCClient ucClient = UCClient.getInstance();

                        return ucClient.setGroupInviteStatus(discussionID, isChecked ? 1 : 0);
                    }

                    @Override
                    protected void onPostExecute(ReturnMessage ret) {
                        // Reverts the switch on failure, detaching inviteStatusListener so the
                        // revert does not send a request of its own.
                        if (!ret.isSuccessFul()) {
                            PromptUtil.showToastMessage(getString(R.string.common_operate_fail), false);
                            inviteStatusSwitch.setOnCheckedChangeListener(null);
                            inviteStatusSwitch.setChecked(!isChecked);
                            inviteStatusSwitch.setOnCheckedChangeListener(inviteStatusListener);
                        }
                    }
                }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            }
        };
        inviteStatusSwitch.setOnCheckedChangeListener(inviteStatusListener);
    }

    /**
     * Wires the watermark switch in the same way as the invite switch: a touch guard, a remote set
     * of 1 or 0, and a revert with the listener detached when the call fails.
     */
    public void setListenerOnWatermarkSwitch() {
        watermarkSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    return checkMultiChatQuit();
                }
                return false;
            }
        });

        watermarkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
                new AsyncTask<Void, Void, ReturnMessage>() {
                    @Override
                    protected ReturnMessage doInBackground(Void... voids) {
                        UCClient ucClient = UCClient.getInstance();
                        return ucClient.setWatermark(discussionID, isChecked ? 1 : 0);
                    }

                    @Override
                    protected void onPostExecute(ReturnMessage ret) {
                        if (!ret.isSuccessFul()) {
                            PromptUtil.showToastMessage(getString(R.string.common_operate_fail), false);
                            watermarkSwitch.setOnCheckedChangeListener(null);
                            watermarkSwitch.setChecked(!isChecked);
                            watermarkSwitch.setOnCheckedChangeListener(watermarkListener);
                        }
                    }
                }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            }
        };
        watermarkSwitch.setOnCheckedChangeListener(watermarkListener);
    }

    /**
     * Handles the pin switch. Checking it starts SessionTopTask and unchecking it starts
     * SessionUnTopTask, each for this group. The finish listener puts the switch back if the
     * server rejects the change.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            OnAsyncTaskFinishListener<ReturnMessage> taskFinishListener = new OnAsyncTaskFinishListener<ReturnMessage>() {
                @Override
                public void onFinish(ReturnMessage ret, Object obj) {
                    if (!ret.isSuccessFul()) {
                        // Error 13002 gets its own toast message, and every other failure gets the
                        // generic pin failure message. In both cases the switch is forced back to
                        // unchecked.
                        int errorCode = ret.errorCode;
                        // 置顶会话数已达上限
                        if (errorCode == 13002) {
                            PromptUtil.showToastMessage(getString(R.string.msg_sessionuntop_fail_max), false);
                        } else {
                            PromptUtil.showToastMessage(getString(R.string.msg_sessiontop_fail), false);
                        }
                        // The listener is removed around the revert so setChecked(false) does not
                        // start an unpin request.
                        chatSettopSwitch.setOnCheckedChangeListener(null);
                        chatSettopSwitch.setChecked(false);
                        chatSettopSwitch.setOnCheckedChangeListener(MultiChatOptionsActivity.this);
                    }
                }
            };

            SessionTopTask topTask = new SessionTopTask(this, discussionID, 1, null, taskFinishListener);
            topTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        } else {

            OnAsyncTaskFinishListener<ReturnMessage> unTaskFinishListener = new OnAsyncTaskFinishListener<ReturnMessage>() {
                @Override
                public void onFinish(ReturnMessage ret, Object obj) {
                    // An unpin failure puts the switch back to checked, again with the listener
                    // detached so no new pin request goes out.
                    if (!ret.isSuccessFul()) {
                        PromptUtil.showToastMessage(getString(R.string.msg_sessionuntop_fail), false);
                        chatSettopSwitch.setOnCheckedChangeListener(null);
                        chatSettopSwitch.setChecked(true);
                        chatSettopSwitch.setOnCheckedChangeListener(MultiChatOptionsActivity.this);
                    }
                }
            };

            SessionUnTopTask unTopTask = new SessionUnTopTask(this, discussionID, 1, null, unTaskFinishListener);
            unTopTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        }

    }

    /**
     * 数据加载的任务
     *
     **/
    class DataLoadTask extends AsyncTask<Void, ReturnMessage, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {
            // Starts at -1 so that, when the database has no display-scope record, any server
            // value other than -1 counts as changed and is published. Example: no record gives -1,
            // the server member row for the current user has display_scope 1, 1 differs from -1,
            // so 1 is published and the switch becomes checked.
            int lastDisplayScope = -1;//用于对比是否有更改

            //获取群组
            ReturnMessage groupResult = DiscussionMgr.getInstance().getDiscussionGroup(discussionID);
            if (groupResult.isSuccessFul()) {
                // Publishes the Discussion first. onProgressUpdate keeps it in the discussion
                // field, and the member-list update that may follow reads discussion.name.
                publishProgress(groupResult);

                //获取成员
                groupResult = DiscussionMgr.getInstance().getDiscussionMemberList(discussionID);
                if (groupResult.isSuccessFul()) {
                    publishProgress(groupResult);
                }

                //获取数据库中display_scope的记录
                DiscussionDAO discussionDAO = AppFactory.getDiscussionDAO();
                // A negative value means no stored record. Zero or above is published at once as
                // an Integer so the switch shows the cached value before the server answers.
                lastDisplayScope = discussionDAO.queryDisplayScope(discussionID, curUserId);

                if (lastDisplayScope >= 0) {
                    ReturnMessage displayScopeMsg = new ReturnMessage();
                    displayScopeMsg.body = lastDisplayScope;
                    publishProgress(displayScopeMsg);
                } else {
                    LogUtil.i(TAG, "dataLoad-> query display_scope is d% ,discussionID:d% , curUserId:d%", lastDisplayScope, discussionID, curUserId);
                }
            }

            //从服务器拉取成员列表
            ReturnMessage serverResult = DiscussionMgr.getInstance().getDiscussionFromServer(discussionID, 0);
            if (serverResult.isSuccessFul()) {
                // Written from the background thread and read by onClick, which ignores member-row
                // clicks while it is still null.
                serverMemberList = ((Discussion)serverResult.body).memberList;

                //本地数据加载成功时才发布服务器数据
                if (groupResult.isSuccessFul()) {
                    // The server result's body is a Discussion, so onProgressUpdate replaces the
                    // locally loaded object with the server one.
                    publishProgress(serverResult);
                }

                //对比数据是否有变化，有变化则发布
                if (serverMemberList != null) {
                    // Looks for the current user's row in the server members. If its display_scope
                    // differs from the value already shown, that value is published; the loop
                    // stops at the first match.
                    Iterator<MemberInfo> iterator = serverMemberList.iterator();

                    while (iterator.hasNext()) {
                        MemberInfo memberInfo = iterator.next();
                        if (curUserId == memberInfo.userID) {
                            if (lastDisplayScope != memberInfo.display_scope) {
                                ReturnMessage displayScopeMsg = new ReturnMessage();
                                displayScopeMsg.body = memberInfo.display_scope;
                                publishProgress(displayScopeMsg);
                            }
                            break;
                        }
                    }
                }
            }

            // 返回本地数据加载的结果
            return groupResult.errorCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Picks the handler by the type of values[0].body. A Discussion updates the owner-only
         * rows and the switches, a List updates the counts, and an Integer sets the display-scope
         * switch.
         */
        @Override
        protected void onProgressUpdate(ReturnMessage... values) {
            super.onProgressUpdate(values);

            Object object = values[0].body;

            if (mContext == null) {
                LogUtil.w(TAG, "onProgressUpdate->activity has been destroyed");
                return;
            }

            if (object instanceof Discussion) {
                discussion = (Discussion)object;
                // The invite and watermark rows are shown only to the group owner. Their switches
                // are set with the listener detached so that loading a value does not send it back
                // to the server.
                inviteStatusRl.setVisibility(discussion.ownerId == curUserId ? View.VISIBLE : View.GONE);
                inviteStatusSwitch.setOnCheckedChangeListener(null);
                inviteStatusSwitch.setChecked(discussion.inviteStatus == 1);
                inviteStatusSwitch.setOnCheckedChangeListener(inviteStatusListener);
                //截屏水印
                waterBgRl.setVisibility(discussion.ownerId == curUserId ? View.VISIBLE : View.GONE);
                watermarkSwitch.setOnCheckedChangeListener(null);
                watermarkSwitch.setChecked(discussion.watermark == 1 ? true : false);
                watermarkSwitch.setOnCheckedChangeListener(watermarkListener);

                // Renders the name, avatar, mute state and quit label from the new discussion. It
                // also runs from onStart, where it only logs if the data has not arrived yet.
                configurePageWidget();
            } else if (object instanceof List) {
                memberList = (List<MemberInfo>)object;
                if (memberList != null) {
                    int memberSize = memberList.size();
                    memberCountTV.setText(mContext.getString(R.string.contact_count_1, memberSize));
                    // discussion is already set here, because members are loaded and published
                    // only after a successful group load.
                    multiChatNameTV.setText(mContext.getString(R.string.contact_count_0, discussion.name, memberSize));
                }
            } else if (object instanceof Integer) {
                int display_scope = (Integer)object;
                // No listener is attached to this switch yet during loading, so this setChecked
                // does not start GroupDisplayScopeTask.
                displayScopeSwitch.setChecked(display_scope == 1 ? true : false);
            }

        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            if (mContext == null) {
                LogUtil.w(TAG, "onPostExecute->activity has been destroyed");
                return;
            }

            // Result code 158 is shown as an empty group with zero members, and the group name is
            // used if one was loaded. Any other non-zero code goes to ErrorHandler.
            if (resultCode != 0) {
                LogUtil.e(TAG, "DataLoadTask->error resultcode = %d", resultCode);

                if (resultCode == 158) {
                    memberCountTV.setText(mContext.getString(R.string.contact_count_1, 0));
                    multiChatNameTV.setText(mContext.getString(R.string.contact_count_0, discussion != null ? discussion.name : "", 0));
                } else {
                    ErrorHandler.handleErrorCode(mContext, resultCode, null);
                }
            }

            // Listeners are attached only now, after every loaded value has been applied, so later
            // toggles come from the user and start remote tasks.
            setClickListener4NotDisturb();
            setClickListener4ChatSettop();
            setClickListener4DisplayScope();
            setListenerOnInviteStatusSwitch();
            setListenerOnWatermarkSwitch();

            // Mute stays disabled when no discussion loaded, because its listener reads
            // discussion.ID. The other switches are enabled even after a failed load.
            if (discussion != null) {
                notdisturbSwitch.setClickable(true);
                notdisturbSwitch.setEnabled(true);
            }
            chatSettopSwitch.setClickable(true);
            chatSettopSwitch.setEnabled(true);
            displayScopeSwitch.setClickable(true);
            displayScopeSwitch.setEnabled(true);
            inviteStatusSwitch.setClickable(true);
            inviteStatusSwitch.setEnabled(true);
            watermarkSwitch.setClickable(true);
            watermarkSwitch.setEnabled(true);

        }
    }

    /**
     * Sets the mute flag of one group. The local database is updated first, then the activity's
     * discussion is updated and a broadcast goes out on the main thread, and finally the change is
     * sent to the server.
     */
    public class GroupSetNotDisturbTask extends AsyncTask<Void, ReturnMessage, Integer> {
        private static final String TAG = "GroupSetNotDisturbTask";

        /**
         * TURN_ON_TASK means mute on. Any other value means mute off and is sent as 0 to both the
         * database and the server.
         */
        private int TASK_TYPE;
        private Context context;
        private int group_id;

        public GroupSetNotDisturbTask(Context context, int taskType, int group_id) {
            this.context = context;
            this.TASK_TYPE = taskType;
            this.group_id = group_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Stays -1 only when both local update attempts fail. In that case nothing is
            // published and the server is not called.
            int errorCode = -1;
            ReturnMessage operateResult = AppFactory.getDiscussionDAO()
                    .updateDiscussionNotDisturb(group_id, TASK_TYPE == TURN_ON_TASK ? 1 : 0);
            // The local write is tried a second time before giving up.
            if (!operateResult.isSuccessFul()) {
                // 该条语句失败则继续执行一次
                operateResult = AppFactory.getDiscussionDAO()
                        .updateDiscussionNotDisturb(group_id, TASK_TYPE == TURN_ON_TASK ? 1 : 0);
                if (!operateResult.isSuccessFul()) {
                    LogUtil.w(TAG, "doInBackground -> update local group[%d] not disturb failed", group_id);
                    return errorCode;
                }
            }

            LogUtil.i(TAG, "doInBackground -> update local group[%d] not disturb success , start commit to server", group_id);
            // Publishing here lets onProgressUpdate update the UI state before the server call,
            // whose result is not checked.
            publishProgress(operateResult);

            DiscussionMgr.getInstance().groupSetNotDisturb(group_id, TASK_TYPE == TURN_ON_TASK ? 1 : 0);
            // operateResult holds a successful local update at this point, so this returns its
            // error code.
            errorCode = operateResult != null ? operateResult.errorCode : 171;
            return errorCode;
        }

        @Override
        protected void onProgressUpdate(ReturnMessage... values) {
            if (values == null || values.length == 0) {
                return;
            }
            if (mContext == null) {
                LogUtil.w(TAG, "onProgressUpdate->activity has been destroyed");
                return;
            }

            ReturnMessage progressMsg = values[0];
            int errorCode = progressMsg.errorCode;
            if (errorCode != 0) {
                LogUtil.w(TAG, "onProgressUpdate -> update group[%d] not disturb failed", group_id);
            } else {
                LogUtil.i(TAG, "onProgressUpdate -> update group[%d] not disturb success", group_id);
                // Keeps discussion.msgNotDisturb in step with the switch, so configurePageWidget
                // shows the same state when it runs again. The broadcast tells the rest of the app
                // about the change for this group.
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
        protected void onPostExecute(Integer errorCode) {
            super.onPostExecute(errorCode);
        }
    }

    /**
     * Guard used by the switch touch listeners and by the rename, quit, transfer and avatar
     * clicks. It returns true after showing an alert when the group has ended or the user is not a
     * member, and false when the action may go ahead. The ended check comes first, so an ended
     * group shows the ended message even if the user has also left.
     */
    public boolean checkMultiChatQuit() {
        // 如果该组已经结束或已退出, 则提示不能操作并返回true
        DiscussionDAO discussionDAO = AppFactory.getDiscussionDAO();
        if (discussionDAO.isDiscussionStateEnded(discussionID)) {
            PromptUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title), getString(R.string.chat_multichat_already_end), mContext);
        } else if (!DiscussionMgr.getInstance().isDiscussionJoined(discussionID)) {
            PromptUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title), getString(R.string.chatoption_multichat_quit_msg), mContext);
        } else {
            return false;
        }

        return true;
    }

    /**
     * One receiver handles both the app-wide actions in the filter and this group's update URI.
     * The app-wide handlers compare the group id against discussion.ID before acting.
     * com.sellelor.uc.action.groupUpdate is not in the filter, so its handling depends on the URI
     * registration below.
     */
    private void registReceiver() {
        // Runs for the filtered actions and for the group update URI. Each branch writes into the
        // shared discussion and then refreshes the affected widgets.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {

                LogUtil.i(TAG, "onReceive->receive broadcast, action = %s", intent.getAction());

                // Events that arrive after onDestroy has cleared mContext are logged and dropped.
                if (mContext == null) {
                    LogUtil.w(TAG, "onReceive -> DisGrpChatOptionsActivity has been destroyed");
                    return;
                }

                if ("com.sellelor.uc.action.groupUpdate".equals(intent.getAction())) {

                    Message msg = (Message)intent.getSerializableExtra("extra_message");

                    if (null == msg) {
                        LogUtil.e(TAG, "onReceive->msg is null", msg);
                        return;
                    }

                    // Each protocol id of the group update message selects a payload type. Member
                    // add, delete and kick, and name changes all reload the member list from the
                    // database through refreshMemberList.
                    if (msg.protocolid == GroupMessageId.DisMemberDel.getValue()) {//删除群成员
                        GroupMemberDelContent groupMemberDelContent = (GroupMemberDelContent)msg.content;

                        if (groupMemberDelContent == null) {
                            return;
                        }
                        refreshMemberList(groupMemberDelContent.groupid, groupMemberDelContent.group_name);
                    } else if (msg.protocolid == GroupMessageId.DisNameUpdate.getValue()) {//修改群名称
                        GroupNameUpdateContent groupNameUpdateContent = (GroupNameUpdateContent)msg.content;

                        if (groupNameUpdateContent == null) {
                            return;
                        }

                        if (discussion != null) {
                            discussion.name = groupNameUpdateContent.group_name;
                        }

                        refreshMemberList(groupNameUpdateContent.groupid, groupNameUpdateContent.group_name);
                    } else if (msg.protocolid == GroupMessageId.DisMemberAdd.getValue()) {//添加群成员
                        GroupMemberAddContent groupMemberAddContent = (GroupMemberAddContent)msg.content;

                        if (groupMemberAddContent == null) {
                            return;
                        }

                        refreshMemberList(groupMemberAddContent.groupid, groupMemberAddContent.group_name);
                    } else if (msg.protocolid == GroupMessageId.DisMemberKick.getValue()) {//将群成员踢群
                        GroupMemberKickContent groupMemberKickContent = (GroupMemberKickContent)msg.content;

                        if (groupMemberKickContent == null) {
                            return;
                        }

                        if (discussion != null) {
                            // Lowers the cached count by one per kick message before the member
                            // list is reloaded.
                            discussion.count--;
                        }

                        refreshMemberList(groupMemberKickContent.groupid, groupMemberKickContent.group_name);
                    } else if (msg.protocolid == GroupMessageId.DiscussionClose.getValue()) {//群终止
                        // A group-close message switches the quit label to the ended state without
                        // checking whether the current user owns the group.
                        setGroupCloseEnable(true);
                    } else if (msg.protocolid == GroupMessageId.DisAvatarUpdate.getValue()) {
                        GroupAvatarUpdateContent content = (GroupAvatarUpdateContent)msg.content;
                        refreshGroupAvatar(content.avatar);
                    }

                } else if ("com.sellelor.uc.action.groupOwnerUpdate".equals(intent.getAction())) {
                    int newOwnerId = intent.getIntExtra("extra_user_id", 0);
                    int groupId = intent.getIntExtra("extra_group_id", 0);
                    // Applies an owner change only for a positive user id and only when it names
                    // this group, then re-renders so the transfer, invite and watermark rows
                    // follow the new owner.
                    if (newOwnerId > 0 && discussion != null && groupId == discussion.ID) {
                        discussion.ownerId = newOwnerId;

                        configurePageWidget();
                    }
                } else if ("com.sellelor.uc.action.groupTagUpdate".equals(intent.getAction())) {
                    GroupTagInfoUpdateContent groupTagInfoUpdateContent = (GroupTagInfoUpdateContent) intent.getSerializableExtra("extra_data");
                    // Only refetches the server member list for the member screen. No widget on
                    // this page changes.
                    if (discussion != null && discussion.ID == groupTagInfoUpdateContent.groupid) {
                        discussion.tag_info = groupTagInfoUpdateContent.tagInfo;
                        refreshMemberWithNewTag();
                    }
                }
                else if ("com.sellelor.uc.action.groupproperties_notify".equals(intent.getAction())) {
                    GroupPropertiesContent groupPropertiesContent = (GroupPropertiesContent) intent.getSerializableExtra("extra_data");
                    if (discussion != null && discussion.ID == groupPropertiesContent.getGroupid()) {
                        // The cached properties are updated for any user, but the switch is
                        // updated only for the owner, because only the owner sees the invite row.
                        // An inviteStatus other than 0 or 1 leaves the switch as it is.
                        discussion.reachCountLimit = groupPropertiesContent.reachCountLimit;
                        discussion.inviteStatus = groupPropertiesContent.onlyAdmininvite;

                        // Each setChecked is skipped when the switch already matches, and
                        // otherwise runs with the listener detached so the server value is not
                        // sent back as a new request.
                        if (discussion.ownerId == curUserId) {
                            if (discussion.inviteStatus == 1) {
                                if (!inviteStatusSwitch.isChecked()) {
                                    inviteStatusSwitch.setOnCheckedChangeListener(null);
                                    inviteStatusSwitch.setChecked(true);
                                    inviteStatusSwitch.setOnCheckedChangeListener(inviteStatusListener);
                                }
                            } else if (discussion.inviteStatus == 0) {
                                if (inviteStatusSwitch.isChecked()) {
                                    inviteStatusSwitch.setOnCheckedChangeListener(null);
                                    inviteStatusSwitch.setChecked(false);
                                    inviteStatusSwitch.setOnCheckedChangeListener(inviteStatusListener);
                                }
                            }
                        }
                    }
                } else if ("com.sellelor.uc.action.group_watermark_notify".equals(intent.getAction())) {
                    GroupWatermarkNotifyContent groupPropertiesContent = (GroupWatermarkNotifyContent) intent.getSerializableExtra("extra_data");
                    if (discussion != null && discussion.ID == groupPropertiesContent.getGroupid()) {
                        // Same pattern as the invite properties: the flag is always cached, and
                        // the switch is synced only for the owner and only for 0 or 1.
                        discussion.watermark = groupPropertiesContent.watermark;
                        if (discussion.ownerId == curUserId) {
                            if (discussion.watermark == 1) {
                                if (!watermarkSwitch.isChecked()) {
                                    watermarkSwitch.setOnCheckedChangeListener(null);
                                    watermarkSwitch.setChecked(true);
                                    watermarkSwitch.setOnCheckedChangeListener(watermarkListener);
                                }
                            } else if (discussion.watermark == 0) {
                                if (watermarkSwitch.isChecked()) {
                                    watermarkSwitch.setOnCheckedChangeListener(null);
                                    watermarkSwitch.setChecked(false);
                                    watermarkSwitch.setOnCheckedChangeListener(watermarkListener);
                                }
                            }
                        }
                    }
                }
            }
        };

        // The four app-wide actions are filtered here, and the per-group update actions arrive
        // through a URI ending in this group's id. Both registrations use the same receiver, which
        // onDestroy unregisters.
        IntentFilter intentFilter = new IntentFilter("com.sellelor.uc.action.groupOwnerUpdate");
        intentFilter.addAction("com.sellelor.uc.action.groupTagUpdate");
        intentFilter.addAction("com.sellelor.uc.action.groupproperties_notify");
        intentFilter.addAction("com.sellelor.uc.action.group_watermark_notify");
        // 注册Receiver
        BroadcastUtil.registerReceiver(mReceiver, intentFilter);
        // 注册Observer
        String gdisUpdUri = "gnet://com.sellelor.uc/group/update/" + discussionID;
        BroadcastUtil.registerGroupUpdReceiver(mContext, mReceiver, gdisUpdUri);
    }


    /**
     * Runs only after DataLoadTask has filled memberList with at least one member and set
     * discussion with a member id array. Before that, broadcasts leave the page unchanged.
     */
    private void refreshMemberList(int groupId, String groupName) {//刷新成员列表
        if (memberList != null && memberList.size() > 0 && discussion != null && discussion.memberIds != null) {

            // An empty name, as in kick or add messages without one, keeps the current name.
            if (!TextUtils.isEmpty(groupName)) {
                discussion.name = groupName;
                grpNameTV.setText(groupName);
            }

            DiscussionDAO discussionDAO = AppFactory.getDiscussionDAO();
            // Loads members for the group id from the event rather than discussionID. On failure
            // only a warning is logged and the labels stay as they were.
            ReturnMessage memberResult = discussionDAO.queryMemberList(groupId);

            if (memberResult.isSuccessFul()) {
                memberList = (List<MemberInfo>)memberResult.body;

                int memberSize = memberList.size();
                int memberIds[] = new int[memberSize];
                boolean isMemberInGroup = false;

                // Rebuilds discussion.memberIds from the loaded rows and checks whether the
                // current user is still one of them. Example: rows for users 5 and 9 with
                // curUserId 9 give memberIds {5, 9} and the "quit" label; with curUserId 7 the
                // label becomes "already quit".
                for (int i = 0; i < memberSize; i++) {
                    MemberInfo memberItem = memberList.get(i);
                    memberIds[i] = memberItem.userID;
                    if (memberIds[i] == curUserId) {
                        isMemberInGroup = true;
                    }
                }

                discussion.memberIds = memberIds;

                // The owner gets the end-group or ended label. A non-owner sees the ended label
                // first, then quit or already-quit depending on membership.
                if (curUserIsAdmin(discussion.ownerId)) {
                    setGroupCloseEnable(discussion.isEnd());
                } else if (discussion.isEnd()) {
                    quitTV.setText(R.string.project_team_already_end);
                    quitTV.setTextColor(mContext.getResources().getColor(R.color.swipe_delete_bg));
                } else {
                    if (isMemberInGroup) {
                        quitTV.setText(R.string.multi_chat_quit);
                        quitTV.setTextColor(mContext.getResources().getColor(R.color.swipe_delete_bg));
                    } else {
                        quitTV.setText(R.string.multi_chat_already_quit);
                        quitTV.setTextColor(mContext.getResources().getColor(R.color.common_border_color));
                    }
                }


                memberCountTV.setText(mContext.getString(R.string.contact_count_1, memberSize));
                multiChatNameTV.setText(mContext.getString(R.string.contact_count_0, discussion.name, memberSize));
            } else {
                LogUtil.w(TAG, "refreshMemberList -> after receive a broadcast , try to load this group[%d] from db failed", groupId);
            }
        }
    }

    /**
     * Refreshes serverMemberList in the background after a tag change. Nothing is posted back to
     * the main thread, so the next member-row click picks up the new list.
     */
    private void refreshMemberWithNewTag() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                ReturnMessage groupResult = DiscussionMgr.getInstance().getDiscussionFromServer(discussionID, 0);

                if (groupResult.isSuccessFul()) {
                    serverMemberList = ((Discussion)groupResult.body).memberList;
                }

                return null;
            }
        }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    /**
     * true shows the ended text in the border color, and false shows the end-group action in the
     * delete color. It sets only the label, not any click behavior.
     */
    private void setGroupCloseEnable(boolean isClose) {
        if (isClose) {
            quitTV.setText(R.string.project_team_already_end);
            quitTV.setTextColor(mContext.getResources().getColor(R.color.common_border_color));
        } else {
            quitTV.setText(R.string.multi_chat_end);
            quitTV.setTextColor(mContext.getResources().getColor(R.color.swipe_delete_bg));
        }
    }

    /**
     * Re-renders from the current discussion each time the page becomes visible, for example after
     * returning from the rename or member screens.
     */
    @Override
    protected void onStart() {
        super.onStart();
        configurePageWidget();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_btn: //返回
                onBackPressed();
                break;
            case R.id.multichat_name_rl:
                if (!checkMultiChatQuit()) {
                    showNameUpdateUI();
                }
                break;
            case R.id.multichat_memeber_rl:
                // The member screen receives both the discussion and the server member list, so
                // the click is ignored until both have loaded.
                if (serverMemberList == null || discussion == null) {
                    return;
                }

                Intent memberIntent = new Intent(this, MemberListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_discussion", discussion);
                bundle.putParcelableArrayList("extra_contacter_list", (ArrayList<MemberInfo>)serverMemberList);
                memberIntent.putExtras(bundle);
                startActivity(memberIntent);
                break;
            case R.id.quit_multichat_rl:    // 退出群聊点击处理
                if (!checkMultiChatQuit()) {
                    showQuitMsgMenu();
                }
                break;
            case R.id.search_chat_rl:
                // The search screen is opened only for a positive group id, so a launch without
                // extra_group_id does nothing here.
                if (discussionID > 0) {
                    IntentUtil.showSearchUI(this, new SearchFromSpecifiedMsg(discussionID, 2));
                }
                break;
            case R.id.transfer_group_rl:
                if (checkMultiChatQuit()) {
                    return;
                }
                if (discussion != null) {
                    Intent intent = new Intent(this, SelectContacterActivity.class);
                    SelectFromTransferGroup selectFrom = new SelectFromTransferGroup(discussion, null);
                    intent.putExtra("extra_select_from", selectFrom);
                    intent.putExtra("extra_group_id", discussion.ID);
                    startActivityForResult(intent, REQUESTCODE_TRANSFER_GROUP);
                }
                break;
            case R.id.group_avatar_operate_area:
                if (checkMultiChatQuit()) {
                    return;
                }
                // A new capture path is made on each tap, so photos from earlier attempts are not
                // overwritten. The camera result handler reads this same field.
                shootImagePath = Configuration.getTempDirectoryPath() + UniqueKeyUtil.generateRandomUUID() + ".jpg";

                // The chooser dialog is built once and shown again on later taps. It is placed
                // below the avatar area, with y taken from the area's top on screen plus
                // DimenUtil.dp2px(38).
                if (chooseAvtarDialog != null) {
                    chooseAvtarDialog.show();
                } else {
                    int[] location = new int[2];
                    avatarArea.getLocationOnScreen(location);
                    int y = location[1] + DimenUtil.dp2px(38);
                    chooseAvtarDialog = PromptUtil.showChooseAvatarDialog(Gravity.NO_GRAVITY, y, mContext, this);
                }

                break;
            // These ids belong to buttons inside the chooser dialog, which was given this activity
            // as its click listener. That is why they reach this switch statement.
            case R.id.choose_btn:
                chooseAvtarDialog.dismiss();
                ImageUtil.choosePhoto(this);
                break;

            case R.id.taken_btn:
                chooseAvtarDialog.dismiss();
                ImageUtil.takePhoto(this, shootImagePath);
                break;

            case R.id.cancel_btn:
                chooseAvtarDialog.dismiss();
                chooseAvtarDialog.cancel();
            default:
                break;
        }
    }

    /**
     * Returns the group id, plus, if the group has loaded, its name, the current pin state and
     * whether the user is no longer joined. RESULT_OK is set only in that case.
     */
    @Override
    public void onBackPressed() {

        Intent result = new Intent();
        result.putExtra("extra_group_id", discussionID);
        if (discussion != null) {
            result.putExtra("extra_group_name", discussion.name);
            result.putExtra("extra_is_top", chatSettopSwitch.isChecked());
            result.putExtra("extra_end_or_quit", !discussion.joinState);
            setResult(RESULT_OK, result);
        }
        super.onBackPressed();
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    /**
     * The rename screen gets the current name and the discussion's is_display value as its update
     * type. Its result comes back under REQUESTCODE_UPDATE_GROUPNAME.
     */
    private void showNameUpdateUI() {
        if (discussion == null) {
            LogUtil.w(TAG, "discussion is null");
            return;
        }

        Intent intent = new Intent(mContext, DiscussionNameUpdateActivity.class);
        intent.putExtra("extra_group_id", discussionID);
        intent.putExtra("extra_group_name", discussion != null ? discussion.name : "");
        intent.putExtra("extra_nameupdate_type", discussion.is_display);
        startActivityForResult(intent, REQUESTCODE_UPDATE_GROUPNAME);
    }

    /**
     * Does nothing but log while discussion is null. That happens on the first onStart, because
     * loading is still running.
     */
    private void configurePageWidget() {
        if (discussion == null) {
            // 群组数据尚未加载完成或加载失败
            LogUtil.w(TAG, "it maybe loading data in background or load failed");
        } else {

            // Only the owner sees the transfer row and the end-group label. A non-owner's label
            // comes from the ended state first and then from joinState.
            if (curUserIsAdmin(discussion.ownerId)) {
                setGroupCloseEnable(discussion.isEnd());
                transferGroupRL.setVisibility(View.VISIBLE);
            } else {//不是群主
                transferGroupRL.setVisibility(View.GONE);
                if (discussion.isEnd()) {
                    quitTV.setText(R.string.project_team_already_end);
                    quitTV.setTextColor(mContext.getResources().getColor(R.color.swipe_delete_bg));
                } else {
                    if (!discussion.joinState) {
                        quitTV.setText(R.string.multi_chat_already_quit);
                        quitTV.setTextColor(mContext.getResources().getColor(R.color.common_border_color));
                    } else {
                        quitTV.setText(R.string.multi_chat_quit);
                        quitTV.setTextColor(mContext.getResources().getColor(R.color.swipe_delete_bg));
                    }
                }
            }

            // With no explicit name, the text is built by DiscussionMgr.getNameStrByIds from
            // discussion.avatarUrl.
            if (TextUtils.isEmpty(discussion.name)) {
                grpNameTV.setText(DiscussionMgr.getNameStrByIds(discussion.avatarUrl));
            } else {
                grpNameTV.setText(discussion.name);
            }

            notdisturbSwitch.setChecked(discussion.msgNotDisturb == 1);

            int memberSize = 0;

            if (!VerifyUtil.isNullOrEmpty(memberList)) {
                memberSize = memberList.size();
            }

            multiChatNameTV.setText(mContext.getString(R.string.contact_count_0, discussion.name, memberSize));

            // Draws the group avatar from discussion.avatarUrl into the single image view and the
            // two member image views.
            AvatarUtil.setMultiChatAvatar(firstMemberIM, secondMemberIM, avatarIV, discussion.avatarUrl, discussion.ID);

            //为群聊邀请入口设置可见性
            inviteStatusRl.setVisibility(discussion.ownerId == curUserId ? View.VISIBLE : View.GONE);
            //截屏水印
            waterBgRl.setVisibility(discussion.ownerId == curUserId ? View.VISIBLE : View.GONE);
        }
    }

    private void showQuitMsgMenu() {
        if (discussion == null) {
            return;
        }

        // A new menu is built only when none exists or the old one has been dismissed, so repeated
        // taps do not stack menus.
        if (quitMenu == null || !quitMenu.isShowing()) {
            quitMenu = new MsgPopupMenu(this);
            quitMenu.setCancelMenuVisibility(true);

            // For the owner, the first entry ends the group after a confirmation dialog and the
            // second starts transfer-and-quit. A non-owner gets a confirmation title and a first
            // entry that quits at once.
            final boolean isAdmin = curUserIsAdmin(discussion.ownerId);
            String menuText1;
            String menuTilte;

            menuText1 = isAdmin ? getString(R.string.multi_chat_end_action) : getString(R.string.setting_base_status_confirm);
            menuTilte = isAdmin ? null : getString(R.string.chatoption_groupquit_confirm_msg);

            quitMenu.setTitle(menuTilte);

            quitMenu.setMenu1(menuText1, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The menu is dismissed and the field cleared before acting, so the next tap
                    // on the quit row builds a fresh menu.
                    if (quitMenu != null) {
                        quitMenu.dismiss();
                        quitMenu = null;
                    }

                    if (isAdmin) {

                        String groupEndContent = getString(R.string.uc_chat_transfer_group_end_msg);

                        PromptUtil.showCustomAlertMessage(null, groupEndContent, getString(R.string.common_confirm_btn_title),
                                getString(R.string.common_cancel_btn_title), MultiChatOptionsActivity.this, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        executeTask(discussion.ownerId);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, true);

                    } else {
                        executeTask(discussion.ownerId);
                    }
                }
            });

            if (isAdmin) {
                quitMenu.setMenu2(getString(R.string.uc_chat_transfer_group_and_quit_msg), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (quitMenu != null) {
                            quitMenu.dismiss();
                            quitMenu = null;
                        }

                        Intent intent = new Intent(MultiChatOptionsActivity.this, SelectContacterActivity.class);
                        // The extra argument 1 separates this selection from the plain transfer
                        // launched from the transfer row. The result comes back under
                        // REQUESTCODE_TRANSFER_GROUP_AND_QUIT.
                        SelectFromTransferGroup selectFrom = new SelectFromTransferGroup(discussion, 1, null);
                        intent.putExtra("extra_select_from", selectFrom);
                        intent.putExtra("extra_group_id", discussion.ID);
                        startActivityForResult(intent, REQUESTCODE_TRANSFER_GROUP_AND_QUIT);
                    }
                });
            }

            quitMenu.show();
        }
    }

    /**
     * Whether the group is ended or left depends on whether ownerId equals the current user. In
     * both cases success refreshes the labels, opens the main screen on the message tab and closes
     * this page.
     */
    private void executeTask(int ownerId) {

        boolean isAdmin = curUserIsAdmin(ownerId);

        if (isAdmin) {
            GroupEndTask groupEndTask = new GroupEndTask(mContext, discussionID, new OnTaskFinishListener<Integer>() {
                @Override
                public void onFinish(Integer resultCode) {
                    if (resultCode == 0 && discussion != null) {

                        // 标记群组已结束
                        discussion.state = discussion.state | 1;
                        refreshMemberList(discussionID, discussion.name);
                        IntentUtil.showMainUI(mContext, R.id.home_message_radiobtn, false, null);
                        finish();
                    }
                }
            });
            groupEndTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        } else {
            GroupQuitTask groupQuitTask = new GroupQuitTask(mContext, discussionID, new OnTaskFinishListener<Integer>() {
                @Override
                public void onFinish(Integer resultCode) {
                    if (resultCode == 0 && discussion != null) {

                        // Marks the user as no longer joined, so onBackPressed and
                        // configurePageWidget treat the group as left.
                        discussion.joinState = false;

                        refreshMemberList(discussionID, discussion.name);
                        IntentUtil.showMainUI(mContext, R.id.home_message_radiobtn, false, null);
                        finish();
                    }
                }
            });
            groupQuitTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are dropped. The one exception is crop request 7 returning
        // RESULT_FIRST_USER, which is let through so the camera can be opened again.
        if (resultCode != Activity.RESULT_OK && !(requestCode == 7 && resultCode == RESULT_FIRST_USER)) {
            return;
        }

        if (requestCode == REQUESTCODE_UPDATE_GROUPNAME) {
            // discussion and data are used without null checks. The rename request is only started
            // from showNameUpdateUI, which returns early when discussion is null.
            discussion.name = data.getStringExtra("extra_group_name");
            configurePageWidget();
        } else if (requestCode == REQUESTCODE_TRANSFER_GROUP) {
            // A returned user id of 0 means no new owner was picked, and the page stays as it is.
            int newOwnerId = data.getIntExtra("extra_user_id", 0);
            if (newOwnerId != 0 && discussion != null) {
                discussion.ownerId = newOwnerId;
                configurePageWidget();
            }
        } else if (requestCode == REQUESTCODE_TRANSFER_GROUP_AND_QUIT) {
            int newOwnerId = data.getIntExtra("extra_user_id", 0);
            if (newOwnerId != 0 && discussion != null) {
                // After transfer-and-quit, the user is no longer a member, so the page leaves for
                // the main screen instead of re-rendering.
                discussion.joinState = false;
                discussion.ownerId = newOwnerId;

                IntentUtil.showMainUI(mContext, R.id.home_message_radiobtn, false, null);
                finish();
            }

        } else {
            if (requestCode == 8) {//图库选择后的Action.
                if (data == null) {
                    return;
                }
                // Three sources are tried in order: a bitmap in the "data" extra, a file path in
                // extra_file_name, and the MediaStore DATA column of the returned Uri. The
                // resulting path must name an existing file before cropping.
                Bitmap photo = data.getParcelableExtra("data");
                if (photo != null) {
                    ImageUtil.doCropPhoto(this, photo);
                } else {
                    String mediaContent = data.getStringExtra("extra_file_name");
                    if (VerifyUtil.isNull(mediaContent)) {
                        Uri uri = data.getData();
                        if (uri == null) {
                            return;
                        }
                        // Only column 0, the DATA file path, is read, and the cursor is closed
                        // whether or not it had a row.
                        Cursor cursor = getContentResolver().query(uri, new String[]{
                                MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE
                        }, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            mediaContent = cursor.getString(0);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    if (!FileUtil.fileExists(mediaContent)) {
                        PromptUtil.showToastMessage(mContext.getString(R.string.chat_image_resend_notexist_msg), true);
                        return;
                    }

                    try {
                        ImageUtil.doCropPhoto(this, mediaContent);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "onActivityResult->exception", e);
                    }
                }
            } else if (requestCode == 2) {
                LogUtil.i(TAG, "take photo success, try to crop photo");
                // The capture is cropped only when DeviceUtil reports an SD card and the file at
                // shootImagePath exists. Otherwise the method returns quietly or shows a toast.
                if (DeviceUtil.hasSDCard()) {
                    if (!FileUtil.fileExists(shootImagePath)) {
                        return;
                    }
                    LogUtil.i(TAG, "shootImagePath:%s", shootImagePath);
                    ImageUtil.doCropPhoto(this, shootImagePath);
                } else {
                    Toast.makeText(this, getString(R.string.common_sdcard_notfound_msg), Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 7) { //图像修改,上传头像.
                if (resultCode == RESULT_OK) {
                    LogUtil.i(TAG, "image crop sucess, try to upload avatar");
                    String fileName = data.getStringExtra("extra_media_content");
                    uploadAvatar(fileName);
                } else if (resultCode == RESULT_FIRST_USER) {
                    ImageUtil.takePhoto(this, shootImagePath);
                }
            }

        }
    }

    /**
     * Uploads the cropped file first, then registers the returned URL as the group logo through
     * AvatarUpdateTask. A progress dialog stored in pDialog covers the upload and can cancel it by
     * task id.
     */
    public void uploadAvatar(final String uploadedFileName) {
        FileTransportFS.FSUploadCallBack callback = new FileTransportFS.FSUploadCallBack() {
            @Override
            public void callBack(long taskId, String fileName, String localPath, int actionType, int process,
                                 final String fileUrl, String msgJson) {
                if (mContext == null) {
                    LogUtil.w(TAG, "uploadAvatar->activity has been destroyed");
                    return;
                }
                // Action type 0 reports progress. Only process at or above 100 counts as done: the
                // dialog is closed, the local file is cached under the returned URL, and the logo
                // update is started.
                if (actionType == 0) { //上传fs成功

                    if (process >= 100) {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                            pDialog = null;
                        }

                        ImageUtil.addImageToCache(fileUrl, uploadedFileName);
                        TimerUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                new AvatarUpdateTask(mContext).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, discussionID, fileUrl);
                            }
                        });
                    }

                } else if (actionType == 1 && 33 == process) { //网络错误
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

        // The second argument is a random number from 0 to 1000 inclusive from Math.round. The
        // progress dialog is shown only when the upload is accepted, and its cancel action uses
        // the task id in the result body.
        ReturnMessage returnMsg = FileTransportManager.instance().fsUpload(uploadedFileName, Math.round(Math.random() * 1000), 81, callback);
        LogUtil.i(TAG, "try to call [fsUpload] jni api method");

        if (returnMsg.isSuccessFul()) {
            final long taskId = (Long)returnMsg.body;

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
     * AsyncTask: 头像更新请求REST的Task
     */
    class AvatarUpdateTask extends AsyncTask<Object, Void, ReturnMessage> {
        /**
         * Context used for dialogs and strings. The destroyed check in onPostExecute still reads
         * the activity's mContext.
         */
        private Context instance;

        private AvatarUpdateTask(Context ctx) {
            instance = ctx;
        }

        /**
         * Shows its own progress dialog in pDialog, replacing the upload dialog that was closed
         * when the upload finished. Cancelling the dialog cancels this task.
         */
        @Override
        protected void onPreExecute() {

            pDialog = PromptUtil.showProgressMessage(instance.getString(R.string.common_waiting_msg), instance, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LogUtil.i(TAG, "[UCCServer] cancel the task of update avatar");
                    AvatarUpdateTask.this.cancel(true);
                    PromptUtil.showToastMessage(instance.getString(R.string.setting_cancel_update_avatar_task), instance, false);
                }
            });

            super.onPreExecute();
        }

        @Override
        protected ReturnMessage doInBackground(Object... params) {

            // Expects the group id as an Integer and the URL as a String. Fewer than two arguments
            // gives ReturnMessage(101) without a server call.
            if (params == null || params.length < 2) {
                LogUtil.i(TAG, "doInBackground->Invalid params null");
                return new ReturnMessage(101);
            }

            int group_id = (Integer)params[0];
            String photoUrl = (String)params[1];

            ReturnMessage operateResult = DiscussionMgr.getInstance().updateGroupLogo(group_id, photoUrl);
            // The URL is put in the result body so onPostExecute can show the new avatar without
            // keeping a separate field.
            operateResult.body = photoUrl;

            return operateResult;
        }

        /**
         * On cancel, the dialog is dismissed and onPostExecute does not run, so the avatar on the
         * page stays unchanged.
         */
        @Override
        protected void onCancelled() {

            LogUtil.i(TAG, "cancel UCCserver task success!");
            if (pDialog != null) {
                pDialog.dismiss();
            }

            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ReturnMessage ret) {
            if (mContext == null) {
                LogUtil.w(TAG, "onPostExecute -> Activity has been destroyed!");
                return;
            }

            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            pDialog = null;
            // Code 0 shows success and swaps the avatar to the new URL. 170 and 10151 have their
            // own messages, and every other code shows the timeout message with -1.
            switch (ret.errorCode) {
                case 0:
                    PromptUtil.showProgressResult(instance, getString(R.string.setting_upload_avatar_success), ret.errorCode, null);
                    String photoUrl = (String)ret.body;
                    refreshGroupAvatar(photoUrl);
                    break;
                case 170:  //网络不正常
                    PromptUtil.showProgressResult(instance, instance.getString(R.string.common_network_error_msg), ret.errorCode, null);
                    break;
                case 10151:
                    PromptUtil.showProgressResult(instance, instance.getString(R.string.common_param_error_msg), ret.errorCode, null);
                    break;
                default:
                    PromptUtil.showProgressResult(instance, instance.getString(R.string.login_network_timeout_msg), -1, null);
                    break;
            }

            super.onPostExecute(ret);
        }
    }

    /**
     * Unregistering the receiver and clearing mContext together stop broadcasts and pending task
     * callbacks from updating views after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");

        // unregisterReceiver
        BroadcastUtil.unregisterReceiver(mReceiver);
        mContext = null;

        super.onDestroy();
    }

    /**
     * Ignores an empty URL or a group that has not loaded. Otherwise it stores the URL in
     * discussion and switches from the two member images to the single group image view.
     */
    public void refreshGroupAvatar(String avatarUrl) {

        if (TextUtils.isEmpty(avatarUrl)) {
            LogUtil.i(TAG, "refreshGroupAvatar->invalid param of avatarUrl null");
            return;
        }

        if (discussion == null) {
            LogUtil.i(TAG, "refreshGroupAvatar->invalid discussion null");
            return;
        }

        discussion.avatarUrl = avatarUrl;

        avatarIV.setVisibility(View.VISIBLE);
        firstMemberIM.setVisibility(View.GONE);
        secondMemberIM.setVisibility(View.GONE);
        AvatarUtil.setGroupAvatar(avatarIV, avatarUrl);
    }

    /**
     * Ownership is the only admin rule here: the owner id must equal the current user's id.
     */
    private boolean curUserIsAdmin(int ownerId) {
        return ownerId == curUserId;
    }

    /**
     * Sets the status bar background color for this screen after creation.
     */
    @Override
    protected void onActivityPostCreate(Activity activity) {
        ViewUtil.setStatusBarBg(activity, R.color.base_bg_dark_blue);
    }
}
