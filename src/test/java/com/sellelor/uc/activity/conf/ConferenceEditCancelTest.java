package com.sellelor.uc.activity.conf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import standin.StandInRunner;
import standin.im.conf.ConfStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(StandInRunner.class)
public class ConferenceEditCancelTest {

    /**
     * The host counts among the accepted once, his invitees as they accept; he renames the
     * quarterly meeting from its detail and moves it to another day (the invitees get the update),
     * then cancels it (the invitees get the cancellation, the detail says so, his calendar drops it
     * from its day). The device's calendar follows: once the tab has loaded, an event with a
     * reminder for each coming conference (its title, start, end and place); the edited one's
     * event moves, the cancelled one's and the one he declines leave.
     */
    @Test
    public void hostEditsThenCancels() throws Exception {
        ConferenceCalendarActivity calendar = ConfTestSupport.calendar("zhangsan@example.com");
        ConfTestSupport.await("the conferences in the device's calendar",
                () -> deviceEvents("季度总结").equals(event(8003L)) && deviceEvents("需求评审").equals(event(8002L)));
        // 李四's review: declined
        ConferenceMsgActivity invited = ConfTestSupport.detail(calendar, "需求评审");
        moreMenuItem(invited, R.id.reject_conference_txt).performClick();
        ConfTestSupport.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                invited.getString(R.string.common_confirm_btn_title));
        ConfTestSupport.await("its event gone", () -> deviceEvents("需求评审").isEmpty());

        ConferenceMsgActivity detail = ConfTestSupport.detail(calendar, "季度总结");
        ConfTestSupport.await("the host alone accepted", () -> ConfTestSupport.texts(detail).contains("1人接受"));
        ConfTestSupport.accepts(1002, 8003L);
        ConfTestSupport.await("李四 accepted too", () -> ConfTestSupport.texts(detail).contains("2人接受"));

        // edit: more -> edit -> the editor, a new subject, send
        moreMenuItem(detail, R.id.edit_conference_txt).performClick();
        AddConferenceActivity editor = ImFlow.next(AddConferenceActivity.class);
        ConfTestSupport.settle(500);
        TextView subject = (TextView) editor.findViewById(R.id.add_conf_subject_et);
        assertEquals("季度总结", subject.getText().toString());
        subject.setText("季度总结（延期）");
        ConfTestSupport.startOn(editor, ConfTestSupport.freeDay());
        editor.findViewById(R.id.common_complete_btn).performClick();
        ConfTestSupport.await("the new subject stored", () -> "季度总结（延期）".equals(ConfStore.get().confs.get(8003L).title));
        ConfTestSupport.await("the invitee told", () -> ConfStore.get().noticesAbout(1002, 8003L).contains("invite"));
        ConfTestSupport.await("the editor closed", editor::isFinishing);
        ConfTestSupport.await("its event moved", () -> ConfStore.get().confs.get(8003L).start > day(4)
                && deviceEvents("季度总结（延期）").equals(event(8003L)) && deviceEvents("季度总结").isEmpty());

        // cancel: more -> cancel -> confirm
        moreMenuItem(detail, R.id.cancel_conference_txt).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ConfTestSupport.click(ask.getWindow().getDecorView(), detail.getString(R.string.common_confirm_btn_title));
        ConfTestSupport.await("the conference cancelled", () -> ConfStore.get().confs.get(8003L).cancelled);
        ConfTestSupport.await("the invitees told", () -> ConfStore.get().noticesAbout(1002, 8003L).contains("cancel")
                && ConfStore.get().noticesAbout(1003, 8003L).contains("cancel"));
        ConfTestSupport.await("the detail says so",
                () -> detail.isFinishing() || ConfTestSupport.texts(detail).contains(detail.getString(R.string.chat_confmsg_canceled_title)));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        ConfTestSupport.dayCleared(calendar, day, "季度总结");
        ConfTestSupport.await("its event gone", () -> deviceEvents("季度总结（延期）").isEmpty());
    }

    /** The device's calendar's events of that title, each as "start end place reminders" (its times in ms). */
    static String deviceEvents(String title) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        StringBuilder b = new StringBuilder();
        try (Cursor e = resolver.query(CalendarContract.Events.CONTENT_URI, new String[]{"_id", "dtstart", "dtend",
                "eventLocation"}, "title = ?", new String[]{title}, null)) {
            while (e.moveToNext()) {
                try (Cursor r = resolver.query(CalendarContract.Reminders.CONTENT_URI, null, "event_id = ?",
                        new String[]{e.getString(0)}, null)) {
                    b.append(e.getLong(1)).append(' ').append(e.getLong(2)).append(' ').append(e.getString(3))
                            .append(' ').append(r.getCount()).append('\n');
                }
            }
        }
        return b.toString();
    }

    /** The conference as its one event with its reminder should be. */
    private static String event(long eventId) {
        ConfStore.Conf c = ConfStore.get().confs.get(eventId);
        return c.start * 1000 + " " + c.end * 1000 + " " + c.location + " 1\n";
    }

    /** Seconds at 00:00 that many days from today. */
    private static long day(int days) {
        return ConfStore.today00() / 1000 + days * 86400L;
    }

    /** Opens the detail's "more" menu and returns one of its items. */
    static View moreMenuItem(ConferenceMsgActivity detail, int id) {
        detail.findViewById(R.id.common_more_btn).performClick();
        PopupWindow menu = ReflectionHelpers.getField(detail, "morePopWindow");
        View item = menu.getContentView().findViewById(id);
        assertTrue("menu item shown", item.isShown() || ((View) item.getParent()).getVisibility() == View.VISIBLE);
        return item;
    }

}
