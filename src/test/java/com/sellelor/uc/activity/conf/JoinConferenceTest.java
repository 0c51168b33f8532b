package com.sellelor.uc.activity.conf;

import android.widget.PopupWindow;

import com.cydelix.sdk.TransitActivity;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.base.widget.CloudConfPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInRunner;

import static org.junit.Assert.assertTrue;

@RunWith(StandInRunner.class)
public class JoinConferenceTest {

    /** The host starts the cloud meeting of the quarterly review: the meeting screens take over. */
    @Test
    public void hostJoinsTheCloudMeetingOverTheNetwork() {
        ConferenceMsgActivity detail = ConfTestSupport.detail(ConfTestSupport.calendar("zhangsan@example.com"), "季度总结");
        assertTrue("a cloud meeting can be entered", detail.findViewById(R.id.conf_msg_start_conf_button).isShown());

        detail.findViewById(R.id.conf_msg_start_conf_button).performClick();
        CloudConfPopupWindow join = ReflectionHelpers.getField(detail, "confPopup");
        PopupWindow window = ReflectionHelpers.getField(join, "bottomPopWindow");
        assertTrue(window.isShowing());
        window.getContentView().findViewById(R.id.join_conference_network_btn).performClick();
        ImFlow.nextIntent(TransitActivity.class); // the meeting screens start
    }

    /**
     * The host of the cloud meeting opens the box guide (the host password to type on the box) and,
     * as the meeting allows hardware video, the hardware guide (the attendees' password).
     */
    @Test
    public void guidesShowThePasswords() {
        ConferenceMsgActivity detail = ConfTestSupport.detail(ConfTestSupport.calendar("zhangsan@example.com"), "季度总结");

        detail.findViewById(R.id.conf_box_layout).performClick();
        ConfBoxGuideActivity guide = ImFlow.next(ConfBoxGuideActivity.class);
        String pwd = standin.im.conf.ConfStore.get().confs.get(8003L).pcode1;
        assertTrue(ConfTestSupport.texts(guide), ConfTestSupport.texts(guide)
                .contains(guide.getString(R.string.conf_box_input_conf_password, pwd)));

        detail.findViewById(R.id.conf_hardware_layout).performClick();
        ConfHardwareVideoGuideActivity hardware = ImFlow.next(ConfHardwareVideoGuideActivity.class);
        String pwd2 = standin.im.conf.ConfStore.get().confs.get(8003L).pcode2;
        assertTrue(ConfTestSupport.texts(hardware), ConfTestSupport.texts(hardware).contains(pwd2));
    }
}
