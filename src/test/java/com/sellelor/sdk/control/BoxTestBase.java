package com.sellelor.sdk.control;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.content.Intent;
import android.os.Looper;

import com.FenteFen.RemoteControllerModel.CModelCreator;
import com.sellelor.sdk.control.freeEntry.FreeEntryActivity;
import com.sellelor.sdk.control.ptz.PTZActivity;
import com.sellelor.sdk.control.scan.CaptureActivity;
import com.sellelor.sdk.control.scan.InputBoxIDConnectActivity;
import com.sellelor.sdk.control.scan.camera.Size;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sellelor.sdk.control.sdk.IQSRemoteControlSDK;
import com.sellelor.sdk.control.sdk.JoinConferenceInfo;
import com.sellelor.sdk.control.sdk.QSRemoteControlCreator;
import com.sellelor.sdk.control.sdk.QSRemoteControlListener;
import com.sellelor.sdk.control.sdk.QSRemoteControlSDKConstants;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.conf.ConferenceRoomInfo;
import com.sellelor.uc.base.widget.CloudConfPopupWindow;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.settings.UserInfo;

import standin.nativehost.TVBoxHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The remote-control SDK started as the IM starts it, over the stand-ins: a box-host registry with one
 * box (BOX) and one conference (1001, attendee code 654321, host code 123456), and helpers that walk
 * the screens the way the IM's "join through the room box" button does.
 */
public abstract class BoxTestBase {
    static final String BOX = "GN3288BOX1234567";

    /** The conference code the joins use: the attendee code unless a test sets the host code. */
    String hostCode = "654321";
    final List<String> failures = new ArrayList<String>();
    /** The leave reasons the IM's listener got. */
    final List<Long> leaves = new ArrayList<Long>();
    final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
    Application app;
    IQSRemoteControlSDK sdk;

    @Before
    public void setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        TVBoxHost.reset();
        TVBoxHost.addBox(BOX);
        TVBoxHost.addConference(1001, "项目周会", "张三", "123456", "654321")
                .addUser("张三", TVBoxHost.ROLE_MASTER | TVBoxHost.ROLE_SPEAKER, 1);
        sdk = startSdkAsTheImDoes(app, failures, leaves);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        CModelCreator.getRCModel().unBindFromBox(0);
        sdk.removeAll();
        settle();
    }

    /** The calls CloudConfPopupWindow makes before it joins (join_conference_box_btn). */
    static IQSRemoteControlSDK startSdkAsTheImDoes(Application app, final List<String> failures, final List<Long> leaves) {
        IQSRemoteControlSDK sdk = QSRemoteControlCreator.getRemoteControlSDK();
        sdk.initSdkEx(app, app.getFilesDir().getPath() + "/log/", QSRemoteControlSDKConstants.Environment.ENV_ONLINE);
        sdk.setLanguage(app, QSRemoteControlSDKConstants.Language.CHINESE);
        sdk.setUserId(10086);
        sdk.addListener(new QSRemoteControlListener() {
            @Override
            public void onLeave(long leaveReason) {
                leaves.add(leaveReason);
            }

            @Override
            public void onUploadLocalLog(long state) {
            }

            @Override
            public void onJoinConferenceWithBoxIdFailed(String failReason) {
                failures.add(failReason);
            }
        });
        settle();
        return sdk;
    }

    static void settle() {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
    }

    /**
     * Taps "join through the room box" in the IM's join popup (CloudConfPopupWindow, as
     * ConferenceMsgActivity opens it) for conference 1001 as the signed-in user 王五, in a room whose
     * box is labelled boxLabel (null: a room without a box). The popup hands the conference to the
     * SDK, which opens its first screen. While the popup's layout (join_cloud_conf_start, part
     * uc-conf) has no box button yet, the SDK is called exactly as the popup's button does.
     */
    Intent tapJoinThroughRoomBox(String boxLabel) {
        UserInfo user = new UserInfo();
        user.userID = 10086;
        user.realName = "王五";
        user.config.hardware_box = 1;
        MyApplication.getInstance().setUser(user);
        Conference conference = new Conference();
        conference.hosterID = 1;
        conference.confPwd = hostCode;
        ActivityController<Activity> confScreen = Robolectric.buildActivity(Activity.class).setup();
        screens.add(confScreen);
        Activity activity = confScreen.get();
        int popupLayout = com.sellelor.uc.R.layout.join_cloud_conf_start;
        if (LayoutInflater.from(activity).inflate(popupLayout, null)
                .findViewById(com.sellelor.uc.R.id.join_conference_box_btn) != null) {
            View content = new FrameLayout(activity);
            activity.setContentView(content);
            CloudConfPopupWindow popup = new CloudConfPopupWindow(activity, content, new View(activity),
                    popupLayout, conference, false);
            if (boxLabel != null) {
                ConferenceRoomInfo room = new ConferenceRoomInfo();
                ConferenceRoomInfo.DeviceInfoBean box = room.new DeviceInfoBean();
                box.equipTypeId = 1;
                box.equipLabel = boxLabel;
                room.mDeviceInfoList.add(box);
                popup.setRoomInfo(room);
            }
            popup.showPopupWindow();
            PopupWindow shown = shadowOf(app).getLatestPopupWindow();
            shown.getContentView().findViewById(com.sellelor.uc.R.id.join_conference_box_btn).performClick();
        } else {
            System.out.println("join_cloud_conf_start has no box button yet: calling the SDK as the popup does");
            sdk.initSdkEx(MyApplication.getInstance(), app.getFilesDir().getPath() + "/log/",
                    QSRemoteControlSDKConstants.Environment.ENV_ONLINE);
            sdk.setLanguage(activity, QSRemoteControlSDKConstants.Language.CHINESE);
            sdk.setUserId(MyApplication.getInstance().getAppUserId());
            JoinConferenceInfo info = new JoinConferenceInfo(null, null, null);
            info.setName(user.realName);
            info.setPcode(conference.confPwd);
            if (boxLabel != null) {
                info.setBoxId(boxLabel);
                sdk.joinConferenceWithBoxId(activity, info);
            } else {
                sdk.joinConference(activity, info);
            }
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    /** Joins as the IM does for a room with a box and returns the box-ID screen it opens. */
    ActivityController<InputBoxIDConnectActivity> joinWithBox(String boxLabel) {
        Intent started = tapJoinThroughRoomBox(boxLabel);
        assertEquals(InputBoxIDConnectActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<InputBoxIDConnectActivity> screen =
                Robolectric.buildActivity(InputBoxIDConnectActivity.class, started).setup();
        screens.add(screen);
        settle();
        return screen;
    }

    /** The screen that the given one opened (other screens opened meanwhile are skipped). */
    static String startedAfter(android.app.Activity from) {
        Intent intent;
        String last = null;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            System.out.println("started " + intent.getComponent().getClassName());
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
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<CaptureActivity> scan = Robolectric.buildActivity(CaptureActivity.class, started).setup();
        screens.add(scan);
        settle();
        scan.get().onPreviewFrame(frameWithQrCode("https://box.example/rc?" + BOX, 640, 480), new Size(640, 480));
        for (int i = 0; i < 100 && TVBoxHost.getBox(BOX).self == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
        return scan;
    }

    /** Joins through the room box and opens the conference screen that the join starts. */
    ActivityController<PTZActivity> enterConferenceScreen() {
        ActivityController<InputBoxIDConnectActivity> join = joinWithBox("1234567");
        Intent next = shadowOf(join.get()).getNextStartedActivity();
        assertEquals(PTZActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<PTZActivity> ptz = Robolectric.buildActivity(PTZActivity.class, next).setup();
        screens.add(ptz);
        settle();
        return ptz;
    }
}
