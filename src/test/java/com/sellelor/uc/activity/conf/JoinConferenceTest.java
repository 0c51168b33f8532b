package com.sellelor.uc.activity.conf;

import android.Manifest;
import android.content.Intent;
import android.widget.PopupWindow;

import com.cydelix.sdk.TransitActivity;
import com.sellelor.uc.R;
import com.sellelor.uc.base.widget.CloudConfPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class JoinConferenceTest {

    /** The host starts the cloud meeting of the quarterly review: the meeting screens take over. */
    @Test
    public void hostJoinsTheCloudMeetingOverTheNetwork() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        ConfTestSupport.imStart(1001);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConferenceMsgActivity.class);
        intent.putExtra("extra_event_id", 8003L);
        ConferenceMsgActivity detail = Robolectric.buildActivity(ConferenceMsgActivity.class, intent).setup().get();
        ConfTestSupport.await("the conference loaded", () -> ConfTestSupport.texts(detail).contains("季度总结"));
        assertTrue("a cloud meeting can be entered", detail.findViewById(R.id.conf_msg_start_conf_button).isShown());

        detail.findViewById(R.id.conf_msg_start_conf_button).performClick();
        CloudConfPopupWindow join = ReflectionHelpers.getField(detail, "confPopup");
        PopupWindow window = ReflectionHelpers.getField(join, "bottomPopWindow");
        assertTrue(window.isShowing());
        window.getContentView().findViewById(R.id.join_conference_network_btn).performClick();
        final Intent[] transit = new Intent[1];
        ConfTestSupport.await("the meeting screens started",
                () -> (transit[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(TransitActivity.class.getName(), transit[0].getComponent().getClassName());
    }

    /**
     * The host of the cloud meeting opens the box guide (the host password to type on the box) and,
     * as the meeting allows hardware video, the hardware guide (the attendees' password).
     */
    @Test
    public void guidesShowThePasswords() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        ConfTestSupport.imStart(1001);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConferenceMsgActivity.class);
        intent.putExtra("extra_event_id", 8003L);
        ConferenceMsgActivity detail = Robolectric.buildActivity(ConferenceMsgActivity.class, intent).setup().get();
        ConfTestSupport.await("the conference loaded", () -> ConfTestSupport.texts(detail).contains("季度总结"));

        detail.findViewById(R.id.conf_box_layout).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ConfBoxGuideActivity.class.getName(), next.getComponent().getClassName());
        ConfBoxGuideActivity guide = Robolectric.buildActivity(ConfBoxGuideActivity.class, next).setup().get();
        String pwd = standin.im.conf.ConfStore.get().confs.get(8003L).pcode1;
        assertTrue(ConfTestSupport.texts(guide), ConfTestSupport.texts(guide)
                .contains(guide.getString(R.string.conf_box_input_conf_password, pwd)));

        detail.findViewById(R.id.conf_hardware_layout).performClick();
        next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ConfHardwareVideoGuideActivity.class.getName(), next.getComponent().getClassName());
        ConfHardwareVideoGuideActivity hardware = Robolectric.buildActivity(ConfHardwareVideoGuideActivity.class, next).setup().get();
        String pwd2 = standin.im.conf.ConfStore.get().confs.get(8003L).pcode2;
        assertTrue(ConfTestSupport.texts(hardware), ConfTestSupport.texts(hardware).contains(pwd2));
    }
}
