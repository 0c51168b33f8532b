package com.sellelor.uc.activity.conf;

import android.view.View;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;
import standin.im.conf.ConfStore;

import static org.junit.Assert.assertTrue;

@RunWith(StandInRunner.class)
public class ConferenceMsgActivityTest {

    /**
     * An invitee opens the review meeting, sees its time, place and host, accepts it (the host
     * gets the answer), opens the list of attendees with their answers and the conference chat.
     */
    @Test
    public void inviteeAcceptsSeesTheAttendeesAndOpensTheChat() {
        ConferenceMsgActivity activity = ConfTestSupport.detail(ConfTestSupport.calendar("zhangsan@example.com"), "需求评审");
        String screen = ConfTestSupport.texts(activity);
        assertTrue(screen, screen.contains("一号会议室"));
        assertTrue(screen, screen.contains("主持人：李四"));
        assertTrue(screen, screen.contains("14:00"));
        View accept = activity.findViewById(R.id.conf_msg_accept_ly);
        assertTrue("an open invitation can be answered\n" + ConfTestSupport.dump(activity.getWindow().getDecorView()),
                accept.isShown());

        accept.performClick();
        ConfTestSupport.await("the answer stored", () -> ConfStore.get().confs.get(8002L).parts.get(1001) == ConfStore.PART_ACCEPTED);
        ConfTestSupport.await("the host told",
                () -> ConfStore.get().noticesAbout(1002, 8002L).contains("accept"));
        ConfTestSupport.await("the answer shown", () -> ConfTestSupport.texts(activity).contains(activity.getString(R.string.chat_confmsg_accepted_title)));

        activity.findViewById(R.id.conf_member_ly).performClick();
        PartStatusActivity parts = ImFlow.next(PartStatusActivity.class);
        ConfTestSupport.await("the attendees listed", () -> ConfTestSupport.texts(parts).contains("张三"));
        assertTrue(ConfTestSupport.texts(parts).contains("李四"));

        // the conference's chat: its discussion group
        activity.findViewById(R.id.conf_msg_chat_ly).performClick();
        ImFlow.nextIntent(com.sellelor.uc.activity.chat.ChatRoomActivity.class);
    }
}
