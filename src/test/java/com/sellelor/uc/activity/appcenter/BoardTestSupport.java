package com.sellelor.uc.activity.appcenter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.contact.AddressBookActivity;
import com.sellelor.uc.activity.contact.AddressBookJobTest;
import com.sellelor.uc.activity.contact.IBroadActivity;
import com.sellelor.uc.activity.common.WebViewUi;
import com.sellelor.uc.activity.conf.ConfTestSupport;

import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/** For the work circle (board) tests: opening a board from the board list, and what its rows show. */
final class BoardTestSupport {
    private BoardTestSupport() {
    }

    /** The board's post list, from 王五's board list (his address book's broadcast entry): the board's row. */
    static BBSMsgListActivity board(String name) {
        return boardRow(name, BBSMsgListActivity.class);
    }

    /** A task board's post list: its row in 王五's board list opens its task list, whose 任务 entry the posts. */
    static BBSMsgListActivity taskBoard(String name) {
        boardRow(name, BBSMyTaskListActivity.class).findViewById(R.id.rl_my_task).performClick();
        return ImFlow.next(BBSMsgListActivity.class);
    }

    /** The screen that the board's row opens in the board list of 王五's address book (its broadcast entry). */
    static <T extends Activity> T boardRow(String name, Class<T> type) {
        MainActivity main = AddressBookJobTest.mainShell("wangwu@example.com");
        AddressBookActivity book = ImFlow.tab(main, R.id.home_addressbook_radiobtn, AddressBookActivity.class);
        book.findViewById(R.id.ibroadcast_rl).performClick();
        IBroadActivity boards = ImFlow.next(IBroadActivity.class);
        ImFlow.click(boards.getWindow().getDecorView(), name);
        return ImFlow.next(type);
    }

    /** Taps the list row whose page holds the text, as a user opens a post; fails if none does. */
    static void openRow(android.widget.ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            StringBuilder b = new StringBuilder();
            pages(row, b);
            if (b.toString().contains(text)) {
                row.performClick();
                return;
            }
        }
        org.junit.Assert.fail("no row with \"" + text + "\"");
    }

    /** The task board's task feed and the task post's page, from 王五's board list. */
    static WebViewUi openTaskPost() {
        BBSMsgListActivity board = taskBoard("销售任务");
        board.findViewById(R.id.bbs_msg_list_task_tv).performClick();
        FeedListActivity feed = ImFlow.next(FeedListActivity.class);
        ConfTestSupport.await("the task feed listed", () -> pages(feed).contains("请填写本周拜访"));
        openRow((ListView) feed.findViewById(R.id.bbs_msg_listview), "请填写本周拜访");
        return ImFlow.next(WebViewUi.class);
    }

    /**
     * What a task post's page does for the signed-in user: it signs in to the app's bridge with the
     * ticket of the work-circle app, reads the task with the user's answers from the server and
     * hands it to the app to open the given sub-task.
     */
    static void openSubTask(WebViewUi page, long bbsId, int subTaskId) throws Exception {
        signInBridge(page);
        org.json.JSONObject task = taskInfo(bbsId);
        task.put("current_sub_task_id", subTaskId);
        callBridge(page.getBridgeWebView(), "bbs.processSubTask", "{\"taskInfo\":" + task + "}", "cb_task");
    }

    /** What a board page does first: it signs in to the app's bridge with the ticket of the work-circle app. */
    static void signInBridge(WebViewUi page) throws Exception {
        com.sellelor.uc.jsbridge.BridgeWebView view = page.getBridgeWebView();
        String ticket = standin.im.contacts.Routes.ticket(standin.im.ImServer.get(),
                com.sellelor.uc.MyApplication.getInstance().getLoginUser().userID, com.sellelor.uc.base.common.Constants.DEFAULT_BBS_APPID);
        StringBuilder sig = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-1")
                .digest((ticket + view.getUrl() + "1700000000" + "r4nd").getBytes("UTF-8"))) {
            sig.append(String.format("%02x", b));
        }
        callBridge(view, "bbs.config", "{\"timestamp\":\"1700000000\",\"randomStr\":\"r4nd\",\"signature\":\"" + sig + "\"}", "cb_config");
        ShadowWebView shadow = shadowOf(view);
        com.sellelor.uc.activity.conf.ConfTestSupport.await("the bridge signed in", () -> shadow.getLastLoadedUrl() != null
                && shadow.getLastLoadedUrl().contains("\"responseId\":\"cb_config\""));
        org.junit.Assert.assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().contains("\"type\":\"success\""));
    }

    /** The task post as the server hands it to the signed-in user: sub-tasks and the user's answers. */
    static org.json.JSONObject taskInfo(long bbsId) throws Exception {
        java.net.URL url = new java.net.URL(standin.im.ImServer.get().baseUrl() + "/bbsapp/bbs/bbstask/info.json?bbs_id=" + bbsId
                + "&session_id=" + com.sellelor.uc.MyApplication.getInstance().getLoginUser().loginSessionID);
        try (java.io.InputStream in = url.openStream()) {
            org.json.JSONObject answer = new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8"));
            org.junit.Assert.assertEquals(answer.toString(), 0, answer.getInt("code"));
            return answer.getJSONObject("data");
        }
    }

    /** An answer to a sub-task as the task's page saves it for the signed-in user. */
    static void saveAnswer(long bbsId, int subTaskId, org.json.JSONArray data) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(standin.im.ImServer.get().baseUrl()
                + "/bbsapp/bbs/bbstask/reply_save.json?session_id="
                + com.sellelor.uc.MyApplication.getInstance().getLoginUser().loginSessionID).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(new org.json.JSONObject().put("bbs_id", bbsId).put("sub_task_id", subTaskId)
                .put("data", data).toString().getBytes("UTF-8"));
        try (java.io.InputStream in = c.getInputStream()) {
            org.json.JSONObject answer = new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8"));
            org.junit.Assert.assertEquals(answer.toString(), 0, answer.getInt("code"));
        }
    }

    /** The page's script calling a native handler (the bridge script logs it to the console). */
    static void callBridge(WebView view, String handler, String data, String callbackId) {
        shadowOf(view).getWebChromeClient().onConsoleMessage(new android.webkit.ConsoleMessage("__JS_CALL_NATIVE_MESSAGE_PREFIX__{\"handlerName\":\""
                + handler + "\",\"data\":" + data + ",\"callbackId\":\"" + callbackId + "\"}", "", 1,
                android.webkit.ConsoleMessage.MessageLevel.LOG));
    }

    /** The HTML that the screen's web views (a feed's rows) were given, joined by newlines. */
    static String pages(Activity activity) {
        StringBuilder b = new StringBuilder();
        pages(activity.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void pages(View v, StringBuilder b) {
        if (v instanceof WebView) {
            ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) v).getLastLoadDataWithBaseURL();
            if (data != null) {
                b.append(data.data).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                pages(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }
}
