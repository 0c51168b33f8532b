package com.sellelor.uc.activity.conf;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.GroupManageJobTest;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.select.SelectContacterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInRunner;
import standin.im.conf.ConfStore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class ForwardConferenceTest {

    /** An invitee forwards the weekly meeting to a colleague, who then is an attendee and is invited. */
    @Test
    public void forwardAddsTheColleague() {
        ConferenceMsgActivity detail = ConfTestSupport.detail(ConfTestSupport.calendar("lisi@example.com"), "项目周会");

        // share, to colleagues, the whole series: the contact picker
        detail.findViewById(R.id.common_share_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.bee_contacter_share_layout).performClick();
        ImFlow.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.conf_period_forword_all));
        GroupManageJobTest.pick(ImFlow.next(SelectContacterActivity.class), "赵六");
        ConfTestSupport.await("the colleague attends", () -> ConfStore.get().confs.get(8001L).parts.containsKey(1004));
        ConfTestSupport.await("the colleague invited", () -> ConfStore.get().noticesAbout(1004, 8001L).contains("invite"));
        assertTrue(ConfStore.get().confs.get(8001L).isRecurrent());
    }
}
