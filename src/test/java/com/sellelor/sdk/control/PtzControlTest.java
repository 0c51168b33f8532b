package com.sellelor.sdk.control;

import android.app.DialogFragment;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sellelor.sdk.control.ptz.PTZActivity;
import com.sellelor.uc.activity.conf.ConferenceMsgActivity;
import com.sellelor.sdk.control.view.BubbleSeekBar.BubbleSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import standin.nativehost.TVBoxHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import standin.StandInRunner;

/**
 * Room control from the conference screen: the box camera turns while a direction button is
 * held and zooms while a zoom button is held, the loudspeaker volume follows the bar, and the host
 * switches the room to the large-conference mode when the box reports many attendees.
 */
@RunWith(StandInRunner.class)
public class PtzControlTest extends BoxTestBase {

    static void press(View button, long holdMillis) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(holdMillis);
        shadowOf(Looper.getMainLooper()).idle();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMillis, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    @Test
    public void turnsAndZoomsTheCameraAndSetsTheVolume() throws Exception {
        PTZActivity ptz = enterConferenceScreen().get();
        TVBoxHost.Box box = TVBoxHost.getBox(BOX);

        press(ptz.findViewById(R.id.up_btn), 50);
        assertEquals("81 01 06 01 18 03 03 01 FF", box.ptzCommands.get(0));
        assertEquals("81 01 06 01 18 18 03 03 FF", box.ptzCommands.get(1));

        press(ptz.findViewById(R.id.add_focus_btn), 100);
        assertTrue(box.zoomRatio > 1);
        assertEquals(box.zoomRatio + "倍", ((TextView) ptz.findViewById(R.id.txtRatio)).getText().toString());

        BubbleSeekBar volume = (BubbleSeekBar) ptz.findViewById(R.id.micSeekBar);
        volume.onProgressChanged(volume, 70, true);
        settle();
        assertEquals(70, box.volume);
        ptz.findViewById(R.id.mic).performClick();
        settle();
        assertEquals(0, box.volume);
    }

    @Test
    public void hostSwitchesToLargeConferenceModeWhenTheRoomFills() {
        ConferenceMsgActivity detail = openConference(HOST);
        TVBoxHost.Conference conf = TVBoxHost.getConference(conference().confId);
        for (int i = 1; i <= 13; i++) {
            conf.addUser("参会人" + i, TVBoxHost.ROLE_COMMON, 0);
        }
        ActivityController<PTZActivity> ptz = enterConferenceScreen(detail);
        TVBoxHost.userJoins(conf.confID, "参会人14");
        settle();

        DialogFragment tip = (DialogFragment) ptz.get().getFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) tip.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(1, conf.mode);
    }

    @Test
    public void leavesWhenTheHostEndsTheConference() {
        ActivityController<PTZActivity> ptz = enterConferenceScreen();
        TVBoxHost.endConferenceByHost(conference().confId);
        settle();

        DialogFragment tip = (DialogFragment) ptz.get().getFragmentManager().findFragmentByTag("dialog");
        AlertDialog dialog = (AlertDialog) tip.getDialog();
        assertEquals(app.getString(R.string.gsdk_control_host_end_meeting),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertTrue(ptz.get().isFinishing());
    }
}
