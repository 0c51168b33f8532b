package com.sellelor.uc.activity.conf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import cn.dranevex.mobileoa.MoaTests;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.ConfSummaryListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class ConfSummaryInfoActivityTest {

    /** The host opens last week's review, its summaries, and reads the summary written for it. */
    @Test
    public void hostReadsTheSummaryOfAPastConference() {
        ConferenceCalendarActivity calendar = ConfTestSupport.calendar("zhangsan@example.com");
        MoaTests.drag(calendar.findViewById(R.id.listView), 400); // pulled down: the earlier conferences
        ConferenceMsgActivity detail = ConfTestSupport.detail(calendar, "上周回顾");

        detail.findViewById(R.id.conf_summary_msg_ly).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ConfSummaryListActivity.class.getName(), next.getComponent().getClassName());
        ConfSummaryListActivity list = Robolectric.buildActivity(ConfSummaryListActivity.class, next).setup().get();
        ConfTestSupport.await("the summary listed", () -> ConfTestSupport.texts(list).contains("创建了纪要"),
                () -> ConfTestSupport.dump(list.getWindow().getDecorView()));

        ListView lv = firstListView(list.getWindow().getDecorView());
        int pos = -1;
        for (int i = 0; i < lv.getCount(); i++) {
            if (lv.getAdapter().getItem(i) instanceof com.sellelor.uc.biz.conf.ConfSummary) {
                pos = i;
            }
        }
        assertTrue("a summary row", pos >= 0);
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
        next = shadowOf(list).getNextStartedActivity();
        assertEquals(ConfSummaryInfoActivity.class.getName(), next.getComponent().getClassName());
        ConfSummaryInfoActivity info = Robolectric.buildActivity(ConfSummaryInfoActivity.class, next).setup().get();
        ConfTestSupport.await("the summary shown", () -> ConfTestSupport.texts(info).contains("上周回顾")
                && ConfTestSupport.texts(info).contains("张三"));
        WebView web = (WebView) info.findViewById(R.id.question_wv);
        String html = shadowOf(web).getLastLoadData().data;
        assertTrue(html, java.net.URLDecoder.decode(html).contains("下周开始压测"));
    }

    private static ListView firstListView(android.view.View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = firstListView(g.getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }
}
