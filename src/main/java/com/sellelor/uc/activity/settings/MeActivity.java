/*
 * Shows the signed-in user's own page: avatar, presence status, a new-version dot and entries to
 * settings, feedback and task screens. onCreate builds the views and hides the entries that the
 * login user's config does not allow. It also registers an upgrade broadcast receiver and a
 * user-status listener, and onDestroy removes both. Status comes from UserStatusManager's cache,
 * or from a subscription whose result arrives in onReceive. Each onResume reloads the user's
 * contact card on a background pool to refresh the avatar. Returning from UserStatusActivity with
 * a new status updates the view, the status cache and the no-disturb setting.
 */
package com.sellelor.uc.activity.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.contact.ContacterCardActivity;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.state.UserStatusManager;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.widget.CircleImageView;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.settings.SystemInit;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.PresenceType;

import java.util.List;

public class MeActivity extends BaseActivity implements View.OnClickListener, UserStatusManager.OnUserStatusChangeListener 
{
    private static final String TAG = "MeActivity";
    private TextView mTitle;

    private CircleImageView mAvatarIV;

    private ImageView mBackup;
    private RelativeLayout avatarLayout;
    private RelativeLayout settingLayout;
    private RelativeLayout tudouSettingLayout;
    private RelativeLayout confSettingLayout;
    private RelativeLayout statusLayout;
    private RelativeLayout achieveLayout;
    private RelativeLayout feedBackLayout;
    private ImageView ivNewVersion;
    private BroadcastReceiver receiver;
    private TextView statusTV;
    /**
     * Last known presence; it stays null until the cache or the subscription supplies it, and the
     * status row only opens its picker when it is non-null.
     */
    private PresenceType status;
    /**
     * The app user id read in initView; it filters status updates, loads the card and is passed to
     * the contact card screen.
     */
    private int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_me_info);
        initView();
        initListener();
        registerReceiver();
        UserStatusManager.getInstance().registerUserStatusChangedListener(this);
    }

    private void initView() 
    {
        mAvatarIV = (CircleImageView)findViewById(R.id.avatar_iv);
        mBackup = (ImageView)findViewById(R.id.common_back_btn);
        mTitle = (TextView)findViewById(R.id.common_title_tv);
        statusTV = (TextView)findViewById(R.id.setting_me_status);
        avatarLayout = (RelativeLayout)findViewById(R.id.avatar_layout);
        mAvatarIV.setOnClickListener(this);
        settingLayout = (RelativeLayout)findViewById(R.id.setting_layout);
        tudouSettingLayout = (RelativeLayout)findViewById(R.id.tudou_setting_layout);
        confSettingLayout = (RelativeLayout)findViewById(R.id.conf_setting_layout);
        achieveLayout = (RelativeLayout)findViewById(R.id.todo_achieve_layout);
        feedBackLayout = (RelativeLayout)findViewById(R.id.feedBack_layout);
        statusLayout = (RelativeLayout)findViewById(R.id.status_layout);
        // The status row and its divider line are hidden when the manager reports that status
        // should not be shown.
        if (!UserStatusManager.getInstance().isShow())
        {
            statusLayout.setVisibility(View.GONE);
            findViewById(R.id.line).setVisibility(View.GONE);
        }
        ivNewVersion = (ImageView)findViewById(R.id.new_version_prompt_iv);
        mBackup.setVisibility(View.VISIBLE);
        mTitle.setText(R.string.me);
        userId = MyApplication.getInstance().getAppUserId();
        // A cached status is shown at once; otherwise a subscription is requested and its answer
        // arrives through onReceive.
        PresenceType presenceType = UserStatusManager.getInstance().getCachedStatus(userId);
        // 没有缓存的状态时需要去订阅
        if (presenceType != null)
            setStatus(presenceType);
        else
            UserStatusManager.getInstance().subscribeUserStatus(new int[] { userId });
        UserInfo u = MyApplication.getInstance().getLoginUser();
        // A missing login user or config leaves every entry visible.
        if (u != null && u.config != null)
        {
            // Tudou permission controls both the achievement row and the tudou settings row.
            if (!u.config.canUseTudou())
            {
                achieveLayout.setVisibility(View.GONE);
                tudouSettingLayout.setVisibility(View.GONE);
            }
            if (!u.config.canUseCloudMeeting())
                confSettingLayout.setVisibility(View.GONE);
        }
        // Sets the dot's initial state; the upgrade receiver updates it later.
        showNewVersionDot();
    }

    private void initListener() 
    {
        mAvatarIV.setOnClickListener(this);
        mBackup.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        statusLayout.setOnClickListener(this);
        feedBackLayout.setOnClickListener(this);
        achieveLayout.setOnClickListener(this);
        tudouSettingLayout.setOnClickListener(this);
        confSettingLayout.setOnClickListener(this);
    }

    private void registerReceiver() 
    {
        receiver = new BroadcastReceiver() 
        {
            @Override
            public void onReceive(Context context, Intent intent) 
            {
                String action = intent.getAction();
                // The receiver re-checks needUpgrade instead of reading data from the broadcast.
                if ("com.sellelor.uc.action.upgrade".equals(action)) 
                {
                    showNewVersionDot();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.upgrade");
        // Registered through BroadcastUtil, so onDestroy unregisters it through the same helper.
        BroadcastUtil.registerReceiver(receiver, filter);
    }

    @Override
    public void onReceive(boolean paramBoolean, List<UserStatusManager.UserStatus> userList) 
    {
        // Only the first entry is examined, and it applies only if it is this user; updates for
        // other users are ignored.
        if (userList != null && !userList.isEmpty() && userList.get(0).userID == userId) 
        {
            setStatus(userList.get(0).status);
        }
    }

    @Override
    protected void onResume() 
    {
        super.onResume();
        // Runs on every resume so the avatar reflects edits made elsewhere; the empty Integer
        // array is passed because the task reads the userId field.
        new DataLoadTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Integer[0]);
    }

    /**
     * 设置联系人头像
     */
    private void showContacter(Contacter contacter) 
    {
        // The avatar is loaded from the card's avatarUrl.
        AvatarUtil.setContacterAvatar(mAvatarIV, null, contacter.avatarUrl);
    }

    private void setStatus(PresenceType presenceType) 
    {
        // Stored so that a tap on the status row can pass the current value to UserStatusActivity.
        this.status = presenceType;
        statusTV.setText(AvatarUtil.getStatusStr(this, presenceType));
        // 在text前面加图标
        Drawable drawable = getResources().getDrawable(UserStatusManager.getResourceId(status));
        statusTV.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * 展现新版本提示
     */
    private void showNewVersionDot() 
    {
        // The dot is visible exactly when needUpgrade returns true for Constants.vInfo.
        if (SystemInit.needUpgrade(Constants.vInfo, false)) 
        {
            ivNewVersion.setVisibility(View.VISIBLE);
        } 
        else 
        {
            ivNewVersion.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        // Both registrations from onCreate are removed here.
        BroadcastUtil.unregisterReceiver(receiver);
        UserStatusManager.getInstance().unRegisterUserStatusChangedListener(this);
    }

    @Override
    public void onClick(View v) 
    {
        int id = v.getId();
        // The avatar image and the avatar row both open the user's own contact card.
        if (id == R.id.avatar_layout || id == R.id.avatar_iv) 
        {
            Intent intent = new Intent(MeActivity.this, ContacterCardActivity.class);
            intent.putExtra("extra_contacter_id", userId);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            MeActivity.this.startActivity(intent);
        }
        else if (id == R.id.setting_layout) 
        {
            Intent intent = new Intent(MeActivity.this, SettingsActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.conf_setting_layout) 
        {
            Intent intent = new Intent(MeActivity.this, ConfSettingActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.tudou_setting_layout) 
        {
            TaskAPI.getInstance().showSettings(this);
        }
        else if (id == R.id.todo_achieve_layout) 
        {
            // The achievement screen gets its user id from the task SDK's CacheManager, not from
            // the userId field.
            TaskAPI.getInstance().showAchieve(this, CacheManager.instance().getUserId());
        }
        else if (id == R.id.feedBack_layout) 
        {
            Intent intent = new Intent(MeActivity.this, FeedBackActivity.class);
            MeActivity.this.startActivity(intent);
        }
        else if (id == R.id.status_layout)
        {
            // With a known status the picker opens under request code 1; without one, the
            // subscription is requested again.
            if (status != null)
            {
                Intent intent = new Intent(this, UserStatusActivity.class);
                intent.putExtra("extra_data", status);
                this.startActivityForResult(intent, 1);
            }
            else
                // 尝试重新订阅
                UserStatusManager.getInstance().subscribeUserStatus(new int[] { userId });
        }
        else if (id == R.id.common_back_btn) 
        {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Only a successful result for request code 1 is handled; the chosen status goes to the
        // view, the cache and no-disturb, in that order.
        if (requestCode == 1 && resultCode == RESULT_OK)
        {
            // update status
            PresenceType stt = (PresenceType)data.getSerializableExtra("status");
            setStatus(stt);
            UserStatusManager.getInstance().addCachedStatus(userId, stt);
            UserStatusManager.getInstance().setNoDisturb(stt);
        }
    }

    class DataLoadTask extends AsyncTask<Integer, Void, ReturnMessage> 
    {
        @Override
        protected void onPreExecute() 
        {
            super.onPreExecute();
        }

        @Override
        protected ReturnMessage doInBackground(Integer... params) 
        {
            return loadContacterCard(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage ret) 
        {
            handleCardResult(ret);
        }

        protected ReturnMessage loadContacterCard(Integer... userIds) 
        {
            // The userIds argument is not read; the outer activity's userId is loaded instead.
            return ContacterMgr.getInstance().getContacterCard(userId);
        }

        protected void handleCardResult(ReturnMessage ret) 
        {
            // A failed result leaves the avatar unchanged; a successful result with a null body
            // shows a failure prompt, and the activity finishes when that prompt is dismissed.
            if (ret.isSuccessFul()) 
            {
                Contacter contacter = (Contacter)ret.body;

                if (contacter != null) 
                {
                    showContacter(contacter);
                }
                else
                {
                    PromptUtil.showProgressResult(MeActivity.this, getString(R.string.common_get_contact_card_failure),
                            -1,

                            new DialogInterface.OnDismissListener() 
                            {
                                @Override
                                public void onDismiss(DialogInterface dialog) 
                                {
                                    finish();
                                }
                            });
                }
            }

            super.onPostExecute(ret);
        }
    }
}
