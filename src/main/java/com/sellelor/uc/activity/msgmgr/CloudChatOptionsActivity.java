/*
 * Shows and edits the settings of one cloud chat discussion, identified by the "extra_group_id"
 * extra. onCreate looks up the views with both switches disabled, reads the extras, registers a
 * receiver for this group's update broadcasts and starts DataLoadTask on the shared pool. That
 * task's progress step stores the loaded Discussion and fills in the widgets; its finish step
 * attaches the switch listeners and enables the switches. Toggling not-disturb runs
 * GroupSetNotDisturbTask, and toggling set-top runs SessionTopTask or SessionUnTopTask, putting
 * the switch back if the call fails. onDestroy sets mContext to null, and the receiver,
 * DataLoadTask and the not-disturb progress step check it so they skip work after destruction.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.OnAsyncTaskFinishListener;
import com.sellelor.uc.activity.chat.task.SessionTopTask;
import com.sellelor.uc.activity.chat.task.SessionUnTopTask;
import com.sellelor.uc.activity.search.SearchFromSpecifiedMsg;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.ViewUtil;
import com.sellelor.uc.base.widget.OverScrollView;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.GroupAvatarUpdateContent;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.GroupNameUpdateContent;

public class CloudChatOptionsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OverScrollView.OverScrollListener
{
    /**
     * Task type meaning "turn not-disturb on". setNotDisturb compares only against this value, so
     * any other type, such as the 0 passed when the switch is unchecked, turns it off.
     */
    private static final int TURN_ON_TASK = 3;
    private ImageView avatarIV;
    
    private Context mContext;
    public static final String TAG = "CloudChatOptionsActivity";

    // 当前相关联的群组id
    private Discussion discussion;
    /**
     * Read from the extra and 0 when the extra is absent. It is used for the DAO checks, the
     * session tasks, the broadcast action and search. The Discussion object is held separately and
     * stays null until DataLoadTask publishes it, or for good if loading fails, so every reader of
     * it checks for null.
     */
    private int discussionID; // 聊天室ID

    // 标题栏
    private ImageView backBtn;
    private TextView titleTV;
    /**
     * Only seeds the set-top switch at start; after that the switch's checked state is the current
     * value.
     */
    private boolean isTopSession;
    private TextView grpName0TV;
    private Switch notdisturbSwitch;
    private Switch chatSettopSwitch;
    /**
     * Registered in registReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        LogUtil.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_cloudchat_options);
        mContext = this;

        // Must run before initData, because initData calls setChecked on chatSettopSwitch.
        initView();
        initData();
    }

    private void initData()
    {
        Intent intent = getIntent();
        discussionID = intent.getIntExtra("extra_group_id", 0);
        isTopSession = intent.getBooleanExtra("extra_session_top", false);
        // No checked-change listener is attached yet, so seeding the switch starts no top or untop
        // task.
        chatSettopSwitch.setChecked(isTopSession);
        
        // The receiver's action is built from discussionID, so it must be registered after the
        // extra has been read.
        registReceiver();

        new DataLoadTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    /**
     * 初始化视图
     */
    private void initView()
    {
        backBtn = (ImageView)findViewById(R.id.common_back_btn);
        titleTV = (TextView)this.findViewById(R.id.common_title_tv);
        titleTV.setText(R.string.yunku_chat_setting);

        grpName0TV = (TextView)this.findViewById(R.id.group_name_tv_0);
        notdisturbSwitch = (Switch)this.findViewById(R.id.notdisturb_switch);
        avatarIV = (ImageView)this.findViewById(R.id.group_avatar_iv);
        chatSettopSwitch = (Switch)this.findViewById(R.id.cloudchat_set_top_switch);
        RelativeLayout searchRl = (RelativeLayout)this.findViewById(R.id.search_cloud_chat_rl);
        searchRl.setOnClickListener(this);

        // Both switches stay disabled until DataLoadTask finishes, so the user cannot toggle
        // either one while discussion is still loading.
        notdisturbSwitch.setClickable(false);
        notdisturbSwitch.setEnabled(false);
        chatSettopSwitch.setClickable(false);
        chatSettopSwitch.setEnabled(false);

        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
    }

    /**
     * 为消息免打扰设置点击监听
     */
    public void setClickListener4NotDisturb()
    {
        LogUtil.i(TAG, "start register listener for notdisturbBtn.");
        notdisturbSwitch.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Only ACTION_DOWN is checked. Returning true consumes the touch, so the switch
                // does not toggle once the discussion has ended or been left; returning false lets
                // the switch handle the touch normally.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if (checkDiscussionQuit())
                    {
                        return true;
                    }
                }
                return false;
            }
        });
        notdisturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Checked maps to TURN_ON_TASK and unchecked to 0. This uses discussion.ID, which
                // is available because the not-disturb switch is enabled only after discussion has
                // loaded.
                new GroupSetNotDisturbTask(mContext, isChecked ? TURN_ON_TASK : 0, discussion.ID).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            }
        });
    }

    /**
     * 为聊天置顶设置点击监听
     */
    public void setClickListener4ChatSettop()
    {
        LogUtil.i(TAG, "start register listener for chatSettopSwitch.");

        chatSettopSwitch.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if (checkDiscussionQuit())
                    {
                        return true;
                    }
                }
                return false;
            }
        });
        // The activity's own onCheckedChanged handles set-top. It is detached and reattached there
        // around each revert.
        chatSettopSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Checked pins the session and unchecked unpins it. The constant 1 and the null argument
        // are passed to the tasks unchanged.
        if (isChecked)
        {
            new SessionTopTask(this, discussionID, 1, null, new OnAsyncTaskFinishListener<ReturnMessage>()
            {

                @Override
                public void onFinish(ReturnMessage ret, Object obj)
                {
                    if (!ret.isSuccessFul())
                    {
                        // 置顶会话数量已达上限
                        if (ret.errorCode == 13002)
                        {
                            PromptUtil.showToastMessage(getString(R.string.msg_sessionuntop_fail_max), false);
                        }
                        else
                        {
                            PromptUtil.showToastMessage(getString(R.string.msg_sessiontop_fail), false);
                        }
                        // The listener is removed while the switch is put back, so
                        // setChecked(false) does not start an unpin task; the listener is then
                        // restored. Example: a pin that fails leaves the switch off and makes no
                        // second call.
                        chatSettopSwitch.setOnCheckedChangeListener(null);
                        chatSettopSwitch.setChecked(false);
                        chatSettopSwitch.setOnCheckedChangeListener(CloudChatOptionsActivity.this);
                    }

                }
            }).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        }
        else
        {
            new SessionUnTopTask(this, discussionID, 1, null, new OnAsyncTaskFinishListener<ReturnMessage>()
            {

                @Override
                public void onFinish(ReturnMessage ret, Object obj)
                {
                    if (!ret.isSuccessFul())
                    {
                        PromptUtil.showToastMessage(getString(R.string.msg_sessionuntop_fail), false);
                        // Same guard for a failed unpin: the switch goes back to on without
                        // starting a pin task.
                        chatSettopSwitch.setOnCheckedChangeListener(null);
                        chatSettopSwitch.setChecked(true);
                        chatSettopSwitch.setOnCheckedChangeListener(CloudChatOptionsActivity.this);
                    }
                }
            }).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        }

    }
    
    private void registReceiver()
    {
        mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                LogUtil.i(TAG, "onReceive->receive broadcast, action = %s", intent.getAction());
                // After onDestroy, mContext is null, so a broadcast that arrives late is dropped.
                if (mContext == null)
                {
                    LogUtil.w(TAG, "onReceive -> DisGrpChatOptionsActivity has been destroyed");
                    return;
                }
                if ("com.sellelor.uc.action.groupUpdate".equals(intent.getAction()))
                {
                    final Message msg = (Message)intent.getSerializableExtra("extra_message");
                    if (msg == null)
                    {
                        LogUtil.e(TAG, "onReceive->msg is null", msg);
                        return;
                    }
                    // A name update changes both the cached discussion and the label. An avatar
                    // update goes through refreshGroupAvatar, which ignores empty URLs and a
                    // discussion that has not loaded yet.
                    if (msg.protocolid == GroupMessageId.DisNameUpdate.getValue())
                    {
                        GroupNameUpdateContent updCon = (GroupNameUpdateContent)msg.content;
                        if (updCon == null)
                            return;
                        // The label is updated even if discussion has not loaded yet.
                        // configurePageWidget overwrites it once the loaded data arrives.
                        if (discussion != null)
                            discussion.name = updCon.group_name;
                        grpName0TV.setText(updCon.group_name);
                    }
                    // 头像更新
                    else if (msg.protocolid == GroupMessageId.DisAvatarUpdate.getValue())
                    {
                        GroupAvatarUpdateContent updCon = (GroupAvatarUpdateContent)msg.content;
                        refreshGroupAvatar(updCon.avatar);
                    }
                }
            }
        };
        // The action ends with this discussion's id, so only updates for this group reach the
        // receiver. For example, id 42 gives ".../group/update/42".
        String action = "gnet://com.sellelor.uc/group/update/" + discussionID;
        BroadcastUtil.registerGroupUpdReceiver(mContext, mReceiver,action);
    }


    /**
     * 刷新群头像
     * 
     * @param avatarUrl 头像地址
     */
    public void refreshGroupAvatar(String avatarUrl)
    {
        if (TextUtils.isEmpty(avatarUrl))
        {
            LogUtil.i(TAG, "refreshGroupAvatar->invalid param of avatarUrl null");
            return;
        }

        if (discussion == null)
        {
            LogUtil.i(TAG, "refreshGroupAvatar->invalid discussion null");
            return;
        }

        // 更新本地头像信息
        discussion.avatarUrl = avatarUrl;
        // Updating the cached avatarUrl first means a later configurePageWidget, run in onStart,
        // keeps the new avatar instead of going back to the loaded one.
        AvatarUtil.setCloudGroupAvatar(avatarIV, avatarUrl);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        LogUtil.i(TAG, "onStart");
        // Runs on every return to the foreground to reapply the cached discussion. If loading has
        // not finished, it only logs and returns.
        configurePageWidget();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.search_cloud_chat_rl://搜索云库聊天信息
                // Ids of 0 or below, including the default 0 for a missing extra, skip the search.
                // The value 3 is passed to SearchFromSpecifiedMsg unchanged.
                if(discussionID>0)
                {
                    SearchFromSpecifiedMsg searchFromSpecifiedMsg = new SearchFromSpecifiedMsg(discussionID,3);
                    IntentUtil.showSearchUI(CloudChatOptionsActivity.this,searchFromSpecifiedMsg);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // setResult is called only when discussion has loaded. Otherwise the caller receives the
        // activity's default result with no extras. "extra_end_or_quit" is the inverse of
        // joinState.
        Intent intent = new Intent();
        intent.putExtra("extra_group_id", discussionID);
        if (discussion != null)
        {
            intent.putExtra("extra_group_name", discussion.name);
            intent.putExtra("extra_is_top", chatSettopSwitch.isChecked());
            intent.putExtra("extra_end_or_quit", !discussion.joinState);
            setResult(RESULT_OK, intent);
        }

        super.onBackPressed();
        // The exit animation is set after super.onBackPressed has started finishing the activity.
        this.overridePendingTransition(0, R.anim.push_bottom_out);
    }

    /**
     * 检测数据是否合法，如果不合法，提示用户此群已结束或用户已退出该群
     * 
     * @return 群已结束或已退出时返回true
     */
    public boolean checkDiscussionQuit()
    {
        boolean checkResult = false;
        // The ended check comes first, so a discussion that has both ended and been left shows
        // only the "ended" alert. Each call that returns true also shows a dialog, and the method
        // can run once per touch-down.
        if (AppFactory.getDiscussionDAO().isDiscussionStateEnded(discussionID))
        {
            checkResult = true;
            PromptUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title), getString(R.string.chat_yunku_already_end), mContext);
        }
        else if (!DiscussionMgr.getInstance().isDiscussionJoined(discussionID))
        {
            checkResult = true;
            PromptUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title), getString(R.string.chat_yunku_quit_msg), mContext);
        }
        return checkResult;
    }

    /**
     * 刷新页面中控件
     */
    private void configurePageWidget()
    {
        if (null == discussion)
        {
            LogUtil.w(TAG, "it maybe loading data in background or load failed");
            return;
        }
        
        // setChecked on notdisturbSwitch fires its listener only when the state actually changes.
        // applyNotDisturbProgress keeps msgNotDisturb in step with successful toggles, so on a
        // later onStart the switch usually already matches.
        AvatarUtil.setCloudGroupAvatar(avatarIV, discussion.avatarUrl);

        grpName0TV.setText(discussion.name);
        notdisturbSwitch.setChecked(discussion.msgNotDisturb == 1);
    }

    @Override
    protected void onDestroy()
    {
        LogUtil.i(TAG, "onDestroy");
        // The receiver is unregistered before mContext is cleared; a null mContext then tells
        // pending callbacks that the activity is gone.
        BroadcastUtil.unregisterReceiver(mReceiver);
        mContext = null;
        super.onDestroy();
    }

    /**
     * 异步设置群免打扰任务
     * 
     */
    public class GroupSetNotDisturbTask extends AsyncTask<Void, ReturnMessage, Integer>
    {
        /**
         * Hides the activity's TAG, so log lines inside this task use the task's own tag.
         */
        private static final String TAG = "GroupSetNotDisturbTask";

        private Context context;

        private int group_id;

        /**
         * Compared only with TURN_ON_TASK; every other value means off.
         */
        private int TASK_TYPE = 0;

        /**
         * 构造方法，创建异步任务类
         * 
         * @param context 上下文环境
         * @param type 打开or关闭
         * @param groupid 群组ID
         */
        public GroupSetNotDisturbTask(Context context, int type, int groupid)
        {
            this.context = context;
            this.TASK_TYPE = type;
            this.group_id = groupid;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            return setNotDisturb(params);
        }

        @Override
        protected void onProgressUpdate(ReturnMessage... result)
        {
            applyNotDisturbProgress(result);
        };

        @Override
        protected void onPostExecute(Integer result)
        {
            finishNotDisturb(result);
        };

        /**
         * Updates the local DAO first and retries once. If both tries fail, it returns -1 and
         * publishes nothing, so the cached flag and broadcasts stay unchanged and the server is
         * not called. On success it publishes, letting the UI update before the server request
         * through DiscussionMgr.
         */
        protected Integer setNotDisturb(Void... params)
        {
            LogUtil.d(TAG, "doInBackground->groupid = %d", group_id);
            // 先更新本地免打扰设置
            ReturnMessage ret = AppFactory.getDiscussionDAO().updateDiscussionNotDisturb(group_id, (TASK_TYPE == TURN_ON_TASK ? 1 : 0));
            //重试一次
            if (!ret.isSuccessFul())
            {
                ret = AppFactory.getDiscussionDAO().updateDiscussionNotDisturb(group_id, (TASK_TYPE == TURN_ON_TASK ? 1 : 0));
                // 本地操作失败
                if (!ret.isSuccessFul())
                {
                    LogUtil.w(TAG, "doInBackground -> update local group[%d] not disturb failed", group_id);
                    return -1;
                }
            }

            // 本地操作成功
            LogUtil.i(TAG, "doInBackground -> update local group[%d] not disturb success , start commit to server", group_id);
            publishProgress(ret);

            DiscussionMgr.getInstance().groupSetNotDisturb(group_id, (TASK_TYPE == TURN_ON_TASK ? 1 : 0));
            // The returned code comes from the local update, not from the server call above.
            return ret != null ? ret.errorCode : 171;
        }

        protected void applyNotDisturbProgress(ReturnMessage... result)
        {
            // Guards against an empty progress call before result[0] is read.
            if (result == null || result.length == 0)
            {
                return;
            }
            LogUtil.d(TAG, "onProgressUpdate->resultCode = %d", result[0].errorCode);
            if (mContext == null)
            {
                LogUtil.w(TAG, "onProgressUpdate->activity has been destroyed");
                return;
            }

            // 失败
            if (result[0].errorCode != 0)
            {
                LogUtil.w(TAG, "onProgressUpdate -> update group[%d] not disturb failed", group_id);
            }
            else// 成功
            {
                LogUtil.i(TAG, "onProgressUpdate -> update group[%d] not disturb success", group_id);
                // 发送群免打扰广播
                if (TASK_TYPE == TURN_ON_TASK)
                {
                    discussion.msgNotDisturb = 1;
                    BroadcastUtil.sendGroupChatNoDisturbBroadcast(true, discussionID);
                }
                else
                {
                    discussion.msgNotDisturb = 0;
                    BroadcastUtil.sendGroupChatNoDisturbBroadcast(false, discussionID);
                }
            }
        }

        protected void finishNotDisturb(Integer result)
        {
            // The result code is not acted on here, so the switch keeps the user's choice whatever
            // the outcome.
            super.onPostExecute(result);
        }
    }

    /**
     * 异步加载讨论组数据
     * 
     */
    class DataLoadTask extends AsyncTask<Void, ReturnMessage, Integer>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            return loadDiscussion(params);
        }

        @Override
        protected void onProgressUpdate(ReturnMessage... values)
        {
            showDiscussion(values);
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            finishLoad(result);
        }

        /**
         * Publishes only on success, so showDiscussion always receives a successful message. The
         * error code reaches finishLoad either way.
         */
        protected Integer loadDiscussion(Void... params)
        {
            ReturnMessage ret;
            int resultCode;
            // 获取讨论组信息
            LogUtil.d(TAG, "dataLoad->get discussion info ...");
            ret = DiscussionMgr.getInstance().getDiscussionGroup(discussionID);

            if (ret.isSuccessFul())
            {
                publishProgress(ret);
            }
            resultCode = ret.errorCode;
            return resultCode;
        }

        protected void showDiscussion(ReturnMessage... values)
        {
            super.onProgressUpdate(values);
            // Only a body that is a Discussion is used; any other body leaves the widgets
            // unchanged.
            Object obj = values[0].body;
            LogUtil.d(TAG, "onProgressUpdate->obj: %s", obj);
            if (mContext == null)
            {
                LogUtil.w(TAG, "onProgressUpdate->activity has been destroyed");
                return;
            }

            // ----------------进行界面显示----------------------//
            if (obj instanceof Discussion)
            {
                discussion = (Discussion)obj;
                configurePageWidget();
            }
        }

        protected void finishLoad(Integer result)
        {
            // After destruction the switches are left without listeners and are not enabled.
            if (mContext == null)
            {
                LogUtil.w(TAG, "onPostExecute->activity has been destroyed");
                return;
            }
            // Even after an error the listeners are attached and the set-top switch enabled below.
            // The not-disturb switch is enabled only when discussion has loaded. The touch check
            // then relies on the DAO and DiscussionMgr state rather than on discussion.
            if (result != 0)
            {
                LogUtil.e(TAG, "DataLoadTask->error resultcode = %d", result);
                // The error is reported, but execution continues so the page stays usable.
                ErrorHandler.handleErrorCode(mContext, result, null);
            }
            // 数据加载结束后，为控件加上相应的监听事件
            setClickListener4NotDisturb();
            setClickListener4ChatSettop();
            if (discussion != null)
            {
                notdisturbSwitch.setClickable(true);
                notdisturbSwitch.setEnabled(true);
            }
            chatSettopSwitch.setClickable(true);
            chatSettopSwitch.setEnabled(true);
            super.onPostExecute(result);
        }
    }

    @Override
    public void headerScroll()
    {
        // Only logs; scrolling past either end triggers no other action.
        LogUtil.i(TAG, "header scroll");
        
    }

    @Override
    public void footerScroll()
    {
        LogUtil.i(TAG, "footer scroll");
        
    }
    @Override
    protected void onActivityPostCreate(Activity activity)
    {
        // Applies this screen's dark blue status bar once the activity has been created.
        ViewUtil.setStatusBarBg(activity, R.color.base_bg_dark_blue);
    }
}
