package com.sellelor.library;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sellelor.base.LibTestUtil;
import com.sellelor.base.emoji.EmojiIconEditText;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.AtData;
import com.sellelor.library.im.data.TextData;
import com.sellelor.tasksdk.TaskTests;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.ui.chat.ChatAtMsgActivity;
import com.sellelor.tasksdk.ui.mf.MFMemberSelectActivity;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;

import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Mentions in the task chat: typing @ in the input bar picks a member, whom the sent message
 * mentions; a message that mentions me shows a tip that opens the chat history at that message.
 */
@RunWith(StandInRunner.class)
public class ChatMentionTest {

    @After
    public void settle() throws Exception {
        TaskTests.settle();
    }

    @Test
    public void atInInputBarPicksTheMemberMentioned() throws Exception {
        TaskContentActivity screen = TaskChat.open();
        EmojiIconEditText input = (EmojiIconEditText) screen.findViewById(R.id.chat_text_tv);
        input.append("@");
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MFMemberSelectActivity.class.getName(), pick.intent.getComponent().getClassName());

        Member lisi = new Member();
        lisi.userId = TaskChat.LISI;
        lisi.userName = "李四";
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("extra_member", lisi));
        input.append("请看一下");
        assertEquals("@李四 请看一下", input.getText().toString());
        screen.findViewById(R.id.common_send_btn).performClick();

        TaskChat.row(screen, data -> data instanceof TextData && data.seq > 0
                && "@李四 请看一下".equals(String.valueOf(((TextData) data).msgContent)));
        JSONArray mentions = TaskChat.atMessages(TaskChat.LISI);
        assertEquals(1, mentions.length());
        assertEquals(1001, mentions.getJSONObject(0).getLong("sender"));
    }

    @Test
    public void mentionTipOpensTheHistoryAtTheMessage() throws Exception {
        TaskChat.sendAs(TaskChat.LISI, 1, new JSONObject().put("text_type", 1).put("text", "@张三 明天评审")
                .put("at_user_ids", new JSONArray().put(1001)));
        for (int i = 1; i <= 15; i++) { // the talk goes on: the mention is out of sight
            TaskChat.sendAs(TaskChat.LISI, 1, new JSONObject().put("text_type", 1).put("text", "第" + i + "条"));
        }
        TaskContentActivity screen = TaskChat.open();
        final View tip = screen.findViewById(R.id.chat_at_message_tips);
        LibTestUtil.await(() -> tip.getVisibility() == View.VISIBLE);
        tip.findViewById(R.id.chat_tips_ly).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatAtMsgActivity.class.getName(), started.getComponent().getClassName());
        // a device parcels the intent when it starts the screen, before the tip drops the mention
        // from its list; here the intent still holds that list itself, now empty
        AtData clicked = started.getParcelableExtra("extra_at_data");
        started.putParcelableArrayListExtra("extra_at_data_list", new ArrayList<>(Collections.singletonList(clicked)));

        ChatAtMsgActivity history = Robolectric.buildActivity(ChatAtMsgActivity.class, started).setup().get();
        final ListView list = (ListView) history.findViewById(R.id.chat_room_list_view);
        LibTestUtil.await(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof TextData && "@张三 明天评审".equals(String.valueOf(((TextData) item).msgContent))) {
                    return true;
                }
            }
            return false;
        });
        // the mention is read: it is no longer offered
        LibTestUtil.await(() -> TaskChat.atMessages(1001).length() == 0);
    }
}
