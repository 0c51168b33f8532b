package com.cydelix.tangmeeting;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.cydelix.MeetingFlow;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.db.dao.DaoChatMessage;
import com.cydelix.sdk.BaseResp;
import com.cydelix.tangmeeting.chat.ChatActivity;
import com.cydelix.tangmeeting.meeting.MeetingActivity;
import com.tang.gnettangsdk.GNetTangPeer;
import com.tang.gnettangsdk.IGNetTangConferenceSink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The meeting chat with everyone: one message each way between 张三 (here) and 李四 (another
 * phone); both are stored and shown.
 */
@RunWith(StandInRunner.class)
public class MeetingChatTest {

    @Test
    public void chatOneMessageEachWay() {
        ActivityController<MeetingActivity> meeting = MeetingFlow.join(new AtomicReference<BaseResp<String>>());
        MeetingFlow.waitFor(() -> MainBusiness.getInstance().isInConf());
        final List<String> peerReceived = new CopyOnWriteArrayList<>();
        GNetTangPeer peer = MeetingFlow.peer("李四", new IGNetTangConferenceSink() {
            @Override
            public void onChatMessageReceived(long from, long to, String text) {
                peerReceived.add(text);
            }
        });
        MeetingFlow.waitFor(() -> MainBusiness.getInstance().getUsers().size() == 2);

        meeting.get().findViewById(R.id.gnet_meeting_chat).performClick();
        Intent open = shadowOf(meeting.get()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_room_list_view);

        ((EditText) chat.findViewById(R.id.chat_text_tv)).setText("大家好");
        chat.findViewById(R.id.common_send_btn).performClick();
        MeetingFlow.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(peerReceived.contains("大家好"));

        peer.sendChatMessage(0, "你好，张三");
        MeetingFlow.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, DaoChatMessage.getInstance().selectAllBySession("0", 0, 10).size());
        assertEquals("你好，张三", DaoChatMessage.getInstance().selectAllBySession("0", 0, 10).get(1).getContent());

        peer.leave();
        MainBusiness.getInstance().leaveConf();
        MeetingFlow.waitFor(() -> !MainBusiness.getInstance().isInConf());
    }
}
