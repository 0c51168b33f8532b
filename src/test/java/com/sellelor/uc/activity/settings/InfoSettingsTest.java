package com.sellelor.uc.activity.settings;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.conf.ConfTestSupport;
import com.sellelor.uc.activity.conf.ConferenceCalendarActivity;
import com.sellelor.uc.activity.contact.AddressBookJobTest;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.settings.VersionInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import standin.StandInRunner;
import standin.im.conf.ConfStore;
import standin.im.contacts.Routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings' information and service screens: about (copyright, privacy, version
 * record), contact us, feedback, the conference settings (kept on the server) and the calendar's
 * Exchange account.
 */
@RunWith(StandInRunner.class)
public class InfoSettingsTest {

    private static MeActivity openMe() {
        MainActivity main = AddressBookJobTest.mainShell();
        main.findViewById(R.id.userIconEntry).performClick();
        return ImFlow.next(MeActivity.class);
    }

    @Test
    public void aboutCopyrightPrivacyAndVersionRecord() throws Exception {
        VersionInfo older = new VersionInfo();
        older.versionName = "0.9";
        older.description = "首个版本";
        older.timestamp = 1700000000000L;
        DeviceUtil.addVersionInfo(older);
        VersionInfo newer = new VersionInfo();
        newer.versionName = "1.0";
        newer.description = "新增会议提醒";
        newer.timestamp = 1710000000000L;
        DeviceUtil.addVersionInfo(newer);

        SettingsActivity settings = SettingsScreensTest.openSettings();
        settings.findViewById(R.id.aboutgnet).performClick();
        AboutGnetActivity about = ImFlow.next(AboutGnetActivity.class);
        assertEquals(about.getString(R.string.setting_base_about_cydelix_version, about.getString(R.string.app_version)),
                ((TextView) about.findViewById(R.id.version_number)).getText().toString());

        about.findViewById(R.id.copyright).performClick();
        CopyrightAndPrivacyActivity copyright = ImFlow.next(CopyrightAndPrivacyActivity.class);
        assertTrue(ImFlow.text(copyright.getWindow().getDecorView())
                .contains(String.format(copyright.getString(R.string.uc_copyright_desc), copyright.getString(R.string.app_version))));

        about.findViewById(R.id.privacy).performClick();
        CopyrightAndPrivacyActivity privacy = ImFlow.next(CopyrightAndPrivacyActivity.class);
        WebView page = (WebView) privacy.findViewById(R.id.show);
        assertEquals("file:///android_asset/gnet.htm", shadowOf(page).getLastLoadedUrl());
        try (java.io.InputStream agreement = privacy.getAssets().open("gnet.htm")) {
            assertTrue(new String(agreement.readAllBytes(), "UTF-8").contains("<body>"));
        }

        about.findViewById(R.id.common_option_tv).performClick();
        VersionRecordActivity record = ImFlow.next(VersionRecordActivity.class);
        String shown = ImFlow.text(record.getWindow().getDecorView());
        // the newest version first
        assertTrue(shown, shown.indexOf("1.0\n2024-03-09\n新增会议提醒") >= 0
                && shown.indexOf("0.9\n2023-11-14\n首个版本") > shown.indexOf("新增会议提醒"));
    }

    @Test
    public void contactUs() {
        SettingsActivity settings = SettingsScreensTest.openSettings();
        settings.findViewById(R.id.contactus).performClick();
        ContactUsActivity contact = ImFlow.next(ContactUsActivity.class);
        // no mail program on the device: the screen says so and starts nothing
        contact.findViewById(R.id.service_email).performClick();
        ImFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null && ImFlow.text(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView()).contains(contact.getString(R.string.setting_no_email_client_found)));
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(i.toString(), Intent.ACTION_SENDTO.equals(i.getAction()));
        }

        // a dialer is there: the service number is dialled
        Uri tel = Uri.parse("tel:" + contact.getString(R.string.setting_base_contact_us_phone_detail));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, tel), dialer);
        contact.findViewById(R.id.service_phone).performClick();
        Intent dial = ImFlow.nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(tel, dial.getData());
    }

    @Test
    public void feedback() throws Exception {
        MeActivity me = openMe();
        me.findViewById(R.id.feedBack_layout).performClick();
        FeedBackActivity feedback = ImFlow.next(FeedBackActivity.class);
        View send = feedback.findViewById(R.id.common_option_tv);
        // nothing written, or a number that is no mobile number: refused before anything is sent
        send.performClick();
        ImFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null && ImFlow.text(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView()).contains(feedback.getString(R.string.setting_base_feed_back_empty)));
        ((EditText) feedback.findViewById(R.id.input_content_et)).setText("会议提醒没有声音");
        ((EditText) feedback.findViewById(R.id.local_num)).setText("123");
        send.performClick();
        assertEquals(feedback.getString(R.string.tel_phone_format_error), ShadowToast.getTextOfLatestToast());
        assertTrue(Routes.feedback(1001).isEmpty());

        // with the log (the switch's default) the text goes to the server with the log's address
        assertTrue(((Switch) feedback.findViewById(R.id.commit_log_checkbox)).isChecked());
        ((EditText) feedback.findViewById(R.id.local_num)).setText("13911112222");
        send.performClick();
        ImFlow.waitFor(() -> !Routes.feedback(1001).isEmpty());
        JSONObject sent = new JSONObject(Routes.feedback(1001).get(0));
        assertEquals("会议提醒没有声音", sent.getString("desc"));
        assertEquals("13911112222", sent.getString("phone"));
        assertFalse(sent.getString("log_url").isEmpty());
        ImFlow.waitFor(() -> feedback.findViewById(R.id.ll_submit_success).getVisibility() == View.VISIBLE);
    }

    @Test
    public void conferenceSettings() {
        MeActivity me = openMe();
        me.findViewById(R.id.conf_setting_layout).performClick();
        ConfSettingActivity conf = ImFlow.next(ConfSettingActivity.class);
        ImFlow.waitFor(() -> conf.findViewById(R.id.permission_ll).getVisibility() == View.VISIBLE);
        TextView chat = (TextView) conf.findViewById(R.id.tv_chat);
        assertEquals(conf.getString(R.string.conf_chat_only_with_master), chat.getText().toString());
        conf.findViewById(R.id.rl_chat).performClick();
        ConfSettingDetailActivity detail = ImFlow.next(ConfSettingDetailActivity.class);
        detail.findViewById(R.id.rl_second).performClick();
        detail.findViewById(R.id.common_complete_btn).performClick();
        ImFlow.waitFor(() -> Integer.valueOf(1).equals(Routes.confSetting(1001, "chat")));
        ImFlow.waitFor(detail::isFinishing);
        ImFlow.returnResult(conf, detail);
        assertEquals(conf.getString(R.string.conf_chat_freedom), chat.getText().toString());

        // opened again, the saved option is shown
        conf.finish();
        me.findViewById(R.id.conf_setting_layout).performClick();
        ConfSettingActivity again = ImFlow.next(ConfSettingActivity.class);
        ImFlow.waitFor(() -> again.findViewById(R.id.permission_ll).getVisibility() == View.VISIBLE);
        assertEquals(conf.getString(R.string.conf_chat_freedom), ((TextView) again.findViewById(R.id.tv_chat)).getText().toString());
    }

    /**
     * An Exchange account bound in 日历设置: a meeting its sync puts into the account's calendar
     * becomes a conference on the 会议 tab, once, however often the calendar changes; its new time
     * moves the conference, its removal cancels it. Then the account is unbound.
     */
    @Test
    public void calendarExchangeAccount() {
        // the device's id (the binding belongs to this device) and its accounts; the user allows
        // what the IM start asks for (the calendar, the phone)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE);
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5e1f00d2c0ffee01");
        Account exchange = new Account("zhangsan@example.com", "com.android.exchange");
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(exchange);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("zs", "com.example.other"));
        MainActivity main = AddressBookJobTest.mainShell();
        main.findViewById(R.id.userIconEntry).performClick();
        ImFlow.next(MeActivity.class).findViewById(R.id.setting_layout).performClick();
        ImFlow.next(SettingsActivity.class).findViewById(R.id.calendaroptions).performClick();
        CalendarSettingActivity calendar = ImFlow.next(CalendarSettingActivity.class);
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.state_1_view).getVisibility());
        calendar.findViewById(R.id.common_option_tv).performClick();
        // only the Exchange account is offered
        ListView accounts = (ListView) ((com.sellelor.external.pulltorefresh.library.PullToRefreshListView)
                calendar.findViewById(R.id.list_view)).getRefreshableView();
        assertEquals(accounts.getHeaderViewsCount() + 1 + accounts.getFooterViewsCount(), accounts.getAdapter().getCount());
        View row = accounts.getAdapter().getView(accounts.getHeaderViewsCount(), null, accounts);
        assertEquals("zhangsan@example.com", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
        row.findViewById(R.id.bind_view).performClick();
        ImFlow.waitFor(() -> Routes.calendarBinding(1001) != null);
        assertTrue(Routes.calendarBinding(1001).contains("zhangsan@example.com"));
        ImFlow.waitFor(() -> calendar.findViewById(R.id.state_2_view).getVisibility() == View.VISIBLE);
        assertEquals("zhangsan@example.com",
                ((TextView) calendar.findViewById(R.id.bind_layout).findViewById(R.id.title_tv)).getText().toString());

        // the 会议 tab open; some time later (the app's own calendar writes long done) the account's
        // sync brings a meeting with its sync id into the account's calendar
        ConferenceCalendarActivity tab = ImFlow.tab(main, R.id.home_conf_radiobtn, ConferenceCalendarActivity.class);
        ListView list = ConfTestSupport.list(tab);
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DAY_OF_MONTH, 1);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri sync = CalendarContract.Events.CONTENT_URI.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER,
                "true").appendQueryParameter(CalendarContract.Events.ACCOUNT_NAME, exchange.name)
                .appendQueryParameter(CalendarContract.Events.ACCOUNT_TYPE, exchange.type).build();
        long start = ConfStore.today00() / 1000 + 86400 + 15 * 3600; // 15:00
        ContentValues meeting = new ContentValues();
        try (Cursor c = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{"_id"}, "account_name = ?",
                new String[]{exchange.name}, null)) {
            c.moveToFirst();
            meeting.put("calendar_id", c.getLong(0));
        }
        meeting.put("title", "客户拜访");
        meeting.put("eventLocation", "客户公司");
        meeting.put("dtstart", start * 1000);
        meeting.put("dtend", (start + 3600) * 1000);
        meeting.put("eventTimezone", java.util.TimeZone.getDefault().getID());
        meeting.put("sync_data2", "AAMkAGI2-visit");
        ConfTestSupport.settle(7500);
        Uri event = resolver.insert(sync, meeting);
        ConfTestSupport.await("a conference made of it", () -> linked().size() == 1);
        // the day is marked already (its 需求评审): tap it only once the device holds the conference
        // and the tab has listed it, as the tab's reload for a new conference goes back to the list's
        // first shown day (today) when the tapped day's list has not come yet
        ConfTestSupport.await("the conference on the device, in the tab's list", () -> holds(list, "客户拜访"));
        ConfTestSupport.dayLists(tab, tomorrow, "客户拜访");

        // later its time changes: the conference moves (and is still the one)
        ConfTestSupport.settle(7500);
        meeting.put("dtstart", (start + 5400) * 1000);
        meeting.put("dtend", (start + 9000) * 1000);
        resolver.update(ContentUris.withAppendedId(sync, ContentUris.parseId(event)), meeting, null, null);
        ConfTestSupport.await("the conference moved", () -> linked().size() == 1 && linked().get(0).start == start + 5400);
        ConfTestSupport.settle(7500);
        assertEquals(1, linked().size());
        ConfTestSupport.dayLists(tab, tomorrow, "客户拜访");
        ConfTestSupport.await("listed once at its new time", () -> ConfTestSupport.texts(list).contains("16:30")
                && ConfTestSupport.texts(list).split("客户拜访", -1).length == 2, () -> ConfTestSupport.texts(list));

        // then it is removed: the conference is cancelled
        resolver.delete(ContentUris.withAppendedId(sync, ContentUris.parseId(event)), null, null);
        ConfTestSupport.await("the conference cancelled", () -> linked().get(0).cancelled);
        ConfTestSupport.dayLists(tab, tomorrow, "需求评审");
        ConfTestSupport.await("listed no more", () -> !ConfTestSupport.texts(list).contains("客户拜访"),
                () -> ConfTestSupport.texts(list));

        calendar.findViewById(R.id.bind_layout).findViewById(R.id.bind_view).performClick();
        ImFlow.waitFor(() -> Routes.calendarBinding(1001) == null);
        ImFlow.waitFor(calendar::isFinishing);
    }

    /** Whether the tab's list holds a conference of that subject, shown or further down. */
    private static boolean holds(ListView list, String subject) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Conference && subject.equals(((Conference) item).confName)) {
                return true;
            }
        }
        return false;
    }

    /** The stand-in's conferences linked to the meeting of the Exchange account's calendar. */
    private static java.util.List<ConfStore.Conf> linked() {
        return ConfStore.get().confs.values().stream().filter(c -> "AAMkAGI2-visit".equals(c.externalId))
                .collect(java.util.stream.Collectors.toList());
    }
}
