package com.sellelor.uc.activity.search;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.chat.ChatHistoryActivity;
import com.sellelor.uc.activity.contact.AddressBookJobTest;
import com.sellelor.uc.activity.msgmgr.SessionListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInRunner;
import standin.im.screens.Peer;

import static org.junit.Assert.assertTrue;

/**
 * Job 4, messages: the message list's search box searches the server's messages; the chat whose
 * messages hold the keyword is found, a message without it is not. The chat's hits list its
 * messages, and one opens the chat history there.
 */
@RunWith(StandInRunner.class)
public class SearchMessagesTest {

    @Test
    public void searchFromMessageList() {
        MainActivity main = AddressBookJobTest.mainShell();
        Peer.sendText(1002, 1001, false, "周报已发");
        Peer.sendText(1002, 1001, false, "周报请查收");
        Peer.sendText(1003, 1001, false, "午饭吃什么");
        Intent tab = ReflectionHelpers.getField(main, "msgIntent");
        SessionListActivity sessions = ImFlow.start(SessionListActivity.class, tab);
        ImFlow.waitFor(() -> ImFlow.text(sessions.getWindow().getDecorView()).contains("午饭吃什么"));
        sessions.findViewById(R.id.common_search_btn).performClick();
        SearchActivity search = (SearchActivity) ImFlow.next(SearchActivity.class);

        EditText box = (EditText) search.findViewById(R.id.layer_search_et);
        box.setText("周报");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ImFlow.waitFor(() -> ImFlow.text(search.getWindow().getDecorView()).contains("李四"));
        String shown = ImFlow.text(search.getWindow().getDecorView());
        assertTrue(shown, !shown.contains("王五") && !shown.contains("午饭"));

        ImFlow.click(search.getWindow().getDecorView(), "李四"); // two of 李四's messages hold it
        MutiSearchMsgActivity hits = (MutiSearchMsgActivity) ImFlow.next(MutiSearchMsgActivity.class);
        ImFlow.waitFor(() -> ImFlow.text(hits.getWindow().getDecorView()).contains("周报已发")
                && ImFlow.text(hits.getWindow().getDecorView()).contains("周报请查收"));
        ImFlow.click(hits.getWindow().getDecorView(), "周报已发");
        ChatHistoryActivity history = (ChatHistoryActivity) ImFlow.next(ChatHistoryActivity.class);
        android.widget.ListView rows = (android.widget.ListView) history.findViewById(R.id.chat_room_list_view);
        ImFlow.waitFor(() -> ImFlow.messageTexts(rows).equals(java.util.Arrays.asList("周报已发", "周报请查收")));
    }
}
