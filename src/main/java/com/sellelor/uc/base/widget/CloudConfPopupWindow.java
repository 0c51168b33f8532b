/*
 * Shows a bottom popup with three ways to join a conference: dialing by call-out, joining over the
 * network by call-in, or joining through a hardware box with the remote-control SDK. It then
 * drives the join for whichever way the user taps. Taps reach onClick. For video-room conferences,
 * the dial and network choices first run an async room check, then possibly a password prompt and
 * a password check, before continuing down the chosen path. The network and automatic call-out
 * paths animate the buttons away, show a spinning wait image and tip text, then start a join task
 * whose callback dismisses the popup. The room info and the password flag are read only at tap
 * time, so setRoomInfo and setNeedCheckPassword affect only taps made after they are called.
 */
package com.sellelor.uc.base.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.sdk.control.sdk.JoinConferenceInfo;
import com.sellelor.sdk.control.sdk.QSRemoteControlCreator;
import com.sellelor.sdk.control.sdk.QSRemoteControlListener;
import com.sellelor.sdk.control.sdk.QSRemoteControlSDKConstants;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.OnPopWindowClickListener;
import com.sellelor.uc.activity.conf.ConfCalloutJoinActivity;
import com.sellelor.uc.activity.conf.ConferenceRoomInfo;
import com.sellelor.uc.activity.conf.JoinMeetingConfTask;
import com.sellelor.uc.activity.conf.LoadAccessTypeTask;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.CrashHandler;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AnimationUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.DimenUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.conf.ConfCallOutPart;
import com.sellelor.uc.biz.conf.ConfCallOutResultInfo;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.rest.conf.UCConfClient;

import java.util.ArrayList;
import java.util.List;

public class CloudConfPopupWindow implements View.OnClickListener
{
    /**
     * Role given to the single party built in getPartyList when the current user owns the
     * conference; CPART_PART_ROLE is used otherwise.
     */
    private static final String CPART_HOST_ROLE = "1";

    private static final String CPART_PART_ROLE = "0";

    private static String TAG = CloudConfPopupWindow.class.getSimpleName();

    /**
     * Created once in initView; dismiss() sets it to null, which is why the task callbacks check
     * it for null before dismissing it.
     */
    private PopupWindow bottomPopWindow;

    /**
     * Dimming overlay behind the popup; showPopupWindow shows it and fades it in, and the dismiss
     * listener hides it again.
     */
    private View bgView;

    private Button dialImg;

    private Button networkImg;

    /**
     * Spinning wait indicator, made visible only once a network or automatic call-out join starts.
     */
    private ImageView waitImg;

    private TextView selectText;

    /**
     * Carries the loading tip on both waiting paths; waitText2 is used only on the automatic
     * call-out path.
     */
    private TextView waitText1;

    private TextView waitText2;

    private TextView cancelText;

    /**
     * Hardware-box join button; its visibility also decides which exit animation
     * startConferenceInAnimation plays.
     */
    private Button boxBtn;

    /**
     * Anchor for showAtLocation, and also the anchor passed to the progress and password popups
     * shown from the room checks.
     */
    private View startImg;

    private Context mContext;

    private LayoutInflater inflater;

    /**
     * Layout inflated as the popup content; it has to contain every view ID that initView looks
     * up.
     */
    private int resourceID;

    private Conference mConference;

    /**
     * Set only when a call-out request succeeds; the hang-up request takes its party ID from here.
     */
    private ConfCallOutResultInfo mCallOutResultInfo;

    /**
     * Action codes for ConfCalloutTask; each selects both the request sent in the background step
     * and the handling in the result step.
     */
    private static final int JOIN_CONF_CALL_OUT = 2001;

    private static final int JOIN_CONF_HANG_UP = 2002;

    private boolean bHideBoxMenu = false; //是否隐藏软硬件集成的按钮

    private boolean bCheckedBox = false;

    /**
     * When false, handleCheckResponse skips the password prompt even if the server reports that
     * the room needs one; it starts false until setNeedCheckPassword changes it.
     */
    private boolean needCheckPassword;

    /**
     * Optional; when joining by box, its device list is searched for a box label.
     */
    private ConferenceRoomInfo mConferenceRoomInfo;

    /**
     * Static, so it is shared by every instance and is the only record of which listener is
     * currently added to the SDK.
     */
    private static QSRemoteControlListener mRemoteControlListener;

    /**
     * Stores the arguments before initView runs, because initView reads resourceID and
     * bHideBoxMenu.
     */
    public CloudConfPopupWindow(Context context, View startImg, View bgView, int resourceID, Conference conference, boolean hideBoxMenu)
    {
        this.mContext = context;
        this.resourceID = resourceID;
        this.bgView = bgView;
        this.startImg = startImg;

        mConference = conference;
        bHideBoxMenu = hideBoxMenu;
        // initView has to run first, since initListener attaches to the buttons it looks up.
        initView();
        initListener();
    }

    private void initView()
    {
        inflater = LayoutInflater.from(mContext);
        View popupView = inflater.inflate(resourceID, null);
        // Full-width popup whose height wraps the inflated content.
        bottomPopWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        waitImg = (ImageView) popupView.findViewById(R.id.join_conf_waiting_img);
        dialImg = (Button) popupView.findViewById(R.id.join_conference_dial_btn);
        networkImg = (Button) popupView.findViewById(R.id.join_conference_network_btn);
        boxBtn = (Button) popupView.findViewById(R.id.join_conference_box_btn);
        selectText = (TextView) popupView.findViewById(R.id.choose_join_text);
        waitText1 = (TextView) popupView.findViewById(R.id.conf_tip_1);
        waitText2 = (TextView) popupView.findViewById(R.id.conf_tip_2);
        cancelText = (TextView) popupView.findViewById(R.id.cancel_text);

        // Because && binds tighter than ||, the box button is hidden when hideBoxMenu is true, or
        // when a user is logged in whose config disallows a hardware box; with no logged-in user
        // and hideBoxMenu false, it stays visible.
        UserInfo user = MyApplication.getInstance().getLoginUser();
        if (user != null && !user.config.canHardwareBox() || bHideBoxMenu)
        {
            boxBtn.setVisibility(View.GONE);
        }
    }

    private void initListener()
    {
        // All four clickable views share this instance as their listener, and onClick tells them
        // apart by view ID.
        dialImg.setOnClickListener(this);
        networkImg.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        boxBtn.setOnClickListener(this);
    }

    /**
     * Affects only box joins tapped after this call; with null, a box join falls through to the
     * plain joinConference call.
     */
    public void setRoomInfo(ConferenceRoomInfo info)
    {
        mConferenceRoomInfo = info;
    }

    public void showPopupWindow()
    {
        // Being focusable and outside-touchable with a background set lets an outside tap or Back
        // close the popup, and either of these fires the dismiss listener below.
        bottomPopWindow.setFocusable(true);
        bottomPopWindow.setOutsideTouchable(true);
        bottomPopWindow.setAnimationStyle(R.style.popupwindow_from_bottom_style);
        bottomPopWindow.setBackgroundDrawable(new BitmapDrawable());
        bottomPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            public void onDismiss()
            {
                // Hiding the overlay here covers every way the popup closes: cancel, an outside
                // tap, Back, and the dismiss calls in the join callbacks.
                bgView.setVisibility(View.GONE);
            }
        });
        bottomPopWindow.showAtLocation(startImg, Gravity.BOTTOM, 0, 0);
        bgView.setVisibility(View.VISIBLE);
        // The overlay is made visible first, then fades from alpha 0 to 0.3 over 2000 ms, so at
        // most it dims the screen partly.
        ObjectAnimator.ofFloat(bgView, "alpha", 0F, 0.3F).setDuration(2000).start();

    }

    /**
     * Does nothing when the popup is not showing; afterwards the field is null, so the null checks
     * in the task callbacks skip their own dismiss calls.
     */
    public void dismiss()
    {
        if (null != bottomPopWindow && bottomPopWindow.isShowing())
        {
            bottomPopWindow.dismiss();
            bottomPopWindow = null;
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.join_conference_dial_btn)
        {
            if (mConference.isVideoRoomConf())
            {
                checkVideoRoomIsAvaiable(R.id.join_conference_dial_btn);
            }
            else
            {
                startConferenceDial();
            }
        }
        else if (id == R.id.join_conference_network_btn)
        {
            if (mConference.isVideoRoomConf())
            {
                checkVideoRoomIsAvaiable(R.id.join_conference_network_btn);
            }
            else
            {
                startConferenceInAnimation();
            }
        }
        else if (id == R.id.cancel_text)
        {
            // Dismissing here also hides the overlay through the dismiss listener.
            if (bottomPopWindow.isShowing())
            {
                bottomPopWindow.dismiss();
            }
        }
        else if (id == R.id.join_conference_box_btn)
        {
            // The SDK is initialised for the online environment with the app's log directory, then
            // the crash handler is set up, and the language is chosen from the device (English if
            // DeviceUtil.isEn, Chinese otherwise). All of this happens before any join call.
            QSRemoteControlCreator
                .getRemoteControlSDK()
                .initSdkEx(MyApplication.getInstance(),
                    Configuration.getLogDirectoryPath(),
                    QSRemoteControlSDKConstants.Environment.ENV_ONLINE);
            CrashHandler.getInstance().init(mContext.getApplicationContext());
            QSRemoteControlCreator
                .getRemoteControlSDK()
                .setLanguage(
                    mContext,
                    DeviceUtil.isEn(mContext) ? QSRemoteControlSDKConstants.Language.ENGLISH
                        : QSRemoteControlSDKConstants.Language.CHINESE);
            UserInfo loginUser = MyApplication.getInstance().getLoginUser();
            // Starts with all three fields null; the name and password are filled in only when
            // they are available.
            JoinConferenceInfo conferenceInfo = new JoinConferenceInfo(null, null, null);
            if (loginUser != null)
            {
                conferenceInfo.setName(loginUser.realName);
            }
            if (mConference != null)
            {
                // The current user, matched by ID, gets hosterPwd when they are the host; everyone
                // else gets confPwd.
                String pwd =
                    mConference.hosterID == MyApplication.getInstance().getAppUserId() ? mConference.hosterPwd
                        : mConference.confPwd;
                conferenceInfo.setPcode(pwd);
            }
            // The user ID is set on the SDK before either join call below is made.
            QSRemoteControlCreator.getRemoteControlSDK().setUserId(MyApplication.getInstance().getAppUserId());
            //是否为周期性会议         视频会议要加会议ID
            if (mConference.isRecurrent || mConference.isVideoRoomConf())
            {
                // Only these conferences get the conference ID and the cluster host as the join
                // parameter; for the others, the SDK joins with just the name and password.
                conferenceInfo.setConferenceId(mConference.confID);
                QSRemoteControlCreator.getRemoteControlSDK().setJoinConferenceParam("uc", Constants.getClusterHost());
            }
            // onLeave and onUploadLocalLog only log the reported value.
            QSRemoteControlListener listener = new QSRemoteControlListener()
            {
                @Override
                public void onLeave(long leaveReason)
                {
                    LogUtil.i(TAG, "QSRemoteControlListener leaveReason: " + leaveReason);
                }

                @Override
                public void onUploadLocalLog(long state)
                {
                    LogUtil.i(TAG, "QSRemoteControlListener uploadLocalLog state: " + state);
                }

                @Override
                public void onJoinConferenceWithBoxIdFailed(String failReason)
                {
                    LogUtil.i(TAG, "QSRemoteControlListener failReason: " + failReason);
                    if (!StringUtil.isEmpty(failReason))
                    {
                        PromptUtil.showToastMessage(failReason, false);
                    }
                }
            };
            // Only the listener of the latest tap stays registered; the previous one, from this or
            // an earlier popup, is removed first. Its only visible effect is a toast when joining
            // through a box fails with a non-empty reason.
            if (mRemoteControlListener != null)
            {
                QSRemoteControlCreator.getRemoteControlSDK().removeListener(mRemoteControlListener);
            }
            mRemoteControlListener = listener;
            QSRemoteControlCreator.getRemoteControlSDK().addListener(listener);
            // Takes the first device in list order whose equipTypeId is 1, skipping null entries.
            // For example, devices [type 2, type 1 label A, type 1 label B] give box ID A.
            String boxId = "";
            if (mConferenceRoomInfo != null && mConferenceRoomInfo.mDeviceInfoList != null)
            {
                ConferenceRoomInfo.DeviceInfoBean deviceInfoBean;
                for (int i = 0; i < mConferenceRoomInfo.mDeviceInfoList.size(); i++)
                {
                    deviceInfoBean = mConferenceRoomInfo.mDeviceInfoList.get(i);
                    if (deviceInfoBean != null && deviceInfoBean.equipTypeId == 1)
                    {
                        boxId = deviceInfoBean.equipLabel;
                        break;
                    }
                }
                // Joins through the box and returns only when a non-empty label was found. With no
                // room info, no device list, no matching device or an empty label, the code falls
                // through to the plain join below.
                if (!StringUtil.isEmpty(boxId))
                {
                    conferenceInfo.setBoxId(boxId);
                    QSRemoteControlCreator.getRemoteControlSDK()
                        .joinConferenceWithBoxId(mContext, conferenceInfo);
                    return;
                }
            }
            QSRemoteControlCreator.getRemoteControlSDK().joinConference(mContext, conferenceInfo);
        }
    }

    /**
     * Reads the int array from the room check: index 0 is password needed, 1 is room valid, 2 is
     * video room possible, each meaning yes when it equals 1, so the array needs at least three
     * entries. The checks run in order: an invalid room shows one alert, a valid but impossible
     * room shows another, and a needed password prompts only when needCheckPassword is true.
     * Otherwise the tapped path resumes; for example, [1,1,1] with needCheckPassword false goes
     * straight to dialing or the network animation.
     */
    private void handleCheckResponse(final int[] result, final int viewId)
    {
        int needPassWord = result[0];
        int isValidRoom = result[1];
        int isVideoRoomPossible = result[2];
        if (isValidRoom == 1)
        {
            if (isVideoRoomPossible == 1)
            {
                if (needPassWord == 1 && needCheckPassword())
                {
                    PromptUtil.showPassWordDialog(mContext, startImg, null, new OnPopWindowClickListener<String>()
                        {
                            @Override
                            public void onCancle(PopupWindow popupWindow)
                            {
                                // The keyboard is hidden while the content view is still attached,
                                // before the prompt is dismissed.
                                hideKeyboard(popupWindow.getContentView());
                                popupWindow.dismiss();
                            }

                            @Override
                            public void onConfirm(PopupWindow popupWindow, String pwd)
                            {
                                // An empty password keeps the prompt open with a hint toast; only
                                // a non-empty one goes on to checkVideoRoomPwd, together with the
                                // original view ID.
                                if (TextUtils.isEmpty(pwd))
                                {
                                    PromptUtil.showToastMessage(
                                        mContext.getString(R.string.login_password_iv_hint1),
                                        false);
                                }
                                else
                                {
                                    hideKeyboard(popupWindow.getContentView());
                                    popupWindow.dismiss();
                                    checkVideoRoomPwd(pwd, viewId);
                                }
                            }

                        });
                }
                else
                {
                    // A view ID other than the dial or network button leads nowhere here.
                    if (viewId == R.id.join_conference_dial_btn)
                    {
                        startConferenceDial();
                    }
                    else if (viewId == R.id.join_conference_network_btn)
                    {
                        startConferenceInAnimation();
                    }
                }
            }
            else
            {
                // A single-button alert whose button only dismisses it; no join is attempted.
                PromptUtil.showCustomAlertMessage(null,
                    mContext.getString(R.string.conf_video_room_check_unpossible),
                    mContext.getString(R.string.setting_base_status_confirm),
                    null,
                    mContext,
                    new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    },
                    null,
                    false);
            }
        }
        else
        {
            // Same single-button alert, with the invalid-room message.
            PromptUtil.showCustomAlertMessage(null, mContext.getString(R.string.conf_video_room_check_un_valid),
                mContext.getString(R.string.setting_base_status_confirm),
                null,
                mContext,
                new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                },
                null,
                false);
        }
    }

    /**
     * Slides the view by distance dp along Y (converted by DimenUtil.dp2px), fading alpha from 1
     * to 0, both over 1000 ms with linear timing; a positive distance moves it down. The listener
     * is attached right after start, before the 1000 ms run can end, so it still receives
     * onAnimationEnd.
     */
    private void animationAction(View view, int distance, AnimatorListenerAdapter adapter)
    {
        ObjectAnimator aniImg =
            ObjectAnimator.ofFloat(view, "TranslationY", DimenUtil.dp2px(distance));
        ObjectAnimator fadeImg =
            ObjectAnimator.ofFloat(view, "alpha", 1F, 0F);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(1000);
        set.setInterpolator(new LinearInterpolator());
        set.play(aniImg).with(fadeImg);
        set.start();
        if (null != adapter)
        {
            set.addListener(adapter);
        }
    }

    /**
     * The dial button slides down 50 dp while the other buttons leave as chosen below. The shared
     * end listener runs once, when whichever set carries it finishes, so the network join begins
     * only about 1000 ms after the tap.
     */
    private void startConferenceInAnimation()
    {
        animationAction(dialImg, 50, null);
        AnimatorSet set = new AnimatorSet();
        AnimatorListenerAdapter animatorListenerAdapter =
            new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    // INVISIBLE rather than GONE keeps the buttons' layout space, so the popup
                    // keeps its height while waiting; the cancel text, however, is removed.
                    networkImg.setVisibility(View.INVISIBLE);
                    dialImg.setVisibility(View.INVISIBLE);
                    boxBtn.setVisibility(View.INVISIBLE);
                    selectText.setVisibility(View.INVISIBLE);
                    Animation anim =
                        AnimationUtil.loadAnimation(mContext, R.anim.rotate_loading);
                    waitImg.setVisibility(View.VISIBLE);
                    waitImg.startAnimation(anim);
                    cancelText.setVisibility(View.GONE);
                    waitText1.setText(R.string.cloud_enter_cloudconf_loading_tip);
                    waitText1.setVisibility(View.VISIBLE);
                    startConferenceNetwork();
                }

            };
        // With the box button showing, the network button fades in place while the box button
        // slides up 50 dp and fades, all together over 1000 ms; without it, the network button
        // slides up 50 dp instead.
        if (boxBtn.getVisibility() == View.VISIBLE)
        {
            ObjectAnimator fadeImg =
                ObjectAnimator.ofFloat(networkImg, "alpha", 1F, 0F);
            ObjectAnimator aniImg =
                ObjectAnimator.ofFloat(boxBtn, "TranslationY", DimenUtil.dp2px(-50));
            ObjectAnimator aniImg2 =
                ObjectAnimator.ofFloat(boxBtn, "alpha", 1F, 0F);
            set.setDuration(1000);
            set.setInterpolator(new LinearInterpolator());
            set.playTogether(fadeImg, aniImg, aniImg2);
            set.start();
            set.addListener(animatorListenerAdapter);
        }
        else
        {
            animationAction(networkImg, -50, animatorListenerAdapter);
        }
    }

    /**
     * 使用CAll In方式入会
     */
    private void startConferenceNetwork()
    {
        // Hands the conference to IntentUtil.joinConference. The callback dismisses the popup
        // whatever the outcome and only logs success; a failure gets no message here.
        LogUtil.i(TAG, "start join the Cloud Conference.");
        IntentUtil.joinConference(mContext, mConference, new OnTaskFinishListener<ReturnMessage>()
        {
            @Override
            public void onFinish(ReturnMessage result)
            {
                if (bottomPopWindow != null && bottomPopWindow.isShowing())
                {
                    bottomPopWindow.dismiss();
                }
                if (result != null && result.isSuccessFul())
                {
                    LogUtil.i(TAG, "network join conference succ");
                }
            }
        });
    }

    /**
     * Runs the room check on ThreadPool.COMMON_THREAD_POOL. A progress popup appears on the UI
     * thread, the server is asked on a worker thread, and the result is handled back on the UI
     * thread; viewId is carried through to handleCheckResponse.
     */
    private void checkVideoRoomIsAvaiable(final int viewId)
    {
        new AsyncTask()
        {
            PopupWindow progressWindow;

            @Override
            protected void onPreExecute()
            {
                progressWindow =
                    PromptUtil.showProgressMsg(mContext,
                        startImg,
                        mContext.getString(R.string.conf_video_room_checking));
            }

            @Override
            protected Object doInBackground(Object[] params)
            {
                // The cast holds because executeOnExecutor is given a Void array, which arrives
                // here as that same array.
                return checkRoom((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result)
            {
                onCheckRoomResult((ReturnMessage) result);
            }

            protected ReturnMessage checkRoom(Void... params)
            {
                // Runs on the worker thread and sends only the conference's roomId.
                return UCConfClient.getInstance().checkRoom(mConference.roomId);
            }

            protected void onCheckRoomResult(ReturnMessage result)
            {
                if (progressWindow != null && progressWindow.isShowing())
                {
                    progressWindow.dismiss();
                }

                // On success, the body is the int array that handleCheckResponse reads by index;
                // on failure, a toast is shown and no join starts.
                if (result.isSuccessFul())
                {
                    final int[] body = (int[]) result.body;
                    handleCheckResponse(body, viewId);
                }
                else
                {
                    PromptUtil.showToastMessage(mContext.getString(R.string.conf_video_room_check_fail), false);
                }
            }
        }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Void[0]);
    }

    /**
     * Same three-step AsyncTask as the room check, but sends the typed password with the roomId.
     * An accepted password resumes the tapped path, and the network path here calls
     * startConferenceNetwork directly, without the button animation.
     */
    private void checkVideoRoomPwd(final String pwd, final int viewId)
    {
        new AsyncTask()
        {
            PopupWindow progressWindow;

            @Override
            protected void onPreExecute()
            {
                progressWindow =
                    PromptUtil.showProgressMsg(mContext,
                        startImg,
                        mContext.getString(R.string.conf_video_room_checking));
            }

            @Override
            protected Object doInBackground(Object[] params)
            {
                return checkRoomPwd((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result)
            {
                onCheckRoomPwdResult((ReturnMessage) result);
            }

            protected ReturnMessage checkRoomPwd(Void... params)
            {
                return UCConfClient.getInstance().checkRoomPwd(mConference.roomId, pwd);
            }

            protected void onCheckRoomPwdResult(ReturnMessage result)
            {
                if (progressWindow != null && progressWindow.isShowing())
                {
                    progressWindow.dismiss();
                }
                if (result.isSuccessFul())
                {
                    // Only a body of 1 counts as accepted; any other value shows the
                    // wrong-password toast, while a failed request shows a different toast.
                    if (((Integer) result.body) == 1)
                    {
                        if (viewId == R.id.join_conference_dial_btn)
                        {
                            startConferenceDial();
                        }
                        else if (viewId == R.id.join_conference_network_btn)
                        {
                            startConferenceNetwork();
                        }
                    }
                    else
                    {
                        PromptUtil.showToastMessage(mContext.getString(R.string.conf_video_room_check_pwd_err), false);
                    }
                }
                else
                {
                    PromptUtil.showToastMessage(mContext.getString(R.string.conf_video_room_check_pwd_fail), false);
                }
            }
        }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Void[0]);
    }

    /**
     * 使用Call Out方式入会
     */
    private void startConferenceDial()
    {
        // The task result body is read as a Boolean. When true, the popup is dismissed and
        // ConfCalloutJoinActivity opens with the conference in the "extra_conference" extra; when
        // false, the automatic call-out starts with its animation.
        new LoadAccessTypeTask(new OnTaskFinishListener<ReturnMessage>()
        {
            @Override
            public void onFinish(ReturnMessage result)
            {
                if ((Boolean) result.body)
                {
                    if (bottomPopWindow != null)
                    {
                        bottomPopWindow.dismiss();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("extra_conference", mConference);
                    intent.setClass(mContext, ConfCalloutJoinActivity.class);
                    mContext.startActivity(intent);
                }
                else
                {
                    autoCalloutInAnimation();
                }
            }
        }).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Void[0]);
    }

    private void autoCalloutInAnimation()
    {
        // The dial button moves down 40 dp and the network button up 40 dp at the same time. Only
        // the network animation's end starts the wait UI and the join task; these views become
        // GONE, unlike on the network path, and a second tip line appears.
        animationAction(dialImg, 40, null);
        animationAction(networkImg, -40, new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                networkImg.setVisibility(View.GONE);
                dialImg.setVisibility(View.GONE);
                boxBtn.setVisibility(View.GONE);
                selectText.setVisibility(View.GONE);
                Animation anim =
                    AnimationUtil.loadAnimation(mContext, R.anim.rotate_loading);
                waitImg.setVisibility(View.VISIBLE);
                waitImg.startAnimation(anim);
                waitText1.setVisibility(View.VISIBLE);
                waitText2.setVisibility(View.VISIBLE);
                waitText2.setText(mContext.getString(R.string.cloud_join_conference_method2));

                // Whatever the result, the popup is dismissed. Among failures, only error code
                // 6056 gets a toast, which uses call_out_conf_not_allowed; every other failure is
                // silent.
                new JoinMeetingConfTask(mContext, mConference, false, new OnTaskFinishListener<ReturnMessage>()
                {
                    @Override
                    public void onFinish(ReturnMessage result)
                    {
                        if (bottomPopWindow != null)
                        {
                            bottomPopWindow.dismiss();
                        }
                        if (result != null && result.isSuccessFul())
                        {
                            LogUtil.i(TAG, "call in conference succ");
                        }
                        else
                        {
                            if (result != null && result.errorCode == 6056)
                            {
                                PromptUtil.showToastMessage(mContext.getString(R.string.call_out_conf_not_allowed),
                                    mContext,
                                    true);
                            }
                        }
                    }
                }).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Void[0]);
            }
        });
    }

    /**
     * 获取会议参与者列表
     */
    private List<ConfCallOutPart> getPartyList(Conference mConference)
    {
        if (mConference == null)
        {
            LogUtil.i(TAG, "mConference is null");
            return new ArrayList<ConfCallOutPart>();
        }
        List<ConfCallOutPart> mConfList = new ArrayList<ConfCallOutPart>();
        ConfCallOutPart item = new ConfCallOutPart();
        int userID = MyApplication.getInstance().getAppUserId();
        String countryCode = AppFactory.getSettingDAO().getNumValue("local_countrycode");
        String contactsMobiel = AppFactory.getSettingDAO().getNumValue("local_number");
        if (!TextUtils.isEmpty(countryCode))
        {
            // A code containing '+' loses every '+' and is wrapped in parentheses; a code without
            // '+' is used as-is. For example, "+1" with number "0123" gives phonenum "(1)123".
            if (countryCode.contains("+"))
            {
                String netcode = countryCode.replace("+", "");
                countryCode = "(" + netcode + ")";
            }

            if (!TextUtils.isEmpty(contactsMobiel))
            {
                // Only one leading zero is stripped, so "00123" becomes "0123".
                if (contactsMobiel.startsWith("0"))
                {
                    contactsMobiel = contactsMobiel.substring(1, contactsMobiel.length());
                }
                String numbers = countryCode + contactsMobiel;
                item.phonenum = numbers;
                // isOwenConf decides between the host and participant role values.
                if (mConference.isOwenConf(userID))
                {
                    item.role = CPART_HOST_ROLE;
                }
                else
                {
                    item.role = CPART_PART_ROLE;
                }
                item.userId = userID;
                mConfList.add(item);
                return mConfList;
            }
            return null;
        }
        return null;
    }

    /**
     * Depending on actionType, either requests a call-out for the current user or hangs up the
     * party returned by an earlier call-out. The background step sends the request, and the UI
     * step reports the result and dismisses the popup. Error codes -1 and -100 are set locally and
     * never come from the server.
     */
    class ConfCalloutTask extends AsyncTask
    {
        int actionType;

        public ConfCalloutTask(int actionType)
        {
            this.actionType = actionType;
        }

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            return requestCallOutOrHangUp((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            handleResult((ReturnMessage) result);
        }

        protected ReturnMessage requestCallOutOrHangUp(Void... params)
        {
            ReturnMessage result = new ReturnMessage();
            if (null == mConference)
            {
                result.errorCode = -1;
                return result;
            }
            String sessionID = MyApplication.getInstance().getLoginSessionID();
            int userID = MyApplication.getInstance().getAppUserId();
            // The billing code, as a string, is the conference identifier sent with both requests.
            String confCode = String.valueOf(mConference.billingCode);
            switch (actionType)
            {
                case JOIN_CONF_CALL_OUT:
                    List<ConfCallOutPart> mList = getPartyList(mConference);
                    // A null list means a missing country code or phone number, and is flagged
                    // with -100 so handleResult can show the empty-phone message.
                    if (mList == null)
                    {
                        result.errorCode = -100;
                    }
                    else
                    {
                        // Sent with an empty string as the third argument.
                        result = ConferenceMgrImpl.getInstance().requstCallOut(confCode, mList, "");
                    }
                    break;

                case JOIN_CONF_HANG_UP:
                    // A hang-up needs a prior successful call-out; without one, -1 is returned.
                    if (null != mCallOutResultInfo)
                    {
                        String[] partIds = new String[1];
                        partIds[0] = mCallOutResultInfo.partyId;
                        result = ConferenceMgrImpl.getInstance().requstHangUp(confCode, partIds);
                    }
                    else
                    {
                        result.errorCode = -1;
                    }

                    break;
                // Any other actionType returns the fresh ReturnMessage unchanged.
                default:
                    break;
            }
            return result;
        }

        protected void handleResult(ReturnMessage result)
        {
            switch (actionType)
            {
                case JOIN_CONF_CALL_OUT:
                    if (result.isSuccessFul())
                    {
                        // Storing the result info here is what makes a later hang-up possible. The
                        // Handler is created in onPostExecute on the main thread, so the dismissal
                        // and success toast run there after 8000 ms.
                        mCallOutResultInfo = (ConfCallOutResultInfo) result.body;
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (bottomPopWindow != null)
                                {
                                    bottomPopWindow.dismiss();
                                }
                                PromptUtil.showToastMessage(mContext.getString(R.string.cloud_join_success_tip), mContext,
                                    true);
                            }
                        }, 8000);
                    }
                    else
                    {
                        // Each recognised code picks its own string resource, anything else falls
                        // back to conf_call_out_fail, and the popup is dismissed after any
                        // failure.
                        if (result.errorCode == -100)
                        {
                            PromptUtil.showToastMessage(mContext.getString(R.string.call_out_conf_phone_empty),
                                mContext,
                                true);
                        }
                        else if (result.errorCode == 1201)
                        {
                            PromptUtil.showToastMessage(mContext.getString(R.string.conference_product_no_support),
                                mContext,
                                true);
                        }
                        else if (result.errorCode == 50726)
                        {
                            PromptUtil.showToastMessage(mContext.getString(R.string.call_out_conf_not_exist),
                                mContext,
                                true);
                        }
                        else if (result.errorCode == 50707)
                        {
                            PromptUtil.showToastMessage(mContext.getString(R.string.conf_join_failure_msg),
                                mContext,
                                true);
                        }
                        else if (result.errorCode == 50714)
                        {
                            PromptUtil.showToastMessage(mContext.getString(R.string.conf_join_already_locked_msg),
                                mContext,
                                true);
                        }
                        else if (result.errorCode == 50710)
                        {
                            PromptUtil.showToastMessage(mContext.getString(R.string.conf_join_endedconf_msg),
                                mContext,
                                true);
                        }
                        else if (result.errorCode == 50711)
                        {
                            PromptUtil.showToastMessage(mContext.getString(R.string.conf_join_before_45_fail),
                                mContext,
                                true);
                        }
                        else if (result.errorCode == 50802)
                        {
                            PromptUtil.showToastMessage(mContext.getString(R.string.conf_join_conf_out_of_date),
                                mContext,
                                true);
                        }
                        else
                        {
                            PromptUtil.showToastMessage(mContext.getString(R.string.conf_call_out_fail),
                                mContext,
                                true);
                        }
                        if (bottomPopWindow != null)
                        {
                            bottomPopWindow.dismiss();
                        }
                    }
                    break;
                case JOIN_CONF_HANG_UP:
                    // Any code other than -1 shows conf_call_out_fail, while -1 (no conference or
                    // no prior call-out) stays silent; the popup is dismissed in every case.
                    if (result.errorCode != -1)
                    {
                        PromptUtil.showToastMessage(mContext.getString(R.string.conf_call_out_fail), mContext, true);
                    }
                    LogUtil.i(TAG, "hangup conversation");
                    if (bottomPopWindow != null)
                    {
                        bottomPopWindow.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hides the soft keyboard attached to the given view's window, with no flags.
     */
    protected void hideKeyboard(View contentView)
    {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
    }

    /**
     * Read by handleCheckResponse before it shows the password prompt; false until
     * setNeedCheckPassword sets it.
     */
    public boolean needCheckPassword()
    {
        return needCheckPassword;
    }

    public void setNeedCheckPassword(boolean needCheckPassword)
    {
        this.needCheckPassword = needCheckPassword;
    }
}
