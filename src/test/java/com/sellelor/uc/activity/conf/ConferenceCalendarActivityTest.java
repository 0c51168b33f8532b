package com.sellelor.uc.activity.conf;

import android.Manifest;

import com.sellelor.uc.adapter.CalendarViewPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import standin.StandInRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class ConferenceCalendarActivityTest {

    /** The month shows each conference on its day, a weekly one on every week, and lists today's. */
    @Test
    public void conferencesAppearOnTheirDays() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        ConfTestSupport.imStart(1001);
        ConferenceCalendarActivity activity = Robolectric.buildActivity(ConferenceCalendarActivity.class).setup().get();
        ConfTestSupport.await("today's conferences listed", () -> ConfTestSupport.texts(activity).contains("项目周会"));

        CalendarViewPagerAdapter month = ReflectionHelpers.getField(activity, "calendarViewPagerAdapter");
        long today = today00();
        long day = 24 * 3600 * 1000L;
        assertTrue("the weekly meeting today", month.existEvents(today));
        assertTrue("the review tomorrow", month.existEvents(today + day));
        assertTrue("the conference without a title, in two days", month.existEvents(today + 2 * day));
        assertFalse("nothing in four days", month.existEvents(today + 4 * day));
        // Next week's occurrence of the weekly meeting, when it falls in the month shown.
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(today + 7 * day);
        if (next.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)) {
            assertTrue("the weekly meeting next week", month.existEvents(today + 7 * day));
        }
        assertTrue(ConfTestSupport.texts(activity).contains("需求评审"));
    }

    private static long today00() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
