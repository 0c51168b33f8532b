package com.sellelor.uc.activity;

import android.view.View;
import android.widget.EditText;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.sdk.UCSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInRunner;
import standin.im.screens.Peer;

import static org.junit.Assert.assertEquals;

/** A chat: messages received and sent, an empty text not sent, a message revoked, a draft kept. */
@RunWith(StandInRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class ChatJobTest {

    @Test
    public void singleChat() {
        ImFlow.fresh();
        ImFlow.signIn("zhangsan@example.com");
        Peer.sendText(1002, 1001, false, "你好");
        UCSDK.startSingleChat(RuntimeEnvironment.getApplication(), 1002, "李四");
        ChatRoomActivity chat = (ChatRoomActivity) ImFlow.next(ChatRoomActivity.class);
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
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) ThreadPool.COMMON_THREAD_POOL;
        ImFlow.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        UCSDK.startSingleChat(RuntimeEnvironment.getApplication(), 1002, "李四");
        ChatRoomActivity again = (ChatRoomActivity) ImFlow.next(ChatRoomActivity.class);
        EditText draft = (EditText) again.findViewById(R.id.chat_text_tv);
        ImFlow.waitFor(() -> "稍后再说".contentEquals(draft.getText()));
    }

    /** A group chat (multi-chat group): a member's message shown; a message sent goes to the group. */
    @Test
    public void groupChat() {
        ImFlow.fresh();
        ImFlow.signIn("zhangsan@example.com");
        Peer.sendText(1002, 5002, true, "下午开会");
        UCSDK.startGroupChat(RuntimeEnvironment.getApplication(), 5002, "研发部群");
        ChatRoomActivity chat = (ChatRoomActivity) ImFlow.next(ChatRoomActivity.class);
        View window = chat.getWindow().getDecorView();
        ImFlow.waitFor(() -> ImFlow.text(window).contains("下午开会"));
        ((EditText) chat.findViewById(R.id.chat_text_tv)).setText("收到");
        chat.findViewById(R.id.common_send_btn).performClick();
        ImFlow.waitFor(() -> Peer.texts(1001, 5002).equals("收到\n"));
    }
}
