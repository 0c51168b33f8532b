package com.sellelor.uc.activity.conf;

import android.widget.ListView;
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
import standin.im.conf.ConfStore;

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

    /**
     * 王五 has a busy morning tomorrow: more meetings of his own, without 张三, than a page of the
     * list. 张三 looks at 王五's shared calendar (the app keeps 王五's meetings), then back at his
     * own: tomorrow afternoon's review and the later ones are still listed.
     */
    @Test
    public void ownListAfterABusySharedCalendar() {
        ConferenceCalendarActivity activity = openCalendar();
        // 王五's meetings (after the sign-in, which starts the stand-in from its seed)
        ConfStore store = ConfStore.get();
        long tomorrow = ConfStore.today00() / 1000 + 24 * 3600;
        for (int i = 0; i < 14; i++) {
            ConfStore.Conf c = new ConfStore.Conf();
            c.hostId = 1003;
            c.title = "王五面谈" + i;
            c.start = tomorrow + 8 * 3600 + i * 900;
            c.end = c.start + 900;
            c.timezone = java.util.TimeZone.getDefault().getID();
            c.parts.put(1003, ConfStore.PART_ACCEPTED);
            store.reserve(c);
        }
        ConfTestSupport.await("the share list synced", () -> standin.im.ImServer.get().hits("/uniform/rs/conference/getShareList") > 0
                && ConferenceMgrImpl.getInstance().getFirstSyncShareListState() == 2);
        ListView list = ConfTestSupport.list(activity);
        pickCalendar(activity, "王五的会议");
        ConfTestSupport.await("王五's meetings listed", () -> {
            MoaTests.scrollTo(list, "王五面谈0");
            return ConfTestSupport.texts(list).contains("王五面谈0");
        }, () -> ConfTestSupport.texts(activity));

        pickCalendar(activity, activity.getString(R.string.my_conferences));
        ConfTestSupport.await("张三's own list with tomorrow's review", () -> {
            MoaTests.scrollTo(list, "需求评审");
            String shown = ConfTestSupport.texts(list);
            return !shown.contains("王五面谈") && shown.contains("需求评审");
        }, () -> ConfTestSupport.texts(list));
    }

    /** The share button's list, and the calendar of that name picked from it. */
    private static void pickCalendar(ConferenceCalendarActivity activity, String name) {
        ConfTestSupport.tap(activity.findViewById(R.id.share_conf_iv));
        PopupWindow[] shares = new PopupWindow[1];
        ConfTestSupport.await("the calendars listed", () -> (shares[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow()) != null
                && ConfTestSupport.texts(shares[0].getContentView()).contains(name));
        ImFlow.click(shares[0].getContentView(), name);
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
