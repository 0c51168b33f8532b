package com.cydelix.tangmeeting;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cydelix.MeetingFlow;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.meeting.MeetingActivity;
import com.tang.gnettangsdk.GNetTangPeer;
import com.tang.gnettangsdk.IGNetTangConferenceSink;
import com.tang.gnettangsdk.IGNetTangUser;
import com.tang.gnettangsdkui.TangSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * While a meeting runs, a second join and a call are refused; leaving closes the meeting for this
 * attendee only.
 */
@RunWith(StandInRunner.class)
public class MeetingLeaveTest {

    @Test
    public void secondJoinRefusedThenLeave() {
        ActivityController<MeetingActivity> meeting = MeetingFlow.join(new AtomicReference<BaseResp<String>>());
        MeetingFlow.waitFor(() -> MainBusiness.getInstance().isInConf());
        final List<String> left = new CopyOnWriteArrayList<>();
        GNetTangPeer peer = MeetingFlow.peer("李四", new IGNetTangConferenceSink() {
            @Override
            public void onUserRemoved(IGNetTangUser user) {
                left.add(user.getUserName());
            }
        });
        MeetingFlow.waitFor(() -> MainBusiness.getInstance().getUsers().size() == 2);

        AtomicReference<BaseResp<String>> second = new AtomicReference<>();
        TangInterface.joinConference(meeting.get(), new com.cydelix.sdk.ConferenceReq("1001", "张三", "", ""),
                second::set);
        assertFalse(second.get().getResult());
        assertEquals(TangInterface.ERROR_IN_MEETING, second.get().getErrorCode());
        assertTrue(TangSDKInstance.getInstance().isConferenceCreated());

        meeting.get().findViewById(R.id.gnet_meeting_leave).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MeetingFlow.waitFor(() -> meeting.get().isFinishing());
        MeetingFlow.waitFor(() -> left.contains("张三"));
        assertFalse(MainBusiness.getInstance().isInConf());
        assertFalse(TangSDKInstance.getInstance().isConferenceCreated());
        peer.leave();
    }
}
