package com.sellelor.sdk.control;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.sellelor.sdk.control.freeEntry.FreeEntryActivity;
import com.sellelor.sdk.control.ptz.PTZActivity;
import com.sellelor.sdk.control.scan.CaptureActivity;
import com.sellelor.sdk.control.scan.InputBoxIDConnectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.nativehost.TVBoxHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import standin.StandInRunner;

/**
 * Job 1: connecting to the room box. The IM's "join through the room box" button hands the
 * conference to the SDK with the room's box ID (the SDK checks the box account, finds and connects
 * the box, enters the conference on it); without a box in the room the SDK scans the box QR code;
 * free entry asks for a name and the conference code first.
 */
@RunWith(StandInRunner.class)
public class BoxConnectTest extends BoxTestBase {

    @Test
    public void joinsTheConferenceThroughTheRoomBox() {
        ActivityController<InputBoxIDConnectActivity> screen = joinWithBox("1234567");

        TVBoxHost.Box box = TVBoxHost.getBox(BOX);
        assertTrue(box.isControlled());
        assertEquals(1001, box.conference.confID);
        assertEquals("王五", box.self.name);
        assertEquals(BOX, LoginInfoData.getInstance().getConnectedBoxID());
        assertEquals(1001, LoginInfoData.getInstance().getConfID());
        assertEquals(PTZActivity.class.getName(), startedAfter(screen.get()));
        assertTrue(failures.isEmpty());
    }

    @Test
    public void refusesABoxIdWithoutAccount() {
        ActivityController<InputBoxIDConnectActivity> screen = joinWithBox("7654321");

        assertEquals(1, failures.size());
        assertEquals(app.getString(R.string.gsdk_control_please_enter_correct_box_id), failures.get(0));
        assertTrue(screen.get().isFinishing());
        assertFalse(TVBoxHost.getBox(BOX).isControlled());
    }

    @Test
    public void connectsByScanningTheBoxQrCode() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<CaptureActivity> scan = scanBox(tapJoinThroughRoomBox(null));

        assertTrue(TVBoxHost.getBox(BOX).isControlled());
        assertEquals(1001, TVBoxHost.getBox(BOX).conference.confID);
        assertEquals(PTZActivity.class.getName(), startedAfter(scan.get()));
        assertEquals("https://box.example/rc", LoginInfoData.getInstance().getControlDownloadUrl());
    }

    @Test
    public void freeEntryJoinsWithTheTypedNameAndCode() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        sdk.joinConference(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FreeEntryActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<FreeEntryActivity> entry = Robolectric.buildActivity(FreeEntryActivity.class, started).setup();
        screens.add(entry);
        settle();
        ((EditText) entry.get().findViewById(R.id.name)).setText("访客");
        ((EditText) entry.get().findViewById(R.id.pcode)).setText("654321");
        entry.get().findViewById(R.id.btn_enter_meeting).performClick();
        settle();

        scanBox(shadowOf(entry.get()).getNextStartedActivity());

        assertTrue(LoginInfoData.getInstance().isFreeLogin());
        assertEquals("访客", TVBoxHost.getBox(BOX).self.name);
        assertEquals(1001, TVBoxHost.getBox(BOX).conference.confID);
    }

    @Test
    public void refusesAWrongConferenceCode() {
        hostCode = "000000";
        ActivityController<InputBoxIDConnectActivity> screen = joinWithBox("1234567");

        assertEquals(1, failures.size());
        assertEquals(app.getString(R.string.gsdk_control_authcode_error), failures.get(0));
        assertTrue(screen.get().isFinishing());
        assertFalse(TVBoxHost.getBox(BOX).isControlled());
        assertEquals(null, TVBoxHost.getBox(BOX).conference);
    }

    @Test
    public void refusesABoxAnotherRemoteControls() {
        TVBoxHost.getBox(BOX).occupied = true;
        ActivityController<InputBoxIDConnectActivity> screen = joinWithBox("1234567");

        assertEquals(1, failures.size());
        assertEquals(app.getString(R.string.gsdk_control_box_already_occupied), failures.get(0));
        assertTrue(screen.get().isFinishing());
        assertEquals(null, TVBoxHost.getBox(BOX).conference);
    }
}
