/*
 * Sends survey feedback requests and tracks how often this user has been surveyed. feedback fills
 * a caller's request with device, language, user and meeting details, then reports the HTTP result
 * through FeedbackCallback as a BaseResponse. On success the status is 0; on failure it is the
 * status from the HTTP layer. The survey count and last survey time are kept in shared
 * preferences, and canShowSurvey uses them to limit how often a survey appears.
 */
package com.cydelix.tangmeeting.survey;

import android.content.Context;
import android.text.TextUtils;

import com.cydelix.TangSdkApp;
import com.cydelix.http.biz.req.FeedbackRequest;
import com.cydelix.http.biz.resp.BaseResponse;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.CommonUtil;
import com.cydelix.tangmeeting.util.LanguageSettingUtil;
import com.cydelix.tangmeeting.util.NetworkUtil;
import com.cydelix.tangmeeting.util.SharedUtil.SpfUtil;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.cydelix.tangmeeting.util.SystemUtils;

import java.util.Date;

public class SurveyService {

    /**
     * Shared across all requests; whatever was last assigned here is sent as the nickname on every
     * later feedback call.
     */
    public static String nikeName = "";

    public interface FeedbackCallback {
        void callback(BaseResponse<String> resp);
    }

    /**
     * The caller must have set a SurveyInfo on the request, because every field below is written
     * through getSurveyInfo().
     */
    public static void feedback(FeedbackRequest request, final FeedbackCallback callback) {
        Context context = TangSdkApp.getAppContext();

        request.setEventId(CommonUtil.getUUID());
        request.setVersion(SystemUtils.getAppVersion());
        // Network type is 1 on Wi-Fi, 2 on any other connection and 0 when offline.
        request.setNetworkType(NetworkUtil.isWifi(context) ? 1 : NetworkUtil.isConnected(context) ? 2 : 0);
        request.setSystemInfo(SystemUtils.getPhoneInfo());
        request.setLang(LanguageSettingUtil.getInstance(context).getLanguage());
        request.getSurveyInfo().setAppId(TangSdkApp.getmCmdLine().getFromProduct());
        MeetingInfoResp meetingInfoResp = SpfUtil.getInstance(TangSdkApp.getAppContext()).getMeetingInfoData();
        // Meeting title, times and billing code are added only when stored meeting info exists;
        // otherwise those fields stay as the caller left them.
        if (meetingInfoResp != null) {
            request.getSurveyInfo().setConferenceTitle(meetingInfoResp.getConferenceTitle());
            request.getSurveyInfo().setConferenceStartTime(meetingInfoResp.getMeetingStartTime());
            request.getSurveyInfo().setConferenceEndTime(meetingInfoResp.getMeetingEndTime());
            request.setBillingCode(meetingInfoResp.getBillingCode());
        }
        request.getSurveyInfo().setHostUserId(TangSdkApp.getmCmdLine().getHuid());
        request.getSurveyInfo().setUserId(TangSdkApp.getmCmdLine().getPuid());
        request.getSurveyInfo().setNikeName(nikeName);
        request.getSurveyInfo().setConferenceUserId(TangSdkApp.getmCmdLine().getUserId());
        // The user counts as host (1) only when the participant id equals the UMS user id text.
        request.getSurveyInfo().setHost(TextUtils.equals(TangSdkApp.getmCmdLine().getPuid(), TangSdkApp.getmCmdLine().getUmsUserId()) ? 1 : 0);
        request.getSurveyInfo().setConferenceId(TangSdkApp.getmCmdLine().getCid());
        request.getSurveyInfo().setTempConferenceId(TangSdkApp.getmCmdLine().getConfId());

        HttpMethods.getInstance().feedback(request, new BaseSubscriber<String>() {
            @Override
            public void onSuccess(String response) {
                // With a null callback the request is still sent, but its result is dropped.
                if (callback != null) {
                    BaseResponse<String> resp = new BaseResponse<>();
                    resp.setStatus(0);
                    resp.setResult(response);
                    callback.callback(resp);
                }
            }

            @Override
            public void onFailed(int status, String msg, Object errorData) {
                if (callback != null) {
                    BaseResponse<String> resp = new BaseResponse<String>();
                    resp.setStatus(status);
                    resp.setResult(msg);
                    callback.callback(resp);
                }
            }
        });
    }

    /**
     * 更新用户反馈信息
     */
    public static void updateSurveyInfo() {
        // Nothing is recorded unless isLogin is true, so anonymous users are not counted.
        if (!isLogin())
            return;
        // Counts each survey and overwrites the stored time, so only the most recent survey time
        // is kept.
        int surveyCount = (int) SharedUtils.get(TangSdkApp.getAppContext(), "userSurveyCount", 0);
        SharedUtils.put(TangSdkApp.getAppContext(), "userSurveyCount", surveyCount + 1);
        String surveyTime = CommonUtil.dateToString(new Date());
        SharedUtils.put(TangSdkApp.getAppContext(), "userSurveyTime", surveyTime);
    }

    /**
     * 用户反馈次数
     */
    public static int getSurveyTimes() {
        // Anonymous users always report 0, whatever is stored.
        if (!isLogin())
            return 0;
        return (int) SharedUtils.get(TangSdkApp.getAppContext(), "userSurveyCount", 0);
    }

    /**
     * 用户反馈，首次只弹窗1次，第2次需要在首次之后大于或等于90天才能弹窗
     */
    public static boolean canShowSurvey() {
        // The command-line switch overrides everything else; when it is off the survey never
        // shows.
        if (!TangSdkApp.getmCmdLine().isAccountSurvey()) {
            return false;
        }
        // Anonymous users have no tracked history, so they are always eligible.
        if (!isLogin())
            return true;
        int surveyCount = (int) SharedUtils.get(TangSdkApp.getAppContext(), "userSurveyCount", 0);
        if (surveyCount == 0) {
            // 从未提交过
            return true;
        } else if (surveyCount < 2) {
            Date lastSurveyTime = CommonUtil.parseDate((String) SharedUtils.get(TangSdkApp.getAppContext(), "userSurveyTime", ""));
            if (lastSurveyTime != null) {
                // Whole days come from integer division, so a gap of 89 days and 23 hours gives 89
                // and the survey stays hidden.
                long diffDay = (new Date().getTime() - lastSurveyTime.getTime()) / (24 * 60 * 60 * 1000);
                return diffDay >= 90;
            }
            // A missing or unparseable stored time makes the user eligible again.
            return true;
        }

        return false;
    }

    /**
     * The participant id counts as logged in when it parses to a positive long. Null or
     * non-numeric text leaves uidLong at 0, so the result then depends only on LoginContext.
     */
    public static boolean isLogin() {
        String uid = TangSdkApp.getmCmdLine().getPuid();
        long uidLong = 0;
        try {
            uidLong = Long.parseLong(uid);
        } catch (Exception e) {
        }
        return LoginContext.getInstance().isLogin() || uidLong > 0;
    }
}
