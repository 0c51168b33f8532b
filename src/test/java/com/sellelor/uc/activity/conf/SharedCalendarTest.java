package com.sellelor.uc.activity.conf;

import android.Manifest;
import android.widget.PopupWindow;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.adapter.CalendarViewPagerAdapter;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class SharedCalendarTest {

    /**
     * 王五 shares his calendar with 张三: the conference tab's share button lists it, and picking it
     * shows 王五's conferences (tomorrow's review, which only 张三 attends, is not among them).
     */
    @Test
    public void showsTheCalendarAColleagueShares() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        ConfTestSupport.imStart(1001);
        ConferenceCalendarActivity activity = Robolectric.buildActivity(ConferenceCalendarActivity.class).setup().get();
        ConfTestSupport.await("today's conferences listed", () -> ConfTestSupport.texts(activity).contains("项目周会"));
        CalendarViewPagerAdapter month = ReflectionHelpers.getField(activity, "calendarViewPagerAdapter");
        long tomorrow = (DateUtil.getToday00Time() + 24 * 3600) * 1000;
        assertTrue("张三's review tomorrow", month.existEvents(tomorrow));

        ConfTestSupport.await("the share list synced", () -> ConferenceMgrImpl.getInstance().getFirstSyncShareListState() == 2);
        activity.findViewById(R.id.share_conf_iv).performClick();
        PopupWindow[] shares = new PopupWindow[1];
        ConfTestSupport.await("the shared calendars listed", () -> (shares[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow()) != null && ConfTestSupport.texts(shares[0].getContentView()).contains("王五的会议"));
        ImFlow.click(shares[0].getContentView(), "王五的会议");
        ConfTestSupport.await("王五's calendar shown", () -> !month.existEvents(tomorrow));
    }
}
