package com.cydelix.tangmeeting;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cydelix.MeetingFlow;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.sdk.BaseResp;
import com.cydelix.tangmeeting.meeting.MeetingActivity;
import com.tang.gnettangsdk.GNetTangPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(StandInRunner.class)
public class MeetingJoinTest {

    @Test
    public void joinShowsBothAttendees() {
        AtomicReference<BaseResp<String>> result = new AtomicReference<>();
        ActivityController<MeetingActivity> meeting = MeetingFlow.join(result);
        assertTrue(result.get().getResult());
        MeetingFlow.waitFor(() -> MainBusiness.getInstance().isInConf());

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
