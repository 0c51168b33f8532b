package com.cydelix.tangmeeting;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cydelix.MeetingFlow;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.sdk.BaseResp;
import com.cydelix.tangmeeting.meeting.MeetingActivity;
import com.tang.gnettangsdk.GNetTangPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class MeetingJoinTest {

    /** 张三 joins with network voice (网络语音, the microphone's check passing), sees 李四 join. */
    @Test
    public void joinShowsBothAttendees() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AtomicReference<BaseResp<String>> result = new AtomicReference<>();
        ActivityController<MeetingActivity> meeting = MeetingFlow.join(result, R.id.gnet_audio_choose_voip);
        assertTrue(result.get().getResult());
        MeetingFlow.waitFor(() -> MainBusiness.getInstance().isInConf());
        // audio status 1: VoIP
        MeetingFlow.waitFor(() -> MainBusiness.getInstance().getconfMyUser() != null
                && MainBusiness.getInstance().getconfMyUser().getAudioStatus() == 1);

        GNetTangPeer peer = MeetingFlow.peer("李四", null);
        MeetingFlow.waitFor(() -> MainBusiness.getInstance().getUsers().size() == 2);
        RecyclerView users = (RecyclerView) meeting.get().findViewById(R.id.gnet_meeting_users);
        assertEquals(2, users.getAdapter().getItemCount());
        String status = ((TextView) meeting.get().findViewById(R.id.gnet_meeting_status)).getText().toString();
        assertTrue(status, status.contains("2"));
        // 张三 hosts this conference
        assertTrue(MainBusiness.getInstance().getconfMyUser().isRoleMaster());
        peer.leave();
        MainBusiness.getInstance().leaveConf();
        MeetingFlow.waitFor(() -> !MainBusiness.getInstance().isInConf());
    }
}
