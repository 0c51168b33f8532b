package com.sellelor.uc.activity.conf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.sellelor.uc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRunner;
import standin.im.conf.ConfStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class ConferenceMsgActivityTest {

    /**
     * An invitee opens the review meeting, sees its time, place and host, accepts it (the host
     * gets the answer), opens the list of attendees with their answers and the conference chat.
     */
    @Test
    public void inviteeAcceptsSeesTheAttendeesAndOpensTheChat() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        ConfTestSupport.imStart(1001);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConferenceMsgActivity.class);
        intent.putExtra("extra_event_id", 8002L);
        ConferenceMsgActivity activity = Robolectric.buildActivity(ConferenceMsgActivity.class, intent).setup().get();
        ConfTestSupport.await("the conference loaded", () -> ConfTestSupport.texts(activity).contains("需求评审"));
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
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PartStatusActivity.class.getName(), next.getComponent().getClassName());
        PartStatusActivity parts = Robolectric.buildActivity(PartStatusActivity.class, next).setup().get();
        ConfTestSupport.await("the attendees listed", () -> ConfTestSupport.texts(parts).contains("张三"));
        assertTrue(ConfTestSupport.texts(parts).contains("李四"));

        // the conference's chat: its discussion group
        activity.findViewById(R.id.conf_msg_chat_ly).performClick();
        final Intent[] chat = new Intent[1];
        ConfTestSupport.await("the chat opened", () -> (chat[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(com.sellelor.uc.activity.chat.ChatRoomActivity.class.getName(), chat[0].getComponent().getClassName());
    }
}
