package com.sellelor.uc.activity.conf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.thrift.ConfMessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import standin.StandInRunner;
import standin.im.conf.ConfStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(StandInRunner.class)
public class AddConferenceActivityTest {

    /**
     * A conference sent without a subject is asked about, then reserved under the default subject,
     * and the invitee gets the invitation on the message channel; the host's calendar marks its
     * day, which had nothing before, and lists it there.
     */
    @Test
    public void scheduleWithoutSubjectInvitesTheAttendee() {
        ConferenceCalendarActivity calendar = ConfTestSupport.calendar("zhangsan@example.com");
        AddConferenceActivity activity = ConfTestSupport.newConference(calendar, "李四");
        ((TextView) activity.findViewById(R.id.add_conf_subject_et)).setText("");
        Calendar day = ConfTestSupport.freeDay();
        ConfTestSupport.startOn(activity, day);

        int before = ConfStore.get().confs.size();
        activity.findViewById(R.id.common_complete_btn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull("a conference without a subject is asked about", ask);
        View dialogView = ask.getWindow().getDecorView();
        assertTrue(ConfTestSupport.texts(dialogView).contains(activity.getString(R.string.add_conference_ui_check)));
        ConfTestSupport.click(dialogView, activity.getString(R.string.common_confirm_btn_title));
        ConfTestSupport.await("the conference reserved", () -> ConfStore.get().confs.size() == before + 1);

        ConfStore.Conf conf = null;
        for (ConfStore.Conf c : ConfStore.get().confs.values()) {
            conf = c;
        }
        assertEquals("张三的会议", conf.title);
        assertEquals(1001, conf.hostId);
        assertTrue(conf.parts.containsKey(1002));
        final long eventId = conf.eventId;
        ConfTestSupport.await("the invitation on the invitee's channel",
                () -> ConfStore.get().messagesAbout(1002, eventId).contains(ConfMessageType.ConfInviteMsg.getValue()));
        ConfTestSupport.await("the screen closed", activity::isFinishing);
        ConfTestSupport.dayLists(calendar, day, "张三的会议");
    }

}
