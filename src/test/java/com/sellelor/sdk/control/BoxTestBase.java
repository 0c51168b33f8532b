package com.sellelor.sdk.control;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.FenteFen.RemoteControllerModel.CModelCreator;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sellelor.sdk.control.ptz.PTZActivity;
import com.sellelor.sdk.control.scan.CaptureActivity;
import com.sellelor.sdk.control.scan.InputBoxIDConnectActivity;
import com.sellelor.sdk.control.scan.camera.Size;
import com.sellelor.sdk.control.sdk.QSRemoteControlCreator;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.conf.ConferenceCalendarActivity;
import com.sellelor.uc.activity.conf.ConferenceMsgActivity;
import com.sellelor.uc.activity.contact.AddressBookJobTest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.im.conf.ConfStore;
import standin.nativehost.TVBoxHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The room box as the IM reaches it: a user signs in, opens the conference tab, taps the weekly
 * meeting (项目周会, seed conference 8001 of the IM stand-in: host 张三, attendee 王五, in room three,
 * whose box GN3288BOX1234567 张三 booked with the room) and taps "join through the room box" in the
 * join popup of its detail screen. The box-host registry holds that box from the seeded rooms.
 */
public abstract class BoxTestBase {
    static final String BOX = "GN3288BOX1234567";
    static final long EVENT = 8001L;
    static final String HOST = "zhangsan@example.com";
    static final String ATTENDEE = "wangwu@example.com";

    final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TVBoxHost.reset();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        if (CModelCreator.getRCModel() != null) {
            CModelCreator.getRCModel().unBindFromBox(0);
        }
        QSRemoteControlCreator.getRemoteControlSDK().removeAll();
        settle();
    }

    static void settle() {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
    }

    /** The conference as the IM stand-in keeps it (its id and codes). */
    static ConfStore.Conf conference() {
        return ConfStore.get().confs.get(EVENT);
    }

    /** Builds the screen an intent of the app asks for. */
    <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        settle();
        return screen;
    }

    /**
     * Signs the account in, goes from the launcher to the conference tab and opens the weekly
     * meeting from today's list; waits for the detail to show the meeting's room.
     */
    ConferenceMsgActivity openConference(String account) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        MainActivity main = AddressBookJobTest.mainShell(account);
        ConferenceCalendarActivity list = ImFlow.tab(main, com.sellelor.uc.R.id.home_conf_radiobtn,
                ConferenceCalendarActivity.class);
        ImFlow.click(list.getWindow().getDecorView(), conference().title);
        ConferenceMsgActivity detail = ImFlow.next(ConferenceMsgActivity.class);
        ImFlow.waitFor(() -> detail.findViewById(com.sellelor.uc.R.id.conf_device_ly).isShown());
        return detail;
    }

    /** Taps the detail's start button and, in the join popup, "join through the room box": the SDK's first screen. */
    Intent tapJoinThroughRoomBox(ConferenceMsgActivity detail) {
        detail.findViewById(com.sellelor.uc.R.id.conf_msg_start_conf_button).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View box = popup.getContentView().findViewById(com.sellelor.uc.R.id.join_conference_box_btn);
        assertTrue("the box join is offered", box.isShown());
        box.performClick();
        return ImFlow.nextIntent();
    }

    /** The host joins through the box of the room he booked: the box-ID screen, which connects the box. */
    ActivityController<InputBoxIDConnectActivity> joinWithBox() {
        return joinWithBox(openConference(HOST));
    }

    ActivityController<InputBoxIDConnectActivity> joinWithBox(ConferenceMsgActivity detail) {
        return open(InputBoxIDConnectActivity.class, tapJoinThroughRoomBox(detail));
    }

    /** The screen that the given one opened (other screens opened meanwhile are skipped). */
    static String startedAfter(Activity from) {
        Intent intent;
        String last = null;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            last = last == null ? intent.getComponent().getClassName() : last;
        }
        return last;
    }

    /** A camera preview frame (NV21, luminance first) showing the QR code that the box displays. */
    static byte[] frameWithQrCode(String text, int width, int height) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xff);
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                frame[(top + y) * width + left + x] = code.get(x, y) ? 0 : (byte) 0xff;
            }
        }
        return frame;
    }

    /** Scans the box QR code on the scan screen that the given intent opens. */
    ActivityController<CaptureActivity> scanBox(Intent started) throws Exception {
        ActivityController<CaptureActivity> scan = open(CaptureActivity.class, started);
        scan.get().onPreviewFrame(frameWithQrCode("https://box.example/rc?" + BOX, 640, 480), new Size(640, 480));
        ImFlow.waitFor(() -> TVBoxHost.getBox(BOX).self != null);
        settle();
        return scan;
    }

    /** The host joins through the room box and opens the conference screen that the join starts. */
    ActivityController<PTZActivity> enterConferenceScreen() {
        return enterConferenceScreen(openConference(HOST));
    }

    ActivityController<PTZActivity> enterConferenceScreen(ConferenceMsgActivity detail) {
        return open(PTZActivity.class, shadowOf(joinWithBox(detail).get()).getNextStartedActivity());
    }
}
