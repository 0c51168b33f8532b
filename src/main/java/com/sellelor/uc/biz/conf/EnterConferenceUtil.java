/*
 * Sends the user into a conference by dialling its phone access number with the passcode appended
 * to the dial string. enterConference picks the host or participant passcode and saves settings in
 * the user preferences. When DeviceUtil.isPhoneUse reports false, it caches the conference,
 * schedules a 3-second check and calls dailAccessNum. dailAccessNum records the passcode and dial
 * time, builds a tel: URI through getPSTNUri and starts a call or dialer activity depending on the
 * device model. Dialog helpers show notices through IntentUtil.showCommonDialog.
 */
package com.sellelor.uc.biz.conf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.login.LoginActivity;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.base.widget.CommonAlertFrom;
import com.sellelor.uc.biz.settings.UserInfo;

public class EnterConferenceUtil
{

    private static String TAG = EnterConferenceUtil.class.getSimpleName();

    /**
     * Holds the latest timeout task created by startCutDownRefused; each call replaces it.
     */
    public static Runnable dialNumRunnable;

    //通过手机接入音频会议通话
    public static void dailAccessNum(final Context context, String accessNum, String confPwd, Conference enterConf)
    {
        // The passcode and dial timestamp are stored under enterPwd and lastDialTime before any
        // activity is started.
        PreferenceMgr.getUserInstance().setStringConfigValue("enterPwd", confPwd);
        LogUtil.d(TAG, "passcode saved");
        PreferenceMgr.getUserInstance().setLongConfigValue("lastDialTime", System.currentTimeMillis());
        String accessNumber = getPSTNUri(context, accessNum, confPwd);
        String mobileModel = android.os.Build.MODEL.toLowerCase();
        LogUtil.i(TAG, "mobileModel=" + mobileModel);
        // For one model string the dialer is only opened with ACTION_DIAL, so the user places the
        // call; NEW_TASK is needed to start an activity from a non-activity context.
        if (mobileModel.equals("coolpad8809"))
        {
            PromptUtil.showToastMessage(context.getString(R.string.coolpadenternote), context, false);
            // The # is percent-encoded because in a URI it would begin a fragment and be dropped
            // from the number.
            Intent callIntent = new Intent("android.intent.action.DIAL", Uri.parse(accessNumber.replace("#", "%23")));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(callIntent);
        }
        else if (mobileModel.equals("x909"))
        {
            // For this model a 10-second delayed check is scheduled before the call starts.
            cutDownReceiveBroadCast(context, enterConf);
            Intent i = new Intent();
            i.setAction("android.intent.action.CALL");
            i.setData(Uri.parse(accessNumber.replace("#", "%23")));
            context.startActivity(i);

        }
        else
        {
            // Default path: ACTION_CALL places the call directly, which requires the call-phone
            // permission.
            Intent i = new Intent();
            i.setAction("android.intent.action.CALL");
            i.setData(Uri.parse(accessNumber.replace("#", "%23")));
            String dataString = String.valueOf(i.getData());
            context.startActivity(i);
        }
    }

    // 延时10秒后检查网络与通话状态
    private static void cutDownReceiveBroadCast(final Context context, Conference conf)
    {
        TimerUtil.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if (!NetworkUtil.isNetworkAvailable(context) || NetworkUtil.is2GNet(context)
                        || DeviceUtil.checkApn(context) == 4 || DeviceUtil.isPhoneUse())
                {
                }
            }
        }, 10000);
    }

    /**
     * Returns tel: plus the access number plus the passcode; a null or empty access number falls
     * back to a fixed default, and pstnPassword must be non-null. Passcodes over 12 characters are
     * split 6, 6 and the rest with commas; 7 to 12 characters are split 6 and the rest only for
     * certain models and networks. Example: number N with passcode 1234567890123 gives
     * tel:N%2C%2C%2C123456,789012,3#, with the encoded commas acting as dial pauses.
     */
    private static String getPSTNUri(Context context, String conferenceType, String pstnPassword)
    {
        // 默认接入号码
        if (conferenceType == null || conferenceType.equals(""))
        {
            conferenceType = "01055501234";
        }

        StringBuilder tmp = new StringBuilder();
        String meetingPassword = "";
        String pstnUri = "";

        if (pstnPassword.length() > 6)
        {
            if (pstnPassword.length() > 12)
            {
                String firstGroup = pstnPassword.substring(0, 6);
                String secondGroup = pstnPassword.substring(6, 12);
                String thirdGroup = pstnPassword.substring(12);
                pstnPassword = firstGroup + "," + secondGroup + "," + thirdGroup;
            }
            else
            {
                if ((android.os.Build.MODEL.toLowerCase().startsWith("mi") && DeviceUtil.isChinaTelecomNet(context))
                        || android.os.Build.MODEL.toLowerCase().startsWith("nx403a"))
                {
                    String firstGroup = pstnPassword.substring(0, 6);
                    String secondGroup = pstnPassword.substring(6);
                    pstnPassword = firstGroup + "," + secondGroup;
                }
            }
        }
        // This model gets a P before the passcode in place of the three encoded commas.
        if (android.os.Build.MODEL.toLowerCase().equals("coolpad8809"))
        {
            meetingPassword = pstnPassword;
            tmp.append("P").append(meetingPassword).append("#");
            pstnUri = conferenceType + tmp.toString();
            LogUtil.i(TAG, "accessNumber -->" + conferenceType);
            pstnUri = "tel:" + pstnUri;

        }
        else
        {
            meetingPassword = pstnPassword;
            tmp.append(Uri.encode(",")).append(Uri.encode(",")).append(Uri.encode(","))
                    .append(meetingPassword + "#");
            pstnUri = conferenceType + tmp.toString();
            LogUtil.i(TAG, "accessNumber -->" + conferenceType);
            pstnUri = "tel:" + pstnUri;

        }

        return pstnUri;
    }

    /**
     * The host passcode is used when the logged-in user owns the conference, otherwise the
     * participant passcode, and the host name is stored under confHostName. If
     * DeviceUtil.isPhoneUse is true, no call is placed: with network the access number and
     * passcode are only stored, and without network a dialog is shown. Otherwise the conference is
     * cached under global_access_conference and dialled.
     */
    public static void enterConference(final Context context, Conference conf, final String firstActivityName,
            String accessNumber)
    {
        UserInfo info = MyApplication.getInstance().getLoginUser();
        String name = conf.hosterName;
        String confPwd = "";
        if (conf.isOwenConf(info.userID))
        {
            confPwd = conf.hosterPwd;
        }
        else
        {
            confPwd = conf.confPwd;
        }
        PreferenceMgr.getUserInstance().setStringConfigValue("confHostName", name);
        LogUtil.d(TAG, " phone calling");
        if (DeviceUtil.isPhoneUse())
        {
            if (NetworkUtil.isNetworkAvailable(context))
            {
                String passCode = confPwd;
                String enteredPwd = "";
                LogUtil.d(TAG, "phoneUserAndNetAvailable");
                if (passCode.equals("") || enteredPwd.equals(""))
                {
                    //prepare credentials for log in
                    info.accessNumber = accessNumber;
                    PreferenceMgr.getUserInstance().setStringConfigValue("enterPwd", passCode);
                }
                else
                {
                    String notSameMeet = context.getResources().getString(R.string.hasmeetingnote);

                    LogUtil.d(TAG, "-->notSameMeet", "有一场会议正在进行，请先退出再开始本场会议！");
                    showNoteDialog(context, notSameMeet, true);
                    return;
                }

            }
            else
            {
                showCannotEnterDialog(context);
            }
        }
        else
        {
            // The timeout check is scheduled only when a first activity name is given.
            if (firstActivityName != null)
                startCutDownRefused(context, firstActivityName);
            //prepare credentials for log in
            info.accessNumber = accessNumber;
            // Clears any stored billing code before dialling.
            PreferenceMgr.getUserInstance().setStringConfigValue("enterBillingCode", null);
            LogUtil.i(TAG, "accessNumber=" + accessNumber);
            MyApplication.getInstance().pushToCache("global_access_conference", conf);
            dailAccessNum(context, accessNumber, confPwd, conf);

        }
    }

    //启动定时器，拨打超时处理
    public static void startCutDownRefused(final Context context, final String firstActivity)
    {
        // The no-dial-permission toast appears only if firstActivity is still the top activity 3
        // seconds after scheduling.
        dialNumRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                boolean isInApp = DeviceUtil.isOnTopActivity(context, firstActivity);
                LogUtil.d(TAG, "startCutDownRefused->isHomeActivity %s = %b", firstActivity, isInApp);
                if (isInApp)
                {
                    PromptUtil.showToastMessage(context.getString(R.string.nodailpermissionnote), context, true);
                }

            }
        };

        TimerUtil.execute(dialNumRunnable, 3000);
    }

    private static void showCannotEnterDialog(Context context)
    {
        // The confirm button only logs and offers no further action.
        IntentUtil.showCommonDialog(context, new CommonAlertFrom(null, context.getString(R.string.phoneusenonet), null,
                null, false)
        {

            @Override
            public void onConfirmBtnClick()
            {
                LogUtil.i(TAG, "showCannotEnterDialog->confirm btn clicked");
            }
        });

    }

    /**
     * 显示无主持人权限对话框，确认后打开登录页面
     *
     */
    private static void showNoPermissionDialog(Context context)
    {
        CommonAlertFrom from = new CommonAlertFrom(null, context.getString(R.string.no_host_competence), null, null,
                true)
        {

            @Override
            public void onConfirmBtnClick()
            {
                LogUtil.d(TAG, "enterMonitor->进入会议监控室");
                Intent intent = new Intent(MyApplication.getInstance(),

                LoginActivity.class);
                // The login screen is started from the application context, so
                // FLAG_ACTIVITY_NEW_TASK is required.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getInstance().startActivity(intent);
            }
        };

        IntentUtil.showCommonDialog(context, from);
    }

    private static void showNoteDialog(Context context, String note, boolean isCancleAble)
    {
        // Shows the given note, and confirming only logs.
        CommonAlertFrom from = new CommonAlertFrom(null, note, null, null, false)
        {

            private static final long serialVersionUID = 1197317214967680538L;

            @Override
            public void onConfirmBtnClick()
            {
                LogUtil.d(TAG, "enterMonitor->enter  meetroom");
            }
        };

        IntentUtil.showCommonDialog(context, from);
    }

}
