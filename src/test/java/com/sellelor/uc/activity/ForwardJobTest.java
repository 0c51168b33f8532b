package com.sellelor.uc.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatMultiMessageActivity;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.activity.contact.AddressBookJobTest;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectStarContacterActivity;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.Message;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;
import standin.im.ImServer;
import standin.im.ImState;
import standin.im.screens.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Messages forwarded from a chat: one on its own, several merged into one record that opens to show them. */
@RunWith(StandInRunner.class)
public class ForwardJobTest {
    /** From the shell, the chat with 李四 once his two messages are shown (王五 wrote first). */
    private static ChatRoomActivity chatWithLisi(MainActivity main) {
        Peer.sendText(1003, 1001, false, "早"); // 王五: a recent session to forward to
        Peer.sendText(1002, 1001, false, "下午三点开会");
        Peer.sendText(1002, 1001, false, "在三楼");
        ChatRoomActivity chat = AddressBookJobTest.chatWith(main, 1002);
        ImFlow.waitFor(() -> ImFlow.text(chat.getWindow().getDecorView()).contains("在三楼"));
        return chat;
    }

    private static void pickAndConfirm(String name) {
        GroupManageJobTest.pick(ImFlow.next(SelectContacterActivity.class), name);
    }

    @Test
    public void forwardOne() {
        ChatRoomActivity chat = chatWithLisi(AddressBookJobTest.mainShell());
        ImFlow.menu(chat, "下午三点开会", R.string.msg_forward_menu_title);
        pickAndConfirm("王五");
        ImFlow.waitFor(() -> Peer.texts(1001, 1003).equals("下午三点开会\n"));
    }

    @Test
    public void mergedForward() {
        MainActivity main = AddressBookJobTest.mainShell();
        ChatRoomActivity chat = chatWithLisi(main);
        ImFlow.menu(chat, "下午三点开会", R.string.msg_multiselect_title);
        ListView list = (ListView) chat.findViewById(R.id.chat_room_list_view);
        View forward = chat.findViewById(R.id.multi_forward);
        chooseRow(list, "下午三点开会");
        chooseRow(list, "在三楼");
        ImFlow.waitFor(forward::isEnabled);
        forward.performClick();
        pickAndConfirm("王五");
        ImState.Msg[] sent = new ImState.Msg[1];
        ImFlow.waitFor(() -> (sent[0] = merged(1001, 1003)) != null);
        assertEquals(2, sent[0].body.messageForward.seqList.size());

        // the record, shown in the chat with 王五, opens to the two messages
        ChatRoomActivity other = ImFlow.fromSessions(main, "王五", ChatRoomActivity.class);
        String title = chat.getString(R.string.chat_msg_multi_single_title, "张三", "李四");
        ImFlow.click(other.getWindow().getDecorView(), title);
        ChatMultiMessageActivity record = ImFlow.next(ChatMultiMessageActivity.class);
        ListView carried = (ListView) record.findViewById(R.id.chat_room_list_view);
        ImFlow.waitFor(() -> ImFlow.messageTexts(carried).containsAll(java.util.Arrays.asList("下午三点开会", "在三楼")));
    }

    /** A contact checked on the starred-contacts page shows in the chosen bar; tapped there, it is chosen no more. */
    @Test
    public void starContactInChosenBar() {
        ChatRoomActivity chat = chatWithLisi(AddressBookJobTest.mainShell());
        ImFlow.menu(chat, "下午三点开会", R.string.msg_forward_menu_title);
        ImFlow.next(SelectContacterActivity.class).findViewById(R.id.star_contact_area).performClick();
        SelectStarContacterActivity star = ImFlow.next(SelectStarContacterActivity.class);
        ListView list = (ListView) star.findViewById(R.id.addressbook_contacter_select_list_view);
        int[] at = {-1};
        ImFlow.waitFor(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getItemAtPosition(i) instanceof Contacter && "王五".equals(((Contacter) list.getItemAtPosition(i)).realName)) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], list.getItemIdAtPosition(at[0]));
        AdapterView<?> bar = (AdapterView<?>) star.findViewById(R.id.common_select_bar);
        assertEquals(1, bar.getAdapter().getCount());
        assertEquals("王五", ((Contacter) bar.getAdapter().getItem(0)).realName);
        assertTrue(star.findViewById(R.id.confirm_btn).isEnabled());

        bar.performItemClick(bar.getAdapter().getView(0, null, bar), 0, 0);
        assertEquals(0, bar.getAdapter().getCount());
        assertTrue(!star.findViewById(R.id.confirm_btn).isEnabled());
    }

    /** A document 李四 forwards to the project group is shown in the group chat by its name and size. */
    @Test
    public void documentForwardedToGroup() {
        ChatRoomActivity chat = AddressBookJobTest.groupChat(AddressBookJobTest.mainShell(), "项目", "项目讨论组");
        Peer.forwardGroupDocument(1002, 5001, "周报.docx", ImServer.get().baseUrl() + "/ucfserver/hddown?fid=1", 2048);
        ListView list = (ListView) chat.findViewById(R.id.chat_room_list_view);
        ImFlow.waitFor(() -> ImFlow.text(list).contains("周报.docx"));
        assertTrue(ImFlow.text(list).contains(com.sellelor.uc.base.util.StringUtil.getFileLength(2048, 2)));
    }

    /** Taps the list row of the message with this text (in choose mode a tap chooses it). */
    private static void chooseRow(ListView list, String text) {
        ImFlow.waitFor(() -> row(list, text) >= 0);
        int i = row(list, text);
        View v = list.getChildAt(i - list.getFirstVisiblePosition());
        list.performItemClick(v, i, list.getItemIdAtPosition(i));
    }

    private static int row(ListView list, String text) {
        for (int i = list.getFirstVisiblePosition(); i <= list.getLastVisiblePosition(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof Message && ((Message) o).content instanceof com.sellelor.uc.thrift.TextContent
                    && text.equals(((com.sellelor.uc.thrift.TextContent) ((Message) o).content).text)) {
                return i;
            }
        }
        return -1;
    }

    /** The last merged-forward record user from sent to user to. */
    private static ImState.Msg merged(int from, int to) {
        ImState.Msg found = null;
        synchronized (ImServer.get().state()) {
            for (ImState.Msg m : ImServer.get().state().messages) {
                if (m.head.fromJid.userID == from && m.head.to != null && m.head.to.userID == to && m.body != null
                        && m.body.messageForward != null) {
                    found = m;
                }
            }
        }
        return found;
    }
}
