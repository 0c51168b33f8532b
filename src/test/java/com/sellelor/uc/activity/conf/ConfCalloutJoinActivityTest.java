package com.sellelor.uc.activity.conf;

import android.content.Intent;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.biz.conf.Conference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
     * Joining by a call to one's phone: without a phone number set the user is told so; with one,
     * the conference calls it, and cancelling hangs the call up. The box and room terminal guides
     * show the conference password.
     */
    @Test
    public void callOutNeedsANumberThenRingsAndHangsUp() {
        ConfTestSupport.imStart(1001);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConferenceMsgActivity.class);
        intent.putExtra("extra_event_id", 8003L);
        ConferenceMsgActivity detail = Robolectric.buildActivity(ConferenceMsgActivity.class, intent).setup().get();
        ConfTestSupport.await("the conference loaded", () -> ConfTestSupport.texts(detail).contains("季度总结"));
        Conference conference = ReflectionHelpers.getField(detail, "mConference");
        Intent join = new Intent(RuntimeEnvironment.getApplication(), ConfCalloutJoinActivity.class);
        join.putExtra("extra_conference", conference);

        ConfCalloutJoinActivity noNumber = Robolectric.buildActivity(ConfCalloutJoinActivity.class, join).setup().get();
        ConfTestSupport.await("the screen closed", noNumber::isFinishing);
        assertEquals(noNumber.getString(R.string.call_out_conf_phone_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(ConfStore.get().calloutsOf(8003L).isEmpty());

        AppFactory.getSettingDAO().setValue("local_countrycode", "+86");
        AppFactory.getSettingDAO().setValue("local_number", "13800000001");
        ConfCalloutJoinActivity calling = Robolectric.buildActivity(ConfCalloutJoinActivity.class, join).setup().get();
        ConfTestSupport.await("the phone rings", () -> ConfStore.get().calloutsOf(8003L).equals(Collections.singletonList("(86)13800000001 ringing")),
                () -> ConfStore.get().calloutsOf(8003L).toString());
        ConfTestSupport.await("the call id known", () -> ReflectionHelpers.getField(calling, "mCallOutResultInfo") != null);
        calling.findViewById(R.id.cancel_call_out_btn).performClick();
        ConfTestSupport.await("the call hung up", () -> ConfStore.get().calloutsOf(8003L).equals(Collections.singletonList("(86)13800000001 hung up")));
        ConfTestSupport.await("the screen closed", calling::isFinishing);

        Intent box = new Intent(RuntimeEnvironment.getApplication(), ConfBoxGuideActivity.class);
        box.putExtra("extra_hardware_box_pass", conference.hosterPwd);
        ConfBoxGuideActivity boxGuide = Robolectric.buildActivity(ConfBoxGuideActivity.class, box).setup().get();
        assertTrue(ConfTestSupport.texts(boxGuide).contains(conference.hosterPwd));
        Intent hardware = new Intent(RuntimeEnvironment.getApplication(), ConfHardwareVideoGuideActivity.class);
        hardware.putExtra("extra_hardware_box_pass", conference.confPwd);
        ConfHardwareVideoGuideActivity terminalGuide = Robolectric.buildActivity(ConfHardwareVideoGuideActivity.class, hardware).setup().get();
        assertTrue(ConfTestSupport.texts(terminalGuide).contains(conference.confPwd));
    }
}
