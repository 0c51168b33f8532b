package com.sellelor.sdk.control;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.FenteFen.RemoteControllerModel.CModelCreator;
import com.sellelor.sdk.control.ptz.PTZActivity;
import com.sellelor.sdk.control.scan.InputBoxIDConnectActivity;
import com.sellelor.sdk.control.sdk.IQSRemoteControlSDK;
import com.sellelor.sdk.control.sdk.JoinConferenceInfo;
import com.sellelor.sdk.control.sdk.QSRemoteControlCreator;
import com.sellelor.sdk.control.sdk.QSRemoteControlListener;
import com.sellelor.sdk.control.sdk.QSRemoteControlSDKConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInRunner;
import standin.nativehost.TVBoxHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1: the IM's "join through the room box" button (CloudConfPopupWindow) hands the conference to
 * the SDK with the room's box ID; the SDK checks the box account, finds and connects the box and
 * enters the conference on it.
 */
@RunWith(StandInRunner.class)
@Config(application = Application.class)
public class BoxConnectTest {
    static final String BOX = "GN3288BOX1234567";

    final List<String> failures = new ArrayList<String>();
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
        sdk = startSdkAsTheImDoes(app, failures);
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
    static IQSRemoteControlSDK startSdkAsTheImDoes(Application app, final List<String> failures) {
        IQSRemoteControlSDK sdk = QSRemoteControlCreator.getRemoteControlSDK();
        sdk.initSdkEx(app, app.getFilesDir().getPath() + "/log/", QSRemoteControlSDKConstants.Environment.ENV_ONLINE);
        sdk.setLanguage(app, QSRemoteControlSDKConstants.Language.CHINESE);
        sdk.setUserId(10086);
        sdk.addListener(new QSRemoteControlListener() {
            @Override
            public void onLeave(long leaveReason) {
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

    /** Joins as the IM does for a room with a box and returns the box-ID screen it opens. */
    ActivityController<InputBoxIDConnectActivity> joinWithBox(String boxLabel) {
        JoinConferenceInfo info = new JoinConferenceInfo(null, null, null);
        info.setName("王五");
        info.setPcode("654321");
        info.setBoxId(boxLabel);
        sdk.joinConferenceWithBoxId(app, info);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InputBoxIDConnectActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<InputBoxIDConnectActivity> screen =
                Robolectric.buildActivity(InputBoxIDConnectActivity.class, started).setup();
        screens.add(screen);
        settle();
        return screen;
    }

    @Test
    public void joinsTheConferenceThroughTheRoomBox() {
        ActivityController<InputBoxIDConnectActivity> screen = joinWithBox("1234567");

        TVBoxHost.Box box = TVBoxHost.getBox(BOX);
        assertTrue(box.isControlled());
        assertEquals(1001, box.conference.confID);
        assertEquals("王五", box.self.name);
        assertEquals(BOX, LoginInfoData.getInstance().getConnectedBoxID());
        assertEquals(1001, LoginInfoData.getInstance().getConfID());
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PTZActivity.class.getName(), next.getComponent().getClassName());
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
}
