package com.cydelix;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.ConferenceReq;
import com.cydelix.sdk.TangCallback;
import com.cydelix.sdk.TangInterface;
import com.cydelix.sdk.TransitActivity;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.MeetingActivity;
import com.sellelor.uc.activity.call.CallService;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.GNetTangPeer;
import com.tang.gnettangsdk.GNetTangSDKWrapper;
import com.tang.gnettangsdk.IGNetTangConferenceSink;
import com.tang.gnettangsdk.gnettangsdkConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.im.conf.ConfStore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The meeting as the IM joins it (JoinConfUtil.joinConfFromInnerLib): a conference of the IM
 * stand-in, joined through TangInterface, TransitActivity and the audio chooser.
 */
public class MeetingFlow {
    /** Runs the main looper until the condition holds (HTTP answers arrive from other threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new AssertionError("condition not reached in 60 s");
    }

    /**
     * Runs the CallService that the IM start (MyApplication.onCreate) asked for: Robolectric records
     * started services without creating them. Its onCreate starts the call SDK (TangSDKInstance.init).
     */
    public static void runCallService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (CallService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(CallService.class, started).create().startCommand(0, 1);
                // onCreate starts the SDK in an AsyncTask: wait for its log path to reach the engine
                waitFor(() -> {
                    CGNetTangVariant path = new CGNetTangVariant();
                    GNetTangSDKWrapper.getGNetTangService().getGNetTangConfig(
                            gnettangsdkConstants.GNETTANGCONFIG_SETAPPLOGPATH, path);
                    return path.getPUtf8Val() != null && path.getPUtf8Val().endsWith("tanglogs/");
                });
                return;
            }
        }
        throw new AssertionError("the IM start did not start CallService");
    }

    public static int conferenceOf(int hostId) {
        for (ConfStore.Conf c : ConfStore.get().confs.values()) {
            if (c.hostId == hostId && !c.cancelled) {
                return c.confId;
            }
        }
        throw new AssertionError("no conference of " + hostId);
    }

    /** Starts a join of 张三's conference as name; returns TransitActivity's intent. */
    public static Intent startJoin(String name, AtomicReference<BaseResp<String>> result) {
        final Application app = RuntimeEnvironment.getApplication();
        ConferenceReq req = new ConferenceReq("1001", name, "", "");
        req.setConferenceId(String.valueOf(conferenceOf(1001)));
        req.setFrom("uc");
        TangInterface.joinConference(app, req, new TangCallback<String>() {
            @Override
            public void onCallback(BaseResp<String> resp) {
                result.set(resp);
            }
        });
        final Intent[] transit = new Intent[1];
        waitFor(() -> (transit[0] = shadowOf(app).getNextStartedActivity()) != null
                || result.get() != null);
        if (transit[0] == null) {
            throw new AssertionError("join answered " + result.get().getErrorCode() + " " + result.get().getErrorMessage()
                    + " (in meeting: " + MainBusiness.getInstance().isInConf() + ", join under way: "
                    + (TangInterface.getCurrentControl() != null) + ")");
        }
        assertEquals(TransitActivity.class.getName(), transit[0].getComponent().getClassName());
        return transit[0];
    }

    /** Joins 张三's conference as 张三 without audio; returns the meeting screen. */
    public static ActivityController<MeetingActivity> join(AtomicReference<BaseResp<String>> result) {
        return join(result, R.id.gnet_audio_choose_none);
    }

    /** Joins 张三's conference as 张三 with the audio that the chooser's button picks; returns the meeting screen. */
    public static ActivityController<MeetingActivity> join(AtomicReference<BaseResp<String>> result, int audio) {
        // a test of this class that failed half way may have left its join or its meeting running
        if (TangInterface.getCurrentControl() != null) {
            TangInterface.getCurrentControl().setCancelJoinErrorCallback();
        }
        if (MainBusiness.getInstance().isInConf()) {
            MainBusiness.getInstance().leaveConf();
            waitFor(() -> !MainBusiness.getInstance().isInConf());
        }
        Activity activity = Robolectric.buildActivity(TransitActivity.class, startJoin("张三", result)).setup().get();
        ShadowDialog.getLatestDialog().findViewById(audio).performClick();
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        Intent meeting = started[0];
        assertEquals(MeetingActivity.class.getName(), meeting.getComponent().getClassName());
        return Robolectric.buildActivity(MeetingActivity.class, meeting).setup();
    }

    /** Another attendee, on another phone. */
    public static GNetTangPeer peer(String name, IGNetTangConferenceSink sink) {
        try {
            return GNetTangPeer.join("confId=" + conferenceOf(1001) + "&userName=" + URLEncoder.encode(name, "UTF-8"), sink);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
