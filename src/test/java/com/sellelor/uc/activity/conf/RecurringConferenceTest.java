package com.sellelor.uc.activity.conf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import standin.StandInRunner;
import standin.im.conf.ConfStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class RecurringConferenceTest {

    /**
     * A daily stand-up: the rule chosen in the cycle screen and an end date from the end-date
     * screen reach the server as an ical rule; the invitee is invited.
     */
    @Test
    public void dailyMeetingWithAnEndDate() {
        AddConferenceActivity editor = ConfTestSupport.newConference(ConfTestSupport.calendar("zhangsan@example.com"), "李四");
        ((TextView) editor.findViewById(R.id.add_conf_subject_et)).setText("晨会");

        // the cycle screen: daily
        editor.findViewById(R.id.cycle_property_ly).performClick();
        Intent toCycle = shadowOf(editor).getNextStartedActivity();
        assertEquals(CycleRoleActivity.class.getName(), toCycle.getComponent().getClassName());
        CycleRoleActivity cycle = Robolectric.buildActivity(CycleRoleActivity.class, toCycle).setup().get();
        assertTrue(ConfTestSupport.texts(cycle).contains(cycle.getString(R.string.add_conference_default_peroid_property)));
        cycle.findViewById(R.id.cycle_role_daily_ly).performClick();
        assertTrue(cycle.isFinishing());
        shadowOf(editor).receiveResult(toCycle, shadowOf(cycle).getResultCode(), shadowOf(cycle).getResultIntent());

        // the end-date screen: a week from now
        editor.findViewById(R.id.cycle_property_end_date_ly).performClick();
        Intent toEnd = shadowOf(editor).getNextStartedActivity();
        assertEquals(RepeatEndDateActivity.class.getName(), toEnd.getComponent().getClassName());
        RepeatEndDateActivity end = Robolectric.buildActivity(RepeatEndDateActivity.class, toEnd).setup().get();
        end.findViewById(R.id.repeate_end_date_ly).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Calendar weekOn = Calendar.getInstance();
        weekOn.add(Calendar.DAY_OF_MONTH, 7);
        picker.updateDate(weekOn.get(Calendar.YEAR), weekOn.get(Calendar.MONTH), weekOn.get(Calendar.DAY_OF_MONTH));
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ConfTestSupport.settle(100);
        assertTrue(ConfTestSupport.texts(end), end.findViewById(R.id.repeat_end_time_tv).isShown());
        end.onBackPressed();
        assertTrue(shadowOf(end).getResultIntent().getLongExtra("extra_repeat_end_time", 0) > 0);
        assertEquals(Activity.RESULT_OK, shadowOf(end).getResultCode());
        shadowOf(editor).receiveResult(toEnd, shadowOf(end).getResultCode(), shadowOf(end).getResultIntent());

        int before = ConfStore.get().confs.size();
        editor.findViewById(R.id.common_complete_btn).performClick();
        ConfTestSupport.await("the conference reserved", () -> ConfStore.get().confs.size() == before + 1);
        ConfStore.Conf conf = null;
        for (ConfStore.Conf c : ConfStore.get().confs.values()) {
            conf = c;
        }
        assertEquals("晨会", conf.title);
        assertTrue(conf.rrule, conf.rrule != null && conf.rrule.contains("FREQ=DAILY") && conf.rrule.contains("UNTIL="));
        final long eventId = conf.eventId;
        ConfTestSupport.await("the invitation", () -> ConfStore.get().noticesAbout(1002, eventId).contains("invite"));
    }

    /**
     * A weekly meeting from a day that had nothing: right after it is sent, the host's calendar
     * marks that day and the two weeks after it, and each lists the meeting. He cancels the second
     * week's only (仅取消本次会议): right after, that day is marked no more, the other two still are.
     */
    @Test
    public void weeklyMeetingOnItsDays() {
        ConferenceCalendarActivity calendar = ConfTestSupport.calendar("zhangsan@example.com");
        AddConferenceActivity editor = ConfTestSupport.newConference(calendar, "李四");
        ((TextView) editor.findViewById(R.id.add_conf_subject_et)).setText("周例会");
        Calendar day = ConfTestSupport.freeDay();
        ConfTestSupport.startOn(editor, day);

        editor.findViewById(R.id.cycle_property_ly).performClick();
        Intent toCycle = shadowOf(editor).getNextStartedActivity();
        CycleRoleActivity cycle = Robolectric.buildActivity(CycleRoleActivity.class, toCycle).setup().get();
        cycle.findViewById(R.id.cycle_role_weekly_ly).performClick();
        shadowOf(editor).receiveResult(toCycle, shadowOf(cycle).getResultCode(), shadowOf(cycle).getResultIntent());

        int before = ConfStore.get().confs.size();
        editor.findViewById(R.id.common_complete_btn).performClick();
        ConfTestSupport.await("the conference reserved", () -> ConfStore.get().confs.size() == before + 1);
        ConfTestSupport.await("the editor closed", editor::isFinishing);
        for (int week = 0; week < 3; week++) {
            Calendar occurrence = (Calendar) day.clone();
            occurrence.add(Calendar.DAY_OF_MONTH, 7 * week);
            ConfTestSupport.dayLists(calendar, occurrence, "周例会");
        }

        Calendar second = (Calendar) day.clone();
        second.add(Calendar.DAY_OF_MONTH, 7);
        ConfTestSupport.dayLists(calendar, second, "周例会");
        ConferenceMsgActivity detail = ConfTestSupport.detail(calendar, "周例会");
        ConferenceEditCancelTest.moreMenuItem(detail, R.id.cancel_conference_txt).performClick();
        ImFlow.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.conf_period_cancel_this));
        ConfTestSupport.dayCleared(calendar, second, null);
        Calendar third = (Calendar) second.clone();
        third.add(Calendar.DAY_OF_MONTH, 7);
        ConfTestSupport.dayLists(calendar, day, "周例会");
        ConfTestSupport.dayLists(calendar, third, "周例会");
    }
}
