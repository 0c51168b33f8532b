package com.sellelor.sdk.control;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.sellelor.sdk.control.ptz.PTZActivity;
import com.sellelor.sdk.control.scan.CaptureActivity;
import com.sellelor.sdk.control.scan.InputBoxIDConnectActivity;
import com.sellelor.sdk.control.service.BackgroundService;
import com.sellelor.uc.activity.conf.ConferenceMsgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRunner;
import standin.nativehost.TVBoxHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Connecting to the room box. The IM's "join through the room box" hands the conference to
 * the SDK with the box of the room the user booked (the SDK checks the box account, finds and
 * connects the box, enters the conference on it with the user's code); a user who booked no room
 * scans the box QR code. A failure shows as the IM's toast. Leaving the app from the conference
 * screen starts the SDK's background service, which shows its notification.
 */
@RunWith(StandInRunner.class)
public class BoxConnectTest extends BoxTestBase {

    @Test
    public void joinsTheConferenceThroughTheRoomBox() {
        ActivityController<InputBoxIDConnectActivity> screen = joinWithBox();

        TVBoxHost.Box box = TVBoxHost.getBox(BOX);
        assertTrue(box.isControlled());
        assertEquals(conference().confId, box.conference.confID);
        assertEquals("张三", box.self.name);
        assertEquals(TVBoxHost.ROLE_MASTER, box.self.role);
        assertEquals(BOX, LoginInfoData.getInstance().getConnectedBoxID());
        assertEquals(PTZActivity.class.getName(), startedAfter(screen.get()));
    }

    @Test
    public void refusesABoxWithoutAccount() {
        TVBoxHost.removeBox(BOX); // the room's box is not registered with the box service
        ActivityController<InputBoxIDConnectActivity> screen = joinWithBox();

        assertEquals(app.getString(R.string.gsdk_control_please_enter_correct_box_id), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void attendeeConnectsByScanningTheBoxQrCode() throws Exception {
        ActivityController<CaptureActivity> scan = scanBox(tapJoinThroughRoomBox(openConference(ATTENDEE)));

        TVBoxHost.Box box = TVBoxHost.getBox(BOX);
        assertTrue(box.isControlled());
        assertEquals(conference().confId, box.conference.confID);
        assertEquals("王五", box.self.name);
        assertEquals(TVBoxHost.ROLE_COMMON, box.self.role);
        assertEquals(PTZActivity.class.getName(), startedAfter(scan.get()));
    }

    @Test
    public void refusesTheCodeOfACancelledConference() {
        ConferenceMsgActivity detail = openConference(HOST);
        conference().cancelled = true; // cancelled meanwhile, from the host's other device
        ActivityController<InputBoxIDConnectActivity> screen = joinWithBox(detail);

        assertEquals(app.getString(R.string.gsdk_control_authcode_error), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.get().isFinishing());
        assertFalse(TVBoxHost.getBox(BOX).isControlled());
        assertNull(TVBoxHost.getBox(BOX).conference);
    }

    @Test
    public void refusesABoxAnotherRemoteControls() {
        TVBoxHost.getBox(BOX).occupied = true;
        ActivityController<InputBoxIDConnectActivity> screen = joinWithBox();

        assertEquals(app.getString(R.string.gsdk_control_box_already_occupied), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.get().isFinishing());
        assertNull(TVBoxHost.getBox(BOX).conference);
    }

    @Test
    public void showsTheBoxNotificationWhenTheUserLeavesTheConferenceScreen() {
        ActivityController<PTZActivity> ptz = enterConferenceScreen();
        ptz.userLeaving(); // the home key
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !new ComponentName(app, BackgroundService.class).equals(started.getComponent())) {
        }
        assertNotNull(started);
        BackgroundService service = Robolectric.buildService(BackgroundService.class, started)
                .create().startCommand(0, 1).get();

        Notification shown = shadowOf(service).getLastForegroundNotification();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shown.getSmallIcon());
        assertNotNull(shown.getChannelId());
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        assertEquals(app.getString(R.string.gsdk_control_app_name), shown.extras.getString(Notification.EXTRA_TITLE));
    }
}
