package com.sellelor.uc.activity.conf;

import android.widget.PopupWindow;

import cn.dranevex.mobileoa.MoaTests;

import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.adapter.CalendarViewPagerAdapter;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        ConferenceCalendarActivity activity = openCalendar();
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
        MoaTests.scrollTo(((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView(), "需求评审");
        assertTrue(ConfTestSupport.texts(activity).contains("需求评审"));
    }

    /**
     * 王五 shares his calendar with 张三: the share button lists it, and picking it shows 王五's
     * conferences (tomorrow's review, which only 张三 attends, is not among them).
     */
    @Test
    public void showsTheCalendarAColleagueShares() {
        ConferenceCalendarActivity activity = openCalendar();
        CalendarViewPagerAdapter month = ReflectionHelpers.getField(activity, "calendarViewPagerAdapter");
        long tomorrow = today00() + 24 * 3600 * 1000L;
        assertTrue("张三's review tomorrow", month.existEvents(tomorrow));

        // asked for since the sign-in (the sync state marks the list stored)
        ConfTestSupport.await("the share list synced", () -> standin.im.ImServer.get().hits("/uniform/rs/conference/getShareList") > 0
                && ConferenceMgrImpl.getInstance().getFirstSyncShareListState() == 2);
        ConfTestSupport.tap(activity.findViewById(R.id.share_conf_iv));
        PopupWindow[] shares = new PopupWindow[1];
        ConfTestSupport.await("the shared calendars listed", () -> (shares[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow()) != null && ConfTestSupport.texts(shares[0].getContentView()).contains("王五的会议"));
        ImFlow.click(shares[0].getContentView(), "王五的会议");
        ConfTestSupport.await("王五's calendar shown", () -> !month.existEvents(tomorrow));
    }

    /** 张三's conference tab, once it lists today's conferences. */
    private static ConferenceCalendarActivity openCalendar() {
        ConferenceCalendarActivity activity = ConfTestSupport.calendar("zhangsan@example.com");
        ConfTestSupport.await("today's conferences listed", () -> ConfTestSupport.texts(activity).contains("项目周会"));
        return activity;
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
