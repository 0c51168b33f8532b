package com.sellelor.uc.activity.conf;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.activity.chat.RoomManagerActivity;
import com.sellelor.uc.activity.common.WebViewActivity;
import com.sellelor.uc.activity.contact.AddressBookJobTest;
import com.sellelor.uc.activity.msgmgr.SessionListActivity;
import com.sellelor.uc.sdk.UCSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInRunner;
import standin.im.ImServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Room approvals: 张三 books room one for one new conference and room two for another; both rooms
 * need their manager 赵六 (conf.json), whose message tab then shows the room-manager session with
 * the two unread records. He opens the list (a record opened is read), approves the first booking
 * and rejects the second on the page his web view loads. Each decision is then in 张三's chat of
 * that conference, opened from his message tab; his details show room one without 待审批 and room
 * two no more; 张三, no room manager, has no room-manager session.
 */
@RunWith(StandInRunner.class)
public class RoomApprovalJobTest {

    @Test
    public void managerApprovesOneBookingAndRejectsAnother() throws Exception {
        ConferenceCalendarActivity calendar = ConfTestSupport.calendar("zhangsan@example.com");
        book(calendar, "周例会甲", "一号会议室");
        book(calendar, "周例会乙", "二号会议室");
        ConfTestSupport.tap(calendar.findViewById(R.id.conf_calendar_today));
        int waiting = badgeHeight(ConfTestSupport.detail(calendar, "周例会甲"));

        MainActivity main = handTo("zhaoliu@example.com");
        SessionListActivity sessions = ImFlow.tab(main, R.id.home_message_radiobtn, SessionListActivity.class);
        View list = sessions.getWindow().getDecorView();
        // its row: the unread count, the time, the title, the last application
        ImFlow.waitFor(() -> ImFlow.text(list).matches("(?s).*消息\n2\n[^\n]*\n会议室管理\n张三申请使用会议室.*"));
        RoomManagerActivity records = ImFlow.fromSessions(main, "会议室管理", RoomManagerActivity.class);
        decide(records, "一号会议室", "通过", "已通过");
        decide(records, "二号会议室", "拒绝", "已拒绝");
        records.onBackPressed();
        ImFlow.waitFor(() -> ImFlow.text(list).matches("(?s).*消息\n[^\n]*\n会议室管理\n.*"));

        int synced = ImServer.get().hits("/uccserver/uccapi/message/sessions");
        main = handTo("zhangsan@example.com");
        chatShows(main, "周例会甲", "你的会议室申请已通过");
        chatShows(main, "周例会乙", "你的会议室申请已被拒绝");
        calendar = ImFlow.tab(main, R.id.home_conf_radiobtn, ConferenceCalendarActivity.class);
        assertTrue("room one no longer waits", badgeHeight(ConfTestSupport.detail(calendar, "周例会甲")) < waiting);
        int asked = ImServer.get().hits("/uniform/rs/conference/device/listbyeventid");
        ConferenceMsgActivity rejected = ConfTestSupport.detail(calendar, "周例会乙");
        ImFlow.waitFor(() -> ImServer.get().hits("/uniform/rs/conference/device/listbyeventid") > asked);
        ConfTestSupport.settle(2000);
        assertFalse("room two is shown no more", rejected.findViewById(R.id.conf_device_ly).isShown());
        assertEquals("张三 manages no room", -1, MyApplication.getInstance().getLoginUser().manager.role);
        // the applications he sent are among his sessions on the server, but not shown to him
        SessionListActivity own = ImFlow.tab(main, R.id.home_message_radiobtn, SessionListActivity.class);
        ImFlow.waitFor(() -> ImServer.get().hits("/uccserver/uccapi/message/sessions") > synced);
        ConfTestSupport.settle(500);
        assertFalse(ImFlow.text(own.getWindow().getDecorView()).contains("会议室管理"));
    }

    /**
     * 赵六 has the records open when the site's console names other managers for both his rooms: the
     * admin message takes his role back, his message tab drops the room-manager session, and a
     * record he opens then tells him he has no permission.
     */
    @Test
    public void aManagerNoMoreGetsNoPermission() throws Exception {
        book(ConfTestSupport.calendar("zhangsan@example.com"), "周例会丙", "一号会议室");
        MainActivity main = handTo("zhaoliu@example.com");
        View list = ImFlow.tab(main, R.id.home_message_radiobtn, SessionListActivity.class).getWindow().getDecorView();
        RoomManagerActivity records = ImFlow.fromSessions(main, "会议室管理", RoomManagerActivity.class);
        View screen = records.getWindow().getDecorView();
        ImFlow.waitFor(() -> ImFlow.text(screen).contains("申请使用会议室：一号会议室"));

        for (int room = 1; room <= 2; room++) {
            fetch(new URL(ImServer.get().baseUrl() + "/uniform/admin/room/managers"), "roomId=" + room + "&managers=1002");
        }
        ImFlow.waitFor(() -> !ImFlow.text(list).contains("会议室管理"));
        ImFlow.click(screen, "申请使用会议室：一号会议室");
        assertTrue(ImFlow.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("没有会议室管理权限"));
    }

    /**
     * The phone passes to another user: the one signed in signs out (as Mine's sign-out does) and,
     * once the sign-out's task has cleared that user's state, the other signs in.
     */
    private static MainActivity handTo(String account) {
        UCSDK.logout();
        ImFlow.forgetUser();
        return AddressBookJobTest.shell(account);
    }

    /** The conference's row in the message tab, and its chat that the row opens, show the text. */
    private static void chatShows(MainActivity main, String subject, String text) {
        View list = ImFlow.tab(main, R.id.home_message_radiobtn, SessionListActivity.class).getWindow().getDecorView();
        ImFlow.waitFor(() -> ImFlow.text(list).contains(subject + "\n" + text + "\n"));
        ChatRoomActivity chat = ImFlow.fromSessions(main, subject, ChatRoomActivity.class);
        ImFlow.lineWith(chat.getWindow().getDecorView(), text);
        chat.finish();
    }

    /** From the conference tab: a new conference of that subject in that room, picked among the rooms free then. */
    private static void book(ConferenceCalendarActivity calendar, String subject, String room) {
        AddConferenceActivity add = ConfTestSupport.newConference(calendar);
        ((TextView) add.findViewById(R.id.add_conf_subject_et)).setText(subject);
        add.findViewById(R.id.conf_device_ly).performClick();
        ConferenceRoomDeviceActivity picker = ImFlow.next(ConferenceRoomDeviceActivity.class);
        ListView rooms = (ListView) picker.findViewById(R.id.conf_devices_listview);
        ImFlow.waitFor(() -> rooms.getAdapter() != null && ConferenceRoomDeviceActivityTest.roomRow(rooms, room) >= 0);
        rooms.getAdapter().getView(ConferenceRoomDeviceActivityTest.roomRow(rooms, room), null, rooms).findViewById(R.id.select_status_cb).performClick();
        picker.findViewById(R.id.common_back_btn).performClick();
        ImFlow.returnResult(add, picker);
        add.findViewById(R.id.common_complete_btn).performClick();
        ImFlow.waitFor(add::isFinishing);
    }

    /** The height of the room's badge in the detail: a room waiting for approval has a second line (待审批). */
    private static int badgeHeight(ConferenceMsgActivity detail) {
        TextView rooms = (TextView) detail.findViewById(R.id.conf_device_tv);
        ImFlow.waitFor(() -> detail.findViewById(R.id.conf_device_ly).isShown());
        ImageSpan[] badges = ((Spanned) rooms.getText()).getSpans(0, rooms.length(), ImageSpan.class);
        assertEquals(1, badges.length);
        return badges[0].getDrawable().getBounds().height();
    }

    /**
     * Opens the room's record (the list marks it read) and, on the page the manager's web view
     * loads, submits the form of that button as the browser would; the page then shows the result.
     */
    private static void decide(RoomManagerActivity records, String room, String button, String result) throws Exception {
        View screen = records.getWindow().getDecorView();
        ImFlow.click(screen, "申请使用会议室：" + room);
        WebViewActivity web = ImFlow.next(WebViewActivity.class);
        URL url = new URL(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        String page = fetch(url, null);
        Matcher form = Pattern.compile("<form[^>]*action=\"([^\"]*)\"[^>]*>(.*?)</form>", Pattern.DOTALL).matcher(page);
        StringBuilder fields = new StringBuilder();
        String action = null;
        while (action == null && form.find()) {
            if (form.group(2).contains(">" + button + "<")) {
                action = form.group(1);
                Matcher input = Pattern.compile("<input[^>]*name=\"([^\"]*)\"[^>]*value=\"([^\"]*)\"").matcher(form.group(2));
                while (input.find()) {
                    fields.append(fields.length() > 0 ? "&" : "").append(input.group(1)).append('=')
                            .append(URLEncoder.encode(input.group(2), "UTF-8"));
                }
            }
        }
        assertTrue(page, action != null);
        String answer = fetch(new URL(url, action), fields.toString());
        assertTrue(answer, answer.contains(result));
        web.finish();
    }

    /** A GET of the page, or a POST of the form fields to it. */
    private static String fetch(URL url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }
}
