/*
 * A transparent routing Activity that reads the launching Intent's action and performs one short
 * interaction: choosing how to join the meeting's audio, showing an alert or a name-input dialog,
 * showing a toast, or placing a phone call. Audio joins go through enterMeetingWithVoip,
 * enterMeetingWithPstn or enterMeetingWithoutAudio, and all of them meet in gotoMeeting.
 * gotoMeeting may detour through the dialing screen, and the join then resumes in onActivityResult
 * under request code 17. Most paths end by reporting success, cancel or an error code to
 * TangInterface's current control, and each report helper also finishes the activity. The toast
 * and direct-call paths finish without reporting. phoneCallNumber and mAudioChooseDialog are state
 * shared between these steps.
 */
package com.cydelix.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.cydelix.TangSdkApp;
import com.cydelix.core.base.IPermissionGrantResults;
import com.cydelix.core.immersion.ImmersionBar;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.PopupMenu;
import com.cydelix.tangmeeting.components.QsAlertDialog;
import com.cydelix.tangmeeting.components.QsEditDialog;
import com.cydelix.tangmeeting.components.QsToast;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.meeting.MeetingActivity;
import com.cydelix.tangmeeting.meeting.audio.AudioChooseDialog;
import com.cydelix.tangmeeting.meeting.call.PhoneCallActivity;
import com.cydelix.tangmeeting.meeting.menu.PhoneExchangePopupMenu;
import com.cydelix.tangmeeting.state.ConferenceContext;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.AndroidVersion;
import com.cydelix.tangmeeting.util.PermissionManager;
import com.cydelix.tangmeeting.util.PermissionsChecker;
import com.cydelix.tangmeeting.util.SharedUtil.SpfUtil;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.cydelix.tangmeeting.util.SystemUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Implements IPermissionGrantResults so permission helpers can park a callback through
 * setGrantedCallback and receive the outcome from onRequestPermissionsResult.
 */
public class TransitActivity extends Activity implements IPermissionGrantResults {
    private static final String TAG = "TransitActivity";
    /**
     * Action strings that route() switches on; any other action closes the activity at once.
     */
    public static final String INTENT_ACTION_ENTER_MEETING = "enterMeeting";
    public static final String INTENT_ACTION_SHOW_ALERT = "showAlert";
    public static final String INTENT_ACTION_SHOW_TOAST = "showToast";
    public static final String INTENT_ACTION_SHOW_INPUT_NAME = "showInputName";
    public static final String INTENT_ACTION_CALL = "actionCall";
    /**
     * 电话入会时使用的号码
     */
    private String phoneCallNumber;
    /**
     * Created by showAudioChoose and set back to null by hideAudioChoose, so null means no chooser
     * is currently up.
     */
    private AudioChooseDialog mAudioChooseDialog;


    /**
     * 权限回调处理
     */
    protected TangCallback<Map<String, Integer>> grantedCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreate :" + this);
        // The same fade pair is applied again in finish(), so the activity fades in and out
        // instead of using the default transition.
        overridePendingTransition(R.anim.gnet_fade_in, R.anim.gnet_fade_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit);
        // Seeded from the conference request when one exists. Left null otherwise, which sends the
        // phone path to number selection or dialing.
        if (TangInterface.getCurrentControl().getConferenceReq() != null) {
            phoneCallNumber = TangInterface.getCurrentControl().getConferenceReq().getPstnCallNumber();
        }
        // Routing runs after setContentView because some branches add views to
        // android.R.id.content or show dialogs on this window.
        route();
        //沉浸式状态栏初始化
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    private void route() {
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            switch (action) {
                case INTENT_ACTION_ENTER_MEETING:
                    LogUtil.i(TAG, "enter meeting");
                    // An absent extra yields null, which reaches the last else branch.
                    PreferredVoiceType preferredVoiceType = (PreferredVoiceType) intent.getSerializableExtra("preferredVoiceType");
                    if (preferredVoiceType == PreferredVoiceType.VOIP) {
                        enterMeetingWithVoip();
                    } else if (preferredVoiceType == PreferredVoiceType.PSTN) {
                        enterMeetingWithPstn();
                    } else if (preferredVoiceType == PreferredVoiceType.NO_VOICE) {
                        enterMeetingWithoutAudio();
                    } else {
                        // With no preference given, select type 2 forces the phone path; any other
                        // value lets the user pick in the audio chooser.
                        if (TangSdkApp.getmCmdLine().checkAudioSelectType() == 2) {
                            enterMeetingWithPstn();
                        } else {
                            showAudioChoose();
                        }
                    }
                    break;
                case INTENT_ACTION_SHOW_ALERT:
                    LogUtil.i(TAG, "show alert");
                    // The extras bundle must be present for this action. The config supplies the
                    // texts and the code that is passed back through handleAlertCallback.
                    ShowAlertConfig alertConfig = (ShowAlertConfig) intent.getExtras().getSerializable("alertConfig");
                    showAlertDialog(alertConfig);
                    break;
                case INTENT_ACTION_SHOW_INPUT_NAME:
                    LogUtil.i(TAG, "show inputname");
                    ShowAlertConfig showAlertConfig = (ShowAlertConfig) intent.getExtras().getSerializable("alertConfig");
                    showInputName(showAlertConfig);
                    break;
                case INTENT_ACTION_SHOW_TOAST:
                    LogUtil.i(TAG, "show toast");
                    String toastMsg = intent.getStringExtra("content");
                    showToast(toastMsg);
                    break;
                case INTENT_ACTION_CALL:
                    LogUtil.i(TAG, "call number");
                    String number = intent.getStringExtra("number");
                    callNumber(number);
                    break;
                default:
                    // Unrecognised actions close the activity without reporting anything to the
                    // control.
                    finish();
                    break;
            }
        } else {
            finish();
        }
    }

    private void showToast(String content) {
        // No control callback is made for toasts; the activity closes as soon as the toast is
        // shown.
        QsToast.show(this, content);
        finish();
    }

    /**
     * 弹出可让用户输入名字的窗口
     */
    private void showInputName(final ShowAlertConfig config) {
        LogUtil.i(TAG, "showInputName() invoked");
        QsEditDialog editDialog = new QsEditDialog(this);
        // The pattern accepts one or more characters, none of which may be %, &, a double quote, a
        // single quote or a backslash. For example "Ann Lee" matches, while "A&B" and an empty
        // entry do not.
        editDialog.setTitle(config.getTitle())
                .setEditTextHint(config.getHintText())
                .setPositiveButton(config.getPositiveText())
                .setNegativeButton(config.getNegativeText())
                .setPattern(Pattern.compile("[^%&\"'\\\\]{1,}"))
                .setFilterEmail(true)
                .show();
        editDialog.setOnClickListener(new QsEditDialog.OnClickListener() {
            @Override
            public void onPositiveClick(QsEditDialog dialog, String text) {
                LogUtil.i(TAG, "showInputName() positive button click");

                dialog.dismiss();
                // The text is trimmed before it is reported with the config's code, so "  Ann  "
                // is reported as "Ann".
                TangInterface.getCurrentControl().handleAlertCallback(true, config.getCode(), text.trim());
            }

            @Override
            public void onNegativeClick(QsEditDialog dialog, String text) {
                LogUtil.i(TAG, "showInputName() negative button click");
                dialog.dismiss();
                // A negative answer reports null as the text.
                TangInterface.getCurrentControl().handleAlertCallback(false, config.getCode(), null);
            }
        });
        // Back and outside touches cannot close the dialog, so one of the two buttons, each of
        // which reports to the control, is the only way out.
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.setCancelable(false);
        // Both buttons dismiss the dialog, and this listener turns that dismissal into finishing
        // the activity.
        editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK, or a missing data Intent, is treated as backing out and
        // reports a cancel, whatever the request code.
        if (Activity.RESULT_OK == resultCode && data != null) {
            // 17 is the request code that gotoDail uses for the dialing screen.
            if (requestCode == 17) {
                String phone = data.getStringExtra("PhoneNum");
                // An empty number returned by the dialing screen means joining without audio.
                if (TextUtils.isEmpty(phone)) {
                    LogUtil.i(TAG, "enter meeting without audio, from dailing page");
                    enterMeetingWithoutAudio();
                } else {
                    // Every # becomes -, so "123#45" is passed on as "123-45".
                    phone = phone.replaceAll("#", "-");
                    Intent intent = new Intent(this, MeetingActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing MeetingActivity on the stack
                    // instead of starting another one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    //1 语音 2 电话 0无声音
                    intent.putExtra("audioType", 2);
                    // Mirrors gotoMeeting's phone branch but uses the dialed number, and does not
                    // store it as the temp phone.
                    intent.putExtra("phoneNum", phone);
                    List<BeanCollection> mContacts = ContactCollection.getInstance().getContacts();
                    if (mContacts != null && mContacts.size() > 0) {
                        // The contacts are copied into a new list before the shared collection is
                        // cleared, so they are passed along only once.
                        intent.putExtra("contracts", (Serializable) new ArrayList<BeanCollection>(mContacts));
                        ContactCollection.getInstance().clearContracts();
                    }
                    startActivity(intent);
                    // setSuccessCallback also finishes this activity.
                    setSuccessCallback();
                }
            }
        } else {
            // 返回取消
            setCancelJoinErrorCallback();
        }
    }

    /**
     * 切换有声或无声
     */
    private void showAudioChoose() {
        LogUtil.i(TAG, "showAudioChoose() invoked");
        // Uses the platform's translucent, no-title theme so the chooser overlays the transparent
        // transit screen.
        mAudioChooseDialog = new AudioChooseDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        //注册dialog显示完成监听
        mAudioChooseDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Button visibility and enabled state are set in onShow, from the command-line
                // flags as they are at that moment.
                if (TangSdkApp.getmCmdLine().isShowVoip()) {
                    mAudioChooseDialog.showVoipBtn();
                } else {
                    mAudioChooseDialog.hideVoipBtn();
                }
                if (TangSdkApp.getmCmdLine().isShowPstn()) {
                    mAudioChooseDialog.showPstnBtn();
                    // In trial-apply mode the phone button stays visible but disabled.
                    if (TangSdkApp.getmCmdLine().isShowTrailApply()) {
                        mAudioChooseDialog.setPstnBtnDisabled();
                    } else {
                        mAudioChooseDialog.setPstnBtnEnabled();
                    }
                } else {
                    mAudioChooseDialog.hidePstnBtn();
                }
                // With record-audio permission the VoIP button is enabled. Without it, the button
                // is disabled only if lackAudioPerm is already stored, meaning the lack-permission
                // dialog was shown before; otherwise it is left unchanged.
                if (PermissionsChecker.hasRecordAudioPerm(TransitActivity.this)) {
                    mAudioChooseDialog.setVoipBtnEnabled();
                } else {
                    boolean lackAudioPerm = (boolean) SharedUtils.get(TransitActivity.this, "lackAudioPerm", false);
                    if (lackAudioPerm) {
                        mAudioChooseDialog.setVoipBtnDisabled();
                    }
                }
            }
        });
        mAudioChooseDialog.show();

        mAudioChooseDialog.setActionListener(new AudioChooseDialog.AudioChooseActionListener() {

            @Override
            public void onMaskViewClicked() {
                LogUtil.i(TAG, "showAudioChoose() click mask");
                // Tapping the mask closes the chooser and reports a cancel, which finishes the
                // activity.
                hideAudioChoose();
                setCancelJoinErrorCallback();

            }

            @Override
            public void onVoipClicked() {
                LogUtil.i(TAG, "showAudioChoose() voip clicked");
                // The chooser is not hidden here. enterMeetingWithVoip hides it in its permission
                // callback, or finish() hides it on versions before Android 6.0.
                enterMeetingWithVoip();
            }

            @Override
            public void onPstnClicked() {
                LogUtil.i(TAG, "showAudioChoose() pstn clicked");
                enterMeetingWithPstn();
                // The chooser is hidden after the phone path has already started the meeting, the
                // phone menu or the dialing screen.
                hideAudioChoose();
            }

            @Override
            public void onNoneClicked() {
                LogUtil.i(TAG, "showAudioChoose() none audio clicked");
                enterMeetingWithoutAudio();
                hideAudioChoose();
            }

            @Override
            public void onBackPressed() {
                // Back inside the chooser reports a cancel and finishes the activity.
                setCancelJoinErrorCallback();
            }
        });
        mAudioChooseDialog.showContentView();
    }

    private void showLackAudioPermDialog() {
        // lackAudioPerm makes this dialog a one-time event: the first call shows it and sets the
        // flag, and later calls only show a toast and finish.
        boolean lackAudioPerm = (boolean) SharedUtils.get(this, "lackAudioPerm", false);
        if (!lackAudioPerm) {
            QsAlertDialog.Builder mQsAlertDialogBuilder = new QsAlertDialog.Builder(this);
            mQsAlertDialogBuilder.setTitle("")
                    .setMessage(getString(R.string.gnet_lack_audio_perm_msg))
                    .setNegativeButton(getString(R.string.gnet_lack_audio_perm_negative), new
                            DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // go to setting page
                                    SystemUtils.gotoPermissionEditPage(TransitActivity.this);
                                    // After opening the system permission page, a cancel is
                                    // reported and the activity finishes; the join does not
                                    // continue from here.
                                    dialog.dismiss();
                                    setCancelJoinErrorCallback();
                                }
                            });
            // The phone option is offered when the select type is not 1 or the user is a trial
            // user. For select type 1 with a non-trial user, only the settings button appears.
            if (TangSdkApp.getmCmdLine().checkAudioSelectType() != 1
                    || LoginContext.getInstance().isTrailUser()) {
                mQsAlertDialogBuilder.setPositiveButton(getString(R.string.gnet_lack_audio_perm_positive), new DialogInterface.OnClickListener
                        () {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trial-apply mode turns the phone choice into error 40013, the same first
                        // check that enterMeetingWithPstn makes.
                        if (TangSdkApp.getmCmdLine().isShowTrailApply()) {
                            setErrorCallback(40013, "");
                        } else {
                            enterMeetingWithPstn();
                        }
                        dialog.dismiss();
                        // Whichever way the positive button goes, the chosen path reports its
                        // own outcome.
                    }
                });
            }
            QsAlertDialog mPermissionDialog = mQsAlertDialogBuilder.create();
            // Cannot be cancelled, so the user must press one of the buttons.
            mPermissionDialog.setCancelable(false);
            mPermissionDialog.setCanceledOnTouchOutside(false);
            mPermissionDialog.show();
            // Closes the chooser underneath and sets mAudioChooseDialog to null.
            hideAudioChoose();
            SharedUtils.put(this, "lackAudioPerm", true);
        } else {
            // When the flag was already set, a toast replaces the dialog and the activity closes
            // without a control callback.
            QsToast.show(this, getString(R.string.gnet_lack_audio_perm_msg2));
            finish();
        }
    }

    @Override
    public void finish() {
        // Every finish first dismisses any open chooser, so the dialog closes together with the
        // activity.
        hideAudioChoose();
        super.finish();
        // The fade is set after super.finish() so it applies to the closing transition.
        overridePendingTransition(R.anim.gnet_fade_in, R.anim.gnet_fade_out);
    }

    /**
     * Builds the MeetingActivity intent, attaches any pending contacts, starts the meeting and
     * reports success, which finishes this activity. For type 2 with no number, it opens the
     * dialing screen instead, and the join continues in onActivityResult.
     */
    public void gotoMeeting(int audioType) {
        Intent intent = new Intent(this, MeetingActivity.class);
        //1 语音 2 电话 0无声音
        intent.putExtra("audioType", audioType);

        if (audioType == 2) {
            // For example, gotoMeeting(2) with phoneCallNumber null or "" goes to gotoDail, and
            // nothing is reported yet.
            if (TextUtils.isEmpty(phoneCallNumber)) {
                gotoDail();
                return;
            } else {
                intent.putExtra("phoneNum", phoneCallNumber);
            }
        }
        List<BeanCollection> mContacts = ContactCollection.getInstance().getContacts();
        if (mContacts != null && mContacts.size() > 0) {
            List<BeanCollection> temp = new ArrayList<BeanCollection>();
            temp.addAll(mContacts);
            // The shared collection is cleared after it is copied into the extra, so the contacts
            // are handed over only once.
            intent.putExtra("contracts", (Serializable) temp);
            ContactCollection.getInstance().clearContracts();
        }

        // A known number is stored as the temp phone for every audio type, and
        // enterMeetingWithPstn and showPhoneSelectMenu read it back later.
        if (!TextUtils.isEmpty(phoneCallNumber)) {
            ConferenceContext.getInstance().setTempPhone(phoneCallNumber);
        }
        startActivity(intent);
        setSuccessCallback();
    }

    public void enterMeetingWithVoip() {
        if (AndroidVersion.hasMarshmallow()) {//android6.0以上需检测语音权限
            // The callback hides the chooser first in both outcomes.
            PermissionManager.checkRecordAudioPermission(TransitActivity.this, new TangCallback<Boolean>() {
                @Override
                public void onCallback(BaseResp<Boolean> ret) {
                    hideAudioChoose();
                    if (ret.getData()) {//已授予语音权限
                        gotoMeeting(1);
                    } else {//未授予语音权限
                        // audioPermAsked limits the lack-permission dialog to the first denial.
                        // Each later denial reports error 40001 with the lack-permission message,
                        // which finishes the activity.
                        boolean audioPermAsked = (boolean) SharedUtils.get(TransitActivity.this, "audioPermAsked", false);
                        if (!audioPermAsked) {
                            showLackAudioPermDialog();
                            SharedUtils.put(TransitActivity.this, "audioPermAsked", true);
                        } else {
                            setErrorCallback(40001, getString(R.string.gnet_lack_audio_perm_msg2));
                        }
                    }
                }
            });
        } else {
            gotoMeeting(1);
        }
    }

    /**
     * 隐藏audioChoose dialog
     */
    private void hideAudioChoose() {
        // Does nothing when no chooser exists or it is not showing; in the second case the
        // reference is kept.
        if (mAudioChooseDialog != null && mAudioChooseDialog.isShowing()) {
            mAudioChooseDialog.dismiss();
            mAudioChooseDialog = null;
        }
    }

    public void gotoDail() {
        LogUtil.i(TAG, "--> goto dail");
        Intent intent = new Intent(this, PhoneCallActivity.class);
        // TYPE 1 selects the default dialing layout. It becomes 2 when the list layout is enabled
        // or the select type is 2.
        intent.putExtra("TYPE", 1);
        if (TangSdkApp.getQsConfig().listLayoutEnabled() || TangSdkApp.getmCmdLine().checkAudioSelectType() == 2) {
            // 使用另一种拨号布局
            intent.putExtra("TYPE", 2);
        }
        // The activity stays open while dialing; the result arrives in onActivityResult under code
        // 17.
        startActivityForResult(intent, 17);
    }

    public void enterMeetingWithPstn() {
        // The checks run in a fixed order. Trial apply reports 40013, and call-in mode dials the
        // access number. Otherwise the join uses phoneCallNumber, a stored temp phone, the phone
        // menu or the dialing screen.
        if (TangSdkApp.getmCmdLine().isShowTrailApply()) {
            setErrorCallback(40013, "");
        } else if (TangSdkApp.getmCmdLine().isCallIn()) {
            //呼入
            callin();
        } else {
            if (TextUtils.isEmpty(phoneCallNumber)) {
                // With select type 2 and no name input, the menu is skipped and the second temp
                // phone wins over the first. For example, temp "111" and second "222" join with
                // "222". If both are empty, phoneCallNumber becomes "" and gotoMeeting(2) falls
                // through to gotoDail.
                if (TangSdkApp.getmCmdLine().checkAudioSelectType() == 2 && !TangInterface.getCurrentControl().getConferenceReq().isShowInputName()) {
                    String phone = ConferenceContext.getInstance().getTempPhone();
                    String secondPhone = ConferenceContext.getInstance().getTempSecondPhone();
                    if (!TextUtils.isEmpty(secondPhone)) {
                        phone = secondPhone;
                    }

                    if (TextUtils.isEmpty(phone)) {
                        phone = "";
                    }

                    phoneCallNumber = phone;
                    gotoMeeting(2);
                    return;
                }
                // Otherwise the user picks from the stored numbers, or goes to dialing if none are
                // stored.
                showPhoneSelectMenu();
            } else {
                gotoMeeting(2);
            }
        }
    }

    /**
     * 呼入
     */
    public void callin() {
        // Joins the meeting without audio and dials the stored access number followed by the PIN,
        // once call permission is confirmed.
        MeetingInfoResp meetingInfoData = SpfUtil.getInstance(TangSdkApp.getAppContext()).getMeetingInfoData();
        if (meetingInfoData != null) {
            String phoneNum = "";
            if (meetingInfoData.getAccessNumList() != null && meetingInfoData.getAccessNumList().size() > 0) {
                // Only the first access number in the list is used.
                phoneNum = meetingInfoData.getAccessNumList().get(0).getNumber();
            }
            String pinCode;
            // isMyConf selects pcode1; any other meeting uses pcode2.
            if (TangSdkApp.getmCmdLine().isMyConf()) {
                pinCode = meetingInfoData.getPcode1();
            } else {
                pinCode = meetingInfoData.getPcode2();
            }

            TangSdkApp.getmCmdLine().getPinCode();
            // If either value is missing, error 15009 is reported with the network-problem message
            // and the activity finishes.
            if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(pinCode)) {
                LogUtil.i(TAG, "joinConference doJoinConferenceCallback getAccessNumList error");
                setErrorCallback(15009, getString(R.string.gnet_network_has_problem));
                return;
            }
            StringBuffer stringBuffer = new StringBuffer();
            // The comma is a dialer pause before the PIN is sent. For example, number 4001234 and
            // PIN 5678 give "tel:4001234,5678", or "tel:4001234,,5678" when
            // SystemUtils.checkIsMiuiRom() is true.
            stringBuffer.append("tel:").append(phoneNum).append(",");
            // 针对小米手机的处理
            if (SystemUtils.checkIsMiuiRom()) {
                stringBuffer.append(",");
            }

            stringBuffer.append(pinCode);
            final String mtelUri = stringBuffer.toString();
            LogUtil.i(TAG, "--> callin ," + mtelUri);
            PermissionManager.checkCallPermission(TransitActivity.this, new TangCallback<Boolean>() {
                @Override
                public void onCallback(BaseResp<Boolean> data) {
                    if (data.getData()) {
                        try {
                            LogUtil.i(TAG, "--> do callin");
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(mtelUri));
                            // NEW_TASK is needed because the call is started from the application
                            // context, not from this activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The meeting starts and success is reported, which finishes this
                            // activity, before the call intent is sent.
                            gotoMeeting(0);
                            TangSdkApp.getAppContext().startActivity(intent);
                        } catch (SecurityException e) {
                            QsToast.show(TransitActivity.this, TangSdkApp.getAppContext().getString(R.string.gnet_meeting_call_permission_error));
                            setCancelJoinErrorCallback();
                        }
                    } else {
                        // Refused call permission gives the same toast and cancel as the
                        // exception.
                        QsToast.show(TransitActivity.this, TangSdkApp.getAppContext().getString(R.string.gnet_meeting_call_permission_error));
                        setCancelJoinErrorCallback();
                    }
                }
            });
        } else {
            setErrorCallback(15009, getString(R.string.gnet_network_has_problem));
        }
    }

    private void callNumber(final String number) {
        // Places the call only after call permission is confirmed. A refusal or a
        // SecurityException only shows a toast, and the activity finishes in every outcome without
        // reporting to the control.
        PermissionManager.checkCallPermission(TransitActivity.this, new TangCallback<Boolean>() {
            @Override
            public void onCallback(BaseResp<Boolean> ret) {
                if (ret.getData()) {
                    try {
                        LogUtil.i(TAG, "--> call number: " + number);
                        SystemUtils.call(TransitActivity.this, number);
                    } catch (SecurityException e) {
                        QsToast.show(TransitActivity.this, TangSdkApp.getAppContext()
                                .getString(R.string
                                .gnet_meeting_call_permission_error));
                    }
                } else {
                    QsToast.show(TransitActivity.this, TangSdkApp.getAppContext()
                            .getString(R.string.gnet_meeting_call_permission_error));
                }
                finish();
            }
        });
    }

    /**
     * 显示号码选择菜单
     */
    public void showPhoneSelectMenu() {
        // Offers one stored number, preferring the second temp phone over the first, plus a third
        // dialing item. The array given to showMenu at the end puts that number in slot 1 and
        // leaves the other slots empty.
        final String tempPhone = ConferenceContext.getInstance().getTempPhone();
        final String tempSecondPhone = ConferenceContext.getInstance().getTempSecondPhone();
        LogUtil.i(TAG, "showPhoneSelectMenu(), tempPhone:" + tempPhone + ", second:" + tempSecondPhone);

        // 若两号码均未设置，则返回拨号。
        if (TextUtils.isEmpty(tempPhone) && TextUtils.isEmpty(tempSecondPhone)) {
            gotoDail();
            return;
        }

        // 两号码 任何一个不为空
        final PhoneExchangePopupMenu phoneMenu = new PhoneExchangePopupMenu(TransitActivity.this, null);
        phoneMenu.setMode(PhoneExchangePopupMenu.MODE_ONLINE);
        ((ViewGroup) findViewById(android.R.id.content)).addView(phoneMenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        phoneMenu.hideTitle();
        phoneMenu.showMenuThirdItem();
        phoneMenu.setOnPopupMenuClickedListener(new PopupMenu.OnPopupMenuClickedListener() {
            @Override
            public void onFirstItemClicked(View view) {
                //真实号码
                String phone = phoneMenu.getPhones()[1];
                // Slot 1 of getPhones() is read as the chosen number, the same slot the showMenu
                // array fills.
                LogUtil.i(TAG, "first : " + phone);
                phoneCallNumber = phone;
                phoneMenu.hide();
                gotoMeeting(2);
            }

            @Override
            public void onSecondItemClicked(View view) {
            }

            @Override
            public void onThirdItemClicked(View view) {
                // The join then continues in onActivityResult.
                gotoDail();
                phoneMenu.hide();
            }

            @Override
            public void onCancelClicked(View view) {

                // Reports a cancel and finishes this activity, which removes the menu with it.
                setCancelJoinErrorCallback();
            }
        });
        //设置显示的item
        phoneMenu.showMenu(new String[]{"", TextUtils.isEmpty(tempSecondPhone) ? tempPhone : tempSecondPhone, ""});
    }

    public void enterMeetingWithoutAudio() {
        // Audio type 0. gotoMeeting still passes along the contacts and any known phone number.
        gotoMeeting(0);
    }

    private void showAlertDialog(final ShowAlertConfig config) {
        LogUtil.i(TAG, "showAlertDialog(), code:" + config.getCode());
        // Each button dismisses the dialog and reports true or false with the config's code. The
        // dismiss listener then finishes the activity.
        QsAlertDialog dialog = new QsAlertDialog.Builder(this)
                .setTitle(config.getTitle())
                .setMessage(config.getContent())
                .setPositiveButton(config.getPositiveText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LogUtil.i(TAG, "showAlertDialog(), positive clicked");
                        dialogInterface.dismiss();
                        TangInterface.getCurrentControl().handleAlertCallback(true, config.getCode(), null);
                    }
                })
                .setNegativeButton(config.getNegativeText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LogUtil.i(TAG, "showAlertDialog(), negative clicked");
                        dialogInterface.dismiss();
                        TangInterface.getCurrentControl().handleAlertCallback(false, config.getCode(), null);
                    }
                }).create();
        // Cannot be cancelled, so the buttons are the only way to close it and every close reports
        // to the control.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The listener is set after show(), but it still catches the later button dismissals.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    private void setSuccessCallback() {
        // Each report helper skips the control call when no current control exists, but always
        // finishes, so the activity never stays open after an outcome is reported.
        if (TangInterface.getCurrentControl() != null) {
            TangInterface.getCurrentControl().setSuccessCallback();
        }
        this.finish();
    }

    public void setCancelJoinErrorCallback() {
        if (TangInterface.getCurrentControl() != null) {
            TangInterface.getCurrentControl().setCancelJoinErrorCallback();
        }
        this.finish();
    }

    public void setErrorCallback(int errCode, String errMsg) {
        if (TangInterface.getCurrentControl() != null) {
            TangInterface.getCurrentControl().setErrorCallback(errCode, errMsg, null);
        }
        this.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results are ignored when no callback is waiting.
        if (grantedCallback != null) {
            BaseResp<Map<String, Integer>> data = new BaseResp<>();
            Map<String, Integer> map = new HashMap<>();
            // Pairs each permission with its result by index, for example RECORD_AUDIO to
            // PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
            for (int i = 0; i < permissions.length; i++) {
                map.put(permissions[i], grantResults[i]);
            }
            data.setReturn(true, map);
            grantedCallback.onCallback(data);
            // Cleared after use so a later request cannot trigger a stale callback.
            grantedCallback = null;
        }
    }

    @Override
    public TangCallback<Map<String, Integer>> getGrantedCallback() {
        return grantedCallback;
    }

    @Override
    public void setGrantedCallback(TangCallback<Map<String, Integer>> grantedCallback) {
        this.grantedCallback = grantedCallback;
    }

    @Override
    public void onBackPressed() {
        // Reports a cancel, which already finishes the activity, before the default back handling
        // runs.
        setCancelJoinErrorCallback();
        super.onBackPressed();
    }

}
