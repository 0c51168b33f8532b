package com.sellelor.uc.activity.conf;

import android.widget.EditText;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.settings.LocalNumberComfirmActivity;
import com.sellelor.uc.activity.settings.MeActivity;
import com.sellelor.uc.activity.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import standin.StandInRunner;
import standin.im.conf.ConfStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class ConfCalloutJoinActivityTest {

    /**
     * Joining by a call to one's phone: without the phone number set (its country code) the user
     * is told so; with one set in Me's settings, the conference calls it, and cancelling hangs the
     * call up.
     */
    @Test
    public void callOutNeedsANumberThenRingsAndHangsUp() {
        ConferenceCalendarActivity calendar = ConfTestSupport.calendar("zhangsan@example.com");
        ConferenceMsgActivity detail = ConfTestSupport.detail(calendar, "季度总结");

        ConfCalloutJoinActivity noNumber = dial(detail);
        ConfTestSupport.await("the screen closed", noNumber::isFinishing);
        assertEquals(noNumber.getString(R.string.call_out_conf_phone_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(ConfStore.get().calloutsOf(8003L).isEmpty());

        calendar.getParent().findViewById(R.id.userIconEntry).performClick();
        ImFlow.next(MeActivity.class).findViewById(R.id.setting_layout).performClick();
        ImFlow.next(SettingsActivity.class).findViewById(R.id.local_number).performClick();
        LocalNumberComfirmActivity local = ImFlow.next(LocalNumberComfirmActivity.class);
        ((EditText) local.findViewById(R.id.local_num)).setText("13800000001");
        local.findViewById(R.id.common_complete_btn).performClick();
        ConfCalloutJoinActivity calling = dial(detail);
        ConfTestSupport.await("the phone rings", () -> ConfStore.get().calloutsOf(8003L).equals(Collections.singletonList("(86)13800000001 ringing")),
                () -> ConfStore.get().calloutsOf(8003L).toString());
        ConfTestSupport.await("the call id known", () -> ReflectionHelpers.getField(calling, "mCallOutResultInfo") != null);
        calling.findViewById(R.id.cancel_call_out_btn).performClick();
        ConfTestSupport.await("the call hung up", () -> ConfStore.get().calloutsOf(8003L).equals(Collections.singletonList("(86)13800000001 hung up")));
        ConfTestSupport.await("the screen closed", calling::isFinishing);
    }

    /** The detail's join button, then the call to one's phone in the join popup: the call-out screen. */
    private static ConfCalloutJoinActivity dial(ConferenceMsgActivity detail) {
        detail.findViewById(R.id.conf_msg_start_conf_button).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.join_conference_dial_btn).performClick();
        return ImFlow.next(ConfCalloutJoinActivity.class);
    }
}
