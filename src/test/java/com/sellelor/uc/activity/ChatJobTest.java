package com.sellelor.uc.activity;

import android.view.View;
import android.widget.EditText;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.activity.chat.ExpressionManagerActivity;
import com.sellelor.uc.activity.contact.AddressBookJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;
import standin.im.screens.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A chat: messages received and sent, an empty text not sent, a message revoked, a draft kept. */
@RunWith(StandInRunner.class)
public class ChatJobTest {

    @Test
    public void singleChat() {
        MainActivity main = AddressBookJobTest.mainShell();
        Peer.sendText(1002, 1001, false, "你好");
        ChatRoomActivity chat = AddressBookJobTest.chatWith(main, 1002);
        View window = chat.getWindow().getDecorView();
        ImFlow.waitFor(() -> ImFlow.text(window).contains("你好"));

        EditText input = (EditText) chat.findViewById(R.id.chat_text_tv);
        View send = chat.findViewById(R.id.common_send_btn);
        send.performClick(); // nothing typed: nothing goes out
        input.setText("收到");
        send.performClick();
        ImFlow.waitFor(() -> Peer.texts(1001, 1002).equals("收到\n"));
        ImFlow.waitFor(() -> ImFlow.text(window).contains("收到"));
        assertEquals("", input.getText().toString());

        long seq = Peer.sendText(1002, 1001, false, "好的");
        ImFlow.waitFor(() -> ImFlow.text(window).contains("好的"));
        Peer.revoke(1002, seq); // 李四 takes it back: it leaves the chat
        ImFlow.waitFor(() -> !ImFlow.text(window).contains("好的"));

        // text left unsent is kept as the chat's draft and shown when the chat opens again
        input.setText("稍后再说");
        ImFlow.controller(chat).pause().stop();
        ImFlow.waitForCommonTasks();
        ChatRoomActivity again = AddressBookJobTest.chatWith(main, 1002);
        EditText draft = (EditText) again.findViewById(R.id.chat_text_tv);
        ImFlow.waitFor(() -> "稍后再说".contentEquals(draft.getText()));
    }

    /** In a group chat "@" opens the member picker; the picked member is mentioned in the text sent. */
    @Test
    public void mentionInGroup() {
        ChatRoomActivity chat = AddressBookJobTest.groupChat(AddressBookJobTest.mainShell(), "研发", "研发部群"); // no session yet
        EditText input = (EditText) chat.findViewById(R.id.chat_text_tv);
        input.setText("@"); // typed: the cursor after it
        input.setSelection(1);
        org.robolectric.shadows.ShadowActivity.IntentForResult[] pick = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        ImFlow.waitFor(() -> (pick[0] = org.robolectric.Shadows.shadowOf(chat).getNextStartedActivityForResult()) != null);
        assertEquals(com.sellelor.uc.activity.select.SelectContacterActivity.class.getName(),
                pick[0].intent.getComponent().getClassName());
        // 李四 picked, handed back as the picker hands back its choice
        com.sellelor.uc.biz.contact.Contacter[] lisi = new com.sellelor.uc.biz.contact.Contacter[1];
        ImFlow.waitFor(() -> (lisi[0] = com.sellelor.uc.biz.contact.ContacterMgr.getInstance().getContacter(1002)) != null);
        android.content.Intent picked = new android.content.Intent();
        picked.putExtra("extra_contacter_list", new java.util.ArrayList<Object>(java.util.Collections.singletonList(lisi[0])));
        org.robolectric.Shadows.shadowOf(chat).receiveResult(pick[0].intent, android.app.Activity.RESULT_OK, picked);
        ImFlow.waitFor(() -> "@李四 ".contentEquals(input.getText()));
        input.append("下午见");
        chat.findViewById(R.id.common_send_btn).performClick();
        ImFlow.waitFor(() -> Peer.texts(1001, 5002).equals("@李四 下午见\n"));
        assertEquals("1002", Peer.atUsers(1001, 5002));
    }

    /**
     * Mentioned by another member: the session is flagged, the chat (read on opening) names who
     * mentioned; the mention dismissed stays dismissed when the chat opens again, whose document
     * image opens the group's documents; a comment message tapped in the chat opens its document
     * with its comments, where one is sent from the field as wide as its row beside 发送.
     */
    @Test
    public void mentionedByAnother() {
        com.sellelor.uc.activity.msgmgr.SessionListActivity sessions = ImFlow.tab(AddressBookJobTest.mainShell(),
                R.id.home_message_radiobtn, com.sellelor.uc.activity.msgmgr.SessionListActivity.class);
        long seq = Peer.sendText(1002, 5001, true, "@张三 下午开会", 1001);
        ImFlow.waitFor(() -> ImFlow.text(sessions.getWindow().getDecorView()).contains("[有人@我]"));

        ImFlow.click(sessions.getWindow().getDecorView(), "项目讨论组");
        ChatRoomActivity chat = ImFlow.next(ChatRoomActivity.class);
        View tips = chat.findViewById(R.id.chat_at_message_tips);
        ImFlow.waitFor(() -> ImFlow.text(tips).contains("李四 提到了你"));
        ImFlow.waitFor(() -> Peer.read(1001, seq));
        tips.findViewById(R.id.chat_tips_delete).performClick();
        ImFlow.waitFor(() -> standin.im.ImServer.get().state().atMarks(1001, 5001).isEmpty());

        ImFlow.controller(chat).pause().stop().destroy();
        int asked = standin.im.ImServer.get().hits("/uccserver/uccapi/message/atmsglist");
        ImFlow.click(sessions.getWindow().getDecorView(), "项目讨论组");
        ChatRoomActivity again = ImFlow.next(ChatRoomActivity.class);
        ImFlow.waitFor(() -> standin.im.ImServer.get().hits("/uccserver/uccapi/message/atmsglist") > asked);
        assertEquals(View.GONE, again.findViewById(R.id.chat_at_message_tips).getVisibility());
        // the title bar's document image opens the group's documents: 李四's file among them
        long file = Peer.sendGroupFile(1002, 5001, "需求说明.docx", "登录页需求".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        com.sellelor.tasksdk.TaskTests.tapImage(again.getWindow().getDecorView(), R.drawable.chat_project_doc);
        com.sellelor.uc.activity.msgmgr.DocListActivity docs = ImFlow.next(com.sellelor.uc.activity.msgmgr.DocListActivity.class);
        assertEquals(5001, docs.getIntent().getIntExtra("extra_group_id", 0));
        ImFlow.waitFor(() -> ImFlow.text(docs.getWindow().getDecorView()).contains("需求说明.docx"));
        docs.findViewById(R.id.common_back_btn).performClick();
        // 李四's comment message tapped opens the document with it; 张三's comment sent is listed and reaches 李四's phone
        Peer.sendComment(1002, 5001, file, java.net.URLEncoder.encode("请看第二节", java.nio.charset.StandardCharsets.UTF_8));
        ImFlow.click(again.getWindow().getDecorView(), "请看第二节");
        com.sellelor.uc.activity.msgmgr.DocReviewActivity review = ImFlow.next(com.sellelor.uc.activity.msgmgr.DocReviewActivity.class);
        android.widget.ListView comments = (android.widget.ListView) review.findViewById(R.id.doc_comments_lv);
        ImFlow.waitFor(() -> shows(comments, "需求说明.docx") && shows(comments, "请看第二节")); // scrolled to: the list shows some rows at a time
        EditText field = (EditText) review.findViewById(R.id.comment_text_tv);
        field.setText("已补充错误提示");
        View send = review.findViewById(R.id.common_send_btn);
        View smiley = review.findViewById(R.id.comment_smiley_btn);
        ImFlow.waitFor(() -> field.getWidth() > 0 && field.getWidth() == ((View) field.getParent()).getWidth() - smiley.getWidth() - send.getWidth());
        send.performClick();
        ImFlow.waitFor(() -> shows(comments, "已补充错误提示"));
        assertTrue(Peer.groupNotices(1002, 5001).contains("CommentCreate 需求说明.docx 已补充错误提示"));
    }

    /**
     * 张三's own document, put in the group from his computer, deleted from its review (更多, 删除):
     * the group's documents list no longer shows it, and 李四's phone gets its deletion.
     */
    @Test
    public void deleteOwnGroupDocument() {
        MainActivity main = AddressBookJobTest.mainShell();
        Peer.sendGroupFile(1001, 5001, "旧方案.docx", "第一版".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        ChatRoomActivity chat = AddressBookJobTest.groupChat(main, "项目", "项目讨论组");
        com.sellelor.tasksdk.TaskTests.tapImage(chat.getWindow().getDecorView(), R.drawable.chat_project_doc);
        View docs = ImFlow.next(com.sellelor.uc.activity.msgmgr.DocListActivity.class).getWindow().getDecorView();
        ImFlow.click(docs, "旧方案.docx");
        deleteFromReview(ImFlow.next(com.sellelor.uc.activity.msgmgr.DocReviewActivity.class));
        ImFlow.waitFor(() -> !ImFlow.text(docs).contains("旧方案.docx"));
        assertTrue(Peer.deletedDocuments(1002).contains("旧方案.docx"));
        ImFlow.controller(chat).pause().stop().destroy(); // left: the app reads a shown chat's new messages at once
    }

    /** Deletes the document of the review as its owner does: 更多, 删除, 确定; the review closes. */
    public static void deleteFromReview(com.sellelor.uc.activity.msgmgr.DocReviewActivity review) {
        review.findViewById(R.id.common_more_btn).performClick();
        ImFlow.click(cn.dranevex.mobileoa.MoaTests.popup().getContentView(), "删除");
        ImFlow.click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        ImFlow.waitFor(review::isFinishing);
    }

    private static boolean shows(android.widget.ListView list, String text) {
        cn.dranevex.mobileoa.MoaTests.scrollTo(list, text);
        return ImFlow.text(list).contains(text);
    }

    /**
     * A picture received saved from its menu as one's own expression: it is in the smiley panel and
     * its manager; deleted there, it is gone from the server.
     */
    @Test
    public void pictureSavedAsExpression() throws Exception {
        ChatRoomActivity chat = AddressBookJobTest.chatWith(AddressBookJobTest.mainShell(), 1002);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        String url = Peer.sendImage(1002, 1001, "smile.png", png.toByteArray());
        android.widget.ListView list = (android.widget.ListView) chat.findViewById(R.id.chat_room_list_view);
        View[] picture = new View[1];
        ImFlow.waitFor(() -> (picture[0] = mediaRow(list)) != null);
        picture[0].findViewById(R.id.chat_msg_content_area).performLongClick();
        ImFlow.click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                chat.getString(R.string.msg_save_emoji_menu_title));
        standin.im.ImState.User me = standin.im.ImServer.get().state().users.get(1001);
        ImFlow.waitFor(() -> me.expressions.size() == 1 && url.equals(me.expressions.get(0).url));

        // the smiley panel's own expressions: the picture, and the entry to their manager
        chat.findViewById(R.id.chat_smiley_btn).performClick();
        chat.findViewById(R.id.custom_emoji_ly).performClick();
        android.widget.GridView[] own = new android.widget.GridView[1];
        ImFlow.waitFor(() -> (own[0] = customGrid(chat.findViewById(R.id.chat_smiley_panel))) != null);
        own[0].performItemClick(own[0].getChildAt(0), 0, 0);
        ExpressionManagerActivity manager = ImFlow.next(ExpressionManagerActivity.class);
        android.widget.GridView saved = (android.widget.GridView) manager.findViewById(R.id.gridview);
        ImFlow.waitFor(() -> saved.getCount() == 1);
        ImFlow.tap(manager.getWindow().getDecorView(), manager.getString(R.string.uc_common_edit));
        ImFlow.tap(manager.getWindow().getDecorView(), manager.getString(R.string.uc_expression_select_all));
        ImFlow.tap(manager.getWindow().getDecorView(), manager.getString(R.string.msg_del_menu_title));
        ImFlow.waitFor(() -> me.expressions.get(0).status == 0);
        ImFlow.waitFor(() -> saved.getCount() == 0);
    }

    /** The shown row of the chat list's first media message, or null. */
    private static View mediaRow(android.widget.ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof com.sellelor.uc.biz.msgmgr.Message && ((com.sellelor.uc.biz.msgmgr.Message) item).isMediaMsg()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The grid of one's own expressions in the smiley panel, once it lists one besides its manager entry. */
    private static android.widget.GridView customGrid(View view) {
        return grid(view, g -> g.getCount() > 1 && g.getItemAtPosition(1) instanceof com.sellelor.uc.biz.emojis.CustomEmojiItem);
    }

    /** A message of one's own taken back from its menu: it leaves the chat and the server. */
    @Test
    public void revokeOwnMessage() {
        ChatRoomActivity chat = AddressBookJobTest.chatWith(AddressBookJobTest.mainShell(), 1002);
        View window = chat.getWindow().getDecorView();
        ((EditText) chat.findViewById(R.id.chat_text_tv)).setText("发错了");
        chat.findViewById(R.id.common_send_btn).performClick();
        ImFlow.waitFor(() -> Peer.texts(1001, 1002).equals("发错了\n"));
        // sent as the user sees it (the server's ack handled): its row shows no sending mark and no resend button
        ImFlow.waitFor(() -> ImFlow.sent((android.widget.ListView) chat.findViewById(R.id.chat_room_list_view), "发错了"));
        View shown = textView(window, "发错了");
        while (!shown.isLongClickable() || !shown.performLongClick()) {
            shown = (View) shown.getParent();
        }
        ImFlow.click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "撤回消息");
        ImFlow.waitFor(() -> Peer.texts(1001, 1002).isEmpty());
        ImFlow.waitFor(() -> !ImFlow.text(window).contains("发错了"));
    }

    /** The shown text view that shows exactly this text (waiting for it). */
    private static View textView(View root, String text) {
        View[] found = new View[1];
        ImFlow.waitFor(() -> (found[0] = findText(root, text)) != null);
        return found[0];
    }

    private static View findText(View view, String text) {
        if (view instanceof android.widget.TextView && view.isShown()
                && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** An emoji picked from the smiley panel goes out inside the text. */
    @Test
    public void emojiInText() {
        ChatRoomActivity chat = AddressBookJobTest.chatWith(AddressBookJobTest.mainShell(), 1002);
        chat.findViewById(R.id.chat_smiley_btn).performClick();
        android.widget.GridView[] grid = new android.widget.GridView[1];
        ImFlow.waitFor(() -> (grid[0] = smileyGrid(chat.findViewById(R.id.chat_smiley_panel))) != null);
        grid[0].performItemClick(grid[0].getChildAt(0), 0, 0);
        EditText input = (EditText) chat.findViewById(R.id.chat_text_tv);
        String emoji = com.sellelor.uc.base.widget.emoji.EmojiParser.getEmojiStrValue(
                com.sellelor.uc.base.widget.emoji.EmojiData.EmojiPanelData[0]);
        assertEquals(emoji, input.getText().toString());
        input.append("好");
        chat.findViewById(R.id.common_send_btn).performClick();
        ImFlow.waitFor(() -> Peer.texts(1001, 1002).equals(emoji + "好\n"));
    }

    /** The first shown grid of emoji (one that takes item clicks) in the panel. */
    private static android.widget.GridView smileyGrid(View view) {
        return grid(view, g -> g.isShown() && g.getChildCount() > 1 && g.getOnItemClickListener() != null);
    }

    /** The first grid in the tree that matches. */
    private static android.widget.GridView grid(View view, java.util.function.Predicate<android.widget.GridView> match) {
        if (view instanceof android.widget.GridView && match.test((android.widget.GridView) view)) {
            return (android.widget.GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.GridView g = grid(((android.view.ViewGroup) view).getChildAt(i), match);
                if (g != null) {
                    return g;
                }
            }
        }
        return null;
    }

    /**
     * A group chat (multi-chat group): a member's message shown; a message sent goes to the group;
     * no document image; its more menu's 工作圈 opens the group's work circle posts (the group's only).
     */
    @Test
    public void groupChat() {
        MainActivity main = AddressBookJobTest.mainShell();
        Peer.sendText(1002, 5002, true, "下午开会");
        ChatRoomActivity chat = ImFlow.fromSessions(main, "研发部群", ChatRoomActivity.class);
        View window = chat.getWindow().getDecorView();
        ImFlow.waitFor(() -> ImFlow.text(window).contains("下午开会"));
        ((EditText) chat.findViewById(R.id.chat_text_tv)).setText("收到");
        chat.findViewById(R.id.common_send_btn).performClick();
        ImFlow.waitFor(() -> Peer.texts(1001, 5002).equals("收到\n"));
        assertTrue("no document image in a multi chat", !chat.findViewById(R.id.show_doc_btn).isShown());

        com.sellelor.uc.activity.conf.ConfTestSupport.tap(chat.findViewById(R.id.head_more_btn));
        android.widget.PopupWindow[] more = new android.widget.PopupWindow[1];
        ImFlow.waitFor(() -> (more[0] = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getLatestPopupWindow()) != null && more[0].isShowing());
        ImFlow.tap(more[0].getContentView(), "工作圈");
        com.sellelor.uc.activity.chat.ChatBroadCastListActivity posts =
                ImFlow.next(com.sellelor.uc.activity.chat.ChatBroadCastListActivity.class);
        ImFlow.waitFor(() -> ImFlow.text(posts.getWindow().getDecorView()).contains("系统升级公告"));
        // only the group's posts: the company board's 年会通知 is in no group
        assertTrue(!ImFlow.text(posts.getWindow().getDecorView()).contains("年会通知"));
    }

    /** The phone's language switched to Persian (its own digits) while the app runs: a member's message shows in the group chat. */
    @Test
    public void groupChatAfterLanguageSwitch() {
        MainActivity main = AddressBookJobTest.mainShell();
        org.robolectric.RuntimeEnvironment.setQualifiers("+fa");
        Peer.sendText(1002, 5002, true, "下午开会");
        ChatRoomActivity chat = ImFlow.fromSessions(main, "研发部群", ChatRoomActivity.class);
        ImFlow.waitFor(() -> ImFlow.text(chat.getWindow().getDecorView()).contains("下午开会"));
    }

    /** A dynamic emoji whose picture the emoji server did not give is asked for again when the chat shows it again. */
    @Test
    public void dynamicEmojiFetchedAgainAfterFailure() {
        MainActivity main = AddressBookJobTest.mainShell();
        com.sellelor.uc.thrift.UcMessageHead h = new com.sellelor.uc.thrift.UcMessageHead(); // 李四 sends a package's emoji not in the app
        h.setId((int) (System.nanoTime() & 0x7fffffff));
        h.setVersion((short) 256);
        h.setAppid((short) com.sellelor.uc.thrift.AppId.AppChat.getValue());
        h.setProtocoltype((byte) com.sellelor.uc.thrift.ChatMessageType.NormalChat.getValue());
        h.setProtocolid((short) com.sellelor.uc.thrift.ChatMessageId.EmojiContent.getValue());
        h.setPri((byte) 1);
        h.setControlPri((byte) 15);
        h.setChannelPri((short) 1);
        h.setFromJid(new com.sellelor.uc.thrift.JID(1002, 1, 0));
        h.setTo(new com.sellelor.uc.thrift.JID(1001, 1, 0));
        com.sellelor.uc.thrift.UcMessageBody b = new com.sellelor.uc.thrift.UcMessageBody();
        b.setEmoji(new com.sellelor.uc.thrift.EmojiContent((byte) 0, "newpack", "7", "", ""));
        standin.im.ImServer.get().send(h, b);
        ChatRoomActivity chat = AddressBookJobTest.chatWith(main, 1002);
        standin.im.ImServer server = standin.im.ImServer.get();
        ImFlow.waitFor(() -> server.hits("/emoji/newpack/7") > 0);
        // the failed download over, before the chat opens again
        ImFlow.waitFor(() -> ((java.util.concurrent.ThreadPoolExecutor) ((java.util.concurrent.ExecutorService) org.robolectric.util.ReflectionHelpers
                .getStaticField(com.sellelor.uc.base.util.RemoteGifLoader.class, "THREAD_POOL"))).getActiveCount() == 0);
        int asked = server.hits("/emoji/newpack/7");
        ImFlow.controller(chat).pause().stop().destroy();
        AddressBookJobTest.chatWith(main, 1002);
        ImFlow.waitFor(() -> server.hits("/emoji/newpack/7") > asked);
    }

    /** A message coming into the open group chat is acknowledged as read in a group session, not a discussion. */
    @Test
    public void readAckOfGroupChat() {
        MainActivity main = AddressBookJobTest.mainShell();
        Peer.sendText(1002, 5002, true, "下午开会");
        ChatRoomActivity chat = ImFlow.fromSessions(main, "研发部群", ChatRoomActivity.class);
        long seq = Peer.sendText(1002, 5002, true, "三点");
        ImFlow.waitFor(() -> ImFlow.text(chat.getWindow().getDecorView()).contains("三点"));
        standin.im.ImState.Msg[] ack = new standin.im.ImState.Msg[1];
        ImFlow.waitFor(() -> (ack[0] = standin.im.ImServer.get().state().acksFrom(1001).stream()
                .filter(a -> a.body.ackRead != null && a.body.ackRead.seq == seq).findFirst().orElse(null)) != null);
        assertEquals(com.sellelor.uc.thrift.SessionType.GroupChat.getValue(), ack[0].body.ackRead.sessionType);
    }
}
