/*
 * Runs the PTZ control screen: a PTZFragment in the content frame, and a left drawer that holds
 * the layout/attendee panel with the meeting management panel pushed above it. initData finds or
 * creates the fragment and gives a PTZPresenter this activity as its IMain; later calls go back to
 * the fragment through ptzBase. A disconnect reported by onNewIntent is kept until the next
 * onResume, which reconnects or unbinds, and onPause clears it. Audio setup follows the fragment's
 * allowed mode: VoIP shows a wait animation at once, while PSTN first gets a number from
 * DialingActivity. EventBus events open the drawer and push or pop its panels.
 */
package com.sellelor.sdk.control.ptz;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.sellelor.sdk.control.LoginInfoData;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.core.base.BaseActivity;
import com.sellelor.sdk.control.core.base.BaseFragment;
import com.sellelor.sdk.control.core.base.IPresenter;
import com.sellelor.sdk.control.main.IMain;
import com.sellelor.sdk.control.main.audio.AudioChooseActionListener;
import com.sellelor.sdk.control.main.audio.AudioChooseFragment;
import com.sellelor.sdk.control.main.audio.AudioChoosePresenter;
import com.sellelor.sdk.control.main.audio.PstnAnimFragment;
import com.sellelor.sdk.control.main.audio.VoipAnimFragment;
import com.sellelor.sdk.control.main.audio.dialing.DialingActivity;
import com.sellelor.sdk.control.ptz.layoutAttendee.LayoutAdjustAttendeeManageFragment;
import com.sellelor.sdk.control.ptz.layoutAttendee.LayoutAdjustAttendeeManagePresenter;
import com.sellelor.sdk.control.ptz.mettingmanage.MeetingManageFragment;
import com.sellelor.sdk.control.ptz.mettingmanage.MeetingManagePresenter;
import com.sellelor.sdk.control.util.ActivityUtils;
import com.sellelor.sdk.control.util.DensityUtil;
import com.sellelor.sdk.control.util.SDKCoreEvents;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang.StringUtils;

public class PTZActivity extends BaseActivity implements DrawerLayout.DrawerListener,
        IMain, AudioChooseActionListener
{
    private static final String TAG = PTZActivity.class.getSimpleName();
    /**
     * 启动Activity时Intent携带任务ID号的key
     */
    public static final String EXTRA_TASK_ID = "TASK_ID";
    /**
     * 视频与音频选择状态Fragment，选择由视频码控前音频接入方式
     */
    private AudioChooseFragment audioChooseFragment;
    public static final int AUDIO_TYPE_VOIP = 0; // 网络语音
    public static final int AUDIO_TYPE_PSTN = 1; // 电话语音
    public static final int AUDIO_TYPE_NONE = -1; // 无语音
    /**
     * Written only by setAudioType, which posts the old and new values before overwriting;
     * closeAudioAnim(true) resets it to AUDIO_TYPE_NONE.
     */
    private int audioType = AUDIO_TYPE_NONE; // 默认设置无语音

    private PTZContract.Presenter ptzPresenter;

    /**
     * 滑动手势检测器
     */
    private GestureDetector gestureDetector;
    /**
     * Null until initData runs, which onAttachFragment uses to tell restored drawer panels from
     * fresh ones; showAudioChoose and the dialing result call it without a null check, so they
     * must run after initData.
     */
    private PTZFragment ptzBase;
    /**
     * Set by the ShowAudioWait event and cleared by disConnectBox and closeAudioAnim; while it is
     * set, onResume removes any visible wait animation.
     */
    private boolean isShowAudioWait = false;

    /**
     * Matched in onActivityResult to pick out the DialingActivity result.
     */
    private static final int REQUEST_CODE_DIALING = 1;
    /**
     * Both animation fragments are added over the PTZ fragment in content_frame; the references
     * are kept so they can be checked and removed later.
     */
    private VoipAnimFragment mVoipAnimFragment;
    private PstnAnimFragment mPstnAnimFragment;
    private long mErrorCode;
    /**
     * Both fields are one-shot: onNewIntent sets them, the next onResume reads them, and onPause
     * resets them.
     */
    private boolean mIsDisconnected;

    @Override
    protected int getPageMode()
    {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // requestWindowFeature must come before any content is set, so the window setup runs
        // before super.onCreate and before the layout is inflated in getViews.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕不休眠
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        // 如果该活动没有注册，则注册
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }

        // Only the first resume after launch sees this as true, because onPause clears it; while
        // true, onResume leaves the panels' visibility alone.
        mIsFirstLogin = getIntent().getBooleanExtra("isFirstLogin", false);
    }

    @Override
    protected void initViews()
    {
        
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        CLogCatAdapter.i(TAG, "onNewIntent");

        // The extra's presence alone marks the disconnect; its value is passed to connectBox on
        // the next resume.
        if (intent.hasExtra("ERROR_CODE"))
        {
            mIsDisconnected = true;
            mErrorCode = intent.getLongExtra("ERROR_CODE", 0);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // If the fragment is not yet there, bindFromBox stays false and the reconnect branch runs.
        boolean bindFromBox = false;
        if (ptzBase != null)
            bindFromBox = ptzBase.isBindFromBox();
        CLogCatAdapter.i(TAG, "onResume mIsDisconnected=" + mIsDisconnected + ",isFirstLogin=" + mIsFirstLogin + ",mErrorCode=" + mErrorCode + ",isBindFromBox=" + bindFromBox);

        // Example: no disconnect reported and the fragment still bound gives false, so the else
        // branch just restores visibility; either a reported disconnect or a lost binding clears
        // the chooser and drawer first.
        if (mIsDisconnected || (!bindFromBox))
        {
            // 防止停留再选择音频画面出现
            hideAudioChoose();

            // 防止侧滑菜单划出状态
            closeDrawer();

            CLogCatAdapter.i(TAG, "getConnectedBoxID=" + LoginInfoData.getInstance().getConnectedBoxID());
            // TextUtils.isEmpty treats null as empty, so a missing box ID unbinds and shows the
            // error dialog; otherwise the box is reconnected with mErrorCode, which is 0 when no
            // error was reported.
            if (!TextUtils.isEmpty(LoginInfoData.getInstance().getConnectedBoxID()))
            {
                if (ptzBase != null)
                    ptzBase.connectBox(mErrorCode);
            }
            else
            {
                if (ptzBase != null)
                    ptzBase.unBindFromBox();

                showSystemErrorDialog();
            }
        }
        else
        {
            if (null != ptzBase && (!mIsFirstLogin))
            {
                ptzBase.setVisible(true);
            }

            // The layout panel is only made visible when the drawer is actually open.
            if (null != mLayoutAttendeeFragment && isShowDrawer() && (!mIsFirstLogin))
            {
                mLayoutAttendeeFragment.setVisible(true);
            }
        }

        // Clears a wait animation left up after returning from elsewhere, but only if
        // ShowAudioWait was received.
        if (isShowAudioWait && isShowSelectAudioWait())
        {
            CLogCatAdapter.i(TAG, "setVisible hiddenSelectAudioWait");
            hiddenSelectAudioWait();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Resetting here means a later resume without a new intent takes the reconnect branch only
        // if the fragment lost its binding.
        mIsDisconnected = false;
        mIsFirstLogin = false;
        mErrorCode = 0;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        hideAudioChoose();
        // Cancels a pending tip refresh so it cannot run after the activity is destroyed.
        QSRemoteControllerSDK.getHandler().removeCallbacks(hideVoiceTipsTask);

        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void getViews()
    {
        setContentView(R.layout.gsdk_control_activity_ptz);

        gestureDetector = new GestureDetector(this, new MainGestureDetectListener());
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mLeftFrame = findViewById(R.id.left_frame);

        mDrawerLayout.setDrawerShadow(R.color.gsdk_control_gray_half_transparenttransparent, GravityCompat.START);
        // The right drawer stays locked closed for good; only the left drawer's lock is changed
        // later, by lockDrawerLayout.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mLeftFrame.getLayoutParams();
        // The drawer is 85% of screen width, truncated to whole pixels; for a 1080 px screen that
        // is 918 px.
        params.width = (int) (DensityUtil.instance(QSRemoteControllerSDK.getContext()).getScreenWidth() * 0.85);
        mLeftFrame.setLayoutParams(params);
    }

    @Override
    public void setListeners()
    {
        mDrawerLayout.addDrawerListener(this);
    }

    @Override
    protected void initData()
    {
        // 从Fragment管理器中查找来重建过去的Fragment
        ptzBase = (PTZFragment) getFragmentManager().findFragmentById(R.id.content_frame);

        // 没有尝试从存储中重建，直接生成该控制器Fragment
        if (null == ptzBase)
        {
            ptzBase = PTZFragment.newInstance();
        }

        // Must follow the null check above, so switchFragment is never handed a null fragment.
        openPZTFragment();

        // 创建视控界面控制器Presenter
        new PTZPresenter(ptzBase).setIMain(this);

        // The drawer starts locked closed; in this class it opens only through OpenMenuEvent,
        // onDrawerOpened unlocks it and onDrawerClosed locks it again.
        lockDrawerLayout(true);
    }

    @Override
    public void onAttachFragment(Fragment fragment)
    {
        super.onAttachFragment(fragment);
        // Panels restored after recreation are attached in super.onCreate, before initData sets
        // ptzBase, and get a new presenter like fresh ones; fresh panels get theirs where created.
        if (null == ptzBase && fragment instanceof LayoutAdjustAttendeeManageFragment)
        {
            mLayoutAttendeeFragment = (LayoutAdjustAttendeeManageFragment) fragment;
            mLayoutAdjustAttendeeManagePresenter = new LayoutAdjustAttendeeManagePresenter(mLayoutAttendeeFragment);
        }
        else if (null == ptzBase && fragment instanceof MeetingManageFragment)
        {
            new MeetingManagePresenter((MeetingManageFragment) fragment);
        }
    }

    @Override
    protected IPresenter getPresenter()
    {
        return null;
    }

    @Override
    protected View getReConnectView()
    {
        return null;
    }

    @Override
    public void showAudioChoose()
    {
        CLogCatAdapter.d(TAG, "getAllowUserVideo=" + ptzBase.getAllowUserVideo());
        // The fragment's mode picks the path: -1 does nothing, 0 shows the chooser, 1 goes
        // straight to PSTN, 2 or 3 straight to VoIP, and any other value does nothing.
        if (ptzBase.getAllowUserVideo() == -1L)
        {
            return;
        }

        if (ptzBase.getAllowUserVideo() == 0L)
        {
            // hideAudioChoose nulls the field when it removes the chooser, so a new one is created
            // after that; a chooser that exists but is hidden is only shown again.
            if (audioChooseFragment == null)
            {
                audioChooseFragment = AudioChooseFragment.newInstance();
                audioChooseFragment.setActionListener(this);
                ActivityUtils.addFragmentToActivity(getFragmentManager(), audioChooseFragment, R.id.audio_choose_frame);
            }
            else
            {
                getFragmentManager().beginTransaction().show(audioChooseFragment).commitAllowingStateLoss();
            }
            // A fresh AudioChoosePresenter is made for the chooser every time it is shown.
            new AudioChoosePresenter(audioChooseFragment).setListener(this);
        }
        else if (ptzBase.getAllowUserVideo() == 1L)
        {
            onPstnClicked();
        }
        else if (ptzBase.getAllowUserVideo() == 2L || ptzBase.getAllowUserVideo() == 3L)
        {
            onVoipClicked();
        }
    }

    public boolean isShowAudioChoose()
    {
        return (null != audioChooseFragment && audioChooseFragment.isVisible());
    }

    public void showAudioAnim(int audioType)
    {
        // VoIP shows its animation at once; PSTN launches the dialer and only adds its animation
        // once a number comes back in onActivityResult.
        if (audioType == AUDIO_TYPE_VOIP)
        {
            mVoipAnimFragment = new VoipAnimFragment();
            ActivityUtils.addFragmentToActivity(getFragmentManager(), mVoipAnimFragment, R.id.content_frame);
        }
        else if (audioType == AUDIO_TYPE_PSTN)
        {
            Intent intent = new Intent(PTZActivity.this, DialingActivity.class);
            // FLAG_ACTIVITY_NO_USER_ACTION stops this activity from getting onUserLeaveHint when
            // the dialer starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivityForResult(intent, REQUEST_CODE_DIALING);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        CLogCatAdapter.i(TAG, "onActivityResult resultCode:" + requestCode + ",resultCode:" + resultCode);
        if (requestCode == REQUEST_CODE_DIALING && resultCode == Activity.RESULT_OK)
        {
            // Only an OK result with action "dialing" and a non-blank phone adds the PSTN
            // animation and switches audio; any other OK result changes nothing.
            if (data.hasExtra("action") && StringUtils.equals(data.getStringExtra("action"), "dialing"))
            {
                if (data.hasExtra("phone"))
                {
                    String mobile = data.getStringExtra("phone");
                    if (StringUtils.isNotBlank(mobile))
                    {
                        mPstnAnimFragment = new PstnAnimFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("mobile", mobile);
                        mPstnAnimFragment.setArguments(bundle);
                        ActivityUtils.addFragmentToActivity(getFragmentManager(), mPstnAnimFragment, R.id.content_frame);
                        // 1L is the same value as AUDIO_TYPE_PSTN; the dialed number goes with it.
                        ptzBase.switchAudio(1L, mobile);
                    }
                }
            }
        }
        else if (requestCode == REQUEST_CODE_DIALING && resultCode == Activity.RESULT_CANCELED)
        {
            // On cancel, the no-voice tip is refreshed only when the PTZ fragment is on screen.
            if (ptzBase != null && ptzBase.isVisible())
            {
                ptzBase.updateNoChoseVoiceTips();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void disConnectBox()
    {
        // Resets all audio and drawer UI, so the screen shows no chooser, animation or open drawer
        // once the box is gone.
        hiddenSelectAudioWait();
        closeDrawer();
        hideAudioChoose();
        isShowAudioWait = false;
    }

    public void hiddenSelectAudioWait()
    {
        // Only visible animations are removed; the references stay set afterwards, so the checks
        // below also test isVisible.
        if (null != mVoipAnimFragment && mVoipAnimFragment.isVisible())
        {
            ActivityUtils.removeFragmentFromActivity(getFragmentManager(), mVoipAnimFragment);
            CLogCatAdapter.i(TAG, "VoipFragment remove");
        }

        if (null != mPstnAnimFragment && mPstnAnimFragment.isVisible())
        {
            ActivityUtils.removeFragmentFromActivity(getFragmentManager(), mPstnAnimFragment);
            CLogCatAdapter.i(TAG, "PstnFragment remove");
        }
    }

    public boolean isShowSelectAudioWait()
    {
        if (null != mVoipAnimFragment && mVoipAnimFragment.isVisible())
        {
            return true;
        }

        if (null != mPstnAnimFragment && mPstnAnimFragment.isVisible())
        {
            return true;
        }

        return false;
    }

    @Override
    public void hideInviteView()
    {
        
    }

    public void closeDrawer()
    {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
        {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    public void openDisConnectAlert(long type)
    {
        // UI is cleared first; then the fragment gets the disconnect type.
        disConnectBox();

        if (null != ptzBase)
        {
            ptzBase.disconnected(type);
        }
    }

    public void lockDrawerLayout(boolean locked)
    {
        if (locked)
        {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
        }
        else
        {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
        }
    }

    public void closeAudioAnim(boolean isClose)
    {
        hiddenSelectAudioWait();
        // With isClose true the type goes back to none, which posts the switch event and shows the
        // choose-voice tip; with false, audioType is kept.
        if (isClose)
            setAudioType(-1);

        isShowAudioWait = false;
    }

    @Override
    public void setAudioType(int audioType)
    {
        // Posted before the field changes so the event holds both values; for example, choosing
        // VoIP from none posts (-1, 0). Setting the same value again still posts.
        EventBus.getDefault().post(new SDKCoreEvents.SwitchAudioEvent(this.audioType, audioType));
        this.audioType = audioType;
        // Any type other than none starts that type's animation or the dialer; only a reset to
        // none shows the choose-voice tip.
        if (this.audioType != AUDIO_TYPE_NONE)
        {
            showAudioAnim(audioType);
        }
        else
        {
            if (ptzBase != null)
                ptzBase.showHideChooseVoiceTips(true);
        }
    }

    public int getAudioType()
    {
        return audioType;
    }

    @Override
    public void showInviteView()
    {
        
    }

    @Override
    public void showConferList()
    {
        
    }

    @Override
    public void hideConferList()
    {
        
    }

    @Override
    public void onAddressBook()
    {
        
    }

    @Override
    public void onMultCall()
    {
        
    }

    @Override
    public void hideAudioChoose()
    {
        // Only a visible chooser is removed; a hidden one keeps its reference.
        // commitAllowingStateLoss lets this run from onResume and onDestroy without failing after
        // state has been saved.
        if (audioChooseFragment != null && audioChooseFragment.isVisible())
        {
            getFragmentManager().beginTransaction().remove(audioChooseFragment).commitAllowingStateLoss();
            audioChooseFragment = null;
        }
    }

    public void openPZTFragment()
    {
        switchFragment(ptzBase, R.id.content_frame);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // While the drawer is open, back goes to the panel on top of the left frame; otherwise the
        // PTZ fragment asks before exiting.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // 处理返回键逻辑
            if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
            {
                BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.left_frame);
                if (fragment != null)
                {
                    // 回退主面板
                    if (fragment instanceof MeetingManageFragment)
                    {
                        // The meeting panel handles back itself.
                        fragment.backKeyClick();
                    }
                    // 押布局主面板
                    else if (fragment instanceof LayoutAdjustAttendeeManageFragment)
                    {
                        LayoutAdjustAttendeeManageFragment layoutManageFragment = (LayoutAdjustAttendeeManageFragment) fragment;
                        CLogCatAdapter.i(TAG, String.valueOf(layoutManageFragment.isCanClose()));
                        // The layout panel closes the drawer only when it reports that it can
                        // close; otherwise back does nothing.
                        if (layoutManageFragment != null && layoutManageFragment.isCanClose())
                        {
                            mDrawerLayout.closeDrawer(Gravity.LEFT);
                        }
                    }
                    else
                    {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                    }
                }
            }
            else
            {
                Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
                if (fragment instanceof PTZFragment)
                {
                    ((PTZFragment) fragment).exit_prompt();
                }
            }

            // 返回键事件始终在此消费
            return true;
        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 打开押布局界面.
     */
    private void openLayoutAdjustManage()
    {
        // An existing left-frame fragment is reused as is; mLayoutAttendeeFragment is set on first
        // creation, or in onAttachFragment for a layout panel restored after recreation.
        BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.left_frame);

        // Whatever fragment is in the left frame is shown again, which may be the meeting panel if
        // it was on top when the drawer closed.
        if (fragment != null)
        {
            ActivityUtils.showFragment(getFragmentManager(), fragment);
        }
        else
        {
            // The presenter is made right after the panel is added, the same pairing
            // onAttachFragment does for restored panels.
            mLayoutAttendeeFragment = LayoutAdjustAttendeeManageFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getFragmentManager(), mLayoutAttendeeFragment, R.id.left_frame);
            mLayoutAdjustAttendeeManagePresenter = new LayoutAdjustAttendeeManagePresenter(mLayoutAttendeeFragment);
        }
    }

    /**
     * 本地消息事件处理
     *
     * @param event
     */
    public void onEventMainThread(SDKCoreEvents.ShowAudioWait event)
    {
        isShowAudioWait = true;
    }

    public void onEventMainThread(SDKCoreEvents.GotoAttendeeManage event)
    {
        // Back from the meeting management panel to the layout panel below it.
        getFragmentManager().popBackStack();
    }

    /**
     * 打开会议管理界面，压在押布局界面之上
     */
    public void onEventMainThread(SDKCoreEvents.GotoMeetingManage event)
    {
        // The meeting panel is added on top of the layout panel in the same frame, with its own
        // presenter that is not kept in a field.
        MeetingManageFragment fragment = MeetingManageFragment.newInstance();
        new MeetingManagePresenter(fragment);
        ActivityUtils.addFragmentToActivity(getFragmentManager(), fragment, R.id.left_frame);
    }

    /**
     * 本地消息事件处理
     *
     * @param event
     */
    public void onEventMainThread(SDKCoreEvents.CloseDrawer event)
    {
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * 菜单事件处理，打开押布局侧滑菜单
     *
     * @param event 事件
     */
    public void onEventMainThread(SDKCoreEvents.OpenMenuEvent event)
    {
        // Only menu ID 17 opens the layout panel; any other ID is ignored.
        if (event.getMenuID() == 17)
        {
            openLayoutAdjustManage();
            // The panel is shown or added before the drawer opens, so the drawer never opens
            // empty.
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    @Override
    public void onVoipClicked()
    {
        // The type is set first, so the animation starts before the chooser is removed.
        setAudioType(AUDIO_TYPE_VOIP);
        hideAudioChoose();
    }

    @Override
    public void onPstnClicked()
    {
        setAudioType(AUDIO_TYPE_PSTN);
        hideAudioChoose();
    }

    @Override
    public void onMaskViewClicked()
    {
        // Tapping the mask dismisses the chooser without picking a type; the choose-voice tip
        // comes back 500 ms later through the SDK handler.
        hideAudioChoose();
        QSRemoteControllerSDK.getHandler().postDelayed(hideVoiceTipsTask, 500);
    }

    /**
     * 延时刷新选择语音提示任务
     */
    final Runnable hideVoiceTipsTask = new Runnable()
    {
        public void run()
        {
            if (ptzBase != null)
            {
                // The same null check as elsewhere, since the task runs later.
                ptzBase.showHideChooseVoiceTips(true);
            }
        }
    };

    /**
     * Set when the panel is first created in openLayoutAdjustManage or restored in
     * onAttachFragment; onResume uses it to make the panel visible again.
     */
    private LayoutAdjustAttendeeManageFragment mLayoutAttendeeFragment;

    private LayoutAdjustAttendeeManagePresenter mLayoutAdjustAttendeeManagePresenter;

    private View mLeftFrame;
    private DrawerLayout mDrawerLayout;

    /**
     * Read from the launch intent in onCreate and cleared in onPause.
     */
    private boolean mIsFirstLogin;

    public boolean isShowDrawer()
    {
        return mDrawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    /**
     * 侧滑菜单打开监听器，本地同步侧滑菜单状态
     * 
     * @param drawerView 侧滑菜单
     */
    @Override
    public void onDrawerOpened(View drawerView)
    {
        // Unlocked while open so the user can swipe the drawer closed.
        lockDrawerLayout(false);
    }

    /**
     * 侧滑菜单合上监听器，本地同步侧滑菜单状态
     * 
     * @param drawerView 侧滑菜单
     */
    @Override
    public void onDrawerClosed(View drawerView)
    {
        // Locking again keeps the drawer from being swiped open. The layout panel applies its
        // layout with switchLayout before the top left fragment is hidden, so the next
        // openLayoutAdjustManage shows it again instead of adding a new one.
        lockDrawerLayout(true);
        if (null != ptzBase)
        {
            ptzBase.refreshSelfAudio();
        }

        BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.left_frame);
        if (null != fragment)
        {
            if (fragment instanceof LayoutAdjustAttendeeManageFragment)
            {
                ((LayoutAdjustAttendeeManageFragment) fragment).switchLayout();
            }

            ActivityUtils.hideFragment(getFragmentManager(), fragment);
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset)
    {
        
    }

    @Override
    public void onDrawerStateChanged(int newState)
    {
        
    }

    /**
     * 滑动手势检测器.
     */
    private class MainGestureDetectListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            CLogCatAdapter.i(TAG, "e1.getX() - e2.getX()=" + (e1.getX() - e2.getX()));
            // 手指向左滑动超过100像素
            if (e1.getX() - e2.getX() > 100)
            {
                return true;
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            return true; // return true才会进入onFling
        }
    }
}
