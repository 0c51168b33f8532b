package com.cydelix;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.ConferenceReq;
import com.cydelix.sdk.TangCallback;
import com.cydelix.sdk.TangInterface;
import com.cydelix.sdk.TransitActivity;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.MeetingActivity;
import com.tang.gnettangsdk.GNetTangPeer;
import com.tang.gnettangsdk.IGNetTangConferenceSink;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicReference;

import standin.im.conf.ConfStore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The meeting as the IM joins it (JoinConfUtil.joinConfFromInnerLib): a conference of the IM
 * stand-in, joined through TangInterface, TransitActivity and the audio chooser.
 */
public class MeetingFlow {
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
        MeetingTestApp.waitFor(() -> (transit[0] = shadowOf(app).getNextStartedActivity()) != null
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
        // a test that failed half way may have left its meeting running (one sandbox for all tests)
        if (MainBusiness.getInstance().isInConf()) {
            MainBusiness.getInstance().leaveConf();
            MeetingTestApp.waitFor(() -> !MainBusiness.getInstance().isInConf());
        }
        Activity activity = Robolectric.buildActivity(TransitActivity.class, startJoin("张三", result)).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.gnet_audio_choose_none).performClick();
        Intent meeting = shadowOf(activity).getNextStartedActivity();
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
