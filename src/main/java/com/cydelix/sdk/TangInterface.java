package com.cydelix.sdk;

import android.content.Context;

import com.cydelix.TangSdkApp;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.util.LanguageSettingUtil;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.GNetTangSDKWrapper;
import com.tang.gnettangsdk.gnettangsdkConstants;

/**
 * The meeting SDK's interface to the host app: its setup (environment, language, log path) and
 * joinConference, which runs one join at a time through a ConferenceControl.
 */
public class TangInterface {
    private static final String TAG = "TangInterface";
    private static final String SDK_VERSION = "3.0.0";
    /** A join was asked for while a meeting runs or another join is under way. */
    public static final int ERROR_IN_MEETING = 40002;

    public enum Environment {
        ONLINE,
        OFFLINE
    }

    public enum Language {
        CHINESE,
        ENGLISH
    }

    public enum MeetingMinimze {
        YES,
        NO
    }

    private static ConferenceControl currentControl;
    private static MeetingMinimze meetingMinimze = MeetingMinimze.NO;

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getGnetTangVersion() {
        return GNetTangSDKWrapper.getGNetTangService().getGNetTangVersion();
    }

    public static void setLogPath(Context context, String path) {
        GNetTangSDKWrapper.init(context);
        GNetTangSDKWrapper.getGNetTangService().setGNetTangConfig(gnettangsdkConstants.GNETTANGCONFIG_SETAPPLOGPATH,
                new CGNetTangVariant(path));
    }

    public static void initEnvironment(Environment environment) {
        TangSdkApp.setEnvironment(environment);
    }

    public static void initLanguage(Context context, Language language) {
        LanguageSettingUtil.getInstance(context).setLanguage(language == Language.ENGLISH ? "en" : "zh");
    }

    public static void showMinimzeFucBtn(MeetingMinimze minimze) {
        meetingMinimze = minimze;
    }

    public static boolean isMinimizeShown() {
        return meetingMinimze == MeetingMinimze.YES;
    }

    public static ConferenceControl getCurrentControl() {
        return currentControl;
    }

    /**
     * Joins the meeting req names. The callback hears once: success when the meeting screen
     * opens, or the error (ERROR_IN_MEETING while a meeting runs or a join is under way).
     */
    public static void joinConference(Context context, ConferenceReq req, TangCallback<String> callback) {
        if (MainBusiness.getInstance().isInConf() || (currentControl != null && !currentControl.isDone())) {
            LogUtil.w(TAG, "joinConference refused: a meeting is running");
            BaseResp<String> resp = new BaseResp<>();
            resp.setError(ERROR_IN_MEETING, context.getString(R.string.gnet_meeting_already_in));
            if (callback != null) {
                callback.onCallback(resp);
            }
            return;
        }
        currentControl = new ConferenceControl(context, req, callback);
        currentControl.start();
    }
}
