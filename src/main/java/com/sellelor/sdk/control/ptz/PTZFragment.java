/*
 * Drives a remote camera-control screen. Touch listeners on four direction buttons send a turn
 * command on press and a stop on release, and two zoom buttons step a shared zoom ratio between 1
 * and 10 on a repeating timer whose ticks pass through a Handler. Presenter callbacks keep the
 * audio switch button, the VoIP volume controls and the zoom label in step with conference, audio
 * and camera state. Until conference data is ready, a blocking dialog counts down 30 seconds; when
 * it ends or the data-ready callback arrives, the fragment shows a one-time big-conference tip,
 * asks the user to pick audio, or offers a retry dialog. EventBus carries audio-switch events in
 * and menu requests out, so the fragment registers in onCreate and unregisters in onDestroy.
 */
package com.sellelor.sdk.control.ptz;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CCameraCtrlCmdWrapper;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CPTZInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CUserLoginJSON;
import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.core.base.BaseFragment;
import com.sellelor.sdk.control.core.base.IPresenter;
import com.sellelor.sdk.control.scan.CaptureActivity;
import com.sellelor.sdk.control.util.CommonUtil;
import com.sellelor.sdk.control.util.DensityUtil;
import com.sellelor.sdk.control.util.LocaleUtils;
import com.sellelor.sdk.control.util.PromptUtil;
import com.sellelor.sdk.control.util.SDKCoreEvents;
import com.sellelor.sdk.control.util.StringUtils;
import com.sellelor.sdk.control.util.timer.ITimerProcessor;
import com.sellelor.sdk.control.util.timer.TimerHelper;
import com.sellelor.sdk.control.view.BubbleSeekBar.BubbleSeekBar;
import com.sellelor.sdk.control.view.IconButton;
import com.sellelor.sdk.control.view.ShowcaseView;
import com.sellelor.sdk.control.view.SimpleDialogFragment;
import com.sellelor.sdk.control.view.dialog.entity.DialogMenuItem;
import com.sellelor.sdk.control.view.dialog.listener.OnOperItemClickL;
import com.sellelor.sdk.control.view.dialog.widget.ActionSheetDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;

public class PTZFragment extends BaseFragment implements View.OnClickListener, PTZContract.View, ITimerProcessor, BubbleSeekBar.OnSeekBarListener
{

    public static final String EXTRA_TASK_ID = "TASK_ID";
    private static final String TAG = PTZFragment.class.getSimpleName();
    /**
     * Request codes that tell the two SimpleDialogFragments apart; DialogFragmentListener branches
     * on them to pick the follow-up action.
     */
    private static final int FIRST_ENTRY_BIG_MODE_REQUEST_CODE = 100;
    private static final int LOAD_FAILED_TRY_MODE_REQUEST_CODE = 101;
    /**
     * Non-null only while a zoom button is held: stopAdjustFoucsTimer nulls it, so each press
     * builds a fresh helper.
     */
    private TimerHelper timer = null;

    /**
     * 登录超时时间（登录超时时间30S）
     */
    private static final long MILLIS_IN_FUTURE = 30 * 1000L;

    /**
     * 登录数据失败等待回调的时间间隔（1S）
     */
    private static final long COUNT_DOWN_INTERVAL = 1000L;
    /**
     * Reference screen size that the layout numbers in adjustCloudLayout were measured against;
     * dividing the real screen size by these scales every control proportionally.
     */
    private static final float BASE_WIDTH = 749;
    private static final float BASE_HEIGHT = 1411;

    /**
     * Set when a SwitchAudioEvent closes local audio. While set, localUserInfoUpdate only
     * refreshes the audio switch once the user reports audio closed, and then clears the flag.
     */
    private boolean ishangUp;
    /**
     * Zoom direction of the current press, true for in and false for out; read on every timer tick
     * by processFoucsChange.
     */
    private boolean isZoomFoucs;

    private IconButton mSwitchVoice;

    private RelativeLayout mRatioLayout;
    private TextView txtRatio;
    private LinearLayout mSelfMuteArea;
    private ImageView mSelfMuteImg;

    private ImageButton mUpBtn;
    private ImageButton mRightBtn;
    private ImageButton mDownBtn;
    private ImageButton mLeftBtn;

    private ImageButton mMinusFocusBtn;
    private ImageButton mAddFocusBtn;
    private RelativeLayout mFocusWheelLayout;
    private LinearLayout mVoipSoundControlArea;
    private BubbleSeekBar mMicSeekBar;
    private ImageButton mMic;

    private AlertDialog mDialog;
    private TextView msgTV;
    private SimpleDialogFragment mReLoadFragment;

    private PTZContract.Presenter ptzPresenter;
    /**
     * Final and created in the constructor, so it exists before any timer tick can arrive.
     */
    private final foucsHandler mFoucsHandler;
    /**
     * Becomes true only when enterConference(long) reports result 0; conferenceDataReadyNotify
     * then shows a retry-success prompt. initData resets it to false.
     */
    private boolean mIsReceiveEnterCommand;

    /**
     * Holds the fragment weakly so queued ticks don't keep it alive; a message arriving after the
     * fragment is collected is dropped. It is built without a Looper argument, so messages run on
     * the looper of the thread that constructs the fragment.
     */
    private static class foucsHandler extends Handler
    {
        private final WeakReference<PTZFragment> mFragment;

        public foucsHandler(PTZFragment fragment)
        {
            mFragment = new WeakReference<PTZFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
            PTZFragment fragment = mFragment.get();
            if (fragment != null)
            {
                switch (msg.what)
                {
                    // focus adjust tick, sent from process()
                    case 100:
                        fragment.processFoucsChange();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }

        }
    }

    /**
     * Press sends a turn command and release sends a stop, so the camera keeps turning only while
     * a finger is down.
     */
    private View.OnTouchListener directionButtonTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                // The first press while guide prompt type 2 is still due shows the showcase over
                // the wheel and consumes the event, so no turn command is sent.
                if (CommonUtil.isNeedShowPrompt(getActivity(), 2))
                {
                    showcaseView.setClickable(true);
                    showcaseView.setShowcaseView(getActivity().findViewById(R.id.wheelMenu_layout), 2);
                    showcaseView.show();
                    return true;
                }

                // When PTZ is disabled, the press is ignored silently; the prompt is shown on
                // release instead.
                if (!isPTZEnable())
                {
                    return false;
                }
                // Left sends the turn-right command and right sends turn-left, while up and down
                // map to top and bottom.
                if (v == mLeftBtn)
                {
                    ptzPresenter.controlPTZ(CCameraCtrlCmdWrapper.getCmd_TurnRight());
                }
                else if (v == mRightBtn)
                {
                    ptzPresenter.controlPTZ(CCameraCtrlCmdWrapper.getCmd_TurnLeft());
                }
                else if (v == mUpBtn)
                {
                    ptzPresenter.controlPTZ(CCameraCtrlCmdWrapper.getCmd_TurnTop());
                }
                else if (v == mDownBtn)
                {
                    ptzPresenter.controlPTZ(CCameraCtrlCmdWrapper.getCmd_TurnBottom());
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                // A single stop command is sent on release, whichever turn began on press;
                // performClick then runs any click listener and accessibility handling for the
                // button.
                if (v == mLeftBtn || v == mRightBtn || v == mUpBtn || v == mDownBtn)
                {
                    if (!isPTZEnable())
                    {
                        PromptUtil.prompt(getActivity(), QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_camera_can_not_remote_control), Integer.MAX_VALUE, null);
                        return false;
                    }
                    ptzPresenter.controlPTZ(CCameraCtrlCmdWrapper.getCmd_Stop());
                }
                v.performClick();
            }
            // The event is never consumed here, except in the guide case above, so the button's
            // own touch handling still runs.
            return false;
        }
    };

    /**
     * Holding a zoom button starts the repeating timer and releasing it stops the timer, so the
     * ratio moves one step per tick for as long as the press lasts.
     */
    private View.OnTouchListener foucsButtonTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            CLogCatAdapter.i(TAG, "event=" + event.getAction());
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                if (!isPTZEnable())
                {
                    return false;
                }
                if (v == mAddFocusBtn)
                {
                    isZoomFoucs = true;
                    // Ratio bound is checked before the timer starts. For example, at ratio 4 the
                    // timer starts and minus is re-enabled, since zooming in leaves room to zoom
                    // out; at ratio 10 a prompt appears and plus is disabled.
                    if (CCameraCtrlCmdWrapper.getM_CurrentZoomRatio() < 10)
                    {
                        startAdjustFoucsTimer();
                        mMinusFocusBtn.setEnabled(true);
                    }
                    else
                    {
                        PromptUtil.prompt(getActivity(), QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_Volume_Maximum), Integer.MAX_VALUE, null);
                        mAddFocusBtn.setEnabled(false);
                    }
                }
                else if (v == mMinusFocusBtn)
                {
                    isZoomFoucs = false;
                    // Same bound check at the low end: at ratio 1 nothing starts and minus is
                    // disabled; above 1 the timer starts and plus is re-enabled.
                    if (CCameraCtrlCmdWrapper.getM_CurrentZoomRatio() > 1)
                    {
                        startAdjustFoucsTimer();
                        mAddFocusBtn.setEnabled(true);
                    }
                    else
                    {
                        PromptUtil.prompt(getActivity(), QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_Volume_Minimum), Integer.MAX_VALUE, null);
                        mMinusFocusBtn.setEnabled(false);
                    }
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                if (!isPTZEnable())
                {
                    PromptUtil.prompt(getActivity(), QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_camera_can_not_remote_control), Integer.MAX_VALUE, null);
                    return false;
                }
                if (v == mAddFocusBtn || v == mMinusFocusBtn)
                {
                    // Stopping here, together with onPause, is the only place the zoom timer ends,
                    // apart from the bound checks in processFoucsChange.
                    stopAdjustFoucsTimer();
                }
                v.performClick();
            }
            return false;
        }
    };

    /**
     * One listener serves both the big-mode tip and the reload dialog, and dispatches on the
     * request code each dialog was made with.
     */
    private SimpleDialogFragment.SimpleDialogListener DialogFragmentListener = new SimpleDialogFragment.SimpleDialogListener()
    {
        @Override
        public void onPositiveButtonClicked(int requestCode)
        {
            if (requestCode == FIRST_ENTRY_BIG_MODE_REQUEST_CODE)
            {
                checkSelectVoice();
            }
            else if (requestCode == LOAD_FAILED_TRY_MODE_REQUEST_CODE)
            {
                if (ptzPresenter != null)
                {
                    // A retry shows the wait dialog again, which restarts the 30-second countdown,
                    // before asking the presenter to re-enter the conference.
                    showWaitDialog();
                    ptzPresenter.enterConference();
                }
            }
        }

        @Override
        public void onNeutralButtonClicked(int requestCode)
        {
            //加载失败取消按钮点击事件
            if (requestCode == LOAD_FAILED_TRY_MODE_REQUEST_CODE)
            {
                CLogCatAdapter.i(TAG, "load failed cancel gsdk_control_button clicked");
                // Cancel on the reload dialog unbinds with code 0, the same code the disconnect
                // menu item uses, then opens the scanning screen and finishes the current
                // activity.
                ptzPresenter.unBindFromBox(0);
                Intent in = new Intent(getActivity(), CaptureActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                getActivity().startActivity(in);
                getActivity().finish();
            }
        }
    };

    /**
     * The argument bundle is empty; the fragment takes its state from the presenter set later
     * through setPresenter.
     */
    public static PTZFragment newInstance()
    {
        Bundle args = new Bundle();
        PTZFragment fragment = new PTZFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public PTZFragment()
    {
        mFoucsHandler = new foucsHandler(this);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container)
    {
        // With a non-null root, inflate attaches the layout to contentFrame and returns
        // contentFrame itself, and that is the view returned here.
        return inflater.inflate(R.layout.gsdk_control_fragment_pzt, contentFrame);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // EventBus throws when a subscriber that is already registered registers again, so
        // registration is checked first.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops zoom stepping if the fragment pauses while a zoom button is held and no release
        // event arrives.
        stopAdjustFoucsTimer();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Cancelling prevents onFinish from running after destroy, where it would show dialogs
        // through a fragment manager that is gone.
        waitDataTimer.cancel();
        hideWaitDataDialog();

        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Looks up every view the other methods use, scales them, and hides the VoIP controls until
     * updateAudioState shows them; a null view leaves all fields unset.
     */
    @Override
    protected void setContentView(View contentView)
    {
        if (contentView == null)
        {
            return;
        }

        mSelfMuteImg = (ImageView) contentView.findViewById(R.id.selfMuteImg);
        mSwitchVoice = (IconButton) contentView.findViewById(R.id.switch_voice);
        mFocusWheelLayout = (RelativeLayout) contentView.findViewById(R.id.wheelMenu_layout);
        mSelfMuteArea = (LinearLayout) contentView.findViewById(R.id.selfMuteArea);
        mRatioLayout = (RelativeLayout) contentView.findViewById(R.id.ratioLayout);
        mVoipSoundControlArea = (LinearLayout) contentView.findViewById(R.id.voip_sound_control_area);

        // Posting defers the check until the view is attached. If no presenter is set yet, or data
        // is not ready, the blocking wait dialog and its countdown start.
        mRatioLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (ptzPresenter == null || !ptzPresenter.isConferenceDataReady())
                {
                    showWaitDialog();
                }
            }
        });

        mUpBtn = (ImageButton) contentView.findViewById(R.id.up_btn);
        mRightBtn = (ImageButton) contentView.findViewById(R.id.right_btn);
        mDownBtn = (ImageButton) contentView.findViewById(R.id.down_btn);
        mLeftBtn = (ImageButton) contentView.findViewById(R.id.left_btn);
        mMicSeekBar = (BubbleSeekBar) contentView.findViewById(R.id.micSeekBar);
        mMic = (ImageButton) contentView.findViewById(R.id.mic);
        mAddFocusBtn = (ImageButton) contentView.findViewById(R.id.add_focus_btn);
        mMinusFocusBtn = (ImageButton) contentView.findViewById(R.id.minus_focus_btn);
        txtRatio = (TextView) contentView.findViewById(R.id.txtRatio);

        // Must run after the lookups above, because it rewrites the layout params of those buttons
        // and layouts.
        adjustCloudLayout();
        mVoipSoundControlArea.setVisibility(View.GONE);
    }

    @Override
    public void setPresenter(@NonNull PTZContract.Presenter presenter)
    {
        // Many methods, such as isPTZEnable, setupViews and onClick, call ptzPresenter without a
        // null check, so this must run before they do.
        ptzPresenter = CommonUtil.checkNotNull(presenter);
    }

    @Override
    protected int getMode()
    {
        return 2;
    }

    @Override
    public void setVisible(boolean isVisible)
    {
        // Refreshes the audio switch on every visibility change. When the speaker volume is above
        // 0 and the fragment is becoming visible, the seek bar takes that volume and the mic
        // returns to its unmuted look; volume 0 leaves the bar as it was.
        super.setVisible(isVisible);

        updateAudioState(getLocalAudioState());

        if (isVisible && (int) ptzPresenter.getLoudSpeakerVolume() > 0)
        {
            mMicSeekBar.setProgress((int) ptzPresenter.getLoudSpeakerVolume());
            mMicSeekBar.setEnabled(true);
            mMic.setBackgroundResource(R.drawable.gsdk_control_vo_small);
        }
    }

    @Override
    public void enterConference(ArrayList<CConfUserInfo> memberList)
    {
        // Conference events are handled only when hosted by PTZActivity with its drawer closed;
        // otherwise they are dropped, not queued. The overrides below use the same guard.
        if (!(getActivity() instanceof PTZActivity) || ((PTZActivity) getActivity()).isShowDrawer())
        {
            return;
        }

        enterConferenceMessage(memberList);
        showNewAttendeeTips();
    }

    @Override
    public void quitConference(String msg, long chSeatID, boolean isBySmc)
    {
        if (!(getActivity() instanceof PTZActivity) || ((PTZActivity) getActivity()).isShowDrawer())
        {
            return;
        }

        quitConferenceMessage(msg, isBySmc);
    }

    @Override
    public void switchBigConfMode(int mode)
    {
        if (!(getActivity() instanceof PTZActivity) || ((PTZActivity) getActivity()).isShowDrawer())
        {
            return;
        }

        super.switchBigConfMode(mode);
    }

    @Override
    public void transferIdentityToPC(long chSeatId)
    {
        if (!(getActivity() instanceof PTZActivity) || ((PTZActivity) getActivity()).isShowDrawer())
        {
            return;
        }

        super.transferIdentityToPC(chSeatId);
    }

    @Override
    public void changeSpeaker(CConfUserInfo speaker)
    {
        if (!(getActivity() instanceof PTZActivity) || ((PTZActivity) getActivity()).isShowDrawer())
        {
            return;
        }

        super.changeSpeaker(speaker);
    }

    @Override
    public void tipsSelfMute()
    {
        if (!(getActivity() instanceof PTZActivity) || ((PTZActivity) getActivity()).isShowDrawer())
        {
            return;
        }

        super.tipsSelfMute();
    }

    @Override
    public void audioOverrunSixteenMix()
    {
        if (!(getActivity() instanceof PTZActivity) || ((PTZActivity) getActivity()).isShowDrawer())
        {
            return;
        }

        super.audioOverrunSixteenMix();
    }

    /**
     * Null when no presenter is set; each caller in this class checks the result for null before
     * using it.
     */
    private CConfUserInfo getUserInfo()
    {
        if (ptzPresenter == null)
        {
            return null;
        }

        return ptzPresenter.getUserInfo(ptzPresenter.getLocalUserID());
    }

    /**
     * @return 1 for PSTN audio, 0 for VoIP audio, -1 when no audio is selected
     */
    private int getLocalAudioState()
    {
        CConfUserInfo info = getUserInfo();
        if (info != null)
        {
            CLogCatAdapter.i(TAG, "getLocalAudioState isAudioOpen:" + info.isAudioOpen());
            // PSTN is tested before VoIP, so a user reporting both counts as PSTN, state 1.
            if (info.isAudioPstn())
            {
                return 1;
            }
            else if (info.isAudioVoip())
            {
                return 0;
            }
        }

        return -1;
    }

    /**
     * Shows the muted level only for a muted VoIP user; PSTN mute is shown on the switch button by
     * updateSelfMuteSTate instead.
     */
    public void refreshSelfAudio()
    {
        CConfUserInfo userInfo = getUserInfo();
        if (userInfo != null && userInfo.isAudioVoip() && userInfo.isAudioMute())
        {
            mSelfMuteImg.getDrawable().setLevel(1);
        }
        else
        {
            mSelfMuteImg.getDrawable().setLevel(0);
        }
    }

    /**
     * Counts down MILLIS_IN_FUTURE in one-second steps while conference data loads, updating the
     * dialog text on each tick and deciding what follows on finish.
     */
    CountDownTimer waitDataTimer = new CountDownTimer(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL)
    {
        public void onTick(long millisUntilFinished)
        {
            // Whole seconds left, truncated; for example, 29400 ms remaining shows 29.
            int downTimer = (int) (millisUntilFinished / 1000);
            CLogCatAdapter.i(TAG, "downTimer=" + downTimer);
            // hideWaitDataDialog nulls msgTV but keeps mDialog, so the isShowing test is what
            // stops a late tick from writing to a null text view.
            if (null != mDialog && mDialog.isShowing())
            {
                msgTV.setText(MessageFormat.format(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_wait_data_ready), downTimer));
            }
        }

        public void onFinish()
        {
            hideWaitDataDialog();
            // If the fragment is no longer bound to the box, the timeout ends silently. If it is
            // bound, ready data goes through checkBigMode, and missing data brings up the retry
            // dialog.
            if (null != ptzPresenter && ptzPresenter.isBindedToBox())
            {
                if (ptzPresenter.isConferenceDataReady())
                {
                    checkBigMode();
                }
                else
                {
                    reLoadData();
                }
            }
        }
    };

    /**
     * Returns false without showing anything when data is already ready, and true when it shows
     * the dialog and starts the countdown; reConnected relies on this result.
     */
    private boolean showWaitDialog()
    {
        if ((ptzPresenter != null) && (ptzPresenter.isConferenceDataReady()))
        {
            return false;
        }

        // Any earlier dialog is dismissed first, so at most one wait dialog is on screen.
        if (mDialog != null)
        {
            mDialog.dismiss();
            mDialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.loading_dialog);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.gsdk_control_loading_dialog, null);
        msgTV = (TextView) v.findViewById(R.id.tipTextView);
        ImageView loadingImg = (ImageView) v.findViewById(R.id.img);
        // Initial text uses 30000 / 1000 = 30, so the dialog reads 30 before the first tick
        // replaces it.
        msgTV.setText(MessageFormat.format(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_wait_data_ready), MILLIS_IN_FUTURE / COUNT_DOWN_INTERVAL));
        mDialog = builder.create();
        WindowManager.LayoutParams wl = mDialog.getWindow().getAttributes();
        // Clears blur and dim so the screen behind the loading dialog is not darkened.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.getWindow().setAttributes(wl);

        Animation anim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.gsdk_control_loading_animation);
        loadingImg.startAnimation(anim);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        // The content view is set after show() because AlertDialog installs its own layout when
        // first shown, which would replace content set earlier.
        mDialog.setContentView(v);
        waitDataTimer.start();
        return true;
    }

    /**
     * Its confirm and cancel buttons are handled in DialogFragmentListener under
     * LOAD_FAILED_TRY_MODE_REQUEST_CODE; the reference is kept so disconnected() can dismiss it.
     */
    private void reLoadData()
    {
        mReLoadFragment = SimpleDialogFragment.makeConfirmCancel(LOAD_FAILED_TRY_MODE_REQUEST_CODE, 0, R.string.gsdk_control_load_failed_try, QSRemoteControllerSDK.getContext(),
                false, R.string.gsdk_control_retry_connect, R.color.gsdk_control_tip_msg_yellow, R.string.gsdk_control_common_cancel_btn_title,
                R.color.gsdk_control_dark_gray);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mReLoadFragment.show(ft, "dialog");
        mReLoadFragment.setListener(DialogFragmentListener);
    }

    /**
     * Refreshes the switch, then opens the audio chooser and hides the choose-voice tip, but only
     * when the local user has no audio open and the presenter reports multi-audio not open.
     */
    private void checkSelectVoice()
    {
        updateAudioState(getLocalAudioState());
        CConfUserInfo info = getUserInfo();
        if (info != null && !info.isAudioOpen())
        {
            CLogCatAdapter.i(TAG, "checkSelectVoice info:" + info.getAudioStatus());
            if (ptzPresenter != null)
            {
                if (!ptzPresenter.isMultiAudioOpen())
                {
                    ((PTZActivity) getActivity()).showAudioChoose();
                    showHideChooseVoiceTips(false);
                }
            }
        }
    }

    /**
     * 隐藏dialog
     *
     */
    private void hideWaitDataDialog()
    {
        // mDialog stays non-null after dismiss; showWaitDialog dismisses it again harmlessly
        // before making a new one.
        if (null != mDialog)
        {
            mDialog.dismiss();
            this.msgTV = null;
        }
    }

    @Override
    protected void initData()
    {
        mIsReceiveEnterCommand = false;
    }

    @Override
    protected void setupViews()
    {
        // Resets the switch to its no-audio look, then loads the self-mute icon, zoom label and
        // speaker volume from the presenter.
        initSwitchState(((PercentRelativeLayout.LayoutParams) mSwitchVoice.getLayoutParams()).getPercentLayoutInfo());
        refreshSelfAudio();

        txtRatio.setText(String.format(LocaleUtils.getUserLocale(QSRemoteControllerSDK.getContext()),
                QSRemoteControllerSDK.getContext().getResources().getString(R.string.gsdk_control_multiple),
                ptzPresenter.getPTZZoomRatio()));
        mMicSeekBar.setProgress((int) ptzPresenter.getLoudSpeakerVolume());
    }

    @Override
    protected void setupListeners()
    {
        mUpBtn.setOnTouchListener(directionButtonTouchListener);
        mRightBtn.setOnTouchListener(directionButtonTouchListener);
        mDownBtn.setOnTouchListener(directionButtonTouchListener);
        mLeftBtn.setOnTouchListener(directionButtonTouchListener);

        mAddFocusBtn.setOnTouchListener(foucsButtonTouchListener);
        mMinusFocusBtn.setOnTouchListener(foucsButtonTouchListener);

        mSwitchVoice.setOnClickListener(this);
        mMic.setOnClickListener(this);

        mSelfMuteImg.setOnClickListener(this);
        mSelfMuteArea.setOnClickListener(this);

        mMicSeekBar.setSeekBarListener(this);

        // showcaseView comes from the base class and may be null, in which case no guide listener
        // is attached.
        if (showcaseView != null)
        {
            showcaseView.setOnShowcaseEventListener(new ShowcaseView.OnShowcaseEventListener()
            {
                @Override
                public void onShowcaseViewHide(ShowcaseView showcaseView)
                {
                    // Only the menu guide, draw type 0 as set in goBack2, opens the menu after
                    // it hides. It posts the same menu event that goBack2 posts.
                    if ((showcaseView == null) || (showcaseView.getDrawType() != 0))
                    {
                        return;
                    }

                    PTZFragment.this.showcaseView.setClickable(false);

                    EventBus.getDefault().post(new SDKCoreEvents.OpenMenuEvent(17));
                }

                @Override
                public void onShowcaseViewShow(ShowcaseView showcaseView)
                {

                }
            });

        }
    }

    @Override
    protected void goBack2()
    {
        // The first time, guide type 0 is shown over the conference list button with touches
        // outside it blocked; the hide listener above then opens the menu.
        if (CommonUtil.isNeedShowPrompt(getActivity(), 0))
        {
            if (showcaseView != null)
            {
                showcaseView.setVisibility(View.VISIBLE);
                showcaseView.setClickable(true);
                showcaseView.setShotType(0);
                showcaseView.blockNonShowcasedTouches(true);
                showcaseView.setShowcaseView(confListButton, 0);
                showcaseView.show();
            }
        }
        else
        {
            // Without ready conference data, the menu is refused with a prompt instead of being
            // opened.
            if (ptzPresenter != null && !ptzPresenter.isConferenceDataReady())
            {
                CLogCatAdapter.d(TAG, "isConferenceDataReady=" + ptzPresenter.isConferenceDataReady());
                PromptUtil.prompt(getActivity(), QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_conference_data_unfinished), Integer.MAX_VALUE, null);
                return;
            }

            hiddenSnackbar();
            hideeNewAttendeeTips();
            EventBus.getDefault().post(new SDKCoreEvents.OpenMenuEvent(17));
        }
    }

    @Override
    protected void exitConference()
    {
        exit_prompt();
    }

    @Override
    protected IPresenter getPresenter()
    {
        return ptzPresenter;
    }

    @Override
    protected BaseFragment.TOOL_BAR_TYPE getToolBarType()
    {
        return BaseFragment.TOOL_BAR_TYPE.PTZ_TOOL_BAR;
    }

    /**
     * Scales the direction buttons, focus wheel, ratio bar and voice switch to the screen size.
     */
    private void adjustCloudLayout()
    {
        // Wheel side is 604 reference pixels scaled by screen height. For example, on a 1080×1920
        // screen: 1920 × 604 / 1411 = 821.
        int wheelSize = (int) (DensityUtil.instance(QSRemoteControllerSDK.getContext()).getScreenHeight() * 604F / BASE_HEIGHT);
        float wheelHeight = wheelSize;

        LinearLayout.LayoutParams upParams = (LinearLayout.LayoutParams) mUpBtn.getLayoutParams();
        upParams.topMargin = (int) (DensityUtil.instance(QSRemoteControllerSDK.getContext()).getScreenWidth() / BASE_WIDTH * 45F);
        // The direction buttons' long and short sides keep the 337:158 ratio to the 604 wheel; at
        // wheel 821 they are 458 and 214.
        int longSide = (int) (337F * wheelHeight / 604F);
        upParams.width = longSide;
        int shortSide = (int) (wheelHeight * 158F / 604F);
        // Up and down are wide and short, left and right tall and narrow, so the same two sizes
        // are swapped between them.
        upParams.height = shortSide;
        mUpBtn.setLayoutParams(upParams);

        LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) mRightBtn.getLayoutParams();
        rightParams.width = shortSide;
        rightParams.height = longSide;
        // Edge margins scale with width: 1080 / 749 × 45 = 64 pixels.
        rightParams.rightMargin = (int) (DensityUtil.instance(QSRemoteControllerSDK.getContext()).getScreenWidth() / BASE_WIDTH * 45F);
        mRightBtn.setLayoutParams(rightParams);

        LinearLayout.LayoutParams downParams = (LinearLayout.LayoutParams) mDownBtn.getLayoutParams();
        downParams.width = longSide;
        downParams.height = shortSide;
        downParams.bottomMargin = (int) (DensityUtil.instance(QSRemoteControllerSDK.getContext()).getScreenWidth() / BASE_WIDTH * 45F);
        mDownBtn.setLayoutParams(downParams);

        LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) mLeftBtn.getLayoutParams();
        leftParams.width = shortSide;
        leftParams.height = longSide;
        leftParams.leftMargin = (int) ((long) DensityUtil.instance(QSRemoteControllerSDK.getContext()).getScreenWidth() / BASE_WIDTH * 45F);
        mLeftBtn.setLayoutParams(leftParams);

        ViewGroup.LayoutParams wheelParams = mFocusWheelLayout.getLayoutParams();
        wheelParams.height = wheelSize;
        wheelParams.width = wheelSize;
        mFocusWheelLayout.setLayoutParams(wheelParams);

        RelativeLayout.LayoutParams ratioParams = (RelativeLayout.LayoutParams) mRatioLayout.getLayoutParams();
        // Ratio bar width scales 400 reference pixels by width (576 at 1080 wide) and keeps the
        // 430:89 aspect, giving height 119.
        ratioParams.width = (int) (DensityUtil.instance(QSRemoteControllerSDK.getContext()).getScreenWidth() / BASE_WIDTH * 400F);
        ratioParams.height = (int) (ratioParams.width * 89F / 430F);
        ratioParams.topMargin = (int) (DensityUtil.instance(QSRemoteControllerSDK.getContext()).getScreenHeight() / BASE_HEIGHT * 30F);
        ratioParams.bottomMargin = (int) (DensityUtil.instance(QSRemoteControllerSDK.getContext()).getScreenHeight() / BASE_HEIGHT * 32F);
        mRatioLayout.setLayoutParams(ratioParams);

        RelativeLayout.LayoutParams switchParams = (RelativeLayout.LayoutParams) mSwitchVoice.getLayoutParams();
        // This control scales against a 720-pixel reference width rather than BASE_WIDTH; at 1080
        // wide: 1080 / 720 × 292 = 438 wide, 438 × 78 / 272 = 125 high.
        switchParams.width = (int) (DensityUtil.instance(QSRemoteControllerSDK.getContext()).getScreenWidth() / 720F * 292F);
        switchParams.height = (int) (switchParams.width * 78F / 272F);
        mSwitchVoice.setLayoutParams(switchParams);

        ViewGroup.LayoutParams addParams = mAddFocusBtn.getLayoutParams();
        // Each zoom button takes half of a 430-pixel reference width, 310 at 1080 wide, with
        // height 310 × 191 / 332 = 178.
        addParams.width = (int) (DensityUtil.instance(QSRemoteControllerSDK.getContext()).getScreenWidth() / BASE_WIDTH * 430F / 2F);
        addParams.height = (int) (addParams.width * 191F / 332F);
        mAddFocusBtn.setLayoutParams(addParams);

        ViewGroup.LayoutParams minusParams = mMinusFocusBtn.getLayoutParams();
        minusParams.width = (int) (DensityUtil.instance(QSRemoteControllerSDK.getContext()).getScreenWidth() / BASE_WIDTH * 430F / 2F);
        minusParams.height = (int) (minusParams.width * 191F / 332F);
        mMinusFocusBtn.setLayoutParams(minusParams);
    }

    private boolean isPTZEnable()
    {
        // No null check: calling this before setPresenter throws.
        return ptzPresenter.isPTZEnable();
    }

    public long getAllowUserVideo()
    {
        // Returns -1 without a presenter, a value none of the 0 to 3 branches in updateAudioState
        // matches.
        if (ptzPresenter != null)
        {
            return ptzPresenter.getAllowUserVideo();
        }

        return -1;
    }

    private void startAdjustFoucsTimer()
    {
        // Stopping first guarantees a single running timer, and because stop nulls the field, a
        // new helper is built here every time.
        stopAdjustFoucsTimer();
        if (timer == null)
        {
            // The helper gets this fragment as its ITimerProcessor, whose process() posts a zoom
            // tick to mFoucsHandler.
            timer = new TimerHelper(250, this);
        }
        CLogCatAdapter.v(TAG, "startAdjustFoucsTimer");
        timer.startTimer(true);
    }

    private void stopAdjustFoucsTimer()
    {
        if (timer != null)
        {
            timer.stopTimer();
            timer = null;
            CLogCatAdapter.v(TAG, "stopAdjustFoucsTimer");
        }
    }

    public void switchAudio(long audioType, String phoneNumber)
    {
        ptzPresenter.switchAudio(audioType, phoneNumber);
    }

    private boolean isLocalUserMute()
    {
        // Without user info, the user counts as unmuted, so a self-mute tap then asks the
        // presenter to mute.
        CConfUserInfo info = getUserInfo();
        if (info != null)
        {
            return info.isAudioMute();
        }

        return false;
    }

    @Override
    public void onClick(View v)
    {
        // Either the mute icon or its surrounding area toggles the local user's mute through the
        // presenter; the icon itself changes later, when localUserInfoUpdate calls
        // refreshSelfAudio.
        if (v == mSelfMuteArea || v == mSelfMuteImg)
        {
            if (isLocalUserMute())
            {
                ptzPresenter.unMuteAudio(ptzPresenter.getLocalUserID());
            }
            else
            {
                ptzPresenter.muteAudio(ptzPresenter.getLocalUserID());
            }
        }
        else if (v == mMic)
        {
            // The seek bar's enabled state doubles as the speaker mute flag: muting sends volume 0
            // and disables the bar, leaving its progress as the level that unmuting sends back.
            if (mMicSeekBar.isEnabled())
            {
                mMic.setSelected(true);
                ptzPresenter.updateLoudspeakerVolume(0);
                mMic.setBackgroundResource(R.drawable.gsdk_control_mic_mute);
                mMicSeekBar.setEnabled(false);
            }
            else
            {
                CLogCatAdapter.i(TAG, "onClick mMic Progress:" + mMicSeekBar.getProgress());
                ptzPresenter.updateLoudspeakerVolume(mMicSeekBar.getProgress());
                mMic.setBackgroundResource(R.drawable.gsdk_control_vo_small);
                mMic.setSelected(false);
                mMicSeekBar.setEnabled(true);
            }
        }
        else if (v == mSwitchVoice)
        {
            // Without ready data, the switch only prompts. Otherwise: no audio opens the chooser,
            // VoIP starts the audio animation, and PSTN toggles mute.
            if (ptzPresenter != null && !ptzPresenter.isConferenceDataReady())
            {
                PromptUtil.prompt(getActivity(), QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_conference_data_unfinished), Integer.MAX_VALUE, null);
                return;
            }

            CConfUserInfo info = getUserInfo();
            if (info != null && !info.isAudioOpen())
            {
                ((PTZActivity) getActivity()).showAudioChoose();
                showHideChooseVoiceTips(false);
            }
            else if (info != null && info.isAudioVoip())
            {
                ((PTZActivity) getActivity()).showAudioAnim(1);
            }
            else if (info != null && info.isAudioPstn())
            {
                if (!info.isAudioMute())
                {
                    ptzPresenter.muteAudio(ptzPresenter.getLocalUserID());
                }
                else
                {
                    ptzPresenter.unMuteAudio(ptzPresenter.getLocalUserID());
                }
            }
        }
    }

    @Override
    public void onSeekBarProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        CLogCatAdapter.i(TAG, "onSeekBarProgressChanged progress:" + progress + ",fromUser:" + fromUser);
        // Only user drags reach the presenter, so progress set from loudSpeakerVolumeChange or
        // setupViews is not sent back.
        if (fromUser)
        {
            ptzPresenter.updateLoudspeakerVolume(progress);
        }
    }

    public void exit_prompt()
    {
        ActionSheetExitDialog();
    }

    /**
     * Builds the exit sheet: exit and disconnect always, plus dissolve between them for the
     * conference master.
     */
    private void ActionSheetExitDialog()
    {
        final ArrayList<DialogMenuItem> menuItems = new ArrayList<DialogMenuItem>();
        DialogMenuItem exitItem = new DialogMenuItem(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_exit_meeting), 0, Color.parseColor("#ff9900"));
        DialogMenuItem disconnectItem = new DialogMenuItem(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_disconnect_remote_control), 0, 0);
        menuItems.add(exitItem);
        if (ptzPresenter != null && ptzPresenter.getSelfMaster())
        {
            menuItems.add(new DialogMenuItem(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_exit_meeting_dissolution), 0, 0));
        }
        menuItems.add(disconnectItem);

        final ActionSheetDialog dialog = new ActionSheetDialog(getActivity(), menuItems, null);
        dialog.isTitleShow(false).titleTextSize_SP(14.5F).cancelTextColor(Color.parseColor("#464646"))
                .itemTextColor(Color.parseColor("#464646"))
                .cancelText(getActivity().getString(R.string.gsdk_control_cancel)).show();

        dialog.setOnOperItemClickL(new OnOperItemClickL()
        {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                dialog.dismiss();
                DialogMenuItem item = menuItems.get(position);
                // Items are matched by their display text, and each maps to an unBindFromBox code:
                // exit 1, disconnect 0, dissolve 2.
                if (item.mOperName.equals(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_exit_meeting)))
                {
                    CLogCatAdapter.v(TAG, "self gsdk_control_exit meeting");
                    ptzPresenter.unBindFromBox(1L);
                }
                else if (item.mOperName.equals(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_disconnect_remote_control)))
                {
                    ptzPresenter.unBindFromBox(0L);
                }
                else if (item.mOperName.equals(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_exit_meeting_dissolution)))
                {
                    ptzPresenter.unBindFromBox(2L);
                }
                // The list is cleared after a choice, so each sheet serves one selection.
                menuItems.clear();
            }
        });
    }

    @Override
    public void gotAttendees()
    {
        refreshAttendees();
    }

    @Override
    public void boxQuitConference(CUserLoginJSON loginJSON)
    {
        // A null payload, or any reason outside 4000 to 4003, leaves the conference directly;
        // reasons in that range show the end-meeting dialog first.
        if (loginJSON == null)
        {
            leaveConference();
        }
        else if (loginJSON.getLeaveConfReason() >= 4000 && loginJSON.getLeaveConfReason() <= 4003)
        {
            super.showEndMeetingDialog(loginJSON.getLeaveConfReason());
        }
        else
        {
            leaveConference();
        }
    }

    @Override
    public void controlKickout()
    {
        super.showOutByAnotherDialog();
    }

    @Override
    public void selectedAudio(final long errorCode, long audioType)
    {
        // On success, the reported audio type becomes the state directly; on any error, the state
        // is read back from the local user.
        if (errorCode == 0)
        {
            updateAudioState((int) audioType);
        }
        else
        {
            updateAudioState(getLocalAudioState());
        }

        ((PTZActivity) getActivity()).closeAudioAnim(false);

        // Only positive codes get a result message, 2000 ms later; zero and negative codes show
        // nothing more.
        if (errorCode > 0)
        {
            QSRemoteControllerSDK.getHandler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    showPstnResult((int) errorCode);
                }
            }, 2000L);
        }
    }

    private void showPstnResult(int errorCode)
    {
        int tipRes;
        switch (errorCode)
        {
            // Codes 1200 and 1201 get an alert with the matching error message, and tipRes 0 then
            // skips the generic prompt; every other code shows the unable-to-connect prompt.
            case 1200:
            case 1201:
                showAlertDialog("", CommonUtil.getErrorMessageWithErrorCode(errorCode), R.string.gsdk_control_i_know);
                tipRes = 0;
                break;
            default:
                tipRes = R.string.gsdk_control_unable_connect;
                break;
        }

        if (tipRes > 0)
        {
            PromptUtil.prompt(getActivity(), QSRemoteControllerSDK.getContext().getString(tipRes), Integer.MAX_VALUE, null);
        }
    }

    @Override
    public void localUserInfoUpdate(CConfUserInfo info)
    {
        CLogCatAdapter.v(TAG, "ishangUp=" + ishangUp);
        // While a hang-up is pending, the switch is redrawn only once the update shows audio
        // closed, which also clears the flag; the mute icon is refreshed either way.
        if (ishangUp)
        {
            if (!info.isAudioOpen())
            {
                ishangUp = false;
                updateAudioState(getLocalAudioState());
            }
            refreshSelfAudio();
        }
        else
        {
            updateAudioState(getLocalAudioState());
            refreshSelfAudio();
        }
    }

    private void hideeNewAttendeeTips()
    {
        if (newAttendeeTips != null && newAttendeeTips.isShown())
        {
            newAttendeeTips.setVisibility(View.GONE);
        }
    }

    @Override
    public void disconnected(long reason)
    {
        CLogCatAdapter.v(TAG, "disconnected:" + reason);
        // Acts only when hosted by PTZActivity: tells the activity, dismisses any open reload
        // dialog so it cannot fire later, then hands the reason to the base class.
        if (getActivity() instanceof PTZActivity)
        {
            ((PTZActivity) getActivity()).disConnectBox();
            if (mReLoadFragment != null)
            {
                mReLoadFragment.dismissAllowingStateLoss();
                mReLoadFragment = null;
            }
            onDisconnectedBox(reason);
        }
    }

    private long getLeaveConfReason()
    {
        return ptzPresenter.getLastLeaveConfReason();
    }

    public void connectBox(long reason)
    {
        if (getPresenter() != null)
        {
            long leaveConfReason = getLeaveConfReason();
            CLogCatAdapter.v(TAG, "leaveConfReason:" + leaveConfReason);
            // A recorded leave reason above 0 takes priority and shows the end-meeting dialog.
            // Otherwise a bound fragment waits for data, and an unbound one reports disconnect,
            // with reason 0 replaced by 1.
            if (leaveConfReason > 0)
            {
                showEndMeetingDialog(leaveConfReason);
                return;
            }

            if (getPresenter().isBindedToBox())
            {
                if (!getPresenter().isConferenceDataReady())
                {
                    showWaitDialog();
                }
            }
            else if (reason == 0)
            {
                onDisconnectedBox(1L);
            }
            else
            {
                onDisconnectedBox(reason);
            }
        }
    }

    public boolean isBindFromBox()
    {
        if (getPresenter() != null)
        {
            CLogCatAdapter.i(TAG, "isBindFromBox->model isStartModel:" + getPresenter().isStartModel());
        }
        // True only with a presenter that reports being bound; the log line is for tracing only.
        return getPresenter() != null && getPresenter().isBindedToBox();
    }

    public void unBindFromBox()
    {
        if (getPresenter() != null)
        {
            getPresenter().unBindFromBox();
        }
    }

    @Override
    public void reConnected()
    {
        // The countdown is cancelled before showWaitDialog restarts it. If data is already ready
        // no dialog appears, and a retry-success prompt is shown instead.
        waitDataTimer.cancel();
        hideReConnecting();
        if (!showWaitDialog())
        {
            PromptUtil.prompt(getActivity(), QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_retry_success), Integer.MAX_VALUE, null);
        }
    }

    @Override
    public void cameraDeviceChange(boolean isAvailable)
    {
        if (getActivity() instanceof PTZActivity && !((PTZActivity) getActivity()).isShowDrawer())
        {
            showCameraTips(isAvailable);
        }
    }

    @Override
    public void audioDeviceChange(boolean isAvailable)
    {
        showAudioDevTips(isAvailable);
    }

    @Override
    public void loudSpeakerVolumeChange(int volume)
    {
        // Setting progress here is not user input, so onSeekBarProgressChanged does not echo the
        // volume back to the presenter.
        mMicSeekBar.setProgress(volume);
    }

    @Override
    public void turnLimit()
    {
        PromptUtil.prompt(getActivity(), QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_turn_maximum), Integer.MAX_VALUE, null);
    }

    @Override
    public void pTZInfoNotify(CPTZInfo info)
    {
        // Updates only the label from the notified ratio; the shared ratio that zoom presses step
        // is left unchanged.
        if (info != null)
        {
            txtRatio.setText(String.format(LocaleUtils.getUserLocale(QSRemoteControllerSDK.getContext()),
                    QSRemoteControllerSDK.getContext().getResources().getString(R.string.gsdk_control_multiple),
                    info.getZoomRatio()));
        }
    }

    @Override
    public void conferenceDataReadyNotify()
    {
        // Cancelling the countdown first keeps onFinish from running a second big-mode check or
        // showing the retry dialog.
        waitDataTimer.cancel();
        hideWaitDataDialog();
        hideReConnecting();
        if (mIsReceiveEnterCommand)
        {
            PromptUtil.prompt(getActivity(), QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_retry_success), Integer.MAX_VALUE, null);
        }
        checkBigMode();
    }

    @Override
    public void enterConference(long result)
    {
        // Only result 0 sets the flag; other results leave it as it was.
        if (result == 0)
        {
            mIsReceiveEnterCommand = true;
        }
    }

    @Override
    public void doneAllMute()
    {
        // Sets the SDK-wide all-mute flag once, and only while the screen is showing in
        // PTZActivity with the drawer closed.
        if (getActivity() instanceof PTZActivity && !((PTZActivity) getActivity()).isShowDrawer()
                && !QSRemoteControllerSDK.isDoneAllMute())
        {
            QSRemoteControllerSDK.setDoneAllMute(true);
        }
    }

    /**
     * Shows the big conference mode tips once, otherwise asks the user to choose a voice.
     */
    private void checkBigMode()
    {
        // The preference is 0 until the tip has been shown, after which it is stored as "1", so
        // the big-mode tip appears at most once for non-master users in packet display mode.
        int tipsTime = StringUtils.getPreferencesIntValue(QSRemoteControllerSDK.getContext(), "firstEntryBigModeTipsTime");
        if (ptzPresenter != null && ptzPresenter.isPacketDisplay() && tipsTime == 0)
        {
            if (!ptzPresenter.getSelfMaster())
            {
                // The message depends on whether all users are muted; its close button leads to
                // checkSelectVoice through DialogFragmentListener.
                int messageRes = !getPresenter().isAllMute() ? R.string.gsdk_control_big_conf_mode1 : R.string.gsdk_control_big_conf_mode;
                SimpleDialogFragment fragment = SimpleDialogFragment.makeClose(FIRST_ENTRY_BIG_MODE_REQUEST_CODE, 0, messageRes,
                        QSRemoteControllerSDK.getContext(), false, R.string.gsdk_control_i_know, R.color.gsdk_control_dark_gray);
                fragment.show(getFragmentManager().beginTransaction(), "dialog");
                fragment.setListener(DialogFragmentListener);
                StringUtils.setPreferencesValue(QSRemoteControllerSDK.getContext(), "firstEntryBigModeTipsTime", "1");
                updateAudioState(getLocalAudioState());
            }
            else
            {
                checkSelectVoice();
            }
        }
        else
        {
            checkSelectVoice();
        }
        refreshSelfAudio();
    }

    public void onEventMainThread(SDKCoreEvents.SwitchAudioEvent event)
    {
        // New type 1 is ignored and type 0 switches audio to type 0, the value updateAudioState
        // treats as VoIP; any other type closes local audio and marks a pending hang-up.
        if (event.getNewAudioType() == 1)
        {
            return;
        }

        if (event.getNewAudioType() == 0)
        {
            switchAudio(0L, null);
        }
        else
        {
            ptzPresenter.closeAudio(ptzPresenter.getLocalUserID());
            ishangUp = true;
        }
    }

    public void updateNoChoseVoiceTips()
    {
        CConfUserInfo info = getUserInfo();
        // Shows the choose-voice tip only when the local user is known and has no audio open.
        if (info != null && !info.isAudioOpen())
        {
            showHideChooseVoiceTips(true);
        }
    }

    private void updateAudioState(int audioState)
    {
        CLogCatAdapter.v(TAG, "updateAudioState:" + audioState);
        PercentLayoutHelper.PercentLayoutInfo layoutInfo = ((PercentRelativeLayout.LayoutParams) mSwitchVoice.getLayoutParams()).getPercentLayoutInfo();
        // State -1, no audio: the switch is reset and its text chosen by allowed audio. 0 offers a
        // choice with the tip, 1 offers PSTN, and 2 or 3 offer VoIP; any other value keeps the
        // choose-voice text.
        if (audioState == -1)
        {
            initSwitchState(layoutInfo);
            if (getAllowUserVideo() == 0)
            {
                mSwitchVoice.setText(R.string.gsdk_control_choose_voice);
                showHideChooseVoiceTips(true);
            }
            else if (getAllowUserVideo() == 1)
            {
                mSwitchVoice.setText(R.string.gsdk_control_start_pstn);
                showHideChooseVoiceTips(false);
            }
            else if (getAllowUserVideo() == 2 || getAllowUserVideo() == 3)
            {
                mSwitchVoice.setText(R.string.gsdk_control_start_voip);
                showHideChooseVoiceTips(false);
            }
            mSwitchVoice.setVisibility(View.VISIBLE);
        }
        else if (audioState == 1)
        {
            showHideChooseVoiceTips(false);
            mVoipSoundControlArea.setVisibility(View.GONE);
            CConfUserInfo info = getUserInfo();
            if (info != null && info.isAudioPstn())
            {
                updateSelfMuteSTate(info.isAudioMute());
            }
            // The percent margin is changed in place and requestLayout makes the percent layout
            // apply it; PSTN uses 7% and VoIP 4%.
            layoutInfo.topMarginPercent = 0.07F;
            mSwitchVoice.requestLayout();
        }
        else if (audioState == 0)
        {
            showHideChooseVoiceTips(false);
            layoutInfo.topMarginPercent = 0.04F;
            mSwitchVoice.requestLayout();
            mVoipSoundControlArea.setVisibility(View.VISIBLE);
            // With allowed audio 2 or 3, VoIP is the only option, so the switch is hidden;
            // otherwise it becomes a switch-to-phone button.
            if (getAllowUserVideo() == 2 || getAllowUserVideo() == 3)
            {
                mSwitchVoice.setVisibility(View.GONE);
                return;
            }

            if (getAllowUserVideo() == 0)
            {
                mSwitchVoice.setVisibility(View.VISIBLE);
            }
            mSwitchVoice.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gsdk_control_btn_normal));
            mSwitchVoice.setTextColor(Color.WHITE);
            Drawable phoneDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.gsdk_control_phone);
            if (phoneDrawable != null)
            {
                phoneDrawable.setBounds(0, 0, phoneDrawable.getMinimumWidth(), phoneDrawable.getMinimumHeight());
                mSwitchVoice.setCompoundDrawablesWithIntrinsicBounds(phoneDrawable, null, null, null);
                mSwitchVoice.setText(R.string.gsdk_control_switch_phone);
            }
        }
    }

    private void initSwitchState(PercentLayoutHelper.PercentLayoutInfo layoutInfo)
    {
        mVoipSoundControlArea.setVisibility(View.GONE);
        // Restores the no-audio look: VoIP controls hidden, 7% top margin, choose-voice text and
        // no icon.
        layoutInfo.topMarginPercent = 0.07F;
        mSwitchVoice.requestLayout();
        mSwitchVoice.setText(R.string.gsdk_control_choose_voice);
        mSwitchVoice.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gsdk_control_btn_normal));
        mSwitchVoice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        mSwitchVoice.setTextColor(Color.WHITE);
    }

    public void showHideChooseVoiceTips(boolean isShow)
    {
        // Showing requires the tip hidden, a show request and the audio chooser closed; with
        // allowed audio other than 0, the request hides the tip instead.
        if (!voipTips.isShown() && isShow && !((PTZActivity) getActivity()).isShowAudioChoose())
        {
            if (getAllowUserVideo() == 0)
            {
                slideInView(voipTips, View.VISIBLE);
            }
            else
            {
                slideOutView(voipTips, View.GONE);
            }
        }

        if (!isShow && voipTips.isShown())
        {
            slideOutView(voipTips, View.GONE);
        }
    }

    private void updateSelfMuteSTate(boolean isMute)
    {
        // The label names the action a tap performs: an unmuted user sees self-mute and a muted
        // user sees cancel-mute.
        if (!isMute)
        {
            mSwitchVoice.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gsdk_control_self_mute_bg));
            Drawable muteDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.gsdk_control_phone_mute_selector);
            muteDrawable.setBounds(0, 0, muteDrawable.getMinimumWidth(), muteDrawable.getMinimumHeight());
            mSwitchVoice.setCompoundDrawablesWithIntrinsicBounds(muteDrawable, null, null, null);
            mSwitchVoice.setText(R.string.gsdk_control_self_mute);
            mSwitchVoice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.gsdk_control_mute_selector));
        }
        else
        {
            mSwitchVoice.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gsdk_control_self_unmute_bg));
            Drawable unmuteDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.gsdk_control_phone_unmute_selector);
            unmuteDrawable.setBounds(0, 0, unmuteDrawable.getMinimumWidth(), unmuteDrawable.getMinimumHeight());
            mSwitchVoice.setCompoundDrawablesWithIntrinsicBounds(unmuteDrawable, null, null, null);
            mSwitchVoice.setText(R.string.gsdk_control_cancel_mute);
            mSwitchVoice.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.gsdk_control_unmute_selector));
        }
    }

    private void refreshRatio()
    {
        if (ptzPresenter != null)
        {
            txtRatio.setText(String.format(LocaleUtils.getUserLocale(QSRemoteControllerSDK.getContext()),
                    QSRemoteControllerSDK.getContext().getResources().getString(R.string.gsdk_control_multiple),
                    ptzPresenter.getPTZCurrentZoomRatio()));
        }
    }

    private void sendChangeFoucsCommand()
    {
        // Sends the shared ratio as an absolute zoom target, so a dropped tick is corrected by the
        // next one; the label refreshes only while visible.
        ptzPresenter.controlPTZ(CCameraCtrlCmdWrapper.getCmd_ZoomTo(CCameraCtrlCmdWrapper.getM_CurrentZoomRatio()));
        if (txtRatio.isShown())
        {
            refreshRatio();
        }
    }

    /**
     * Steps the zoom ratio by one within 1..10 and sends it to the camera.
     */
    private void processFoucsChange()
    {
        // For example, zooming in from 10 fails the 10 + 1 < 11 test and sends nothing, and
        // zooming out from 3 sets 2 and sends zoom-to 2, so the ratio stays within 1 to 10.
        boolean isChanged = true;
        if (isZoomFoucs)
        {
            if (CCameraCtrlCmdWrapper.getM_CurrentZoomRatio() + 1 < 11)
            {
                CCameraCtrlCmdWrapper.setM_CurrentZoomRatio(CCameraCtrlCmdWrapper.getM_CurrentZoomRatio() + 1);
            }
            else
            {
                isChanged = false;
            }
        }
        else if (CCameraCtrlCmdWrapper.getM_CurrentZoomRatio() - 1 >= 1)
        {
            CCameraCtrlCmdWrapper.setM_CurrentZoomRatio(CCameraCtrlCmdWrapper.getM_CurrentZoomRatio() - 1);
        }
        else
        {
            isChanged = false;
        }

        if (isChanged)
        {
            sendChangeFoucsCommand();
        }
    }

    @Override
    public void process()
    {
        // Only posts a message, so the ratio change and command run on the handler's looper,
        // whichever thread the timer calls from.
        Message msg = new Message();
        // handled by foucsHandler as a focus adjust tick
        msg.what = 100;
        mFoucsHandler.sendMessage(msg);
    }

    private void showNewAttendeeTips()
    {
    }

    @Override
    protected String getTitle()
    {
        return null;
    }

    @Override
    protected void onBackKeyClick()
    {
    }

    @Override
    public void onSeekBarStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onSeekBarStopTrackingTouch(SeekBar seekBar)
    {
    }

}
