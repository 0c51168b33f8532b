package com.sellelor.uc.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.activity.contact.AddressBookJobTest;
import com.sellelor.uc.activity.msgmgr.DisGrpChatOptionsActivity;
import com.sellelor.uc.activity.msgmgr.DiscussionNameUpdateActivity;
import com.sellelor.uc.activity.msgmgr.SessionListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRunner;
import standin.im.screens.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A project group's options opened from its chat: each row and switch shows its word; renamed from
 * the name row (an empty name refused), do-not-disturb turned on by its switch; its messages cleared.
 */
@RunWith(StandInRunner.class)
public class ChatOptionsJobTest {

    @Test
    public void renameGroupAndNotDisturb() {
        DisGrpChatOptionsActivity options = projectGroupOptions();
        TextView name = (TextView) options.findViewById(R.id.group_name_tv);
        View window = options.getWindow().getDecorView();
        // the owner's rows and switches, each with its word and a size to tap
        for (String word : new String[] {"项目组名称", "项目组成员", "查找聊天记录", "置顶聊天", "消息免打扰", "保存到通讯录",
                "项目提醒", "发起会议", "发起聊天", "清空聊天记录", "结束项目组"}) {
            ImFlow.waitFor(() -> ImFlow.onScreen(window, word) != null);
        }

        ImFlow.tap(window, "项目组名称");
        Intent asked = ImFlow.nextIntent();
        assertEquals(DiscussionNameUpdateActivity.class.getName(), asked.getComponent().getClassName());
        DiscussionNameUpdateActivity rename = ImFlow.start(DiscussionNameUpdateActivity.class, asked);
        EditText input = (EditText) rename.findViewById(R.id.discussion_name_tv);
        input.setText("   "); // only blanks: refused, nothing sent
        rename.findViewById(R.id.common_complete_btn).performClick();
        assertEquals("项目讨论组", Peer.groupName(5001));
        input.setText("新项目组");
        rename.findViewById(R.id.common_complete_btn).performClick();
        ImFlow.waitFor(() -> "新项目组".equals(Peer.groupName(5001)));
        // the other members' phones are told
        ImFlow.waitFor(() -> java.util.Arrays.asList("DisNameUpdate 新项目组").equals(Peer.groupNotices(1002, 5001)));
        ImFlow.waitFor(rename::isFinishing);
        shadowOf(options).receiveResult(asked, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        ImFlow.waitFor(() -> "新项目组".contentEquals(name.getText()));

        Switch notDisturb = (Switch) options.findViewById(R.id.notdisturb_switch);
        ImFlow.waitFor(notDisturb::isEnabled);
        ImFlow.tap(window, "消息免打扰");
        org.junit.Assert.assertTrue(notDisturb.isChecked());
        ImFlow.waitFor(() -> Peer.notDisturb(5001, 1001));
    }

    /**
     * The new name typed, the app left and come back to (the rename screen stopped and started
     * again): 保存 still renames the group on the server.
     */
    @Test
    public void renameAfterLeavingApp() {
        DisGrpChatOptionsActivity options = projectGroupOptions();
        ImFlow.tap(options.getWindow().getDecorView(), "项目组名称");
        DiscussionNameUpdateActivity rename = ImFlow.start(DiscussionNameUpdateActivity.class, ImFlow.nextIntent());
        EditText input = (EditText) rename.findViewById(R.id.discussion_name_tv);
        input.setText("新项目组");
        ImFlow.controller(rename).pause().stop().restart().resume(); // home pressed, the app opened again
        assertEquals("新项目组", input.getText().toString());
        rename.findViewById(R.id.common_complete_btn).performClick();
        ImFlow.waitFor(() -> "新项目组".equals(Peer.groupName(5001)));
    }

    /** 张三, owner of the project group 5001, opens its options from its chat; they show its name. */
    private static DisGrpChatOptionsActivity projectGroupOptions() {
        ChatRoomActivity chat = AddressBookJobTest.groupChat(AddressBookJobTest.mainShell(), "项目", "项目讨论组");
        chat.findViewById(R.id.show_setting_btn).performClick();
        DisGrpChatOptionsActivity options = ImFlow.next(DisGrpChatOptionsActivity.class);
        TextView name = (TextView) options.findViewById(R.id.group_name_tv);
        ImFlow.waitFor(() -> "项目讨论组".contentEquals(name.getText()));
        return options;
    }

    /**
     * 清空聊天记录 asks first: cancelled, the messages stay; confirmed, the group's row on the message
     * tab holds neither the cleared message nor an unread count (its receiver drops it, not on top, and
     * the chat's refresh puts it back from the stored session, in either order), the chat back in
     * front shows none, nor when opened again.
     */
    @Test
    public void clearGroupChat() {
        MainActivity main = AddressBookJobTest.mainShell();
        ListView rows = (ListView) ImFlow.tab(main, R.id.home_message_radiobtn, SessionListActivity.class).findViewById(android.R.id.list);
        Peer.sendText(1002, 5001, true, "下午开会");
        Peer.sendText(1003, 5001, true, "在三楼");
        ChatRoomActivity chat = ImFlow.fromSessions(main, "项目讨论组", ChatRoomActivity.class);
        ListView shown = (ListView) chat.findViewById(R.id.chat_room_list_view);
        ImFlow.waitFor(() -> ImFlow.messageTexts(shown).size() == 2);
        ((EditText) chat.findViewById(R.id.chat_text_tv)).setText("收到");
        chat.findViewById(R.id.common_send_btn).performClick();
        java.util.List<String> all = java.util.Arrays.asList("下午开会", "在三楼", "收到");
        ImFlow.waitFor(() -> ImFlow.messageTexts(shown).equals(all));
        // sent as the user sees it (the server's ack handled) before the chat is cleared: its row shows no sending mark
        ImFlow.waitFor(() -> ImFlow.sent(shown, "收到"));

        chat.findViewById(R.id.show_setting_btn).performClick();
        DisGrpChatOptionsActivity options = ImFlow.next(DisGrpChatOptionsActivity.class);
        ImFlow.controller(chat).pause().stop();
        TextView name = (TextView) options.findViewById(R.id.group_name_tv);
        ImFlow.waitFor(() -> "项目讨论组".contentEquals(name.getText()));
        ImFlow.tap(options.getWindow().getDecorView(), "清空聊天记录");
        assertTrue(ImFlow.text(shownMenu()).contains("清空消息"));
        ImFlow.tap(shownMenu(), "取消");
        ImFlow.waitForCommonTasks();
        ImFlow.waitFor(() -> true);
        assertEquals(all, ImFlow.messageTexts(shown));
        assertTrue(listed(rows, "项目讨论组"));

        ImFlow.tap(options.getWindow().getDecorView(), "清空聊天记录");
        ImFlow.tap(shownMenu(), "清空");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        com.sellelor.uc.biz.msgmgr.SessionInfo cleared = row(rows, "项目讨论组");
        assertTrue(cleared == null || cleared.lastMsg == null && cleared.newMsgNum == 0);
        options.onBackPressed();
        ImFlow.returnResult(chat, options);
        ImFlow.controller(chat).restart().resume();
        ImFlow.waitFor(() -> ImFlow.messageTexts(shown).isEmpty());
        // the chat's refresh puts the row back from the stored session: without the cleared message
        ImFlow.waitFor(() -> listed(rows, "项目讨论组"));
        assertTrue(!ImFlow.text(rows).contains("收到"));

        ImFlow.controller(chat).pause().stop().destroy();
        ChatRoomActivity again = AddressBookJobTest.groupChat(main, "项目", "项目讨论组");
        ListView reopened = (ListView) again.findViewById(R.id.chat_room_list_view);
        ImFlow.waitForCommonTasks();
        Peer.sendText(1002, 5001, true, "散会");
        ImFlow.waitFor(() -> ImFlow.messageTexts(reopened).contains("散会"));
        assertEquals(java.util.Arrays.asList("散会"), ImFlow.messageTexts(reopened));
    }

    /** The content of the popup menu showing now. */
    private static View shownMenu() {
        android.widget.PopupWindow[] menu = new android.widget.PopupWindow[1];
        ImFlow.waitFor(() -> (menu[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null && menu[0].isShowing());
        return menu[0].getContentView();
    }

    /** Whether the message tab's list holds a session row with this title. */
    private static boolean listed(ListView rows, String title) {
        return row(rows, title) != null;
    }

    /** The message tab's session row with this title, or null. */
    private static com.sellelor.uc.biz.msgmgr.SessionInfo row(ListView rows, String title) {
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItemAtPosition(i);
            if (row instanceof com.sellelor.uc.biz.msgmgr.SessionInfo && title.equals(((com.sellelor.uc.biz.msgmgr.SessionInfo) row).sessionTitle)) {
                return (com.sellelor.uc.biz.msgmgr.SessionInfo) row;
            }
        }
        return null;
    }

    /** Group send: one text to two users goes to each of them as a single-chat text; an empty one does not go. */
    @Test
    public void groupSend() {
        ImFlow.fresh();
        ImFlow.signIn("zhangsan@example.com");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.sellelor.uc.activity.groupsend.GroupMsgEditActivity.class);
        intent.putExtra(com.sellelor.uc.activity.groupsend.GroupMsgEditActivity.EXTRA_CONTACTER_IDS, new int[] {1002, 1003});
        Activity edit = ImFlow.start(com.sellelor.uc.activity.groupsend.GroupMsgEditActivity.class, intent);
        EditText input = (EditText) edit.findViewById(R.id.chat_text_tv);
        View send = edit.findViewById(R.id.common_send_btn);
        send.performClick(); // nothing typed: nothing goes out
        input.setText("明天放假");
        send.performClick();
        ImFlow.waitFor(() -> Peer.texts(1001, 1002).equals("明天放假\n") && Peer.texts(1001, 1003).equals("明天放假\n"));
        assertEquals(com.sellelor.uc.activity.groupsend.GroupMsgListActivity.class.getName(),
                ImFlow.nextIntent().getComponent().getClassName());
    }
}
