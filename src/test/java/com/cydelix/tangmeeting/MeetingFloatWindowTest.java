package com.cydelix.tangmeeting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.WindowManager;

import com.cydelix.MeetingFlow;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.meeting.MeetingActivity;
import com.cydelix.tangmeeting.meeting.view.QsFloatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Minimizing the meeting: without the floating-window permission the user is sent to grant it;
 * with it the floating ball appears, and a tap on it brings the meeting back.
 */
@RunWith(StandInRunner.class)
public class MeetingFloatWindowTest {

    @Test
    public void minimizeToFloatingBall() {
        TangInterface.showMinimzeFucBtn(TangInterface.MeetingMinimze.YES);
        ActivityController<MeetingActivity> meeting = MeetingFlow.join(new AtomicReference<BaseResp<String>>());
        MeetingFlow.waitFor(() -> MainBusiness.getInstance().isInConf());

        ShadowSettings.setCanDrawOverlays(false);
        meeting.get().findViewById(R.id.gnet_meeting_minimize).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent[] started = new Intent[1];
        MeetingFlow.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Intent settings = started[0];
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        meeting.get().findViewById(R.id.gnet_meeting_minimize).performClick();
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        QsFloatView ball = null;
        for (android.view.View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof QsFloatView) {
                ball = (QsFloatView) v;
            }
        }
        assertTrue(ball != null && ball.isShowing());
        ball.performClick();
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MeetingActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(!ball.isShowing());

        MainBusiness.getInstance().leaveConf();
        MeetingFlow.waitFor(() -> !MainBusiness.getInstance().isInConf());
    }
}
