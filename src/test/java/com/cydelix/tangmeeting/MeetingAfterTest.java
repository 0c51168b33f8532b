package com.cydelix.tangmeeting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.cydelix.MeetingFlow;
import com.cydelix.TangSdkApp;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.sdk.BaseResp;
import com.cydelix.tangmeeting.components.QsValidateEditText;
import com.cydelix.tangmeeting.market.MarketActivity;
import com.cydelix.tangmeeting.meeting.MeetingActivity;
import com.cydelix.tangmeeting.survey.AccountApplyActivity;
import com.cydelix.tangmeeting.survey.UserSurveyActivity;
import com.cydelix.tangmeeting.util.CommonUtil;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.tang.gnettangsdk.GNetTangPeer;
import com.tang.gnettangsdk.IGNetTangConferenceSink;
import com.tang.gnettangsdk.TANG_LEFTCONF_REASON;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInRunner;
import standin.im.meeting.Routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After the host ends a meeting: the survey the first time (answered to the statistic server),
 * the market page after a later one; and the account application.
 */
@RunWith(StandInRunner.class)
public class MeetingAfterTest {

    /** 张三 (host) ends the meeting for everyone; returns the page opened after it. */
    private static Intent endMeeting() {
        ActivityController<MeetingActivity> meeting = MeetingFlow.join(new AtomicReference<BaseResp<String>>());
        MeetingFlow.waitFor(() -> MainBusiness.getInstance().isInConf());
        final List<Integer> ended = new CopyOnWriteArrayList<>();
        GNetTangPeer peer = MeetingFlow.peer("李四", new IGNetTangConferenceSink() {
            @Override
            public void onConfEnded(int reason) {
                ended.add(reason);
            }
        });
        MeetingFlow.waitFor(() -> MainBusiness.getInstance().getUsers().size() == 2);
        meeting.get().findViewById(R.id.gnet_meeting_leave).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        MeetingFlow.waitFor(() -> meeting.get().isFinishing() && !ended.isEmpty());
        assertEquals(TANG_LEFTCONF_REASON.LEFTCONFREASON_CONFENDED.swigValue(), (int) ended.get(0));
        return shadowOf(meeting.get()).getNextStartedActivity();
    }

    @Test
    public void surveyThenMarketAfterMeetings() throws Exception {
        Intent survey = endMeeting();
        assertEquals(UserSurveyActivity.class.getName(), survey.getComponent().getClassName());
        UserSurveyActivity page = Robolectric.buildActivity(UserSurveyActivity.class, survey).setup().get();
        ((android.view.ViewGroup) page.findViewById(R.id.gnet_user_survey_agree)).getChildAt(0).performClick();
        int before = Routes.FEEDBACKS.size();
        page.findViewById(R.id.gnet_btn_commit_user_survey).performClick();
        MeetingFlow.waitFor(() -> Routes.FEEDBACKS.size() > before);
        JSONObject answer = new JSONObject(Routes.FEEDBACKS.get(Routes.FEEDBACKS.size() - 1));
        assertEquals("commit", answer.getString("action"));
        assertEquals(2, answer.getInt("surveyType"));

        // the survey was answered just now: the next meeting is followed by the market page
        SharedUtils.put(TangSdkApp.getAppContext(), "userSurveyTime", CommonUtil.dateToString(new Date()));
        Intent market = endMeeting();
        assertEquals(MarketActivity.class.getName(), market.getComponent().getClassName());
        MarketActivity marketPage = Robolectric.buildActivity(MarketActivity.class, market).setup().get();
        String url = shadowOf((WebView) marketPage.findViewById(R.id.gnet_market_webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("/meeting/market") && url.contains("conferenceId=" + MeetingFlow.conferenceOf(1001)));
    }

    /** A phone link on the market page opens the dialer with its number. */
    @Test
    public void marketPhoneLinkOpensTheDialer() throws Exception {
        SharedUtils.put(TangSdkApp.getAppContext(), "userSurveyTime", CommonUtil.dateToString(new Date()));
        MarketActivity marketPage = Robolectric.buildActivity(MarketActivity.class, endMeeting()).setup().get();
        WebView page = (WebView) marketPage.findViewById(R.id.gnet_market_webview);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:4008101234"));
        Intent dial = shadowOf(marketPage).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008101234", dial.getDataString());
    }

    @Test
    public void accountApplication() throws Exception {
        AccountApplyActivity page = Robolectric.buildActivity(AccountApplyActivity.class).setup().get();
        String[][] fields = {{"王小明", "13912345678", "示例公司"}};
        int[] ids = {R.id.gnet_account_apply_name, R.id.gnet_account_apply_phone, R.id.gnet_account_apply_company};
        for (int i = 0; i < ids.length; i++) {
            QsValidateEditText field = (QsValidateEditText) page.findViewById(ids[i]);
            field.getEditText().setText(fields[0][i]);
            field.validate();
        }
        int before = Routes.FEEDBACKS.size();
        page.findViewById(R.id.gnet_btn_account_apply).performClick();
        // the server's answer stores the flag, then the success dialog shows
        MeetingFlow.waitFor(() -> Routes.FEEDBACKS.size() > before
                && (Boolean) SharedUtils.get(page, "hasAppliedAccount", false));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        JSONObject apply = new JSONObject(Routes.FEEDBACKS.get(Routes.FEEDBACKS.size() - 1));
        assertEquals(3, apply.getInt("surveyType"));
        assertEquals("王小明", apply.getJSONObject("surveyInfo").getString("applyUserName"));
    }
}
