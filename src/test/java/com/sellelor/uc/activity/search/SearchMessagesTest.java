package com.sellelor.uc.activity.search;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.chat.ChatHistoryActivity;
import com.sellelor.uc.activity.conf.ConferenceMsgActivity;
import com.sellelor.uc.activity.contact.AddressBookJobTest;
import com.sellelor.uc.activity.msgmgr.SessionListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;
import standin.im.screens.Peer;

import static org.junit.Assert.assertTrue;

/**
 * Message search: the message list's search box searches the server's messages; the chat whose
 * messages hold the keyword is found, a message without it is not. The chat's hits list its
 * messages, and one opens the chat history there. Files are found by their names, conferences by
 * their titles.
 */
@RunWith(StandInRunner.class)
public class SearchMessagesTest {

    @Test
    public void searchFromMessageList() {
        MainActivity main = AddressBookJobTest.mainShell();
        Peer.sendText(1002, 1001, false, "周报已发");
        Peer.sendText(1002, 1001, false, "周报请查收");
        Peer.sendText(1003, 1001, false, "午饭吃什么");
        SearchActivity search = openSearch(main, "午饭吃什么");

        search(search, "周报");
        ImFlow.waitFor(() -> ImFlow.text(search.getWindow().getDecorView()).contains("李四"));
        String shown = ImFlow.text(search.getWindow().getDecorView());
        assertTrue(shown, !shown.contains("王五") && !shown.contains("午饭"));

        ImFlow.click(search.getWindow().getDecorView(), "李四"); // two of 李四's messages hold it
        MutiSearchMsgActivity hits = ImFlow.next(MutiSearchMsgActivity.class);
        ImFlow.waitFor(() -> ImFlow.text(hits.getWindow().getDecorView()).contains("周报已发")
                && ImFlow.text(hits.getWindow().getDecorView()).contains("周报请查收"));
        ImFlow.click(hits.getWindow().getDecorView(), "周报已发");
        ChatHistoryActivity history = ImFlow.next(ChatHistoryActivity.class);
        android.widget.ListView rows = (android.widget.ListView) history.findViewById(R.id.chat_room_list_view);
        ImFlow.waitFor(() -> ImFlow.messageTexts(rows).equals(java.util.Arrays.asList("周报已发", "周报请查收")));
    }

    /** A file is found by its name, a conference by its title; the conference hit opens its detail. */
    @Test
    public void searchFindsFilesByNameAndConferencesByTitle() {
        MainActivity main = AddressBookJobTest.mainShell();
        Peer.sendFile(1003, 1001, "预算表.xlsx", new byte[]{1, 2, 3});
        SearchActivity search = openSearch(main, "王五");

        search(search, "预算");
        ImFlow.waitFor(() -> ImFlow.text(search.getWindow().getDecorView()).contains("王五"));

        search(search, "周会");
        ImFlow.waitFor(() -> search.findViewById(R.id.conf_title_tv) != null);
        ImFlow.click(search.findViewById(R.id.conf_title_tv), "项目周会"); // the conference, not its discussion group
        ConferenceMsgActivity detail = ImFlow.next(ConferenceMsgActivity.class);
        ImFlow.waitFor(() -> ImFlow.text(detail.getWindow().getDecorView()).contains("主持人：张三"));
    }

    /** The message tab (once it shows the text) and the search its search box opens. */
    static SearchActivity openSearch(MainActivity main, String shown) {
        SessionListActivity sessions = ImFlow.tab(main, R.id.home_message_radiobtn, SessionListActivity.class);
        ImFlow.waitFor(() -> ImFlow.text(sessions.getWindow().getDecorView()).contains(shown));
        sessions.findViewById(R.id.common_search_btn).performClick();
        return ImFlow.next(SearchActivity.class);
    }

    static void search(SearchActivity search, String word) {
        EditText box = (EditText) search.findViewById(R.id.layer_search_et);
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
