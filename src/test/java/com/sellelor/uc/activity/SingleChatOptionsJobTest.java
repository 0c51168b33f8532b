package com.sellelor.uc.activity;

import android.widget.ListView;
import android.widget.Switch;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.activity.contact.AddressBookJobTest;
import com.sellelor.uc.activity.msgmgr.SessionListActivity;
import com.sellelor.uc.activity.msgmgr.SingleChatOptionsActivity;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.biz.msgmgr.SessionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;
import standin.im.ImServer;
import standin.im.ImState;
import standin.im.screens.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A single chat's options: the session pinned to the top of the list; a group chat started with the peer and one more. */
@RunWith(StandInRunner.class)
public class SingleChatOptionsJobTest {

    private static SingleChatOptionsActivity options(ChatRoomActivity chat, String peerName) {
        ImFlow.waitFor(() -> ImFlow.text(chat.getWindow().getDecorView()).contains(peerName));
        chat.findViewById(R.id.show_setting_btn).performClick();
        SingleChatOptionsActivity options = ImFlow.next(SingleChatOptionsActivity.class);
        ImFlow.waitFor(() -> ImFlow.text(options.getWindow().getDecorView()).contains(peerName));
        return options;
    }

    @Test
    public void pinSession() {
        MainActivity main = AddressBookJobTest.mainShell();
        SessionListActivity list = ImFlow.tab(main, R.id.home_message_radiobtn, SessionListActivity.class);
        Peer.sendText(1002, 1001, false, "你好");
        ListView lv = (ListView) list.findViewById(android.R.id.list);
        ImFlow.waitFor(() -> ImFlow.text(lv).contains("李四\n你好"));
        Peer.sendText(1003, 1001, false, "在吗");
        ImFlow.waitFor(() -> first(lv).contains("王五"));

        SingleChatOptionsActivity options = options(ImFlow.fromSessions(main, "李四", ChatRoomActivity.class), "李四");
        ImFlow.tap(options.getWindow().getDecorView(), "置顶聊天");
        // the server tells the user's devices: 李四's session goes to the top of the list
        ImFlow.waitFor(() -> first(lv).contains("李四"));
        assertTrue(((SessionInfo) lv.getItemAtPosition(lv.getHeaderViewsCount())).isTopSession());
        options.onBackPressed();
        assertTrue(org.robolectric.Shadows.shadowOf(options).getResultIntent().getBooleanExtra("extra_is_top", false));
    }

    /** A chat without any message cannot be pinned: the switch goes back off, nothing is asked of the server. */
    @Test
    public void emptyChatNotPinned() {
        SingleChatOptionsActivity options = options(AddressBookJobTest.chatWith(AddressBookJobTest.mainShell(), 1002), "李四"); // 王五 lies below the fold
        Switch top = (Switch) options.findViewById(R.id.sessiontop_switch);
        ImFlow.tap(options.getWindow().getDecorView(), "置顶聊天");
        ImFlow.waitFor(() -> !top.isChecked());
        assertEquals(options.getString(R.string.msg_sessiontop_unavailable), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, ImServer.get().hits("/uccserver/uccapi/message/sessiontop"));
    }

    private static String first(ListView lv) {
        int row = lv.getHeaderViewsCount();
        Object item = row < lv.getCount() ? lv.getItemAtPosition(row) : null;
        return item instanceof SessionInfo ? String.valueOf(((SessionInfo) item).getLastMsgTitle()) : "";
    }

    /** "Start a group chat" in the options: 王五 picked, a multi-chat group of the three is made and opened. */
    @Test
    public void startGroupChatWithPeer() {
        SingleChatOptionsActivity options = options(AddressBookJobTest.chatWith(AddressBookJobTest.mainShell(), 1002), "李四");
        ImFlow.tap(options.getWindow().getDecorView(), "发起群聊");
        GroupManageJobTest.pick(ImFlow.next(SelectContacterActivity.class), "王五");
        ImFlow.next(ChatRoomActivity.class);
        ImState.Group made = null;
        for (ImState.Group g : ImServer.get().state().groupsOf(1001)) {
            if (g.id != 5001 && g.id != 5002) {
                made = g;
            }
        }
        assertTrue("a new group", made != null);
        assertEquals(2, made.type);
        assertEquals(java.util.Arrays.asList(1001, 1002, 1003), new java.util.ArrayList<Integer>(new java.util.TreeSet<Integer>(made.members)));
    }

    /**
     * The search inside the chat finds its message with the word (not another chat's); the result
     * opens the chat history at that message, with what follows it.
     */
    @Test
    public void searchInChat() {
        MainActivity main = AddressBookJobTest.mainShell();
        Peer.sendText(1002, 1001, false, "周一例会改到十点");
        Peer.sendText(1002, 1001, false, "午饭吃什么");
        Peer.sendText(1003, 1001, false, "例会在几楼");
        SingleChatOptionsActivity options = options(AddressBookJobTest.chatWith(main, 1002), "李四");
        ImFlow.tap(options.getWindow().getDecorView(), "查找聊天记录");
        com.sellelor.uc.activity.search.SearchActivity search = (com.sellelor.uc.activity.search.SearchActivity)
                ImFlow.next(com.sellelor.uc.activity.search.SearchActivity.class);
        android.widget.EditText box = (android.widget.EditText) search.findViewById(R.id.layer_search_et);
        box.setText("例会");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        ImFlow.waitFor(() -> ImFlow.text(search.getWindow().getDecorView()).contains("周一例会改到十点"));
        assertTrue(!ImFlow.text(search.getWindow().getDecorView()).contains("例会在几楼"));
        ImFlow.click(search.getWindow().getDecorView(), "周一例会改到十点");
        com.sellelor.uc.activity.chat.ChatHistoryActivity history = (com.sellelor.uc.activity.chat.ChatHistoryActivity)
                ImFlow.next(com.sellelor.uc.activity.chat.ChatHistoryActivity.class);
        ListView shown = (ListView) history.findViewById(R.id.chat_room_list_view);
        ImFlow.waitFor(() -> ImFlow.messageTexts(shown).equals(java.util.Arrays.asList("周一例会改到十点", "午饭吃什么")));
    }
}
